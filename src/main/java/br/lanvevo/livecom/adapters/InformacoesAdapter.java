/*
 * Shows StatusVO entries, each with a type, login and last-activity dates and a chat status icon.
 * When the list is null or empty it shows a single placeholder row instead. The layout resource id
 * doubles as the view type: getItemViewType returns it, onCreateViewHolder inflates it and picks
 * the holder class from it, and getItemCount reports 1 in the empty case so the placeholder is
 * drawn.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.domain.StatusVO;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;

import java.util.List;

public class InformacoesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<StatusVO> list;
    private Context context;
    private LayoutInflater inflater;

    public InformacoesAdapter(List<StatusVO> list) {
        this.list = list;
        // The context comes from AndroidUtils.getContext() rather than the caller, and it is used
        // only to build the inflater.
        context = AndroidUtils.getContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is itself a layout id, so it is inflated directly.
        View view = inflater.inflate(viewType, parent, false);

        if (viewType == R.layout.adapter_informacoes) {
            return new ViewHolder(view);
        }

        // The only other type, adapter_sem_informacoes, gets a holder with nothing to bind.
        return new ViewHolderNoData(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A ViewHolder is created only when the list is non-empty, so list.get is never reached
        // for the placeholder row.
        if (holder instanceof ViewHolder) {
            ViewHolder holderNormal = (ViewHolder) holder;
            StatusVO statusVO = list.get(position);

            if (statusVO != null ) {

                holderNormal.tipo.setText(getText(statusVO.tipo));
                holderNormal.dataLogin.setText(getText(statusVO.dataLogin));
                holderNormal.dataUltTransacao.setText(getText(statusVO.dataUltTransacao));
                holderNormal.dataLoginChat.setText(getText(statusVO.dataLoginChat));
                holderNormal.dataUltChat.setText(getText(statusVO.dataUltChat));

                // Away is checked before online, so a status reporting both shows the away icon. A
                // status with neither flag falls through to offline.
                if(statusVO.isChatAway()){
                    holderNormal.statusUser.setImageResource(R.drawable.chat_away);

                } else if(statusVO.isChatOnline()){
                    holderNormal.statusUser.setImageResource(R.drawable.chat_online);

                } else {
                    holderNormal.statusUser.setImageResource(R.drawable.chat_offline);
                }

            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 1, which is the placeholder row. A list of 3 items gives 3.
        return (list != null && list.size() > 0) ? list.size() : 1;
    }

    private String getText(String text) {
        // A null field is shown as "--", while an empty string is shown as it is.
        return (text != null) ? text : "--";
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // This uses the same test as getItemCount, so the view type and the row count always
        // agree.
        if(list != null && list.size() > 0){
            return R.layout.adapter_informacoes;
        } else {
            return R.layout.adapter_sem_informacoes;
        }
    }

    private class ViewHolderNoData extends RecyclerView.ViewHolder {
        public ViewHolderNoData(View itemView) {
            super(itemView);

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tipo;
        public TextView dataLogin;
        public TextView dataUltTransacao;
        public TextView dataLoginChat;
        public TextView dataUltChat;
        public ImageView statusUser;


        public ViewHolder(View itemView) {
            super(itemView);
            tipo = itemView.findViewById(R.id.tipo);
            dataLogin = itemView.findViewById(R.id.dataLogin);
            dataUltTransacao = itemView.findViewById(R.id.dataUltTransacao);
            dataLoginChat = itemView.findViewById(R.id.dataLoginChat);
            dataUltChat = itemView.findViewById(R.id.dataUltChat);
            statusUser = itemView.findViewById(R.id.imgUserStatus);
        }
    }


}
