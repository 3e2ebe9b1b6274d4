/*
 * ListView adapter for the members of a chat group. Each row shows the member's name, thumbnail
 * and an admin badge, and a tap reports the view, position and User to a MembroListener. getView
 * inflates a fresh row on every call instead of reusing the recycled view, so no view state
 * carries over between rows.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;

import java.util.List;

public class MembroDoGrupoDeConversaListViewAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<User> membrosDoGrupo;
	private MembroListener membroListener;


	public MembroDoGrupoDeConversaListViewAdapter(Context context, List<User> membros, MembroListener membroListener) {
		inflater = LayoutInflater.from(context);
		this.membrosDoGrupo = membros;
		this.membroListener = membroListener;

	}

	@Override
	public int getCount() {
		return membrosDoGrupo != null ? membrosDoGrupo.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position boxed as an Integer, not the User, so callers must read the member
		// from their own list.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// The recycled view passed in is discarded and a new row is inflated every time.
		view = inflater.inflate(R.layout.adapter_participante, viewGroup, false);

		View layoutAdapterParticipante = view.findViewById(R.id.layoutAdapterParticipante);
		ImageView imgFotoUsuario = view.findViewById(R.id.imgFotoUsuario);
		TextView tNome = view.findViewById(R.id.tNome);
		ImageView imgAdmin = view.findViewById(R.id.imgAdmin);

		// getCount is 0 for a null list, so a ListView never asks for a row when there is no list.
		final User user = membrosDoGrupo.get(position);

		tNome.setText(user.nome);

		ImageUtil.loadThumb(imgFotoUsuario, user.getUrlFotoUsuarioThumb(), 0, R.drawable.chat_toolbar_user_placeholder);

		// INVISIBLE keeps the badge's space, so names stay aligned whether or not the member is an
		// admin.
		imgAdmin.setVisibility(user.adminChat ? View.VISIBLE : View.INVISIBLE);

		// The listener sits on the inner layout rather than the row view. It captures the final
		// position and user of this binding.
		layoutAdapterParticipante.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(membroListener != null) {
					membroListener.onClickMembro(v, position, user);
				}
			}
		});

		return view;
	}


	public interface MembroListener {
		void onClickMembro(View view, int position, User user);
	}
}
