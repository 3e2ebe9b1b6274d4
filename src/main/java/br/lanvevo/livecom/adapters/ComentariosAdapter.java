/*
 * Binds Comment items to rows showing author, date, avatar, message and a like button, and routes
 * delete, edit and like actions to an OnClick callback. onBindViewHolder reads the logged-in user
 * from LivecomApplication. It uses that user to decide whether the like button shows and whether a
 * long press opens the delete/edit confirmation, which only the comment's author gets. Tapping a
 * row toggles its layout height through updateSizeView using the adapter-wide encolher_layout
 * flag, and every bind first resets the row to wrap-content height.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class ComentariosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * This flag is shared by all rows, not kept per row, so a tap on one row flips the state that
	 * the next tap on any row starts from.
	 */
	private boolean encolher_layout = true;
	List<Comment> list;
	public OnClick onClick;
	private LayoutInflater inflater;
	private Context context;

	public interface OnClick {
		void onClickExcluir(Comment c, int position);

		void onClickEditar(Comment c, int position);

		void onClickCurtir(Comment c, int position, ProgressBar p);
	}

	public ComentariosAdapter(Context context, List<Comment> list, final OnClick onClick) {
		this.context = context;

		this.list = list;

		this.onClick = onClick;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup convertView, int viewType) {
		View view = inflater.inflate(R.layout.adapter_comentario, convertView, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final Comment c = list.get(position);
		final ViewHolder viewHolder = (ViewHolder) holder;
		if (c != null) {
			User userLogado = LivecomApplication.getInstance().getUser_2();

			setTextView(viewHolder.tNomeUsuario, c.nomeAutor, View.VISIBLE);
			setTextView(viewHolder.tData, c.dataStr, View.VISIBLE);

			// Liking needs a logged-in user and User.hasPermissaoLike(). When both hold, the icon
			// shows the liked state from c.islike; otherwise the button is hidden.
			final boolean hasPermissaoLike = userLogado != null && User.hasPermissaoLike();
			if (hasPermissaoLike) {
				if (c.islike) {
					viewHolder.imgLike.setImageResource(R.drawable.btn_curtir_on);
				} else {
					viewHolder.imgLike.setImageResource(R.drawable.btn_curtir);
				}
			} else {
				viewHolder.imgLike.setVisibility(View.GONE);
			}

			// The ownership check needs all three ids to be non-null and compares them as long
			// values. Non-authors get the long-click listener cleared, so a recycled row does not
			// keep a listener bound for a previous author's comment.
			if (userLogado != null && userLogado.id != null && c.userId != null && c.userId.longValue() == userLogado.id.longValue()) {
				viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						// The confirm dialog receives the delete and edit Runnables built below
						// for this comment and its bind-time position.
						AlertUtils.alertConfirm(
								context,
								R.string.confirmar_acao,
								R.string.deletar, R.string.editar,
								onClickDeletar(c, position),
								onClickEditar(c, position));

						// Returning true consumes the long press, so it does not also count as a
						// click.
						return true;
					}
				});
			} else {
				viewHolder.itemView.setOnLongClickListener(null);
			}

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateSizeView(viewHolder);
				}
			});

			ImageUtil.loadThumb(viewHolder.imgFotoUsuario, c.urlFotoUsuario, 0, R.drawable.placeholder_usuario);

			// Resets the height to wrap content on every bind, which undoes an expansion left from
			// an earlier use of this holder.
			viewHolder.layoutItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The text is cleared first because setTextView keeps the old message when the new one
			// is empty or "0".
			viewHolder.tTitulo.setText(null);
			setTextView(viewHolder.tTitulo, c.mensagem, View.VISIBLE);

			// The row's own ProgressBar is handed to onClickCurtir together with the comment and
			// its position.
			viewHolder.imgLike.setOnClickListener(onClickLike(c, position, ((ComentariosAdapter.ViewHolder) holder).progressLike));
		}

	}

	/**
	 * Wraps the like action; with a null callback, the tap does nothing.
	 */
	private View.OnClickListener onClickLike(final Comment c, final int position, final ProgressBar progressLike) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onClick != null) onClick.onClickCurtir(c, position, progressLike);
			}
		};
	}

	/**
	 * Acts only when the message spans more than 2 lines. With the flag true the item is set to
	 * match-parent height, with it false the item goes back to wrap content, and then the flag
	 * flips. A message of 1 or 2 lines leaves both the layout and the flag unchanged.
	 */
	private void updateSizeView(ViewHolder viewHolder) {
		if (viewHolder.tTitulo.getLineCount() > 2) {
			if (encolher_layout) {
				viewHolder.layoutItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				viewHolder.layoutItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			encolher_layout = !encolher_layout;
		}
	}

	/**
	 * Builds the Runnable given to the confirm dialog; it calls the edit callback when run.
	 */
	private Runnable onClickEditar(final Comment c, final int position) {
		return new Runnable() {
			@Override
			public void run() {
				onClick.onClickEditar(c, position);
			}
		};
	}

	private Runnable onClickDeletar(final Comment c, final int position) {
		return new Runnable() {
			@Override
			public void run() {
				onClick.onClickExcluir(c, position);
			}
		};
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows.
		return list != null ? list.size() : 0;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout layoutItem;
		ImageView imgFotoUsuario;
		ImageView imgLike;
		TextView tNomeUsuario;
		TextView tData;
		TextView tTitulo;
		ProgressBar progressLike;

		public ViewHolder(View itemView) {
			super(itemView);
			layoutItem = (LinearLayout) itemView.findViewById(R.id.layout_item);
			imgFotoUsuario = (ImageView) itemView.findViewById(R.id.imgFotoUsuario);
			// The like icon is the view with id imgTipo, and its progress indicator is the view
			// with id progressCurtirPost.
			imgLike = (ImageView) itemView.findViewById(R.id.imgTipo);
			tNomeUsuario = (TextView) itemView.findViewById(R.id.tNome);
			tData = (TextView) itemView.findViewById(R.id.tData);
			tTitulo = (TextView) itemView.findViewById(R.id.tTitulo);
			progressLike = (ProgressBar) itemView.findViewById(R.id.progressCurtirPost);
		}
	}

	/**
	 * Uses the same rule as the other adapters: the text is set and shown only when it is
	 * non-empty and not "0"; otherwise only the given visibility is applied.
	 */
	void setTextView(TextView tView, String string, int visibility) {
		if (StringUtils.isNotEmpty(string) && !"0".equalsIgnoreCase(string)) {
			tView.setText(string);
			tView.setVisibility(tView.VISIBLE);
		} else {
			tView.setVisibility(visibility);
		}
	}
}
