/*
 * Shows a list of Contato entries, each row with a type icon, the type text and a description, and
 * reports a tap on a row to the optional Listener with that contact's tipo and desc.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.lanvevo.livecom.domain.info.Contato;
import br.lanvevo.livecom.lib.R;

import java.util.List;

public class DadosUsuarioAdapter extends BaseAdapter {
	/**
	 * These hold the views of the row built most recently; each getView call overwrites them.
	 */
	private ImageView imgTipo, imgMsg;
	private TextView tDesc, tTipo;
	private List<Contato> list;
	private Context context;
	private Listener listener;

	public interface Listener {
		void OnClickAdapter(int tipo, String desc);
	}

	public DadosUsuarioAdapter(Context context, List<Contato> list, Listener listener) {
		this.list = list;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Contato itself; positions outside the list throw, as they would from
		// List.get.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
		// A new row is inflated on every call and the recycled view is ignored, so no holder is
		// needed. A null entry leaves the row as inflated, with no text and no click listener.
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dados_usuario, parent, false);

		imgTipo = (ImageView) view.findViewById(R.id.imgTipo);
		LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
		imgMsg = (ImageView) view.findViewById(R.id.imgMsg);

		tDesc = (TextView) view.findViewById(R.id.tDesc);
		tTipo = (TextView) view.findViewById(R.id.tTipo);

		final Contato contato = list.get(position);
		if (contato != null) {
	
			tDesc.setText(contato.desc);
			tTipo.setText(contato.getTipo());
	
			// Each tipo from 1 to 6 selects its own drawable; any other value keeps the image
			// defined in the layout.
			if (contato.tipo == 3) {
				imgTipo.setImageResource(R.drawable.icn_email);
			} else if (contato.tipo == 1) {
				imgTipo.setImageResource(R.drawable.icn_celular);
			} else if (contato.tipo == 2) {
				imgTipo.setImageResource(R.drawable.icn_telefone);
			} else if (contato.tipo == 4) {
				imgTipo.setImageResource(R.drawable.icn_cracha);
			} else if (contato.tipo == 5) {
				imgTipo.setImageResource(R.drawable.btn_grupos_on);
			} else if (contato.tipo == 6) {
				imgTipo.setImageResource(R.drawable.icn_whatsapp);
			}

			// Both branches hide imgMsg, so it is GONE for every tipo.
			if (contato.tipo == 1) {
				imgMsg.setVisibility(View.GONE);
			} else {
				imgMsg.setVisibility(View.GONE);
			}

			// The click is attached to the row's root layout and does nothing when no listener was
			// given.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.OnClickAdapter(contato.tipo, contato.desc);
					}
				}
			});
		}

		return view;
	}

}
