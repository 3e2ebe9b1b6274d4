/*
 * Binds audience records to RecyclerView rows. Each row shows a user's name and thumbnail plus
 * five icons, each switched between an on and an off drawable by a count or flag on the record.
 * onCreateViewHolder inflates a row and caches its views in ViewHolder. onBindViewHolder fills
 * those views and wires a tap that passes the row's usuarioId to the optional listener.
 */
package br.lanvevo.livecom.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.lanvevo.livecom.domain.AudienciaPost;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.utils.ListUtils;

import java.util.List;

public class RelatorioAudienciaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null. The click handler checks it when the tap happens, not at bind time.
     */
    private listener listener;

    public RelatorioAudienciaAdapter(List<AudienciaPost> audienciaPostList, listener listener) {
        this.audienciaPostList = audienciaPostList;
        this.listener = listener;
    }

    /**
     * Kept as the reference the caller passed. getItemCount treats a null or empty list as zero
     * rows.
     */
    private List<AudienciaPost> audienciaPostList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_relatorio_audiencia, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        // A null entry is skipped entirely, so none of the row's views or its click listener are
        // set for it.
        final AudienciaPost audienciaPost = audienciaPostList.get(position);

        if (audienciaPost != null){

            viewHolder.tNome.setText(audienciaPost.usuario);

            //lINFO USUARIO
            ImageUtil.loadThumb(viewHolder.imgFotoUsuario, audienciaPost.fotoUser, 0, R.drawable.placeholder_usuario);


            //LIKE
            if (audienciaPost.countLikes > 0){
                // Any positive count picks the highlighted drawable and zero picks the plain one;
                // for example, countLikes 3 gives btn_curtir_on and 0 gives btn_curtir. Every icon
                // is set in both branches, so a recycled row never keeps the previous item's
                // state.
                viewHolder.imgTipoLike.setImageResource(R.drawable.btn_curtir_on);
            } else {
                viewHolder.imgTipoLike.setImageResource(R.drawable.btn_curtir);
            }

            //COMENTARIO
            if (audienciaPost.countComentarios > 0){
                viewHolder.imgTipoComentario.setImageResource(R.drawable.btn_comentar_on);
            } else {
                viewHolder.imgTipoComentario.setImageResource(R.drawable.btn_comentar);
            }

            //FAVORITO
            if (audienciaPost.countFavoritos > 0){
                viewHolder.imgTipoFavorito.setImageResource(R.drawable.btn_favorito_on);
            } else {
                viewHolder.imgTipoFavorito.setImageResource(R.drawable.btn_favorito);
            }


            //LEITURA
            if (audienciaPost.lida) {
                // Reading and viewing are booleans on the record rather than counts.
                viewHolder.imgTipoLeitura.setImageResource(R.drawable.ic_read);
            } else {
                viewHolder.imgTipoLeitura.setImageResource(R.drawable.ic_read_off);
            }

            //VISUALIZAÇÃO
            if (audienciaPost.visualizado){
                viewHolder.imgTipoVisualizacao.setImageResource(R.drawable.ic_eye_on);
            } else {
                viewHolder.imgTipoVisualizacao.setImageResource(R.drawable.ic_eye);
            }


            // The listener is replaced on every bind because holders are recycled. It captures
            // this item's record, so a tap reports the user now shown in the row.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener !=null){
                        listener.onClickUsuario(audienciaPost.usuarioId);
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return ListUtils.isNotEmpty(this.audienciaPostList) ? audienciaPostList.size() : 0 ;
    }

    /**
     * Looks up each child view once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ProgressBar progressFotoUsuario;
        ImageView imgFotoUsuario;
        ImageView imgTipoFavorito;
        ImageView imgTipoLike;
        ImageView imgTipoComentario;
        ImageView imgTipoVisualizacao;
        ImageView imgTipoLeitura;
        TextView tNome;

        public ViewHolder(View itemView) {
            super(itemView);
            progressFotoUsuario = (ProgressBar) itemView.findViewById(R.id.progressFotoUsuario);
            imgFotoUsuario = (ImageView) itemView.findViewById(R.id.imgFotoUsuario);
            imgTipoFavorito = (ImageView) itemView.findViewById(R.id.imgTipoFavorito);
            imgTipoLike = (ImageView) itemView.findViewById(R.id.imgTipoLike);
            imgTipoComentario = (ImageView) itemView.findViewById(R.id.imgTipoComentario);
            imgTipoVisualizacao = (ImageView) itemView.findViewById(R.id.imgTipoVisualizacao);
            imgTipoLeitura = (ImageView) itemView.findViewById(R.id.imgTipoLeitura);
            tNome = (TextView) itemView.findViewById(R.id.tNome);

        }
    }

    public interface listener{
        void onClickUsuario(Long userId);
    }
}
