/*
 * Runs the logged-in user's main screen. It builds the navigation drawer from the configured
 * MenuVO list, maps each chosen entry to a fragment or another activity, and swaps that fragment
 * into the content area. A selection from the drawer, an intent or a broadcast goes through
 * updateFragment. updateFragment resolves a MenuVO, asks getFragment for the fragment, replaces
 * the content and records lastFragMenu, which refreshMenuSelecionado later uses to re-mark the
 * drawer item. The static listaMenus and the menuRootOn and menuCategoriasOn flags set in
 * createMenu decide how getFragment dispatches, so the drawer must be built before any selection.
 * Bus events drive badge counts, logout, chat navigation and photo refresh.
 */
package br.lanvevo.livecom.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.activity.BaseActivity;
import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.prefs.ConfiguracoesActivity;
import br.lanvevo.livecom.activity.prefs.ConfiguracoesV11Activity;
import br.lanvevo.livecom.activity.prefs.MuralPrefs;
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.fragment.ChatListFragment;
import br.lanvevo.livecom.chat.prefs.ChatPrefs;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.MenuMobile;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.fragment.ArquivosFragment;
import br.lanvevo.livecom.fragment.GruposFragment;
import br.lanvevo.livecom.fragment.GruposRecentFragment;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.fragment.NovoPostFragment;
import br.lanvevo.livecom.fragment.UsersListFragment;
import br.lanvevo.livecom.fragment.UsersRecentsFragment;
import br.lanvevo.livecom.fragment.dialog.WhatsNewDialog;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.menu.MenuVO;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.push.GCM;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity <b>Main</b>. <br>
 * 
 * Responsabilidades: <br>
 * - Controlar os fragments da aplicação e ser o controller principal do sistema (estilo "Control") <br>
 *
 */
public class MainActivity extends LivecomActivity implements NovoPostFragment.CloseNovoPostDelegate, NavigationView.OnNavigationItemSelectedListener {
	public static String KEY = MainActivity.class.getSimpleName();

	private DrawerLayout.DrawerListener drawerListener;
	/**
	 * Copied from the logged-in user in createMenu; when both are on, root mode wins in both
	 * createMenu and getFragment.
	 */
	private boolean menuCategoriasOn;
	private boolean menuRootOn;

	/**
	 * Initial entry chosen in onCreate, either the first menu or the one named by the stored start
	 * screen. createMenu may replace it with a default entry, and it is the fallback in
	 * openFirstFragment and onSaveInstanceState.
	 */
	protected MenuVO selectedMenu;
	/**
	 * Menu of the fragment currently shown, set by updateFragment and the goTo methods.
	 * refreshMenuSelecionado matches its name against drawer titles, and onSaveInstanceState
	 * prefers it over selectedMenu.
	 */
	protected MenuVO lastFragMenu;
	/**
	 * Static, so containsMenuGrupos can read it without an instance. It is rebuilt in onCreate
	 * only when a user is logged in.
	 */
	protected static List<MenuVO> listaMenus;

	/**
	 * Fallback icon resource from the app config; 0 means no fallback icon.
	 */
	private int iconePadrao;

	protected CharSequence mTitle;
	protected CharSequence mDrawerTitleApp;

	protected NavigationView navigationView;
	protected BaseAdapter adapter;

	/**
	 * Each badge stays null unless setUpBadgesMenuItem finds a drawer item with the matching
	 * title, which is why onBusBadgesEvent checks for null before using it.
	 */
	private TextView badgeItemMural;
	private TextView badgeItemChat;
	private TextView badgeItemNotificacoes;
	/**
	 * -1 means no group has been assigned yet. The first pass of createMenu sets group1, and each
	 * divider entry then toggles between group1 and group2 through groupOneSelected.
	 */
	private int groupMenu = -1;
	private boolean groupOneSelected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only a logged-in user gets a menu, a drawer and a first fragment. Bus registration and
		// intent handling still run when nobody is logged in.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		setupToolbar();

