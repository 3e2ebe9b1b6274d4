/*
 * Lists status entries by name in a RecyclerView and forwards taps and long presses on a row to a
 * StatusClickCallback. onBindViewHolder sets the text and attaches fresh listeners built by
 * onClickItem and onLongClickItem, each closing over that row's StatusVO.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.lanvevo.livecom.domain.StatusVO;
import br.lanvevo.livecom.lib.R;

import java.util.List;

public class StatusUserAdapter extends RecyclerView.Adapter<StatusUserAdapter.StatusViewHolder>{

    private Context context;
    private List<StatusVO> list;
    /**
     * Optional. Both listeners check for null when the event fires.
     */
    private StatusClickCallback callback;

    public StatusUserAdapter(Context context, List<StatusVO> list, StatusClickCallback callback) {

        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        private TextView tStatus;
        private LinearLayout  lItem;


        public StatusViewHolder(View itemView) {
            super(itemView);
            tStatus = (TextView) itemView.findViewById(R.id.tStatus);
            lItem = (LinearLayout) itemView.findViewById(R.id.lItem);
        }
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_user_status, viewGroup, false);
        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {

        final StatusVO statusVO =list.get(position);
        // Null entries are skipped, leaving the recycled row's text and listeners untouched.
        if (statusVO!= null){
            holder.tStatus.setText(statusVO.nome);
            holder.lItem.setOnClickListener(onClickItem(statusVO));
            holder.lItem.setOnLongClickListener(onLongClickItem(statusVO));

        }

    }

    /**
     * Consumes the long press only when a callback exists, so no click follows on release. Without
     * one it returns false and the ordinary click handler may also run.
     */
    private View.OnLongClickListener onLongClickItem(final StatusVO statusVO) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback !=null){
                    callback.onLongClick(statusVO);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * A new listener is built per bind so it refers to the status currently shown, not one from an
     * earlier binding of the same holder.
     */
    private View.OnClickListener onClickItem(final StatusVO statusVO) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback !=null){
                    callback.onClick(statusVO);
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        return (list !=null && list.size() > 0) ? list.size() : 0;
    }


    public interface StatusClickCallback{
        void onClick(StatusVO statusVO);
        void onLongClick(StatusVO statusVO);
    }

}
