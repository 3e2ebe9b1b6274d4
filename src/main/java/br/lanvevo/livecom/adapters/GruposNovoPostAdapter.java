/*
 * Shows a list of Grupo rows, each with its name, a thumbnail and a check mark. It also passes
 * taps and long presses to a GrupoClickCalback. A row's selected look is read from
 * grupo.isSelected() on each bind, and the adapter never changes that flag itself. The caller has
 * to update the group and rebind the row before the new state appears.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class GruposNovoPostAdapter extends BaseRecyclerViewAdapter {
	private List<Grupo> grupos;
	private final GrupoClickCalback grupoClickCalback;
	private boolean checkTagOn;


	public GruposNovoPostAdapter(Context context, List<Grupo> grupos, GrupoClickCalback grupoClickCalback) {
		super(context, true, 50);
		this.grupos = grupos;
		this.grupoClickCalback = grupoClickCalback;
	}

	@Override
	protected BaseRecyclerViewAdapter.BaseViewHolder onCreateBaseViewHolder(final ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_grupos_novo_post, viewGroup, false);
		return new GruposNovoPostAdapter.ViewHolder(view);
	}


	@Override
	protected void onBindBaseViewHolder(BaseViewHolder genericHolder, final int position) {

		ViewHolder viewHolder = (ViewHolder) genericHolder;

		// getCount reports zero for a null or empty list, so binding is only asked for positions
		// inside the list. A null entry skips all binding.
		final Grupo grupo = grupos.get(position);

		if(grupo != null) {

			viewHolder.name.setText(grupo.nome);

			// A selected group shows a bold name and a visible check mark. Unselected rows use
			// INVISIBLE rather than GONE, so the check keeps its space and names line up in both
			// states.
			if(grupo.isSelected()) {
				viewHolder.name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				viewHolder.imgCheck.setVisibility(View.VISIBLE);
			} else {
				viewHolder.name.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				viewHolder.imgCheck.setVisibility(View.INVISIBLE);
			}

			// The placeholder is set explicitly when there is no thumbnail URL, so a recycled row
			// never keeps the previous group's photo.
			if (StringUtils.isNotEmpty(grupo.urlFotoThumb)) {
				ImageUtil.loadThumb(viewHolder.fotoGrupo, grupo.urlFotoThumb, 0, R.drawable.placeholder_grupo);
			} else {
				viewHolder.fotoGrupo.setImageResource(R.drawable.placeholder_grupo);
			}

			// Listeners are attached again on every bind, so the captured grupo always matches the
			// item the row shows now.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (grupoClickCalback != null) {
						grupoClickCalback.onClickGrupo(grupo);
					}

				}
			});

			viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (grupoClickCalback != null) {
						grupoClickCalback.onLongClickGrupo(grupo);
						return true;
					}

					// Without a listener the long press is not consumed, so releasing the touch
					// also fires the click listener.
					return false;
				}
			});
		}
	}

	@Override
	public int getCount() {
		// A null or empty list both count as zero rows.
		return ListUtils.isNotEmpty(grupos) ? grupos.size() : 0;
	}



	private class ViewHolder extends BaseViewHolder {
		public ImageView fotoGrupo;
		public ImageView imgCheck;
		public TextView name;


		ViewHolder(final View itemView) {
			super(itemView);
			fotoGrupo = itemView.findViewById(R.id.fotoGrupo);
			imgCheck = itemView.findViewById(R.id.imgCheck);
			name = itemView.findViewById(R.id.name);
		}


	}

	/**
	 * Receives the Grupo of the row that was tapped or long-pressed. The adapter calls it only
	 * when a non-null callback was passed to the constructor.
	 */
	public interface GrupoClickCalback {
		void onClickGrupo(Grupo grupo);
		void onLongClickGrupo(Grupo grupo);
	}
}