		if(isUserLogado()) {
			mTitle = mDrawerTitleApp = getTitle();
			listaMenus = LivecomApplication.getInstance().getConfig().createMenu(getContext());
			iconePadrao = LivecomApplication.getInstance().getConfig().iconePadrao();

			// The initial selection is made only when the menu list is non-empty and the boolean
			// resource is true; otherwise selectedMenu stays null and createMenu falls back to the
			// first drawer item.
			boolean livecomPreferencesMural = getResources().getBoolean(R.bool.livecom_preferences_mural);
			if(ListUtils.isNotEmpty(listaMenus) && livecomPreferencesMural) {
				selectedMenu = listaMenus.get(0);
				String telaInicialDefault = getTelaInicial();

				// The stored start screen is compared case-insensitively with each entry's nome
				// and the first match wins. For example, a stored "mural" selects an entry named
				// "Mural"; with no match the first entry stays selected.
				if(StringUtils.isNotEmpty(telaInicialDefault)) {
					Iterator<MenuVO> iterator = listaMenus.iterator();

					while (iterator.hasNext()) {
						MenuVO m = iterator.next();
						if(StringUtils.equalsIgnoreCase(telaInicialDefault, m.nome)) {
							selectedMenu = m;
							break;
						}
					}
				}
			}

			// Navigation Drawer
			setupNavDrawer(this, R.id.drawer_layout, R.id.nav_view);

			// Must follow setupNavDrawer, because createMenu can still change selectedMenu, which
			// this call uses to pick the first fragment.
			openFirstFragment(savedInstanceState);

		}

		// Registers the @Subscribe methods below; onDestroy unregisters them.
		LivecomApplication.getInstance().getBus().register(this);

