/*
 * Shows a list of groups in a RecyclerView, loaded by one background task that chooses between a
 * live search, the groups attached to a post, the application-wide cached list or the service, and
 * in config mode keeps only what Grupo.getGruposParticipa returns. Typing in the search view and
 * swipe-to-refresh both rerun that task. Its updateView fills the adapter, may open one group
 * named in the arguments, and hands GrupoFragment a callback that writes edited groups back into
 * these lists. A click returns the group over the bus in picker mode, opens it, or offers a dialog
 * that toggles its notifications.
 */
package br.lanvevo.livecom.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.GrupoActivity;
import br.lanvevo.livecom.adapters.GrupoAdapter;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.AlertUtils;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de grupos.
 */
public class GruposFragment extends LivecomFragment {
	private RecyclerView recyclerView;
	/**
	 * Holds the groups loaded without a search query. It stays null until the first task runs, so
	 * onResume's isEmpty check also covers the first load.
	 */
	private List<Grupo> grupos;
	private GrupoAdapter adapter;
	private Post post;
	private boolean pickerMode;
	private MenuItem searchItem;
	private SearchView searchView;
	private String query;
	public static final String GO_TO_GRUPOS = "GO_TO_GRUPOS"; 
	public ProgressBar progressBar;
	/**
	 * Results of the current query. The list is cleared when the query is empty, and onClickGrupo
	 * uses whether it has items to decide which list a click position refers to.
	 */
	private List<Grupo> searchWs = new ArrayList();
	/**
	 * Comes from the arguments; when set, the title becomes the silence-groups string and every
	 * loaded list is filtered to participating groups.
	 */
	private boolean config;
	private static final int pageSize = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so GruposUIEvent updates still arrive
		// while the fragment is paused.
		registerBus(this);
		// Arguments are optional; without them pickerMode and config stay false and post stays
		// null.
		Bundle b = getArguments();
		if (b != null) {
			pickerMode = b.getBoolean("pickerMode", false);
			post = (Post) b.getSerializable(Post.KEY);
			config = b.getBoolean("config", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_grupos_mural, container, false);

		if(config){
			setTitle(R.string.grupo_silenciar);
		}else{
			setTitle(R.string.grupos);
		}
		setHasOptionsMenu(true);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        setupRecyclerView(view, recyclerView, onRefresh());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when nothing is loaded yet, so coming back to the screen keeps the current
		// list.
		if (ListUtils.isEmpty(grupos)) {
			startTask(taskListaGrupos(false), R.id.progress);
		}
		// searchView is null until the options menu has been created.
		if (searchView != null){
			closeSearchView(searchItem);
		}
		getBaseActivity().trackEvent("livecom", "grupos", User.getUserLogin());
		verifyConnection(AndroidUtils.isNetworkAvailable3G(), AndroidUtils.isNetworkAvailableWifi());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first makes this fragment's items replace whatever the menu already held.
		menu.clear();
		inflater.inflate(R.menu.menu_fragment_grupos, menu);

		setSearchView(menu);
	}

	private void setSearchView(Menu menu) {
		searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (searchView != null) {
			searchView.setOnQueryTextListener(onQueryText());
		}
	}

