/*
 * Lists conversations so the user can pick one, then opens that conversation's chat with the
 * extras this screen was given. taskListConversas either loads the full list into conversas or,
 * when a query is set, a service search into searchListWS. populateRecycler builds a fresh adapter
 * each time and attaches endless scrolling for later pages. Typing first filters the cached
 * conversas locally and falls back to a refreshed service query when nothing matches; collapsing
 * the search puts the full list back. Each destroy of the screen posts a picker-canceled event.
 */
package br.lanvevo.livecom.chat.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.ChatSendMessagesService;
import br.lanvevo.livecom.chat.adapters.ChatListAdapter;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.SearchUtils;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.view.EndlessScrollViewListener;

import java.util.List;

public class ChatPickerConversaActivity extends LivecomActivity implements ChatListAdapter.OnClickListener {

	/**
	 * The full list from the last unfiltered load; the local search and search collapse both reuse
	 * it.
	 */
	private List<Conversa> conversas;

	private ChatListAdapter adapter;

	private RecyclerView recyclerView;

	private SearchView searchView;
	private MenuItem searchItem;
	/**
	 * The text last typed in the search box. It also decides which list taskListConversas loads
	 * and shows.
	 */
	private String query;
	private List<Conversa> searchListWS;
	/**
	 * Passed to every adapter built by populateRecycler.
	 */
	private int pageSize = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_picker_conversa);
		setupToolbar();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Selecione uma conversa");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		recyclerView.setItemAnimator(new DefaultItemAnimator());

		startTask(taskListConversas(false));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Coming back to this screen collapses an open search, and through the expand listener
		// that repopulates the full list.
		if (searchView != null) {
			closeSearchView(searchItem);// Fechando searchView se estiver aberto
		}
	}

	protected void closeSearchView(MenuItem searchViewItem) {
		// collapseActionView on a menu item exists only from API 14 on, so older devices skip it.
		if (searchViewItem != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			searchViewItem.collapseActionView();
		}
	}

	public static void pickerConversa(LivecomActivity activity, Bundle bundle) {
		activity.show(ChatPickerConversaActivity.class, bundle);
	}

	@Override
	protected void onActionBarHomePressed() {
		finish();
	}

	protected Task taskListConversas(final boolean refresh) {
		return new LivecomTask() {

			@Override
			public void preExecute() throws Exception {
				super.preExecute();
				// Hidden while loading and shown again in updateView.
				goneView(recyclerView);
			}

			@Override
			public void execute() throws Exception {
				if (StringUtils.isNotEmpty(query)) {
					// A search result goes to searchListWS and leaves conversas untouched, so
					// collapsing the search can still show the full list.
					searchListWS = LivecomChatService.getConversas(query, 0, refresh, true);
				} else {
					conversas = LivecomChatService.getConversas("", 0, refresh);
				}

				ChatSendMessagesService.start(getContext());
			}

			@Override
			public void updateView() {
				super.updateView();

				showView(recyclerView);

				goneView(R.id.naoHaConversas);
				if (StringUtils.isNotEmpty(query)) {
					populateRecycler(searchListWS);
				} else {
					populateRecycler(conversas);
				}
			}

			@Override
			public boolean onError(Throwable e) {
				return super.onError(e);
			}
		};
	}

	private void populateRecycler(List<Conversa> conversas) {
		// A new adapter is built on every call and replaces the previous one on the RecyclerView.
		adapter = new ChatListAdapter(getBaseActivity(), conversas, this, false, pageSize);
		recyclerView.setAdapter(adapter);

		addEndlessScrollViewListener(recyclerView, conversas, new EndlessScrollViewListener.Callback() {
			@Override
			public List onScrollGetNextList(int page) throws Exception {
				// Later pages are fetched with an empty query and only the page number, whichever
				// list is on screen.
				return LivecomChatService.getConversas("", page, false);
			}

			@Override
			public void onScrollFinished() {
				log(TAG, "onScrollFinished: fim do scroll");
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

			}
		}, false, adapter).setOfflineMode(true);
	}

	@Override
	public void apagarConversa(Conversa conversa) {

	}

	@Override
	public void onAdapterShowContato(Conversa c) {

	}

	@Override
	public void onAdapterLongClick(View itemView, int position) {

	}

	@Override
	public void onClickConversa(Conversa c, ImageView imgFoto, int position) {
		// Verifica se é um forward
		Bundle extras = getIntent().getExtras();
		// The forward flag defaults to false when the launcher did not set it; the SendForward
		// event is posted before the chat opens.
		boolean forward = extras.getBoolean("forward", false);
		if (forward) {
			postBus(new BusEvent.SendForward());
		}

		// The same extras go on to the chat screen, and show adds the picked Conversa under
		// Conversa.KEY. The picker finishes whatever show returns; offline with a conversation
		// that is not stored locally, show only raises an alert.
		ChatUserActivity.show(getBaseActivity(), c, extras);
		finish();
	}

	@Override
	public void onAdapterClickFoto(Conversa c, ImageView imgFoto, int position) {

	}

	@Override
	public void sairDoGrupo(Conversa c) {

	}

	@Override
	public void deletarGrupo(Conversa c) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// envia msg cancelada
		LivecomApplication.getInstance().getBus().post(new ChatEvent.ChatPickerCanceled());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_picker_conversa, menu);

		setSearchView(menu);

		return true;
	}

	private void setSearchView(Menu menu) {
		searchItem = menu.findItem(R.id.action_search);
		MenuItemCompat.setOnActionExpandListener(searchItem, onActionExpand());
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		if (searchView != null) {
			// Filtra enquanto digita
			searchView.setOnQueryTextListener(onQueryText());
		}
	}

	/**
	 * Collapsing the search puts the cached full list back; expanding needs no work.
	 */
	private MenuItemCompat.OnActionExpandListener onActionExpand() {
		return new MenuItemCompat.OnActionExpandListener() {
			public boolean onMenuItemActionCollapse(MenuItem item) {
				populateRecycler(conversas);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
		};
	}

	private SearchView.OnQueryTextListener onQueryText() {
		return new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Stored in the field so that a fallback service query searches for the same text.
				query = newText;
				if (StringUtils.isEmpty(query)) {
					populateRecycler(conversas);
				} else if (query != null) {
					// The already loaded conversas are filtered locally first. Only an empty
					// result starts taskListConversas with refresh set to true, which then queries
					// the service with the stored text.
					startTaskOffline(new BaseTask() {
						List<Conversa> search;

						@Override
						public void execute() throws Exception {
							search = (List) SearchUtils.search((List) conversas, query);
						}

						@Override
						public void updateView() {
							if (ListUtils.isNotEmpty(search)) {
								populateRecycler(search);
							} else {
								startTask(taskListConversas(true));
							}
						}
					});
				}

				// Returning false leaves the SearchView's default handling in place.
				return false;
			}
		};
	}
}
