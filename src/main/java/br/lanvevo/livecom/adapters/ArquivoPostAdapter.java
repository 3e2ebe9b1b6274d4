/*
 * Shows a list of Arquivo as rows holding an icon and a name inflated from adapter_arquivo_post,
 * reusing a recycled row whenever the list passes one in. The list is held by reference, so
 * changes made to it appear after notifyDataSetChanged.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.lib.R;

import java.util.List;

/**
 * List adapter for a post's attachments that are not images: file type icon and name per row.
 */
public class ArquivoPostAdapter extends BaseAdapter {

	private final List<Arquivo> arquivos;
	private final LayoutInflater inflater;

	public ArquivoPostAdapter(Context context, List<Arquivo> arquivos) {
		this.arquivos = arquivos;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are then never asked for a row.
		return arquivos != null ? arquivos.size() : 0;
	}

	@Override
	public Arquivo getItem(int position) {
		return arquivos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow rows, not attachments, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_arquivo_post, parent, false);
		}
		Arquivo a = arquivos.get(position);
		((ImageView) view.findViewById(R.id.imgArquivo)).setImageResource(a.getDrawable());
		((TextView) view.findViewById(R.id.tNomeArquivo)).setText(a.nome);
		return view;
	}
}
