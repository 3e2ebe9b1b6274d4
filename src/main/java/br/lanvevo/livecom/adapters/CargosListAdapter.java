/*
 * Shows a list of Cargos as single-text rows inflated from adapter_cargos, and reports the tapped
 * row's Cargos to the OnClick callback. onBindViewHolder writes the name through setTextView,
 * which leaves the text view visible even when the name is empty or "0".
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.lanvevo.livecom.domain.Cargos;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class CargosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<Cargos> cargosList;
	public OnClick onClick;
	private LayoutInflater inflater;
	private Context context;

	public interface OnClick {
		void OnClickAdapter(Cargos c);
	}

	public CargosListAdapter(Context context, List<Cargos> lista, final OnClick onClick) {
		this.context = context;

		cargosList = lista;

		this.onClick = onClick;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.adapter_cargos, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		final Cargos cargos = cargosList.get(position);
		// Null entries are skipped, which leaves the recycled row as it was.
		if (cargos != null) {

			// The text is cleared first because setTextView leaves the old text in place when the
			// name is empty or "0".
			viewHolder.cargo.setText(null);
			setTextView(viewHolder.cargo, cargos.nome, View.VISIBLE);

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClick != null) onClick.OnClickAdapter(cargos);
				}
			});
		}

	}

	@Override
	public int getItemCount() {
		// A null or empty list gives zero rows.
		if (cargosList != null && cargosList.size() > 0) {
			return cargosList.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView cargo;

		public ViewHolder(View itemView) {
			super(itemView);
			cargo = (TextView) itemView.findViewById(R.id.cargo);
		}
	}

	/**
	 * Sets the string only if it is non-empty and not "0", and then makes the view visible.
	 * Otherwise the existing text is left untouched and only the given visibility is applied.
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
