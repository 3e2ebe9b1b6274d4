/*
 * Shows the Cargos list returned by LivecomService in a RecyclerView and returns the tapped item
 * to the calling activity. The list is fetched on every resume with the full-screen progress view.
 * A pull-to-refresh runs the same task but uses the swipe container as its progress indicator. The
 * task's updateView replaces the adapter only when the fetch returned a list, so a null result
 * leaves the current list on screen.
 */
package br.lanvevo.livecom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import br.lanvevo.livecom.adapters.CargosListAdapter;
import br.lanvevo.livecom.domain.Cargos;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.task.Task;

import java.util.List;

public class CargosActivity extends LivecomActivity implements CargosListAdapter.OnClick {
	private RecyclerView recyclerView;
	private CargosListAdapter adapter;
	private SwipeRefreshLayout swipeLayout;
	private List<Cargos> cargosList;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.activity_cargos);

		setupToolbar();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.cargos));

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.live_grupo_11);
		swipeLayout.setOnRefreshListener(onRefresh());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on each resume, not only the first, so returning to the screen refetches the
		// list.
		startTask(taskBuscaCargos(), R.id.progress);
	}

	private SwipeRefreshLayout.OnRefreshListener onRefresh() {
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startTask(taskBuscaCargos(), R.id.swipe_container);
			}
		};
	}

	private Task taskBuscaCargos() {
		return new LivecomTask() {
			@Override
			public void execute() throws Exception {
				// The result is written to the activity field, and updateView reads that field
				// back on the UI side.
				cargosList = LivecomService.getCargos(getBaseActivity());
			}

			@Override
			public void updateView() {
				if(cargosList != null) {
					adapter = new CargosListAdapter(getBaseActivity(), cargosList, CargosActivity.this);
					recyclerView.setAdapter(adapter);
				}
			}
		};
	}

	@Override
	public void OnClickAdapter(Cargos cargos) {
		Intent intent = new Intent();
		// Callers read the chosen item from the result under Cargos.KEY; finish ends the screen
		// right away.
		intent.putExtra(Cargos.KEY, cargos);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
