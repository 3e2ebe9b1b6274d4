/*
 * Shows the users who liked one post. onCreateView works out the post id and binds the ListView,
 * but only when a user is logged in. The id comes from the fragment arguments, or from the host
 * activity's intent when there are no arguments. onResume either starts a task that fetches the
 * likes for that id through LivecomServiceV2, or rebinds a list the retained instance already
 * holds. Tapping a row opens UserActivity for that row's login.
 */
package br.lanvevo.livecom.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.lanvevo.livecom.activity.QuemCurtiuActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.adapters.UserAdapter;
import br.lanvevo.livecom.domain.LikeResponse;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.NetworkUtils;

import java.util.List;

/**
 * Fragment que lista os usuarios que curtiram um post.
 *
 * @see LivecomFragment
 */
public class QuemCurtiuFragment extends LivecomFragment {
    /**
     * Filled by the task's execute and read by updateView and onResume. It survives activity
     * recreation because the instance is retained, so a non-empty list skips the refetch.
     */
    private List<LikeResponse> listaQuemCurtiu;
    private ListView listView;
    /**
     * Stays null when neither a Post nor a "postId" value is supplied.
     */
    private Long postId;
    ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quem_curtiu, container, false);

        actionBar = getSupportActionBar();
        // The up arrow is enabled whether or not a user is logged in.
        actionBar.setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getArguments();

        // When no user is logged in, listView and postId stay unset. onResume checks the same
        // condition before it starts or rebinds the task.
        if (isUserLogado()) {
            Post post = null;
            if (bundle != null) {
                post = (Post) getArguments().getSerializable(Post.KEY);
                // "postId" is read on its own here, but a Post under Post.KEY takes priority just
                // below.
                postId = (Long) getArguments().getSerializable("postId");
            } else {
                post = (Post) getActivity().getIntent().getSerializableExtra(Post.KEY);
                postId = (Long) getActivity().getIntent().getSerializableExtra("postId");
            }
            if (post != null) {
                // For example, a Post with id 42 plus a "postId" of 7 leaves postId at 42.
                postId = post.id;
            }

            listView = (ListView) view.findViewById(R.id.listView);
            listView.setDividerHeight(0);

        }

        // Keeps this instance and its fields across activity recreation, which is what lets
        // onResume reuse listaQuemCurtiu.
        setRetainInstance(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(getTitle());

        if (isUserLogado()) {
            // A new task is built on every resume. It is either started, or used only for its
            // updateView.
            Task t = TaskListQuemCurtiu();
            // A null or empty list triggers a fetch. Without network nothing is started and the
            // list view stays empty.
            if (ListUtils.isEmpty(listaQuemCurtiu)) {
                if (AndroidUtils.isNetworkAvailable()) {
                    startTask(t, R.id.progress);
                }
            } else {
                // Rebinds the held list directly, with no network call.
                t.updateView();
            }
        }
    }

    private Task TaskListQuemCurtiu() {
        return new LivecomTask() {

            @Override
            public void execute() throws Exception {
                // Replaces the whole list with the service result for postId.
                listaQuemCurtiu = LivecomServiceV2.getUsersLikedPost(postId);
            }

            @Override
            public void updateView() {
                super.updateView();
                // An empty result leaves the list view with no adapter and no click listener.
                if (ListUtils.isNotEmpty(listaQuemCurtiu)) {
                    UserAdapter adapter = new UserAdapter(getLivecomActivity(), listaQuemCurtiu, QuemCurtiuActivity.class.getSimpleName());
                    listView.setAdapter(adapter);

                    // The listener captures the same list the adapter shows, so a row position
                    // maps to the same LikeResponse.
                    listView.setOnItemClickListener(onItemClickListaUsuarios(listaQuemCurtiu));
                }
            }

        };
    }

    private AdapterView.OnItemClickListener onItemClickListaUsuarios(final List<LikeResponse> listaUsuarioClicado) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps are ignored while offline.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    return;
                }

                boolean quemCurtiuOn = getResources().getBoolean(R.bool.quem_curtiu);
                // When the quem_curtiu boolean resource is false, rows are not clickable in
                // effect.
                if (!quemCurtiuOn) return;

                LikeResponse likeResponse = listaUsuarioClicado.get(position);

                Bundle bundle = new Bundle();
                // Only the login is passed, under "login", the same key UserFragment reads its
                // login from.
                bundle.putString("login", likeResponse.userLogin);

                show(UserActivity.class, bundle);
            }
        };
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.title_activity_quem_curtiu);
    }
}
