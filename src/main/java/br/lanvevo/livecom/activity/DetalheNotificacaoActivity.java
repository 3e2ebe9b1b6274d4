/*
 * Shows either the comments or the likes of the post named by a NotificationVO from the launching
 * intent, loaded in a background task and listed in a RecyclerView. onCreate reads the
 * notification, picks the mode and the toolbar title, and hands over a refresh listener. onResume
 * and every refresh run the same task. Its execute fetches the list for the current mode, and its
 * updateView either installs an adapter with endless scrolling or shows the no-results text.
 * Tapping a row opens a user profile only in likes mode.
 */
package br.lanvevo.livecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;

import br.lanvevo.livecom.adapters.DetalheNotificacaoAdapter;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.LikeResponse;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;

import java.util.List;

public class DetalheNotificacaoActivity extends LivecomActivity {

    /**
     * Stays null, and both flags stay false, when the intent has no "notification" extra; in that
     * case the task fetches nothing and the no-results text appears.
     */
    private Long postId;
    private boolean isComment;
    private boolean isLike;
    private List<Comment> listaComentarios;
    private List<LikeResponse> likeResponse;

    private RecyclerView recyclerView;
    private DetalheNotificacaoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhe_notificacao);
        setupToolbar();

        ActionBar supportActionBar = getSupportActionBar();

        final Intent intent = getIntent();
        if (intent != null) {
            final NotificationVO nVo = (NotificationVO) intent.getSerializableExtra("notification");
            if (nVo != null) {
                postId = nVo.postId;
                isComment = nVo.isTipoComment();
                isLike = nVo.isTipoLikePost();
            }
        }

        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);

            // Any case other than comments, including a missing notification, gets the likes
            // title.
            if (isComment) {
                supportActionBar.setTitle(R.string.comentarios);
            } else {
                supportActionBar.setTitle(R.string.curtidas);
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The refresh listener reruns the load task with the swipe container as its progress view.
        setupRecyclerView(recyclerView, onRefresh());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each mode fills only one of the two lists and the other stays empty, so this check
        // passes on every resume and the data is fetched again each time.
        if (ListUtils.isEmpty(likeResponse) || ListUtils.isEmpty(listaComentarios)) {
            startTask(taskGetLikeResponse(), R.id.progress);

        }
    }

    private Task taskGetLikeResponse() {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                // Hides the no-results text before loading, so an earlier empty result does not
                // stay on screen over new data.
                goneView(R.id.tNoResults);

                if (isComment) {
                    listaComentarios = LivecomServiceV2.getComentariosByNotification(postId);
                } else if (isLike) {
                    likeResponse = LivecomServiceV2.getUsersLikedPost(postId);
                }
            }

            @Override
            public void updateView() {
                super.updateView();
                // One of the two lists is always empty, so in practice this tests only the list
                // for the current mode.
                if (!ListUtils.isNotEmpty(listaComentarios) && !ListUtils.isNotEmpty(likeResponse)) {
                    showView(R.id.tNoResults);
                    hideView(recyclerView);
                } else {
                    if (isComment) {
                        // Comments use the three-argument constructor that also receives the mode
                        // flag; likes use the two-argument one.
                        adapter = new DetalheNotificacaoAdapter(listaComentarios, onClickUserCallback(), isComment);
                        recyclerView.setAdapter(adapter);
                        setEndlessScrollListener(listaComentarios);
                    } else if (isLike) {
                        adapter = new DetalheNotificacaoAdapter(likeResponse, onClickUserCallback());
                        recyclerView.setAdapter(adapter);
                        setEndlessScrollListener(likeResponse);
                    }

                }
            }
        };
    }

    private void setEndlessScrollListener(List<?> list) {
        // Only comments are paged; other lists get no next page
        addEndlessScrollViewListener(recyclerView, list,
                new EndlessScrollViewListener.Callback() {

                    @Override
                    public void onScrollFinished() {
                    }

                    @Override
                    public List onScrollGetNextList(int nextPage)
                            throws Exception {

                        // nextPage goes straight to the service as the page number; in likes mode
                        // null is returned.
                        List<?> nextList = null;
                        if (isComment) {
                            nextList = LivecomServiceV2.getComentariosByNotification(postId, nextPage);
                        }
                        return nextList;
                    }
                });
    }

    private DetalheNotificacaoAdapter.callback onClickUserCallback() {
        return new DetalheNotificacaoAdapter.callback() {
            @Override
            public void onClickUser(boolean isComment, int pos) {
                // Comment taps are ignored. For likes, pos indexes likeResponse, so the adapter's
                // positions must match that list.
                if (!isComment) {
                    showUserActivity(likeResponse.get(pos));
                }
            }
        };
    }

    private void showUserActivity(LikeResponse likeResponse) {
        Bundle b = new Bundle();
        // UserActivity receives the liker's login under the key "login".
        b.putString("login",likeResponse.userLogin);
        show(UserActivity.class, b);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefresh() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startTask(taskGetLikeResponse(), R.id.swipe_container);
            }
        };
    }

}