	private SearchView.OnQueryTextListener onQueryText() {
		return new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// The query is kept in the field that the task reads when it executes. Each change
				// starts a non-refresh load, and an emptied query sends the task back to the
				// non-search path.
				query = newText;
			   	startTask(taskListaGrupos(false), R.id.progress);
			   	return false;
			}
		};
	}

    private SwipeRefreshLayout.OnRefreshListener onRefresh() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh=true skips the cached-list shortcut and is passed on to the service.
                startTask(taskListaGrupos(true), R.id.swipe_container);
            }
        };
    }
	
	private Task taskListaGrupos(final boolean refresh) {
		return new BaseTask() {
			// Set only when execute returns early with the application's cached list;
			// populateRecycler then shows that list without paging.
			private boolean fromCache;
			
			@Override
			public void preExecute() throws Exception {
				super.preExecute();
				goneView(R.id.tNoResults);
			}
			@Override
			public void execute() throws Exception {
				// A non-empty query always goes to the service and fills only searchWs, leaving
				// grupos untouched. Otherwise a post with groups is filtered locally, or else the
				// cached list is used unless refresh is set or it is empty. Example: first open
				// with cached groups and refresh false gives fromCache true and no network call.
				if(StringUtils.isNotEmpty(query)){
					searchWs = LivecomServiceV2.getGrupos(refresh, query);
					if(config){
						searchWs = Grupo.getGruposParticipa(searchWs);
					}
				}else{
					// Emptying the list makes onClickGrupo map positions to grupos again.
					searchWs.clear();
					if (post != null && post.hasGrupos()) {
						grupos = Grupo.busca(post.grupos, query);
					} else {
						grupos = LivecomApplication.getInstance().getGrupos();
						if (!refresh && ListUtils.isNotEmpty(grupos)) {
							fromCache = true;
							if (config) {
								grupos = Grupo.getGruposParticipa(grupos);
							}
							return;
						}
						grupos = LivecomServiceV2.getGrupos(refresh, query);
						if (config) {
							grupos = Grupo.getGruposParticipa(grupos);
						}
					}
				}
			}

			@Override
			public void updateView() {
				// Same choice as in execute: a non-empty query shows searchWs, otherwise grupos.
				if (ListUtils.isNotEmpty(StringUtils.isNotEmpty(query) ? searchWs : grupos)) {
					showView(recyclerView);
					hideView(R.id.tNoResults);
					populateRecycler(fromCache, refresh, StringUtils.isNotEmpty(query) ? searchWs : grupos);
				} else {
					showView(R.id.tNoResults);
					hideView(recyclerView);
				}
					// Runs after every load, but goToGrupos removes its flag, so the jump to a
					// group happens at most once.
					goToGrupos();
				GrupoFragment.setCallback(updateGrupo());
			}

		};
	}
	
	private void populateRecycler(boolean fromCache, final boolean refresh, final List<Grupo> grupos) {
		// A cached list is shown whole with no page size and no scroll listener; any other list
		// gets pageSize and an endless listener that fetches the following pages.
		if (fromCache) {
			adapter = new GrupoAdapter(getContext(), grupos, onClickGrupo());
		} else {
			adapter = new GrupoAdapter(getContext(), grupos, onClickGrupo(), pageSize);
		}
		recyclerView.setAdapter(adapter);
		if(!fromCache){
			// Drops listeners from an earlier load so they do not keep fetching pages for a list
			// that was replaced.
			recyclerView.clearOnScrollListeners();
			addEndlessScrollViewListener(recyclerView, grupos, new EndlessScrollViewListener.Callback() {
				@Override
				public void onScrollFinished() {
					// Salvando grupos no cache
					if (grupos == GruposFragment.this.grupos) {
						LivecomApplication.getInstance().setGrupos(grupos);
					}
				}

				@Override
				public List onScrollGetNextList(int page) throws Exception {
					// Further pages keep the search and, in config mode, the participation filter
					// of the first one. Offline a search is read whole at once, so it has no
					// further page.
					if (StringUtils.isNotEmpty(query) && !AndroidUtils.isNetworkAvailable()) {
						return null;
					}
					List<Grupo> proximos = LivecomServiceV2.getGrupos(page, refresh, query);
					return config ? Grupo.getGruposParticipa(proximos) : proximos;
				}
			}, false, adapter).setOfflineMode(true);
		}
	}
	
	private void goToGrupos() {
		if (getArguments() != null) {
			boolean goToGrupos = getArguments().getBoolean(GO_TO_GRUPOS, false);
			// Defaults to 0 when no id was passed.
			Long grupoId = getArguments().getLong("grupoId", 0);
			if (goToGrupos) {
				startTask(taskGetGrupoByID(grupoId));
				getArguments().remove(GO_TO_GRUPOS);
			}
		}
	}
	
	private GrupoAdapter.OnClick onClickGrupo() {
		return new GrupoAdapter.OnClick() {
			@Override
			public void onClick(int position, ImageView imgGrupo) {
				boolean fromSearch = false; 
				// The position is resolved against searchWs when it has items, otherwise against
				// grupos. This has to match the list updateView gave the adapter.
				if(searchItem.isEnabled() && searchWs.size() > 0){
					fromSearch = true;
				}
				Grupo g = (Grupo) (fromSearch ? searchWs.get(position) : grupos.get(position));
				if (pickerMode) {
					postBus(new BusEvent.PickerGrupoEvent(g));
					// The group is posted before the activity finishes, so the caller receives it
					// over the bus.
					getActivity().finish();
				}else {
					// When this resource flag is false, a click opens the group. When it is true,
					// only config mode shows the dialog, and in other modes a click does nothing.
					boolean exibirGruposPreferencias = getResources().getBoolean(R.bool.show_grupos_from_preferences);
					if(!exibirGruposPreferencias){
						showGrupo(imgGrupo, g);
					}else{
						if(config){ 
							createDialogGrupo(g, position, imgGrupo);
						}
					}
				}
			}

			@Override
			public boolean onLongClick(Grupo grupo, int position, ImageView img, ProgressBar mProgressBar) {
				// Kept so taskSilenciarGrupo can show and hide the spinner of the row last
				// long-pressed.
				progressBar = mProgressBar;
				createDialogGrupo(grupo, position, img);
				return true;
			}
		};
	}
	  
    private void createDialogGrupo(Grupo grupo, int position, ImageView img) {
		// With this resource flag off, neither a click nor a long click shows any dialog.
		boolean isExibirSilenciarGrupos = getResources().getBoolean(R.bool.silenciar_grupos);
		if(isExibirSilenciarGrupos){
			String[] itemsDialog = grupo.getItensClickDialog(getContext());
			AlertUtils.alertListDialog(getBaseActivity(), itemsDialog, onclickAlertNotificationGrupo(itemsDialog, grupo, position, img));
		}
	}
    
    private DialogInterface.OnClickListener onclickAlertNotificationGrupo(final String[] itemsDialog, final Grupo grupo, final int position, final ImageView imgGrupo) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String item = itemsDialog[which];
				// The chosen item is matched by its text against Grupo's constants. Both silencing
				// and enabling notifications go to the same silenciarGrupo call.
				boolean isSilenciarGrupo = Grupo.SILENCIAR.equals(item);
				boolean isAtivarNotificacao = Grupo.ATIVAR_NOTIFICACAO.equals(item);
				if (isSilenciarGrupo || isAtivarNotificacao) {
					startTask(taskSilenciarGrupo(grupo, position), false);
				}else if (Grupo.VER_GRUPO.equals(item)) {
					showGrupo(imgGrupo, grupo);
				}
			}
		};
	}

	private Task taskSilenciarGrupo(final Grupo grupo, final int position) {
		return new BaseTask() {

			@Override
			public void preExecute() throws Exception {
				super.preExecute();
				setProgressAdapter(View.VISIBLE);
			}

			@Override
			public void execute() throws Exception {
				LivecomServiceV2.silenciarGrupo(grupo);
			}

			@Override
			public void updateView() {
				// Redraws only the tapped row so it reflects the group's new notification state.
				adapter.notifyItemChanged(position);
				setProgressAdapter(View.GONE);
			}

			@Override
			public boolean onError(Throwable e) {
				// The spinner is hidden on failure too, before the default error handling runs.
				setProgressAdapter(View.GONE);
				return super.onError(e);
			}

			private void setProgressAdapter(int visibility) {
				if (progressBar != null) {
					progressBar.setVisibility(visibility);
				}
			}
		};

	}

	private Task taskGetGrupoByID(final long grupoId) {
		return new BaseTask() {
			Grupo grupo;
			
			@Override
			public void execute() throws Exception {
				grupo = LivecomServiceV2.getGrupoById(grupoId);
			}

			@Override
			public void updateView() {
				// A null result from the service shows a toast instead of opening the screen.
				if (grupo != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("grupo", grupo);
					show(GrupoActivity.class, bundle);
				} else {
					toast("grupo não encontrado");
				}
			}
		};
	}

	@Subscribe
	public void onBusBadgeEvent(final br.lanvevo.livecom.domain.event.BusEvent.GruposUIEvent event) {
		// Every row is redrawn, since the event names no single group.
		if (event != null) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
		
	private GrupoFragment.callback updateGrupo () {
		return new GrupoFragment.callback() {
			@Override
			public void updateItem(final Grupo grupo){
				// The matching entry (found by indexOf) is replaced in grupos and then in the list
				// on screen, which is searchWs while a query is set. Example: with query "ab", a
				// group at index 7 of grupos and 2 of searchWs replaces both and refreshes only
				// row 2. If it is absent from the shown list, the whole adapter is refreshed.
				if(ListUtils.isNotEmpty(grupos) && grupo != null){
					int index = grupos.indexOf(grupo);
					if(index != -1){
						grupos.set(index, grupo);
					}
					List<Grupo> lista = StringUtils.isNotEmpty(query) ? searchWs : grupos;
					index = lista.indexOf(grupo);
					if(index != -1){
						lista.set(index, grupo);
						adapter.notifyItemChanged(index);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
	}
    
	
	private void showGrupo(final ImageView imgGrupo, Grupo grupo) {
		// The transition name is passed with the image view so the group's image is tied to
		// GrupoActivity when it opens.
		final String TRANSITION_NAME = getString(R.string.transition_key);
		Bundle bundle = new Bundle();
		bundle.putSerializable("grupo", grupo);
		showWithTransition(GrupoActivity.class, bundle, imgGrupo, TRANSITION_NAME);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBus(this);
	}
	
}
