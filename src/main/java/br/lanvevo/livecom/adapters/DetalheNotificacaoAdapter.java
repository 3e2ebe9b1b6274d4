/*
 * Shows a list of notification details, either the likes or the comments on an item, in one row
 * layout with the author's photo, name, date and a type icon. The constructor used fixes the mode:
 * the like-list constructor leaves isComment false, and the comment-list one sets it from its
 * argument. getCount and onBindBaseViewHolder read only the list that matches that flag. Row taps
 * go to the callback with the mode and the row's current adapter position, so the caller indexes
 * the same list it supplied.
 */
package br.lanvevo.livecom.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.LikeResponse;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.TextViewUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;

import java.util.List;

public class DetalheNotificacaoAdapter extends BaseRecyclerViewAdapter {
    /**
     * Optional listener; taps are ignored while it is null.
     */
    private callback callback;
    private List<LikeResponse> likeResponseList;
    private List<Comment> listaComentarios;
    /**
     * Selects which list is read. If the comment constructor is given false, the like list stays
     * null and getCount returns 0.
     */
    private boolean isComment;

    public DetalheNotificacaoAdapter(List<LikeResponse> like, callback callback) {
        super(AndroidUtils.getContext(), false, 20);
        this.likeResponseList = like;
        this.callback = callback;
    }

    public DetalheNotificacaoAdapter(List<Comment> likeResponseList, callback callback, boolean isComment) {
        super(AndroidUtils.getContext(), false, 20);
        this.listaComentarios = likeResponseList;
        this.callback = callback;
        this.isComment = isComment;
    }

    @Override
    protected BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_detalhe_notificacao, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    protected void onBindBaseViewHolder(BaseViewHolder holder1, final int position) {
        final ViewHolder holder = (ViewHolder) holder1;

        // Stays empty when the item is null, so the thumbnail call below gets an empty URL along
        // with the user placeholder.
        String url = "";

        if (isComment) {
            Comment comment = listaComentarios.get(position);
            if (comment != null) {
                holder.imgTipo.setImageResource(R.drawable.notification_comment_on);
                url = comment.urlFotoUsuario;
                holder.tNome.setText(comment.nomeAutor);
                holder.tData.setText(comment.dataStr);
                // Only comment rows write tComment; like rows never touch it.
                TextViewUtils.setTextView(holder.tComment, comment.mensagem, TextView.GONE);
            }
        } else {
            LikeResponse likeResponse = likeResponseList.get(position);
            if (likeResponse != null) {
                holder.imgTipo.setImageResource(R.drawable.notification_like_on);
                url = likeResponse.urlFotoUsuario;
                holder.tNome.setText(likeResponse.userNome);
                holder.tData.setText(likeResponse.data);
            }
        }
        // UserImage
        ImageUtil.loadThumb(holder.imgFotoUsuario, url, 0, R.drawable.placeholder_usuario);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // getAdapterPosition gives the row's position at tap time rather than the
                    // bound one, so it follows items that have shifted; it can be
                    // RecyclerView.NO_POSITION while a change is pending.
                    callback.onClickUser(isComment, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getCount() {
        if (isComment) {
            // A null or empty list counts as zero rows in either mode.
            return ListUtils.isNotEmpty(listaComentarios) ? listaComentarios.size() : 0;
        } else {
            return ListUtils.isNotEmpty(likeResponseList) ? likeResponseList.size() : 0;
        }
    }

    /**
     * Receives the mode flag so the handler knows whether position indexes the comment list or the
     * like list.
     */
    public interface callback {
        void onClickUser(boolean isComment, int position);
    }

    private class ViewHolder extends BaseViewHolder {
        TextView tNome;
        TextView tComment;
        TextView tData;
        ImageView imgFotoUsuario;
        ImageView imgTipo;

        public ViewHolder(View itemView) {
            super(itemView);
            tNome = itemView.findViewById(R.id.tNome);
            tData = itemView.findViewById(R.id.tData);
            tComment = itemView.findViewById(R.id.tComment);
            imgFotoUsuario = itemView.findViewById(R.id.imgFotoUsuario);
            imgTipo = itemView.findViewById(R.id.imgTipo);
        }
    }
}
