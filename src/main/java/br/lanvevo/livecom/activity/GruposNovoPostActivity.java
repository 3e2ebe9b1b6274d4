/*
 * Lets the user choose the groups a post is published to. The selection lives in Grupo's static
 * selected list: it is seeded from post.grupos, shown as removable chips in flowLayoutGrupos, and
 * cleared in finish. A tap outside action mode picks one group and returns at once. A long press
 * opens an action mode for multiple choice, where Done or back copies the selection into
 * post.grupos. The result carries the post under "NOVO_POST" with RESULT_OK; leaving the action
 * mode without Done resets the selection to post.grupos.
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
import br.lanvevo.livecom.adapters.GruposNovoPostAdapter;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class GruposNovoPostActivity extends LivecomActivity {

	private GruposNovoPostAdapter adapter;

	private RecyclerView recyclerView;
	private List<Grupo> grupos;
	/**
	 * Current search text; also used when the endless scroll loads later pages.
	 */
	private String queryTag;

	private Post post;
	private FlowLayout flowLayoutGrupos;
	
	private TextView tGrupos;
	
	private SearchView searchView;
	
	private ActionMode actionMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_grupos_novo_post);

		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		tGrupos = (TextView) findViewById(R.id.tGrupos);
		flowLayoutGrupos = (FlowLayout) findViewById(R.id.flowLayoutGrupos);

		Intent intent = getIntent();
		if (intent != null) {
			// Without a post, only the title changes and the selection is not seeded; the group
			// list task then fetches nothing.
			post = (Post) intent.getSerializableExtra(Post.KEY);

			if (post != null) {
				getSupportActionBar().setTitle(R.string.publicar_para);
				Grupo.clearSelectedGrupos();
				Grupo.getSelectedGrupos().addAll(post.grupos);
				updateFlowLayoutGrupos();
			} else {
				getSupportActionBar().setTitle(R.string.grupos);
			}
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		setupRecyclerView(recyclerView, onRefresh());

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loads only while the list is empty, so returning to the screen keeps the groups already
		// fetched.
		if (ListUtils.isEmpty(grupos)) {
			startTask(taskListGrupos(false));
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_tags, menu);
		setSearchView(menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void setSearchView(Menu menu){
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (searchView != null) {
			searchView.setOnQueryTextListener(onQueryText());
		}
	}
	
	private SearchView.OnQueryTextListener onQueryText() {
		return new SearchView.OnQueryTextListener() {
			// Returning false leaves submit to the SearchView's default handling, since the search
			// already runs on every text change.
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			public boolean onQueryTextChange(String newText) {
				// Each keystroke reloads the list with refresh true, using the new text as the
				// filter.
				queryTag = newText;
				startTask(taskListGrupos(true), R.id.progress);
				return true;
			}
		};
	}

	private Task taskListGrupos(final boolean refresh) {
		return new BaseTask() {
			@Override
			public void execute() throws Exception {

				// Fetches only when there is a post; otherwise grupos keeps its value, and if it
				// is empty updateView shows the no-results text.
				if (post != null) {
					grupos = LivecomServiceV2.getGruposPostar(refresh, queryTag, false);
				}
			}

			@Override
			public void updateView() {
				goneView(R.id.tNoResults);
				recyclerView.setVisibility(View.VISIBLE);

				if (ListUtils.isNotEmpty(grupos)) {
					// A new adapter is built on every load, and the endless scroll listener is
					// attached again to this adapter and list each time.
					adapter = new GruposNovoPostAdapter(getContext(), grupos, onClickGrupo());

					recyclerView.setAdapter(adapter);
					
					addEndlessScrollViewListener(recyclerView, grupos, new EndlessScrollViewListener.Callback() {
						@Override
						public void onScrollFinished() {
						}

						@Override
						public List onScrollGetNextList(int nextPage) throws Exception {
							// Later pages reuse the same refresh flag and query as the first page.
							return LivecomServiceV2.getGruposPostar(nextPage,refresh, queryTag);
						}
					}, false, adapter);
					
				} else {
					recyclerView.setVisibility(View.GONE);
					showView(R.id.tNoResults);
				}
			}
		};
	}

	@SuppressWarnings("deprecation")
	private void setTextViewSelectedGrupos() {
		boolean hasGrupos = StringUtils.isNotEmpty(Grupo.getSelectedGruposNomes());

		// The hint is shown only while no group is selected and is hidden once any group is
		// selected.
		tGrupos.setVisibility(hasGrupos ? View.GONE : View.VISIBLE);
	}
	
	private void updateFlowLayoutGrupos(){
		
		// Chips are rebuilt in the same order as the selected list, so each chip's child index
		// equals its group's index there; removeGrupos relies on this.
		flowLayoutGrupos.removeAllViews();
		
		for (Grupo grupo : Grupo.getSelectedGrupos()) {
			View view = setUpFlowLayoutGrupo();
			setText(view, R.id.tNome, grupo.nome);
			flowLayoutGrupos.addView(view);
		}
		setTextViewSelectedGrupos();
	}

	private View setUpFlowLayoutGrupo(){
		View view = getBaseActivity().getLayoutInflater().inflate(R.layout.adapter_flow_grupos, null);
		view.setOnClickListener(onClickRemoveGrupo());
		return view;
	}
	
	private View.OnClickListener onClickRemoveGrupo() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				removeGrupos(v);
			}
		};
	}

	private void removeGrupos(View v) {
		int indexOfChild = flowLayoutGrupos.indexOfChild(v);
		
		// Removes by position, using the index match kept by updateFlowLayoutGrupos; updateUi then
		// rebuilds the chips and refreshes the title and the list.
		Grupo.getSelectedGrupos().remove(indexOfChild);
		updateUi();
	}

	private GruposNovoPostAdapter.GrupoClickCalback onClickGrupo() {
		return new GruposNovoPostAdapter.GrupoClickCalback() {
			@Override
			public void onClickGrupo(final Grupo g) {
				// Outside action mode, a tap replaces post.grupos with this one group and closes
				// the screen; inside action mode, the tap only changes the shared selection.
				if(actionMode == null) {
					selectAndFinish(g);
				} else {
					Grupo.changeSelectedGrupo(g);
					updateUi();
				}
			}

			@Override
			public void onLongClickGrupo(Grupo grupo) {
				// A second long press while an action mode is active is ignored.
				if (actionMode != null) {
					return;
				}
				
				actionMode = GruposNovoPostActivity.this.startSupportActionMode(getActionModeCallback());
				Grupo.changeSelectedGrupo(grupo);
				updateUi();
			
			}
		};
	}
	
	private ActionMode.Callback getActionModeCallback () {
		return new ActionMode.Callback() {
				 
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.menu_action_mode, menu);
				// Binds the search view from the action mode's menu, so searchView now refers to
				// that view and its query listener still drives the list.
				setSearchView(menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				final MenuItem actionDone = menu.findItem(R.id.action_done);
				
				// Hides Done while the search field is open and shows it again when the search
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
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				
				if(item.getItemId() == R.id.action_done) {
					// Commits the selection to the post and finishes with the result.
					post.grupos.clear();
					post.grupos.addAll(Grupo.getSelectedGrupos());
					setResultOk();
				}
				
				return true;
			}
	 
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Drops uncommitted changes by restoring the selection from post.grupos.
				Grupo.clearSelectedGrupos();
				Grupo.getSelectedGrupos().addAll(post.grupos);
				actionMode = null;
				updateUi();
			}
	 
		};
	}
	
	private void updateActionModeTitle(){
		if(actionMode != null){
			// For example, with 3 groups selected the plural string grupo_selecionado is formatted
			// with 3 and rendered as HTML; with 1 the singular string is used; with 0 the title is
			// empty.
			if ((Grupo.getSelectedGrupos().size()) == 0) {
				String title = "";
				actionMode.setTitle(title);
			} else {
				String txt = getString((Grupo.getSelectedGrupos().size()) == 1 ? R.string.um_grupo_selecionado : R.string.grupo_selecionado);
				String title = String.format(txt, Grupo.getSelectedGrupos().size());
				actionMode.setTitle(Html.fromHtml(title));
			}
		}
	}
	
	private void updateUi(){
		// Rebuilds the chips first, then the title, then the list rows, so all of them reflect the
		// current selection.
		updateFlowLayoutGrupos();
		updateActionModeTitle();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	private void selectAndFinish(final Grupo g) {
		post.grupos.clear();
		post.grupos.add(g);
		setResultOk();
	}

	private void setResultOk() {
		Intent intent = new Intent();
		intent.putExtra("NOVO_POST", post);

		getActivity().setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private SwipeRefreshLayout.OnRefreshListener onRefresh() {
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startTask(taskListGrupos(true), R.id.swipe_container);
			}
		};
	}

	@Override
	protected void onActionBarHomePressed() {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		if(post == null){
			super.onBackPressed();
			return;
		}
		// With a post, back also saves: the current selection, or an empty list when nothing is
		// selected, becomes post.grupos and the screen returns RESULT_OK.
		if(ListUtils.isNotEmpty(Grupo.getSelectedGrupos())){
			post.grupos.clear();
			post.grupos.addAll(Grupo.getSelectedGrupos());
		}else{
			post.grupos.clear();
		}
		setResultOk();
	}
	
	@Override
	public void finish() {
		// Clears the static selection on every exit path, including setResultOk, so the next
		// opening starts from post.grupos only.
		Grupo.clearSelectedGrupos();
		super.finish();
	}
}