		// Runs after the first fragment is shown, so a deep link or chat request replaces that
		// initial fragment.
		checkIntent(getIntent());



	}

	private String getTelaInicial() {
		return MuralPrefs.getTelaInicialDefault(getContext());
	}

	@Override
	protected void setupNavDrawer(NavigationView.OnNavigationItemSelectedListener navListener, int drawer_layoutId, int nav_viewId) {
		// Fills the drawer header with the user's name, email, photo and header colour, then
		// builds the menu items and their badges.
		super.setupNavDrawer(navListener, drawer_layoutId, nav_viewId);

		navigationView = findViewById(nav_viewId);
		if (navigationView != null) {
			User user = LivecomApplication.getInstance().getUser_2();
			if(user != null) {
				View headerView = navigationView.getHeaderView(0);
				TextView tNome = headerView.findViewById(R.id.tNome);
				TextView tEmail = headerView.findViewById(R.id.tEmail);
				ImageView imgUsuario = headerView.findViewById(R.id.img);
				tNome.setText(user.nome);
				tEmail.setText(user.email);
				String userUrlFoto = user.getUrlFotoUsuario();

				// corHeader must be a format Color.parseColor accepts, such as "#RRGGBB", or
				// parseColor throws IllegalArgumentException.
				if(StringUtils.isNotEmpty(user.corHeader)){
					headerView.setBackgroundColor(Color.parseColor(user.corHeader));
				}

				if(StringUtils.isNotEmpty(userUrlFoto)) {
					ImageUtil.loadThumb(imgUsuario, userUrlFoto, 0, R.drawable.chat_toolbar_user_placeholder);
				}

				// A long press on the header shows version and device toasts and re-sends the push
				// registration id.
				headerView.setOnLongClickListener(onMenuLongClick());
				navigationView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.branco));
			}

			Menu menu = navigationView.getMenu();
			// createMenu must run before setUpBadgesMenuItem, because badges attach to items that
			// already exist, found by title.
			createMenu(menu);
			setUpBadgesMenuItem();
		}
	}

	/**
	 * Adds one drawer item per MenuVO in one of three modes. Root mode takes the icon URL and
	 * default flag from the entry. Category mode does this only for entries with a categ. The
	 * plain mode uses local icon resources. Entries named "divider" add no item; they only switch
	 * the group for the items that follow.
	 */
	protected void createMenu(Menu menu) {
		boolean foundSelectedMenu = false;
		boolean menuPadrao = false;
		String iconUrl = null;
		menuCategoriasOn = getUserLogado().isMenuCategoriasOn();
		menuRootOn = getUserLogado().isMenuRootOn();
		boolean selectMenuOk = false;

		MenuItem item;
		Iterator<MenuVO> iterator = listaMenus.iterator();
		while (iterator.hasNext()) {
			selectMenuOk = false;
			MenuVO m = iterator.next();
			boolean addDivisor = StringUtils.equalsIgnoreCase(m.nome, "divider") ? true : false;
			item = null;
			groupMenu = groupMenu == -1 ? R.id.group1 : groupMenu;
			if(menuRootOn) {
				iconUrl = m.iconUrl;
				menuPadrao = m.menuDefault;
				item = addMenuItem(menu, m, addDivisor);
				// Recomputed so that an entry counts as the default only if it is flagged and
				// nothing is selected yet. If onCreate already set selectedMenu, no root entry
				// becomes the selection and no icon load checks an item.
				menuPadrao = menuPadrao && selectedMenu == null ? true : false;
				if(menuPadrao){
					selectedMenu = m;
				}
			} else if(menuCategoriasOn && m.categ != null) {
				iconUrl = m.categ.icone;
				menuPadrao = m.categ.padrao;
				item = addMenuItem(menu, m, addDivisor);
				// A category entry that is the category default becomes selectedMenu; other
				// entries leave the current selection as it is.
				selectedMenu = (menuPadrao) ? m : selectedMenu;
			} else {
				if(addDivisor){
					item = addMenuItem(menu, m, true);
				}else {
					// Items are added with id 0 and order 0, so all later lookups work by title.
					// item stays null here, which skips the remote icon load below.
					menu.add(groupMenu, 0, 0, m.nome).setIcon(m.icone).setCheckable(true);
				}

			}
			if(StringUtils.isNotEmpty(iconUrl) && item != null) {
				loadMenuIcon(iconUrl, item, menuPadrao);
			}
			// foundSelectedMenu records whether selectedMenu equals any entry of the list.
			if(selectedMenu != null && selectedMenu.equals(m)){
				selectMenuOk = true;
			}
			if(!foundSelectedMenu && selectMenuOk) {
				foundSelectedMenu = true;
			}
		}

		// When no entry matches the selection, the first drawer item is selected. This goes
		// through onNavigationItemSelected, which also shows its fragment.
		if((!foundSelectedMenu || selectedMenu == null) && (navigationView.getMenu() != null && navigationView.getMenu().size() > 0)){
			onNavigationItemSelected(navigationView.getMenu().getItem(0));
		}
	}

	/**
	 * Returns null for a divider after flipping the group; otherwise adds a checkable item in the
	 * current group and returns it.
	 */
	private MenuItem addMenuItem(Menu menu, MenuVO m, boolean addDivisor){
		MenuItem item = null;
		if(addDivisor) {
			groupOneSelected = !groupOneSelected;
			groupMenu = groupOneSelected ? R.id.group1 : R.id.group2;
		}else {
			item = menu.add(groupMenu, 0, 0, m.nome).setCheckable(true);
		}
		return item;
	}

	/**
	 * Picasso loads the URL into a throwaway ImageView, and on success its drawable becomes the
	 * item's icon. A default entry is also checked and bolded at that point. A failed load leaves
	 * the item without an icon, and an empty URL falls back to iconePadrao when it is non-zero.
	 */
	private void loadMenuIcon(String iconUrl, MenuItem item, boolean menuPadrao){
		if(StringUtils.isNotEmpty(iconUrl)) {
			ImageView imageView = new ImageView(getContext());
			Picasso.with(this).load(iconUrl).into(imageView, new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {
					item.setIcon(imageView.getDrawable());
					if(menuPadrao){
						item.setChecked(true);
						setStyleTextMenu(item, true);
					}
				}

				@Override
				public void onError() {

				}
			});
		}else if(iconePadrao != 0) {
			item.setIcon(iconePadrao);
		}
	}

	/**
	 * Matches the name "Grupos" case-insensitively and returns false while the list has not been
	 * built yet.
	 */
	public static boolean containsMenuGrupos() {
		if(listaMenus!=null) {
			for (MenuVO m : listaMenus) {
				if (StringUtils.equalsIgnoreCase(m.nome, "Grupos"))
					return true;
			}
		}
		return false;
	}

	/**
	 * Brings MainActivity to the top with the GO_TO_CHAT flag that checkIntent looks for, then
	 * finishes the calling activity.
	 */
	public static void showChat(BaseActivity activity) {
		Bundle args = new Bundle();
		args.putBoolean("GO_TO_CHAT", true);
		activity.showTop(MainActivity.class, args);
		activity.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles an intent delivered to an activity that already exists, following the same rules
		// as the launch intent.
		super.onNewIntent(intent);
		checkIntent(intent);
	}

	/**
	 * A notification extra is consumed and stops processing. Otherwise GO_TO_CHAT opens the chat,
	 * and an ACTION_VIEW with data is also routed as a deep link, so both can run for the same
	 * intent.
	 */
	private void checkIntent(Intent intent) {
		NotificationVO notificationVO = (NotificationVO) intent.getSerializableExtra("notification");
		if(notificationVO != null){
			// Intent foi tratada pela Activity
			intent.removeExtra("notification");
			// The extra was removed just above, so a later check of this same Intent object does
			// not treat it as a notification again.
			return;
		}

		boolean goToChat = intent.getBooleanExtra("GO_TO_CHAT", false);
		if(goToChat){
			goToChat(intent);
		}

		String action = intent.getAction();
		String data = intent.getDataString();
		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			handleDeepLink(intent);
		}
	}

	private void handleDeepLink(Intent intent) {
		// Only the first true flag acts, in the order mural, grupos, usuario, chat, post. Both
		// mural and post open goToPost. The grupos key is upper case while the others are lower
		// case.
		boolean goToMural = intent.getBooleanExtra("go_to_mural", false);
		boolean goToGrupo = intent.getBooleanExtra("GO_TO_GRUPOS", false);
		boolean goToUsuario = intent.getBooleanExtra("go_to_usuario", false);
		boolean goToChat = intent.getBooleanExtra("go_to_chat", false);
		boolean goToPost = intent.getBooleanExtra("go_to_post", false);

		if(goToMural){
			goToPost(intent);
		}else if(goToGrupo){
			goToGrupo(intent);
		}else if(goToUsuario){
			goToUsers(intent);
		}else if(goToChat){
			goToChat(intent);
		}else if(goToPost){
			goToPost(intent);
		}

	}

	private void goToUsers(Intent intent) {
		// getMenu falls back to the first entry when no name matches, so lastFragMenu is never
		// null while the list has entries.
		lastFragMenu = getMenu("Usu\u00e1rios");

		Bundle bundle = new Bundle();
		UsersListFragment fragment = new UsersListFragment();
		long userId = intent.getLongExtra("userId", 0);
		// A missing or zero userId leaves the fragment without arguments; a positive id is passed
		// as a string under "login".
		if (userId > 0) {
			bundle.putString("login", String.valueOf(userId));
			fragment.setArguments(bundle);
		}
		replaceFragment(fragment);
	}

	private void goToGrupo(Intent intent) {
		lastFragMenu = getMenu("Grupos");
		Bundle bundle = new Bundle();
		GruposFragment fragment = new GruposFragment();
		long grupoId = intent.getLongExtra("grupoId",0);

		// The group id and the GO_TO_GRUPOS flag are passed only for a positive id; otherwise the
		// fragment gets no arguments.
		if(grupoId > 0) {
			bundle.putBoolean("GO_TO_GRUPOS", true);
			bundle.putLong("grupoId", grupoId);
			fragment.setArguments(bundle);
		}
		replaceFragment(fragment);
	}

	private void goToPost(Intent intent) {
		lastFragMenu = getMenu("Mural");
		Bundle bundle = new Bundle();
		MuralFragment fragment = new MuralFragment();
		if(intent!=null){
			long postId = intent.getLongExtra("postId",0);
			// The post jump is requested only for a positive postId, but every call attaches a
			// fresh PostInfo.
			if(postId > 0){
				bundle.putBoolean("goToPost", true);
				bundle.putLong("postId", postId);
			}
		}
		bundle.putSerializable(PostInfo.KEY, new PostInfo());
		fragment.setArguments(bundle);
		replaceFragment(fragment);
	}

	private void goToChat(Intent intent){
		lastFragMenu = getMenu("Chat");
		ChatListFragment fragment = new ChatListFragment();
		// A null intent, as from the bus event, gives a fragment with no arguments.
		if(intent != null){
			long userId = intent.getLongExtra("userId",0);
			// Writes userId back as a long (0 when absent) before the extras are copied. Removing
			// GO_TO_CHAT keeps the flag out of the fragment's arguments and stops a repeat check
			// of this Intent from reopening the chat.
			intent.putExtra("userId", userId);
			intent.removeExtra("GO_TO_CHAT");
			fragment.setArguments(intent.getExtras());
		}
		replaceFragment(fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A pending index stored in the application (-1 means none) selects that drawer item once,
		// then the index is cleared. The index must be within the menu's size.
		if(navigationView != null && LivecomApplication.getInstance().getNavigateToItemMenu()> -1){
			MenuItem item =  navigationView.getMenu().getItem(LivecomApplication.getInstance().getNavigateToItemMenu());
			item.setChecked(true);
			onNavigationItemSelected(item);
			LivecomApplication.getInstance().setNavigateToItemMenu(-1);
		}

		if(!isUserLogado()) {
			finish();
			toast("User null onResume");
			return;
		}

		// Para receber notificação de updateFragment
		LocalBroadcastManager.getInstance(this).registerReceiver(livecomUpdateFragmentBroadcastReceiver, new IntentFilter("INTENT_ACTION_BROADCAST"));

		boolean b = false;
		final User u = getUserLogado();


		if (u != null) {
			// The What's New dialog is shown whenever the user's "app.show.whats.news" parameter
			// is on.
			b = u.isParamentroOn("app.show.whats.news");

			if (b) {
				WhatsNewDialog.show(this);
			}
		}

		refreshMenuSelecionado();
	}

	/**
	 * Items are compared with lastFragMenu.nome by title, ignoring case. The match is checked and
	 * bolded only if it was not already checked, and every other item is set to the light style.
	 * Without a lastFragMenu the first item is selected.
	 */
	private void refreshMenuSelecionado(){
		Menu menu = null;
		if(navigationView != null){
			menu = navigationView.getMenu();
		}
		MenuItem item;
		if(menu != null ) {
			if(lastFragMenu != null){ // Marca o menu selecionado
				for(int i = 0; i< menu.size(); i++) {
					item = menu.getItem(i);
					if (StringUtils.equalsIgnoreCase(item.getTitle().toString(), lastFragMenu.nome)) {
						if (!item.isChecked()) {
							item.setChecked(true);
							setStyleTextMenu(item, true);
						}
					} else {
						setStyleTextMenu(item, false);
					}
				}
			}else if(menu.size()>0){
				onNavigationItemSelected(menu.getItem(0));
			}
		}
	}

	private void setUpBadgesMenuItem() {
		Menu menu = navigationView.getMenu();
		// A hidden, bold, 15sp TextView becomes the action view of the Mural, Chat and
		// notifications items. If two items share a title, the later one replaces the field.
		for(int i = 0; i< menu.size(); i++){
			MenuItem m = menu.getItem(i);
			if (StringUtils.equalsIgnoreCase(m.getTitle().toString(), "Mural")) {
				badgeItemMural = new TextView(getBaseActivity());
				badgeItemMural.setGravity(Gravity.CENTER_VERTICAL);
				badgeItemMural.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				badgeItemMural.setTypeface(Typeface.DEFAULT_BOLD);
				badgeItemMural.setVisibility(View.GONE);
				MenuItemCompat.setActionView(m, badgeItemMural);
			} else if (StringUtils.equalsIgnoreCase(m.getTitle().toString(), "Chat")) {
				badgeItemChat = new TextView(getBaseActivity());
				badgeItemChat.setGravity(Gravity.CENTER_VERTICAL);
				badgeItemChat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				badgeItemChat.setTypeface(Typeface.DEFAULT_BOLD);
				badgeItemChat.setVisibility(View.GONE);
				MenuItemCompat.setActionView(m, badgeItemChat);
			} else if (StringUtils.equalsIgnoreCase(m.getTitle().toString(), "Notifica\u00e7\u00f5es")) {
				badgeItemNotificacoes = new TextView(getBaseActivity());
				badgeItemNotificacoes.setGravity(Gravity.CENTER_VERTICAL);
				badgeItemNotificacoes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				badgeItemNotificacoes.setTypeface(Typeface.DEFAULT_BOLD);
				badgeItemNotificacoes.setVisibility(View.GONE);
				MenuItemCompat.setActionView(m, badgeItemNotificacoes);
			}
		}
	}

	private void setStyleTextMenu(final MenuItem item, final boolean isBold) {
		// Aplica o estilo no texto do item assim que o layout do menu estiver pronto
		navigationView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && item != null) {
							navigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							ArrayList<View> views = new ArrayList<View>();
							// findViewsWithText matches any text containing the title, ignoring
							// case, so the loop below checks the whole title again. Every view
							// found is cast to TextView.
							navigationView.findViewsWithText(views, item.getTitle(), View.FIND_VIEWS_WITH_TEXT);
							for(View v : views){
								String title = ((TextView)v).getText().toString();
								if (StringUtils.equalsIgnoreCase(title, item.getTitle().toString())) {
									if(isBold){
										((TextView) v).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
									}else {
										((TextView)v).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
									}
								}
							}
						}
					}
				});
	}

	private View.OnLongClickListener onMenuLongClick() {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				final String versaoApp = "v." + LivecomApplication.getInstance().getBuildConfig_VERSION_CODE() + " - " + Livecom.getVersao(getBaseActivity());
				toast("App.Version: " + versaoApp);
				String deviceName = AndroidUtils.getDeviceName();
				toast("DeviceName: " + deviceName);
				startTask(taskRefreshRegId());
				return false;
			}
		};
	}

	private Task taskRefreshRegId() {
		// execute clears the stored registration id and sends a new one to the push server,
		// keeping the result in regId; updateView shows that field in a toast.
		return new BaseTask() {
			public String regId;

			@Override
			public void execute() throws Exception {
				GCM.clearRegId();
				regId = LivecomServiceV2.sendRegistrationIdToPushServer();
				MainActivity.this.log("registration id: " + GCM.getRegistrationId());
			}

			@Override
			public void updateView() {
				MainActivity.this.toast("regId: " + regId);
			}
		};
	}


	protected void openFirstFragment(Bundle savedInstanceState) {
		// Atualiza o fragment inicial da aplicação.
		if (savedInstanceState == null) {
			updateFragment(selectedMenu, null, false);
		} else {
			MenuVO m = (MenuVO) savedInstanceState.getSerializable("selectedMenu");
			updateFragment(m!=null ? m:selectedMenu, null, false);
		}

		Bundle bundle = getIntent().getExtras();

		if(bundle != null){
			String acao = bundle.getString("Acao");
			String tipo = bundle.getString("tipo");
			String redirecionamento = bundle.getString("redirecionaImagem");
			// When the launching intent has non-empty Acao and tipo, and redirecionaImagem equals
			// "NovoPostActivity", that activity opens with the same extras.
			if(StringUtils.isNotEmpty(acao) && StringUtils.isNotEmpty(tipo)){
				if(StringUtils.equals(NovoPostActivity.class.getSimpleName(), redirecionamento)){
					show(NovoPostActivity.class, getIntent().getExtras());
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		getMenuInflater().inflate(R.menu.global, menu1);
		showGlobalContextActionBar();
		return true;
	}

	/**
	 * Unknown names fall back to the first entry through getMenu.
	 */
	public void updateFragment(String nome, Bundle bundle) {
		MenuVO m = getMenu(nome);
		updateFragment(m, bundle, false);
	}

	public void updateFragment(String nome, Bundle bundle, boolean forceUpdate) {
		MenuVO m = getMenu(nome);
		updateFragment(m, bundle, forceUpdate);
	}

	public void updateFragment(MenuItem item, Bundle bundle, boolean forceUpdate) {
		if (item == null) {
			return;
		}
		// The item's title must be a String, or the cast throws ClassCastException; the titles
		// added in createMenu are String names.
		MenuVO m = getMenu((String) item.getTitle());
		updateFragment(m, bundle, forceUpdate);
	}

	/**
	 * A missing bundle is replaced with an empty one so getFragment can store the PostInfo in it.
	 * When getFragment returns null (an activity opened, logout, or no match), the current
	 * fragment and lastFragMenu stay as they were. The drawer is closed in every case.
	 */
	public void updateFragment(MenuVO m, Bundle bundle, boolean forceUpdate) {
		LivecomFragment fragment = null;
		if (bundle == null) {
			bundle = new Bundle();
		}

		if (m != null) {
			fragment = getFragment(m, bundle);
		}
		if (fragment != null) {
			fragment.setArguments(bundle);
			replaceFragment(fragment);
			this.lastFragMenu = m;
		}

		closeDrawer();
	}

	/**
	 * Root mode looks up the user's MenuMobile by entry name and dispatches on its codigo.
	 * Category mode opens a Mural filtered by the entry's category. Plain mode dispatches on the
	 * entry name and hands unknown names to the config's onClickMenu. Branches that start an
	 * activity return null, and logout returns null at once.
	 */
	protected LivecomFragment getFragment(MenuVO m, Bundle bundle) {
		LivecomFragment fragment = null;
		final User userLogado = LivecomApplication.getInstance().getUser_2();
		if (userLogado == null) {
			finish();
			toast("User nulo, main.");
			return null;
		}

		PostInfo postInfo = null;

		boolean isCateg = false;
		// m must be non-null here; updateFragment guards this.
		if(m.categ != null && menuCategoriasOn){
			isCateg = true;
		}

		if (menuRootOn) {
			final MenuMobile menuMobile = userLogado.getMenuMobile(m.nome);
			// An unknown codigo or a missing MenuMobile leaves fragment null, so nothing is
			// replaced.
			if(menuMobile != null) {
				if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "categoria")) {
					postInfo = new PostInfo();
					postInfo.menuMobile = menuMobile;
					postInfo.title = m.nome;
					fragment = new MuralFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "configuracoes")) {
					if (AndroidUtils.isAndroid3Honeycomb()) {
						show(ConfiguracoesV11Activity.class, null);
					} else {
						show(ConfiguracoesActivity.class, null);
					}
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "mural")) {
					fragment = new MuralFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "prioritarios")) {
					postInfo = new PostInfo();
					postInfo.title = m.nome;
					postInfo.prioritarios = true;
					fragment = new MuralFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "tarefas")) {
					postInfo = new PostInfo();
					postInfo.title = m.nome;
					postInfo.tarefas = true;
					fragment = new MuralFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "rascunhos")) {
					postInfo = new PostInfo();
					postInfo.title = m.nome;
					postInfo.rascunhos = true;
					fragment = new MuralFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "notificacoes")) {
					show(NotificacaoActivity.class);
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "meus_favoritos")) {
					postInfo = new PostInfo();
					postInfo.favoritos = true;
					fragment = new MuralFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "usuarios")) {
					fragment = new UsersRecentsFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "grupos")) {
					fragment = new GruposRecentFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "arquivos")) {
					fragment = new ArquivosFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "meus_dados")) {
					Bundle args = new Bundle();
					args.putSerializable("user", userLogado);
					args.putSerializable("FROM_MEUS_DADOS", true);
					show(UserActivity.class, args);
					closeDrawer();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "meus_posts")) {
					postInfo = new PostInfo();
					postInfo.title = userLogado.nome;
					postInfo.userId = userLogado.id;
					fragment = new MuralFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "chat")) {
					fragment = new ChatListFragment();
				} else if (StringUtils.equalsIgnoreCase(menuMobile.codigo, "sair")) {
					logout(true);
					return null;
				}

			}

		} else if (isCateg) {
			final Categoria c = m.categ;
			postInfo = new PostInfo();
			postInfo.title = c.nome;
			postInfo.categoria = c;
			fragment = new MuralFragment();

		} else {
			if ("Mural".equalsIgnoreCase(m.nome)) {
				fragment = new MuralFragment();
			} else if ("Notifica\u00e7\u00f5es".equalsIgnoreCase(m.nome)) {
				show(NotificacaoActivity.class);
			} else if ("Criar Publica\u00e7\u00e3o".equalsIgnoreCase(m.nome)) {
				showForResult(NovoPostActivity.class, bundle, Constantes.REQUEST_CODE_NOVO_POST_ACTIVITY);
			} else if ("Meus Favoritos".equalsIgnoreCase(m.nome)) {
				// Meus favoritos
				postInfo = new PostInfo();
				postInfo.favoritos = true;
				fragment = new MuralFragment();
			} else if ("Usu\u00e1rios".equalsIgnoreCase(m.nome)) {
				fragment = new UsersRecentsFragment();
			} else if ("Grupos".equalsIgnoreCase(m.nome)) {
				fragment = new GruposRecentFragment();
			} else if ("Meus Dados".equalsIgnoreCase(m.nome)) {
				Bundle args = new Bundle();
				args.putSerializable("user", userLogado);
				show(UserActivity.class, args);
				closeDrawer();
			} else if ("Arquivos".equalsIgnoreCase(m.nome)) {
				fragment = new ArquivosFragment();
			} else if ("Chat".equalsIgnoreCase(m.nome)) {
				fragment = new ChatListFragment();
			} else if ("Configura\u00e7\u00f5es".equalsIgnoreCase(m.nome)) {
				if (AndroidUtils.isAndroid3Honeycomb()) {
					show(ConfiguracoesV11Activity.class, null);
				} else {
					show(ConfiguracoesActivity.class, null);
				}
			} else if ("Sair".equalsIgnoreCase(m.nome)) {
				logout(true);
				return null;
			} else {
				fragment = LivecomApplication.getInstance().getConfig().onClickMenu(this, m);
			}
		}

		// Every fragment returned carries a PostInfo under PostInfo.KEY, an empty one when no
		// branch built it.
		if (fragment != null) {
			if (postInfo == null) {
				postInfo = new PostInfo();
			}

			bundle.putSerializable(PostInfo.KEY, postInfo);
			fragment.setArguments(bundle);
		}

		return fragment;
	}

	/**
	 * Unlike the other lookups, this match is case-sensitive. A name that matches nothing, or
	 * null, returns the first entry. For example, "mural" against an entry named "Mural" returns
	 * the first entry. Null comes back only when the list is null or empty.
	 */
	protected MenuVO getMenu(String nome) {
		if (listaMenus != null) {
			for (MenuVO m : listaMenus) {
				if (StringUtils.equals(m.nome, nome)) {
					return m;
				}
			}
		}
		return listaMenus!=null && listaMenus.size()>0 ? listaMenus.get(0) : null;
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// MenuVO goes through putSerializable, and openFirstFragment reads the saved value back
		// under the same key.
		outState.putSerializable("selectedMenu", lastFragMenu != null ? lastFragMenu : selectedMenu);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Assumes an action bar is present; getSupportActionBar returning null would throw here.
		mTitle = title;
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(mTitle);
	}

	private void showGlobalContextActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	public boolean isMenuDrawerOpen() {
		return false;
	}

	@Override
	public void onClose() {
		Bundle b = new Bundle();
		b.putBoolean("forceRefresh", true);
		updateFragment("Mural", b, true);
	}

	@Override
	protected void onActionBarHomePressed() {
		super.onActionBarHomePressed();
	}

	public void forceCrash(View view) {
		// Throws on every call; the View parameter lets it serve as a layout onClick handler.
		throw new RuntimeException("This is a crash");
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
		// Bolds the chosen item before switching fragments. Returning true tells NavigationView to
		// show the item as selected.
		setStyleTextMenu(item, true);
		// replace the main content by showing selected fragment
		updateFragment(item, null, true);
		return true;
	}

	@Subscribe
	public void onBusLogoutEvent(BusEvent.LogoutEvent event) {
		finish();
	}

	@Subscribe
	public void onBusGoToChat(BusEvent.GoToChat event) {
		goToChat(null);
	}

	@Subscribe
	public void onBusBadgesEvent(BusEvent.BadgesEvent event) {
		// A count of -1 leaves that badge unchanged. total is the sum only when both counts are
		// positive, and 0 otherwise. For example, chat 2 and mural 3 show 5 on notifications,
		// while chat 2 and mural 0 hide it.
		long countMural = event.countMural;
		long countChat = event.countChat;
		long total = 0;

		if(countChat > 0 && countMural > 0){
			total = (countChat + countMural);
		}

		if(badgeItemChat != null && countChat != -1) {
			badgeItemChat.setText(String.valueOf(countChat));
			if (countChat > 0) {
				badgeItemChat.setVisibility(View.VISIBLE);
				badgeItemChat.setTextColor(ContextCompat.getColor(getContext(), R.color.badge_notification_menu));
			} else {
				badgeItemChat.setVisibility(View.GONE);
			}
		}

		if(badgeItemMural != null && countMural != -1) {
			badgeItemMural.setText(String.valueOf(countMural));
			if (countMural > 0) {
				badgeItemMural.setVisibility(View.VISIBLE);
				badgeItemMural.setTextColor(ContextCompat.getColor(getContext(), R.color.badge_notification_menu));
			}else{
				badgeItemMural.setVisibility(View.GONE);
			}
		}

		if(badgeItemNotificacoes != null && total != -1) {
			if (total > 0) {
				badgeItemNotificacoes.setText(String.valueOf(total));
				badgeItemNotificacoes.setVisibility(View.VISIBLE);
				badgeItemNotificacoes.setTextColor(ContextCompat.getColor(getContext(), R.color.badge_notification_menu));
			}else{
				badgeItemNotificacoes.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(livecomUpdateFragmentBroadcastReceiver);
	}

	@Override
	public void onBackPressed() {
		// The chat is closed or marked before the default back handling finishes the activity.
		closeChat(true);
		super.onBackPressed();
	}

	@Override
	protected void onHomePressed() {
		super.onHomePressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(livecomUpdateFragmentBroadcastReceiver);
		// Otto's unregister throws when the object is not registered, for example when onCreate
		// did not reach registration; that exception is ignored here.
		try {
			LivecomApplication.getInstance().getBus().unregister(this);
		}catch (Exception e){

		}
	}

	/**
	 * When the chat is kept alive in the background, only a false user status is sent, and only
	 * while connected. Otherwise the chat is closed and told whether back was pressed.
	 */
	private void closeChat(boolean backPressed) {
		boolean chatAlive = ChatPrefs.isChatAliveInBackground();
		if (chatAlive) {
			if (LivecomChat.getInstance().isChatConnected()) {
				ChatUtils.sendUserStatus(false);
			}
		} else {
			LivecomChat.getInstance().close(backPressed);
		}
	}

	@Subscribe
	public void onBusAtualizarFotoUsuarioEvent(BusEvent.UpdateFotoUsuario event) {
		// The photo is refreshed only for a logged-in user.
		if (isUserLogado()) {
			atualizarFotoUsuario();
		}
	}

	public void atualizarFotoUsuario() {
		// Needs navigationView to exist. It loads the thumbnail URL, whereas setupNavDrawer uses
		// the full photo URL.
		View headerView = navigationView.getHeaderView(0);
		ImageView imgUsuario = headerView.findViewById(R.id.img);
		ImageUtil.setImage(this, getUserLogado().getUrlFotoUsuarioThumb(), imgUsuario);
	}

	private BroadcastReceiver livecomUpdateFragmentBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "fragment" extra is a menu name, resolved through getMenu, so an unknown name
			// shows the first entry. The switch is posted 200 ms later on a Handler bound to the
			// thread receiving the broadcast.
			final String fragment = intent.getStringExtra("fragment");
			if(fragment !=null){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateFragment(fragment, null);
					}
				}, 200);
			}
		}
	};

}
