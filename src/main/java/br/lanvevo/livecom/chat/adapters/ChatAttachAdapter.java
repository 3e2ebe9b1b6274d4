/*
 * Shows attachment options in a RecyclerView, one row per ItemAttach with its icon and
 * description. A tap on a row's icon posts a ChatAttachAdapterEvent for that item on the
 * application bus. The screen that listens on the bus decides what to do with the choice, so this
 * adapter only renders and forwards.
 */
package br.lanvevo.livecom.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.domain.ItemAttach;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.lib.R;

import java.util.List;

public class ChatAttachAdapter extends RecyclerView.Adapter<ChatAttachAdapter.ChatAttachViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<ItemAttach> list;

    public ChatAttachAdapter(Context context, List<ItemAttach> list) {
        this.context = context;
        this.list = list;

        // The inflater is created once here and reused for every row in onCreateViewHolder.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ChatAttachViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.chat_adapter_attach, parent, false);
        ChatAttachViewHolder holder = new ChatAttachViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ChatAttachViewHolder holder, int position) {
        ItemAttach item = list.get(position);
        // A null entry is skipped, so the recycled row keeps the icon, text and listener it had
        // before.
        if(item != null) {
            holder.imgBtn.setImageResource(item.getImgSrc());
            // A new listener is built on each bind so that it captures the item now shown in this
            // row, not the one the holder showed before it was recycled.
            holder.imgBtn.setOnClickListener(onClickBtn(item));
            holder.tDescBtn.setText(item.getDesc());
        }
    }

    private View.OnClickListener onClickBtn(final ItemAttach item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatEvent.ChatAttachAdapterEvent chatEvent = new ChatEvent.ChatAttachAdapterEvent(item);
                LivecomApplication.getInstance().getBus().post(chatEvent);
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    public class ChatAttachViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgBtn;
        private TextView tDescBtn;

        public ChatAttachViewHolder(View itemView) {
            super(itemView);

            imgBtn = (ImageView) itemView.findViewById(R.id.imgBtn);
            tDescBtn = (TextView) itemView.findViewById(R.id.tDescBtn);
        }
    }

}
