/*
 * Shows the comments of one post in a RecyclerView and lets the user like, edit and delete them.
 * The post id comes from a serialized Post extra or, failing that, a "postId" extra. onResume
 * loads the first page of ten comments while the list is still empty, and the endless-scroll
 * listener fetches later pages. Each action runs as a LivecomTask: execute makes the server call
 * and stores the answer in a field, and updateView then changes the list or adapter and posts an
 * UpdateUIEvent so other screens can refresh. Editing goes through EditarComentarioActivity and
 * continues in onActivityResult. The activity joins the bus in onCreate and leaves it in
 * onDestroy.
 */
package br.lanvevo.livecom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import br.lanvevo.livecom.adapters.ComentariosAdapter;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class ComentariosActivity extends LivecomActivity {

	private Long postId;
	/**
	 * Shared by every task: the load task replaces it and the delete task removes from it. The
	 * same list is handed to the adapter and to the endless-scroll listener.
	 */
	private List<Comment> listaComentarios;
	private RecyclerView recyclerView;
	private ComentariosAdapter comentariosAdapter;
	private LinearLayoutManager mLinearLayoutManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comentarios);
		registerBus(this);
		setupToolbar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		recyclerView = findViewById(R.id.recyclerView);
		setupRecyclerView(recyclerView, onRefresh());
		Post post = (Post) getIntent().getSerializableExtra(Post.KEY);
		// Read first, then overwritten by the Post's id when a Post extra is present, so a Post
		// takes precedence over a bare id.
		postId = (Long) getIntent().getSerializableExtra("postId");
		if (post != null) {
			postId = post.id;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loads only while the list is null or empty, so returning from the edit screen or another
		// activity does not rebuild the adapter.
		if(ListUtils.isEmpty(listaComentarios)) {
			startTask(taskListComments());
		}
	}

	public Task taskListComments() {
		return new LivecomTask() {

			@Override
			public void execute() throws Exception {
				// Page 0 with size 10; later pages come from onScrollGetNextList with the page
				// number the scroll listener supplies.
				listaComentarios = LivecomServiceV2.getComentarios(postId, 0, 10);
			}

			@Override
			public void updateView() {
				super.updateView();
				// Hides the progress view whether or not a list came back.
				goneView(R.id.progress);

				if (listaComentarios != null) {

					// A new adapter is built on every load, so a swipe refresh or a post-edit
					// reload replaces the displayed list rather than merging into it.
					comentariosAdapter = new ComentariosAdapter(getBaseActivity(), listaComentarios,
							onClickComentario());

					recyclerView.setAdapter(comentariosAdapter);
					addEndlessScrollViewListener(recyclerView, listaComentarios, new EndlessScrollViewListener.Callback() {
						@Override
						public List onScrollGetNextList(int pageToLoad) throws Exception {
							return LivecomServiceV2.getComentarios(postId, pageToLoad, 10);
						}

						@Override
						public void onScrollFinished() {

						}

					});
				}
			}
		};
	}

	/**
	 * The comment itself is removed, only after the server confirms the delete, so shifts in the
	 * list since the click do not matter.
	 */
	private LivecomTask taskApagarComentario(final Comment comentario, int position) {
		return new LivecomTask() {

			boolean ok;

			@Override
			public void execute() throws Exception {
				super.execute();
				ok = LivecomServiceV2.apagarComentario(comentario);

			}

			@Override
			public void updateView() {
				super.updateView();
				// ok holds the server's boolean answer; when it is false, only a toast is shown
				// and the list stays as it was.
				if (ok) {
					listaComentarios.remove(comentario);
					comentariosAdapter.notifyDataSetChanged();
					postBus(new BusEvent.UpdateUIEvent(BusEvent.UpdateUIEvent.UPDATE_COMENT));
				} else {
					toast(getBaseActivity().getString(R.string.nao_foi_possivel_deletar_comentario));
				}
			}

		};
	}

	private LivecomTask taskEditarComentario(final Activity context, final Comment comentario,
			final String msgComentario) {
		return new LivecomTask() {

			Comment comentarioEditado;

			@Override
			public void execute() throws Exception {
				super.execute();
				comentarioEditado = LivecomServiceV2.editarComentario(comentario, msgComentario);
			}

			@Override
			public void updateView() {
				super.updateView();

				// A non-empty dataStr on the returned comment counts as success. The whole list is
				// then reloaded from page 0, so the edited text shown comes from the server.
				if (StringUtils.isNotEmpty(comentarioEditado.dataStr)) {
					postBus(new BusEvent.UpdateUIEvent(BusEvent.UpdateUIEvent.UPDATE_COMENT));
					startTask(taskListComments());
					toast(getBaseActivity().getString(R.string.comentario_editado));
				} else {
					toast(getBaseActivity().getString(R.string.erro_no_servidor_retorno_inesperado));
				}
			}
		};
	}

	private LivecomTask taskCurtirComentario(final Context context, final Comment comentario,
			final boolean curtido,
			final int position, final ProgressBar progressLike) {
		return new LivecomTask() {

			@Override
			public void execute() throws Exception {
				super.execute();
				// curtido is the like state before the tap, and the server's answer replaces
				// islike. The count moves only when the two differ: for example, not liked with
				// likeCount 4 and a server answer of true gives 5, while an answer of false keeps
				// 4.
				comentario.islike = LivecomServiceV2.curtirComentario(context, comentario, curtido);
				if (curtido != comentario.islike) {
					if (comentario.islike) {
						comentario.likeCount++;
					} else {
						comentario.likeCount--;
					}
				}
			}

			@Override
			public void updateView() {
				super.updateView();
				// position was captured at click time; only that row is rebound.
				comentariosAdapter.notifyItemChanged(position);
				progressLike.setVisibility(View.GONE);

				postBus(new BusEvent.UpdateUIEvent(BusEvent.UpdateUIEvent.UPDATE_COMENT));
			}

			@Override
			public boolean onError(Throwable exception) {
				// Hides the spinner on failure as well, then returns whatever the base error
				// handling decides.
				progressLike.setVisibility(View.GONE);
				return super.onError(exception);
			}
		};
	}

	private ComentariosAdapter.OnClick onClickComentario() {
		return new ComentariosAdapter.OnClick() {
			@Override
			public void onClickCurtir(Comment c, int position, ProgressBar progressLike) {
				// The comment's current islike is passed as the state before the tap. The row's
				// spinner is shown right after the task is started and is hidden again by
				// updateView or onError.
				startTask(taskCurtirComentario(getBaseActivity(), c, c.islike, position, progressLike), false);
				progressLike.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClickEditar(Comment c, int position) {
				Bundle bundle = new Bundle();
				// The edit screen receives the text under "coment" and the whole comment under
				// Comment.KEY. onActivityResult expects the new text back under "comentEditado"
				// and the comment under Comment.KEY.
				bundle.putString("coment", c.mensagem);
				bundle.putSerializable(Comment.KEY, c);
				showForResult(EditarComentarioActivity.class, bundle, Constantes.REQUEST_CODE_EDITAR_COMENTARIO_ACTIVITY);
			}

			@Override
			public void onClickExcluir(final Comment c, int position) {
				startTask(taskApagarComentario(c, position));
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked: any reply that carries data starts the edit, and a reply with
		// no data is ignored.
		if (requestCode == Constantes.REQUEST_CODE_EDITAR_COMENTARIO_ACTIVITY && data != null) {
			String comentEditado = data.getStringExtra("comentEditado");
			Comment c = (Comment) data.getSerializableExtra(Comment.KEY);
			startTask(taskEditarComentario(getBaseActivity(), c, comentEditado));
		}
	}

	private SwipeRefreshLayout.OnRefreshListener onRefresh() {
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from page 0 regardless of how many pages are already
				// shown.
				startTask(taskListComments(), R.id.swipe_container);
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBus(this);
	}
}
