/*
 * Adapter for a RecyclerView of Mensagem rows: each row's text is the message's toString(), and a
 * tap reports that same text. The list is held by reference and read on every bind and count, so
 * replacing or changing it needs a RecyclerView notify call before the screen shows it.
 */
package br.lanvevo.livecom.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.lib.R;

import java.util.List;

/**
 * Lists stored Mensagem rows as one text line each (their JSON). Tapping a row logs the message
 * and shows it in a short toast. Twin of LogMessageDBAdapter.
 */
public class LogMessageAdapter extends RecyclerView.Adapter<LogMessageAdapter.ViewHolder> {

    public List<Mensagem> mensagens;

    private Context context;

    /**
     * The list may be null; the adapter then shows no rows.
     */
    public LogMessageAdapter(Context context, List<Mensagem> mensagens) {
        this.context = context;
        this.mensagens = mensagens;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_adapter_log_message_db, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener is set again on every bind and keeps this final message, so a recycled row
        // always reports the message it now shows.
        final Mensagem mensagem = mensagens.get(position);
        holder.text.setText(mensagem.toString());
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("debug", "Message: " + mensagem.toString());
                Toast.makeText(context, "> " + mensagem, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView never calls onBindViewHolder
        // against it.
        return mensagens != null ? mensagens.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout is expected to contain a TextView with id text; the holder keeps it so
            // binding skips the lookup.
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
