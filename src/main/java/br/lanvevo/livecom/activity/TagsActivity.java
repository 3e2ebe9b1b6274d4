/*
 * Lists tags and lets the user either open a tag's posts or choose tags for a post, depending on
 * the intent. With a post and the "isEdicao" flag it is a selection screen. With a post and no
 * flag it shows only that post's tags, filtered locally by the search text. Without a post it
 * loads tags from LivecomServiceV2, with endless paging. The working selection lives in the list
 * returned by Tag.getSelectedTags(). That list is seeded from the post, shown as removable chips
 * in flowLayoutTags, changed by taps in action mode, and cleared on finish. Every result sends the
 * post back under "NOVO_POST" with RESULT_OK.
 */
package br.lanvevo.livecom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.lanvevo.lib.layouts.FlowLayout;
import br.lanvevo.livecom.adapters.TagAdapter;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class TagsActivity extends LivecomActivity {
    private FlowLayout flowLayoutTags;
    private TextView textTags;
    private RecyclerView recyclerView;
    private TagAdapter adapter;
    /**
     * Tags currently shown; while this is null or empty, onResume starts a load.
     */
    private List<Tag> tagsWs;
    private boolean isEdicao;
    private Post post;
    /**
     * Non-null only while the multi-select action mode is open; onDestroyActionMode sets it back
     * to null.
     */
    private ActionMode actionMode;
    private SearchView searchView;
    /**
     * Current search text, null until the user types; it is passed to every service call,
     * including later pages.
     */
    private String queryTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tags);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        flowLayoutTags = (FlowLayout) findViewById(R.id.flowLayoutTags);

        textTags = (TextView) findViewById(R.id.textTags);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A swipe reloads with refresh=true.
        setupRecyclerView(recyclerView, onRefresh());

        Intent intent = getIntent();
        if (intent != null) {
            post = (Post) intent.getSerializableExtra(Post.KEY);
            isEdicao = intent.getBooleanExtra("isEdicao", false);

            if (isEdicao && post != null) {
                getSupportActionBar().setTitle(R.string.adicionar_tags);

                // The selection is held by Tag rather than by this activity, so it is cleared
                // before seeding from the post. Seeding with the post's tags means that leaving
                // without changes returns the same tags.
                Tag.clearSelectedTags();
                Tag.getSelectedTags().addAll(post.tagsList);
                updateFlowLayoutTags();

                // The chip area is shown only in edit mode.
                findViewById(R.id.rootFlowLayout).setVisibility(View.VISIBLE);
            } else {
                getSupportActionBar().setTitle(R.string.tags);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when nothing is loaded yet, so returning to this screen keeps the list;
        // search and swipe call taskGetTags directly.
        if (ListUtils.isEmpty(tagsWs)) {
            startTask(taskGetTags(false), R.id.progress);
        }
    }

    protected Task taskGetTags(final boolean refresh) {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                // Three cases. A post in edit mode, or no post at all, queries
                // LivecomServiceV2.getTags with the same arguments. A post outside edit mode uses
                // its own tags, narrowed by Tag.queryList when a query is set.
                boolean isNewPost = isEdicao && post != null;
                boolean verTagsPost = !isEdicao && post != null;

                if (verTagsPost) {
                    tagsWs = post.tagsList;

                    if (StringUtils.isNotEmpty(queryTag)) {
                        tagsWs = Tag.queryList(tagsWs, queryTag);
                    }
                } else if (isNewPost) {
                    tagsWs = LivecomServiceV2.getTags(refresh, queryTag);
                } else {
                    tagsWs = LivecomServiceV2.getTags(refresh, queryTag);
                }
            }

            @Override
            public void updateView() {
                // Visibility is reset first because an earlier empty result may have hidden the
                // recycler.
                goneView(R.id.tNoResults);
                recyclerView.setVisibility(View.VISIBLE);

                if (ListUtils.isNotEmpty(tagsWs)) {
                    // A new adapter is built on every load, so the list and its paging restart for
                    // the new query.
                    adapter = new TagAdapter(getContext(), tagsWs, getTagClickListener());
                    recyclerView.setAdapter(adapter);

                    // Paging is attached only when tags come from the service; a post's own tags
                    // are shown in full.
                    if (isEdicao || post == null) {
                    addEndlessScrollViewListener(recyclerView, tagsWs, new EndlessScrollViewListener.Callback() {
                        @Override
                        public void onScrollFinished() {

                        }

                        @Override
                        public List onScrollGetNextList(int page) throws Exception {
                            List<Tag> l;
                            // Each next page reuses the refresh flag and query that this task was
                            // created with.
                            l = LivecomServiceV2.getTags(page, refresh, queryTag);
                            return l;
                        }
                    }, false, adapter);
                    }
                } else {
                    showView(R.id.tNoResults);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_tags, menu);
        setSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private void setSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The field is rebound when the action mode menu calls this method again, so
        // onPrepareActionMode attaches its listeners to that menu's search view.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(onQueryText());
        }
    }

    private SearchView.OnQueryTextListener onQueryText() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling, since a search already
                // runs on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke starts a fresh load with refresh=true, and the query is stored
                // so that paging and later reloads keep using it.
                queryTag = query;
                startTask(taskGetTags(true), R.id.progress);
                return true;
            }
        };
    }

    private void setTextViewSelectedGrupos() {
        boolean hasTags = ListUtils.isNotEmpty(Tag.getSelectedTags());

        // The placeholder text appears only when no tag is selected.
        textTags.setVisibility(hasTags ? View.GONE : View.VISIBLE);
    }

    private void updateFlowLayoutTags() {
        // All chips are rebuilt in selection order, so a chip's child index equals its index in
        // the selected list.
        flowLayoutTags.removeAllViews();

        for (Tag grupo : Tag.getSelectedTags()) {
            View view = setUpFlowLayoutGrupo();
            setText(view, R.id.tNome, grupo.nome);
            flowLayoutTags.addView(view);
        }

        setTextViewSelectedGrupos();
    }

    private View setUpFlowLayoutGrupo() {
        View view = getBaseActivity().getLayoutInflater().inflate(R.layout.adapter_flow_grupos, null);
        view.setOnClickListener(onClickRemoveGrupo());
        return view;
    }

    private View.OnClickListener onClickRemoveGrupo() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on chips matching list order; for example, tapping the third chip removes
                // element 2 of the selection.
                int indexOfChild = flowLayoutTags.indexOfChild(v);

                Tag.getSelectedTags().remove(indexOfChild);
                updateUi();
            }
        };
    }

    private TagAdapter.TagClickListener getTagClickListener() {
        return new TagAdapter.TagClickListener() {
            @Override
            public void onClickTag(Tag tag) {
                // In edit mode, a tap outside action mode picks only this tag and returns at once.
                // Inside action mode, the tag goes to Tag.changeSelectedTag. Outside edit mode,
                // the tag's posts open.
                if (isEdicao) {
                    if (actionMode == null) {
                        selectAndFinish(tag);
                    } else {
                        Tag.changeSelectedTag(tag);
                        updateUi();
                    }
                } else {
                    showPostActivity(tag);
                }
            }

            @Override
            public void onLongClickTag(Tag tag) {
                // Ignored while action mode is open, so a second one is never started.
                if (actionMode != null) {
                    return;
                }

                if (isEdicao) {
                    // A long press in edit mode opens multi-select and applies
                    // Tag.changeSelectedTag to the pressed tag.
                    actionMode = startSupportActionMode(getActionModeCallback());

                    Tag.changeSelectedTag(tag);
                    updateUi();
                }
            }
        };
    }

    private ActionMode.Callback getActionModeCallback() {
        return new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_action_mode, menu);

                setSearchView(menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                final MenuItem actionDone = menu.findItem(R.id.action_done);

                // Done is hidden while the search field is expanded and shown again when it
                // closes.
                searchView.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionDone.setVisible(false);
                    }
                });

                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        actionDone.setVisible(true);
                        return false;
                    }
                });

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
                if (item.getItemId() == R.id.action_done) {
                    // Done replaces the post's tags with the selection; setResultOk then returns
                    // it and finishes.
                    post.tagsList.clear();
                    post.tagsList.addAll(Tag.getSelectedTags());
                    setResultOk();
                }

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Leaving action mode resets the selection to the post's tags, so changes not
                // confirmed with Done are dropped.
                Tag.clearSelectedTags();
                Tag.getSelectedTags().addAll(post.tagsList);

                // Cleared so that a later long press can start action mode again.
                actionMode = null;
                updateUi();
            }
        };
    }

    private void updateUi() {
        updateFlowLayoutTags();
        updateActionModeTitle();

        // The adapter stays null until a load returns tags.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateActionModeTitle() {
        if (isEdicao && actionMode != null) {
            // The title is blank with no selection. Otherwise one tag uses the singular string and
            // larger counts use the plural one, formatted with the count (3 selected gives
            // tags_selecionadas with 3). The result goes through Html.fromHtml so the resource can
            // carry markup.
            if (Tag.getSelectedTags().size() == 0) {
                String title = "";
                actionMode.setTitle(title);
            } else {
                String txt = getString(Tag.getSelectedTags().size() == 1 ? R.string.uma_tag_selecionada : R.string.tags_selecionadas);
                String title = String.format(txt, Tag.getSelectedTags().size());
                actionMode.setTitle(Html.fromHtml(title));
            }
        }
    }

    private void selectAndFinish(Tag tag) {
        // A single-tap pick replaces every tag the post had with this one.
        post.tagsList.clear();
        post.tagsList.add(tag);
        setResultOk();
    }

    private void setResultOk() {
        Intent intent = new Intent();
        intent.putExtra("NOVO_POST", post);

        getActivity().setResult(Activity.RESULT_OK, intent);
        // Goes through the finish override below, which also clears the selection.
        finish();
    }

    private void showPostActivity(Tag tag) {
        Bundle bundle = new Bundle();
        PostInfo postInfo = new PostInfo();
        postInfo.tag = tag;
        bundle.putSerializable(PostInfo.KEY, postInfo);
        show(PostsActivity.class, bundle);

        // Finishes so that Back from the posts screen does not return here.
        finish();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefresh() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Task task = taskGetTags(true);
                // Progress is shown on the swipe container instead of R.id.progress.
                startTask(task, R.id.swipe_container);
            }
        };
    }

    @Override
    protected void onActionBarHomePressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With a post, back always returns it as a result; in edit mode its tags are set to the
        // current selection. An empty selection leaves it with no tags. Without a post, back behaves
        // normally.
        if (post != null) {
            if (isEdicao && ListUtils.isNotEmpty(Tag.getSelectedTags())) {
                post.tagsList.clear();
                post.tagsList.addAll(Tag.getSelectedTags());
            } else if (isEdicao) {
                post.tagsList.clear();
            }

            setResultOk();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every way of leaving clears the selection held by Tag, so it does not outlive this
        // screen.
        Tag.clearSelectedTags();
        super.finish();
    }
}
