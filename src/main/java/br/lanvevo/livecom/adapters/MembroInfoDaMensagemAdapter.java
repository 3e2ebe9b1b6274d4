/*
 * Lists the users of a message with each one's name, photo and a time. listaLida is fixed at
 * construction and chooses whether that time is when the message was read or when it was
 * delivered.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.domain.StatusMensagemUsuario;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;

import java.util.List;

public class MembroInfoDaMensagemAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<StatusMensagemUsuario> list;
	/**
	 * When true, each row shows dataLida; when false, it shows dataEntregue. The same field is
	 * used for every row.
	 */
	private boolean listaLida;

	public MembroInfoDaMensagemAdapter(Context context, List<StatusMensagemUsuario> list, boolean listaLida) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.listaLida = listaLida;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position, not the StatusMensagemUsuario at it.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new row is inflated on each call, and the recycled view is ignored.
		view = inflater.inflate(R.layout.adapter_membros_info_da_mensagem, viewGroup, false);

		ImageView imgFoto = view.findViewById(R.id.imgFotoUsuario);
		TextView tNome = view.findViewById(R.id.tNome);
		TextView tDataHora = view.findViewById(R.id.tDataHora);

		StatusMensagemUsuario status = list.get(i);
		tNome.setText(status.userNome);

		if (listaLida) {
			tDataHora.setText(status.dataLida);
		} else {
			tDataHora.setText(status.dataEntregue);
		}

		// Uses the loadThumb overload without a placeholder drawable, unlike the other adapters.
		ImageUtil.loadThumb(imgFoto, status.userUrlFoto, 0);

		return view;
	}
}
