/*
 * Lets the user choose a Categoria for a Post received through the intent and returns that post
 * with the choice set. The full list is fetched from LivecomServiceV2 and kept in todasCategorias.
 * Typing in the search view starts a task per change that filters this list locally. Each task
 * captures the query it was started with and drops its result if the query has changed since, so a
 * late, slow fetch cannot overwrite a newer one. The list is fetched on resume only while nothing
 * is loaded yet.
 */
package br.lanvevo.livecom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.lanvevo.livecom.adapters.CategoriasAdapter;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class CategoriasActivity extends LivecomActivity implements CategoriasAdapter.OnClick {
	private RecyclerView recyclerView;
	private CategoriasAdapter adapter;
	private List<Categoria> categorias;
	private List<Categoria> todasCategorias;
	private Post post;
	private String queryTag;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.activity_categorias);

		setupToolbar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		setupRecyclerView(recyclerView, onRefresh());

		// Post
		Intent i = getIntent();
		if (i != null) {
			// The post may be absent. Selection then still works, but the result carries a null
			// post.
			post = (Post) i.getSerializableExtra(Post.KEY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This skips the fetch when returning from another screen with a list already shown. An
		// empty result, however, is fetched again.
		if (ListUtils.isEmpty(categorias)) {
			startTask(taskBuscaCategorias(false), R.id.progress);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_categoria, menu);

		setSearchView(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Procura dentro da listagem
	 */
	private void setSearchView(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (searchView != null) {
			searchView.setOnQueryTextListener(onQueryText());
		}
	}

	private SearchView.OnQueryTextListener onQueryText() {
		return new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView, because filtering
				// already happens on each text change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				queryTag = newText;
				startTask(taskBuscaCategorias(true), R.id.progress);
				return true;
			}
		};
	}

	private Task taskBuscaCategorias(final boolean refresh) {
		return new LivecomTask() {
			// The query is copied when the task is created, so the field can change during execute
			// without affecting this run.
			private final String query = queryTag;
			private List<Categoria> resultado;

			@Override
			public void execute() throws Exception {
				// A non-empty query filters the full list last fetched; an empty query fetches
				// from the service again.
				List<Categoria> todas = todasCategorias;
				if (StringUtils.isNotEmpty(query)) {
					if (todas == null) {
						todas = LivecomServiceV2.getCategorias(refresh);
						// The full list is stored so the next keystrokes filter it without another
						// service call.
						todasCategorias = todas;
					}
					resultado = Categoria.busca(todas, query);
				} else {
					resultado = LivecomServiceV2.getCategorias(refresh);
					todasCategorias = resultado;
				}
				
				// The post's current category is marked in the results, so the list shows the
				// existing choice.
				Categoria.setSelected(resultado, post);
			}

			@Override
			public void updateView() {
				// This is a stale result: the user typed again after this task started, and the
				// newer task will update the view.
				if (!TextUtils.equals(query, queryTag)) {
					return;
				}
				categorias = resultado;
				goneView(R.id.tNoResults);
				recyclerView.setVisibility(View.VISIBLE);

				if (ListUtils.isNotEmpty(categorias)) {
					adapter = new CategoriasAdapter(getBaseActivity(), categorias, CategoriasActivity.this);
					recyclerView.setAdapter(adapter);
				} else {
					showView(R.id.tNoResults);
					recyclerView.setVisibility(View.GONE);
				}
			}
		};
	}

	private SwipeRefreshLayout.OnRefreshListener onRefresh() {
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startTask(taskBuscaCategorias(true), R.id.swipe_container);
			}
		};
	}

	@Override
	public void OnClickAdapter(Categoria c) {
		if (post != null) {
			// The category is set on the same Post instance that was read from the intent, and
			// that post is sent back.
			post.categoria = c;
		}

		// Sucesso
		Intent data = new Intent();
		data.putExtra("NOVO_POST", post);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}
}
