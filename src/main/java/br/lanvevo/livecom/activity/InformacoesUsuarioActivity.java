/*
 * Shows a user's session statuses in a list. The user id comes from the launching intent's
 * "userId" extra, and taskGetUserStatus fetches the list through LivecomChatService and binds it
 * to an InformacoesAdapter. The fetch runs on resume only while no list is loaded, on each
 * swipe-to-refresh, and whenever a chat broadcast with code "userStatus" arrives through the base
 * activity's chat bus. statusVOList is shared by the task steps and onResume.
 */
package br.lanvevo.livecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import br.lanvevo.livecom.adapters.InformacoesAdapter;
import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.domain.StatusVO;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;

import java.util.List;

public class InformacoesUsuarioActivity extends LivecomActivity implements LivecomActivity.ChatIntentDelegate {

	private Long userId;
	private StatusVO statusVO;
	private RecyclerView recyclerView;
	private List<StatusVO> statusVOList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informacoes);

		setupToolbar();
		getSupportActionBar().setTitle(getString(R.string.informacoes));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		setupRecyclerView(recyclerView, onRefresh());

		Intent intent = getIntent();
		if (intent != null) {
			// getLongExtra returns 0 when the extra is absent; execute then skips the fetch, so
			// statusVOList stays null and the list stays hidden.
			userId = intent.getLongExtra("userId", 0);
		}

		// Keyed by this class's name and paired with unregisterOnBusChat in onDestroy.
		registerOnBusChat(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A list loaded earlier survives pause and resume, so coming back does not refetch; a null
		// or empty result does.
		if (ListUtils.isEmpty(statusVOList)) {
			startTask(taskGetUserStatus(), R.id.progress);
		}
	}

	/**
	 * Builds a new task on each call: preExecute hides the list, execute replaces statusVOList,
	 * and updateView binds a fresh adapter only for a non-null result.
	 */
	private Task taskGetUserStatus() {
		return new BaseTask() {
			@Override
			public void preExecute() throws Exception {
				super.preExecute();
				goneView(recyclerView);
			}

			@Override
			public void execute() throws Exception {
				if (userId != null && userId > 0) {
					statusVOList = LivecomChatService.getUserSessions(userId);
				}
			}

			@Override
			public void updateView() {
				if (statusVOList != null) {
					showView(recyclerView);

					InformacoesAdapter informacoesAdapter = new InformacoesAdapter(statusVOList);
					recyclerView.setAdapter(informacoesAdapter);
				}
			}
		};
	}

	private SwipeRefreshLayout.OnRefreshListener onRefresh() {
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startTask(taskGetUserStatus(), R.id.swipe_container);
			}
		};
	}

	@Override
	public boolean onBroadcastChat(Bundle extras, ChatVO chat) {
		if(chat == null) {
			return false;
		}

		String code = chat.code;
		if("userStatus".equals(code)){
			startTask(taskGetUserStatus(), R.id.progress);
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterOnBusChat(this);
	}
}
