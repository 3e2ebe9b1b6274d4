/*
 * Shows a list of Categoria rows. Each row has the category name, plus a check mark and background
 * that follow the ischecked flag, and the name is colored from the category's hex color string
 * when that string is usable. Each holder records the layout's original text colors at creation,
 * so a row whose category has no usable color gets that default back after recycling. Taps hand
 * the Categoria to the OnClick callback, if one is set.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class CategoriasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<Categoria> categorias;
	private List<Categoria> categoriaSalva;
	public OnClick onClick;
	private LayoutInflater inflater;
	private Context context;

	public interface OnClick {
		void OnClickAdapter(Categoria c);
	}

	public CategoriasAdapter(Context context, List<Categoria> Categorias, final OnClick onClick) {
		this.context = context;

		this.categorias = Categorias;

		this.onClick = onClick;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.adapter_categorias, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		final Categoria categoria = categorias.get(position);
		if (categoria != null) {
			viewHolder.nome.setText(categoria.nome);

			// Both branches set the check visibility and the background, so a recycled row never
			// keeps the previous category's checked state.
			if(categoria.ischecked){
				viewHolder.imgCheck.setVisibility(View.VISIBLE);
				viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.branco_02));
			}else {
				viewHolder.imgCheck.setVisibility(View.INVISIBLE);
				viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.branco));
			}

			// A color is used only when it is non-empty and contains no x, which rejects forms
			// like 0xFF0000. Color.parseColor needs a leading #, so FF0000 becomes #FF0000 before
			// parsing.
			boolean isCorOK = StringUtils.isNotEmpty(categoria.cor) && !StringUtils.contains(categoria.cor, "x");
			if (isCorOK) {
				if (categoria.cor.startsWith("#"))
					viewHolder.nome.setTextColor(Color.parseColor(categoria.cor));
				else
					viewHolder.nome.setTextColor(Color.parseColor("#" + categoria.cor));
			} else {
				viewHolder.nome.setTextColor(viewHolder.nomeCorPadrao);
			}

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClick != null) onClick.OnClickAdapter(categoria);
				}
			});
		}

	}

	@Override
	public int getItemCount() {
		// Returns zero unless ListUtils.isNotEmpty accepts the list.
		if (ListUtils.isNotEmpty(categorias)) {
			return categorias.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and shift when items are inserted or removed before them.
		return position;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView nome;
		ImageView imgCheck;
		ColorStateList nomeCorPadrao;

		public ViewHolder(View itemView) {
			super(itemView);
			nome = (TextView) itemView.findViewById(R.id.nome);
			// Captured before any bind changes the color, so it holds the layout's default text
			// colors.
			nomeCorPadrao = nome.getTextColors();
			imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
		}
	}

}
