/*
 * Hosts a PostFragment that shows one post, passing it the launching Intent's extras unchanged. It
 * closes itself whenever no logged-in user is found on resume. Activity results are forwarded to
 * the fragment, and some request codes then call into the fragment's comment adapter or reload the
 * post. The static showByGrupo helper opens the posts list for a group.
 */
package br.lanvevo.livecom.activity;

import android.content.Intent;
import android.os.Bundle;

import br.lanvevo.activity.BaseActivity;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.fragment.PostFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.Constantes;

import java.util.List;

public class PostActivity extends LivecomActivity {

	/**
	 * Present only when the Intent carries a "notification" extra; onActionBarHomePressed reads
	 * it.
	 */
	private NotificationVO notificationVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detalhe);

		setupToolbar();

		if (getIntent().getExtras() != null) {
			notificationVO = (NotificationVO) getIntent().getExtras().getSerializable("notification");
		}

		// Only on first creation; after recreation the fragment manager restores the fragment
		// tagged "detalhe", so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			// Cria o fragment dinamicamente.
			PostFragment frag = new PostFragment();

			// Passa os parametros direto para o fragment.
			frag.setArguments(getIntent().getExtras());

			getSupportFragmentManager().beginTransaction().add(R.id.fragDetalhe, frag, "detalhe").commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		User userLogado = getUserLogado();
		if(userLogado == null) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onActionBarHomePressed() {
		super.onActionBarHomePressed();
		if(notificationVO != null) {
			// When opened from a notification, Up sets the application's menu target to 0 before
			// closing.
			LivecomApplication.getInstance().setNavigateToItemMenu(0);
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment receives every result first; the switch below adds handling on top of that.
		PostFragment f = (PostFragment) getSupportFragmentManager().findFragmentById(R.id.fragDetalhe);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case Constantes.REQUEST_CODE_GALERIA_IMAGENS:
				break;
			case Constantes.REQUEST_CODE_EDITAR_COMENTARIO_ACTIVITY:
				if (data != null) {
					String comentEditado = data.getStringExtra("comentEditado");
					List<User> usuariosMarcados = (List<User>) data.getSerializableExtra("listaUsuarios");
					f.adapterComentario.onClickEnviarComentarioEditado(comentEditado, usuariosMarcados);
				}
				
				break;
			case Constantes.REQUEST_CODE_NOVO_POST_ACTIVITY:
				// Clearing post before running taskDetalhesPost makes the fragment fetch the post
				// again after a new one is created.
				f.post = null;
				startTask(f.taskDetalhesPost(), false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only the group's id and name fill the PostInfo; post is not read, and the screen opened is
	 * PostsActivity.
	 */
	public static void showByGrupo(BaseActivity activity, Post post, Grupo grupo) {
		PostInfo postinfo = new PostInfo();
		Bundle params = new Bundle();
		postinfo.grupoId = grupo.id;
		postinfo.title = grupo.nome;
		params.putSerializable(PostInfo.KEY, postinfo);
		activity.show(PostsActivity.class, params);
	}

}
