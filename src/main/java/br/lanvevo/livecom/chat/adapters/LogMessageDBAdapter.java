/*
 * Shows MessageToSend items in a RecyclerView, one text row per item using its toString form.
 * onCreateViewHolder inflates the row layout, and the ViewHolder caches its TextView.
 * onBindViewHolder fills that view for a position and attaches a click handler that logs the item
 * and shows it in a short toast using the stored context.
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

import br.lanvevo.livecom.chat.domain.MessageToSend;
import br.lanvevo.livecom.lib.R;

import java.util.List;

public class LogMessageDBAdapter extends RecyclerView.Adapter<LogMessageDBAdapter.ViewHolder> {


    /**
     * Public and read directly by getItemCount and onBindViewHolder; a null or empty list yields
     * zero rows.
     */
    public List<MessageToSend> messageToSendList;

    private Context context;

    public LogMessageDBAdapter(Context context, List<MessageToSend> messageToSendList) {
        this.context = context;
        this.messageToSendList = messageToSendList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_adapter_log_message_db, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Declared final so the anonymous listener can reference it. Each rebind installs a new
        // listener, so a click reports the item currently bound to that row.
        final MessageToSend messageToSend = messageToSendList.get(position);
        holder.text.setText(messageToSend.toString());
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("debug", "Message: " + messageToSend.toString());
                Toast.makeText(context, "> " + messageToSend, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public int getItemCount() {
        if (messageToSendList != null && messageToSendList.size() > 0) {
            return messageToSendList.size();
        }

        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
