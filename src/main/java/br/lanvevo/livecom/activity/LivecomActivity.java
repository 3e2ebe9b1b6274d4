/*
 * Base activity that adds shared plumbing to BaseActivity: network-aware task starting, toolbar
 * and list setup, fragment swapping around a fragment tagged "homeFragment", logout, analytics and
 * up navigation. In onCreate it subscribes to two local broadcasts: "LIVECOM_NOTIFY", forwarded to
 * one NotificationDelegate, and, when chat is on, "CHAT_MESSAGE_ACTION", fanned out to the
 * ChatIntentDelegates in chatDelegateMap; onDestroy drops both. An offline banner is inserted into
 * the view with id container whenever onResume or onConnectionChanged finds no network, and
 * removed once it returns. Subclasses pair registerOnBusChat with unregisterOnBusChat and supply
 * layouts with the ids looked up here.
 */
package br.lanvevo.livecom.activity;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.activity.BaseActivity;
import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.cript.CryptUtil;
import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.service.LogoutService;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.TaskManager;
import br.lanvevo.utils.ThreadUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LivecomActivity extends BaseActivity {

	/**
	 * Shared by every subclass; set once in the static block and used as the tag by log().
	 */
	protected static String TAG;

	/**
	 * Key under which trackEvent stores the logged-in user's id on the analytics tracker.
	 */
	private String ANALYTICS_USER_ID = "&uid";

	/** Response/Broadcast para chat */
	private Map<String, ChatIntentDelegate> chatDelegateMap;
	/**
	 * Records whether onCreate registered chatReceiver, so onDestroy unregisters it only in that
	 * case without asking isChatOn again.
	 */
	private boolean chatReceiverRegistered;
	/**
	 * Called for each CHAT_MESSAGE_ACTION broadcast while registered; chatReceiver does not read
	 * the boolean result.
	 */
	public interface ChatIntentDelegate {
		boolean onBroadcastChat(Bundle extras, ChatVO chat);
	}

	protected Resources res;

	private NotificationDelegate notificationDelegate;
	/**
	 * Single listener for LIVECOM_NOTIFY broadcasts; setting another replaces it, and null stops
	 * forwarding.
	 */
	public interface NotificationDelegate {
		public void onNotificationReceived(String id, String acao, String value);
	}

	static {
		// Runs when the class first loads, so LivecomApplication.getInstance() must already return
		// the application object then.
		TAG = LivecomApplication.getInstance().getTag() + "_BaseActivity";
	}

	@Override
	public void startTask(Task task) {
		boolean networkOn = AndroidUtils.isNetworkAvailable();
		if(!networkOn){
			super.startTaskOffline(task);
		}else{
			super.startTask(task);
		}
	}

	/**
	 * Starts on the task manager directly, without the network check and with no progress
	 * indicator; the keep-alive flag is handed to TaskManager.
	 */
	public void startTaskKeepAlive(Task task) {
		TaskManager.TaskParams params = new TaskManager.TaskParams();
		params.setShowProgress(false);
		params.setKeepAlive(true);
		taskManager.startTask(task, params);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Gives the list a vertical linear layout and default animations and wires swipe_container's
	 * refresh gesture. The layout must contain swipe_container, since the cast result is used
	 * without a null check, unlike in setupSwipeRefreshLayout.
	 */
	protected SwipeRefreshLayout setupRecyclerView(RecyclerView recyclerView, final SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.live_grupo_11);
		swipeLayout.setOnRefreshListener(onRefreshListener);
		return swipeLayout;
	}

	@Override
	public void startTask(Task task, int progressId) {
		boolean networkOn = AndroidUtils.isNetworkAvailable();
		if(!networkOn){
			super.startTaskOffline(task, progressId);
		}else{
			super.startTask(task, progressId);
		}
	}

	/**
	 * Criando toolbar apenas se a Activity ainda não tiver ActionBar
	 */
	protected ActionBar setupToolbar() {
		// Returns null when neither the theme nor the layout provides a bar; setupToolbar(int)
		// checks for that.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			if (toolbar != null) {
				setSupportActionBar(toolbar);
			}
		}
		return getSupportActionBar();
	}

	/**
	 * Configura programaticamente o titulo passando o id do titulo
	 * @param title
	 */
	protected void setupToolbar(int title) {
		ActionBar actionBar = setupToolbar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * Same swipe wiring as setupRecyclerView, but does nothing when the layout has no
	 * swipe_container.
	 */
	protected void setupSwipeRefreshLayout(final SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
		SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		if (swipeLayout != null) {
			swipeLayout.setColorSchemeResources(R.color.live_grupo_11);
			swipeLayout.setOnRefreshListener(onRefreshListener);
		}
	}

	/**
	 * Registra para receber o objeto ChatVO de resposta/broadcast
	 *
	 * @param delegate
	 */
	public void registerOnBusChat(ChatIntentDelegate delegate) {
		// The map is created lazily and stays null until the first registration; chatReceiver and
		// unregisterOnBusChat both allow for that.
		if(chatDelegateMap == null){
			chatDelegateMap = new HashMap<>();
		}
		String key = delegate.getClass().getName();
		// The key is the delegate's class name. A second delegate of the same class replaces the
		// first, and unregistering removes whichever one is stored.
		chatDelegateMap.put(key, delegate);
	}

	public void unregisterOnBusChat(ChatIntentDelegate delegate) {
		if(chatDelegateMap != null) {
			chatDelegateMap.remove(delegate.getClass().getName());
		}
	}

	public LivecomActivity getBaseActivity() {
		return (LivecomActivity) getActivity();
	}

	protected void findBadgeAfterReceiveNotification(){}

	/**
	 * A null value becomes an empty string; a null view or a missing id leaves everything
	 * unchanged.
	 */
	protected void setText(View view, int id, String value) {
		if (view != null) {
			TextView text = (TextView) view.findViewById(id);
			if (text != null) {
				text.setText(value != null ? value : "");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = getResources();

		// Registered on every create, so each living LivecomActivity in the process hears each
		// LIVECOM_NOTIFY broadcast, including those sent by sendNotification from another screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(mensagemNotifyReceiver, new IntentFilter("LIVECOM_NOTIFY"));

		// isChatOn is checked only here; an activity created while chat was off gets no chat
		// broadcasts even if chat turns on later.
		if(LivecomApplication.getInstance().isChatOn()) {
			LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("CHAT_MESSAGE_ACTION"));
			chatReceiverRegistered = true;
		}
	}

	private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// Read before the action check; a missing extra gives null, which is passed to the
			// delegates as is.
			ChatVO chat = (ChatVO) intent.getSerializableExtra("chat");

			if ("CHAT_MESSAGE_ACTION".equals(action)) {
				if(chatDelegateMap == null){
					return;
				}

				// Every registered delegate is called, in the HashMap's unspecified order, and
				// each result is ignored, so no delegate can stop the others.
				Set<String> keys = chatDelegateMap.keySet();
				for (String key : keys) {
					ChatIntentDelegate delegate = chatDelegateMap.get(key);
					delegate.onBroadcastChat(intent.getExtras(), chat);
				}
			}
		}
	};

	/**
	 * Looked up again on each banner update rather than kept from onCreate.
	 */
	private ViewGroup mContainerView;

	/**
	 * The most recently inflated offline banner, kept so it can be removed from the container when
	 * the network returns.
	 */
	private ViewGroup newView;

	@Override
	protected void onResume() {
		super.onResume();

		boolean hasNetwork = false;
		// LoginActivity is skipped, so the login screen never gets the offline banner on resume.
		if (!(this instanceof LoginActivity)) {
			hasNetwork = NetworkUtils.isNetworkAvailable(getContext());

			updateOnlineBarHeader(hasNetwork);
		}

	}

	/**
	 * Example: offline with no layoutSemConexao view present, include_sem_conexao is inflated and
	 * inserted at index 0, above the container's other children; back online, that same view is
	 * removed. Screens without a container view get no banner.
	 */
	private void updateOnlineBarHeader(boolean hasNetwork) {
		if (hasNetwork) {
			mContainerView = (ViewGroup) findViewById(R.id.container);
			if(mContainerView != null){
				mContainerView.removeView(newView);
			}
		} else {

			mContainerView = (ViewGroup) findViewById(R.id.container);
			if(findViewById(R.id.layoutSemConexao) == null) {
				if (mContainerView != null) {
					newView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.include_sem_conexao, mContainerView, false);
					mContainerView.addView(newView, 0);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Mirrors onCreate: the notify receiver is always removed, the chat receiver only when the
		// flag says it was added, and the flag is then reset.
		super.onDestroy();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mensagemNotifyReceiver);
		if(chatReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
			chatReceiverRegistered = false;
		}
	}

	private final BroadcastReceiver mensagemNotifyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			// getExtras() is used without a null check, so a LIVECOM_NOTIFY intent must carry
			// extras; sendNotification always adds all three.
			String id = intent.getExtras().getString("id");
			String acao = intent.getExtras().getString("acao");
			String value = intent.getExtras().getString("value");

			if(notificationDelegate != null){
				notificationDelegate.onNotificationReceived(id, acao, value);
			}
		}
	};

	/**
	 * Goes through LocalBroadcastManager, so only receivers in this process see it; each open
	 * LivecomActivity passes id, acao and value to its own NotificationDelegate if one is set.
	 */
	public void sendNotification(String id, String acao, String value) {
		Intent in = new Intent("LIVECOM_NOTIFY");
		in.putExtra("id", id);
		in.putExtra("acao", acao);
		in.putExtra("value", value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(in);
	}

	public void setNotificationDelegate(NotificationDelegate notificationDelegate) {
		this.notificationDelegate = notificationDelegate;
	}

	/** Reimplementar para receber os dados da notificacao */
	public void onNotificationReceived(String id, String acao, String value){};

	protected boolean isUserLogado() {
		return LivecomApplication.getInstance().isUserLogado();
	}

	protected User getUserLogado() {
		User userLogado = LivecomApplication.getInstance().getUser_2();
		return userLogado;
	}

	public void addFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();

			// The current home fragment is released before the new one is layered on top; the cast
			// assumes any fragment tagged homeFragment is a LivecomFragment.
			LivecomFragment oldFragment = (LivecomFragment) fragmentManager.findFragmentByTag("homeFragment");
			if(oldFragment != null){
				oldFragment.release();
			}

			// The simple class name is both the fragment tag and the back-stack entry name, so
			// pressing back undoes this add.
			String tag = fragment.getClass().getSimpleName();
			fragmentManager.beginTransaction().add(R.id.content_frame, fragment, tag).addToBackStack(tag).commit();
		}
	}

	public void replaceFragment(Fragment fragment){
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();

			Fragment oldFragment = getHomeFragment();
			if(oldFragment != null) {
				if (oldFragment instanceof LivecomFragment) {
					LivecomFragment base = (LivecomFragment) oldFragment;
					base.release();
				}
			}

			// The new fragment takes the homeFragment tag and becomes the one that addFragment,
			// removeFragment and getHomeFragment act on. commitAllowingStateLoss lets this run
			// after state is saved, and the change can then be lost if the activity is restored.
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "homeFragment").commitAllowingStateLoss();
		}
	}

	public void removeFragment(Fragment fragment){
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();

			// The home fragment is released whichever fragment is being removed, even when the two
			// differ.
			Fragment oldFragment = getHomeFragment();
			if(oldFragment != null) {
				if (oldFragment instanceof LivecomFragment) {
					LivecomFragment base = (LivecomFragment) oldFragment;
					base.release();
				}
			}
			fragmentManager.beginTransaction().remove(fragment).commit();
		}
	}

	public Fragment getHomeFragment(){
		Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("homeFragment");
		return homeFragment;
	}

	protected void logout(final boolean sair) {
		// Runs on a worker thread from ThreadUtils. The chat session is closed before
		// LogoutService starts, and the login is read before User.clearPrefs runs.
		ThreadUtils.start(new Runnable() {

			@Override
			public void run() {
				LivecomChat.getInstance().logout();

				String login = null;
				if (getUserLogado() != null) {
					login = getUserLogado().login;
				}

				LogoutService.start(getActivity(), login, sair);

				finish();

				// Only a full exit wipes stored user data, turns off auto-login, clears the cipher
				// and opens LoginActivity on top with autoLoginOff set; otherwise the screen just
				// closes after the logout service starts.
				if (sair) {
					User.clearPrefs();
					Pref.setBoolean("autoLogin", false);

					CryptUtil.cleanCipher();

					Bundle params = new Bundle();
					params.putBoolean("autoLoginOff", true);
					showTop(LoginActivity.class, params);
				}
			}
		});
	}

	public boolean isAutoLogin() {
		User user = LivecomApplication.getInstance().getUser_2();
		// With no logged-in user this counts as on; otherwise the user's app.login.automatico
		// parameter decides, with true passed as its default.
		return user == null || user.isParamentroOn("app.login.automatico", true);
	}

	public boolean isCheckBoxVisible() {
		return getResources().getBoolean(R.bool.checkBox_login_visible);
	}

	@Override
	public void onConnectionChanged(boolean cel3gOn, boolean wifiOn) {
		// While chat is open the banner is left as it is; otherwise either mobile data or wifi
		// counts as online.
		boolean chatOn = LivecomChat.getInstance().isChatOpen();
		if (chatOn)
			return;

		updateOnlineBarHeader(cel3gOn || wifiOn);
	}

	@Override
	public void log(String msg) {
		LogUtil.log(TAG, msg);
	}

	@Override
    protected void addFragment(FragmentActivity activity, Fragment fragment, int id) {
        // The fragment gets the activity's launch extras as its arguments before it is added to
        // container id.
        fragment.setArguments(activity.getIntent().getExtras());
        activity.getSupportFragmentManager().beginTransaction().add(id, fragment).commit();
    }

    @Override
	public void showWithTransition(Class<? extends Activity> activity,Bundle params, ImageView imageView, String transitionName){
		Activity currentActivity = getActivity();
		Intent it = new Intent(currentActivity, activity);
		if(params != null){
			it.putExtras(params);
		}

		// Shared-element transition: imageView is paired with the view that has transitionName in
		// the started activity. Extras are attached only when params is not null.
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView, transitionName);
		ActivityCompat.startActivity(getActivity(), it, options.toBundle());
	}

	protected interface callbackOpenNativeApp {
		void onError(Exception ex);
	}
	/**
	 * Tenta abrir a extensão com um app do device
	 * @param file
	 */
	public void tryOpenNativeIntentFile(File file) {
		tryOpenNativeIntentFile(file, null);
	}

	public void tryOpenNativeIntentFile(File file, callbackOpenNativeApp callbackOpenNativeApp) {
		try {
			// A missing file is raised as FileNotFoundException so that it and the no-app case
			// share one catch; the error is printed and passed to the callback when one is given,
			// and other exceptions propagate.
			if(!FileUtils.exists(file)){
				throw new FileNotFoundException();
			}

			Intent intent = FileUtils.getIntentFile(getContext(), file);
			startActivity(intent);
		} catch (ActivityNotFoundException | FileNotFoundException aNFEx) {
			aNFEx.printStackTrace();
			if(callbackOpenNativeApp != null){
				callbackOpenNativeApp.onError(aNFEx);
			}
		}
	}

	/** Cria um listener de endless scroll para devolver o mesmo no listener */
	public EndlessScrollViewListener addEndlessScrollViewListener(final RecyclerView recyclerView, List<?> list, EndlessScrollViewListener.Callback scrollViewListener, boolean hasPaginacao, BaseRecyclerViewAdapter adapter){
		// Each overload builds the listener, sets the caller's callback as its delegate, attaches
		// it to the list and returns it so the caller can keep it; they differ only in the start
		// page, pagination flag and adapter passed to the constructor.
		EndlessScrollViewListener endlessScrollViewListener = new EndlessScrollViewListener(this, list, hasPaginacao, adapter);
		endlessScrollViewListener.setDelegate(scrollViewListener);
		recyclerView.addOnScrollListener(endlessScrollViewListener);
		return endlessScrollViewListener;
	}

	public EndlessScrollViewListener addEndlessScrollViewListener(final RecyclerView recyclerView, List<?> list, int startPage, EndlessScrollViewListener.Callback scrollViewListener, boolean hasPaginacao, BaseRecyclerViewAdapter adapter){
		EndlessScrollViewListener endlessScrollViewListener = new EndlessScrollViewListener(this, list, startPage, hasPaginacao, adapter);
		endlessScrollViewListener.setDelegate(scrollViewListener);
		recyclerView.addOnScrollListener(endlessScrollViewListener);
		return endlessScrollViewListener;
	}

	public EndlessScrollViewListener addEndlessScrollViewListener(final RecyclerView recyclerView, List<?> list, EndlessScrollViewListener.Callback scrollViewListener){
		EndlessScrollViewListener endlessScrollViewListener = new EndlessScrollViewListener(this, list);
		endlessScrollViewListener.setDelegate(scrollViewListener);
		recyclerView.addOnScrollListener(endlessScrollViewListener);
		return endlessScrollViewListener;
	}

	public EndlessScrollViewListener addEndlessScrollViewListener(final RecyclerView recyclerView, List<?> list, int startPage, EndlessScrollViewListener.Callback scrollViewListener){
		EndlessScrollViewListener endlessScrollViewListener = new EndlessScrollViewListener(this, list, startPage);
		endlessScrollViewListener.setDelegate(scrollViewListener);
		recyclerView.addOnScrollListener(endlessScrollViewListener);
		return endlessScrollViewListener;
	}

	/** Envio de envento pro GA */
	@Override
	public void trackEvent(String categoryResId, String action, String label) {
		// Nothing is sent when no tracker exists. The user id is set on the tracker before each
		// send, so later hits carry it too.
		Tracker tracker = getTracker();
		if (tracker != null) {
			// Seta no GA o ID do USER que logou no app
			User user = LivecomApplication.getInstance().getUser_2();
			if(user != null) {
				tracker.set(ANALYTICS_USER_ID, String.valueOf(user.getId()));
			}

			String tag = getBaseApplication().getTag();
			LogUtil.log(tag + "_analytics", "trackEvent, category[" + categoryResId + "], action [" + action + "], label [" + label + "]");

			tracker.send(new HitBuilders.EventBuilder().setCategory(categoryResId).setAction(action).setLabel(label).build());
		}
	}

	/**
	 * Navega para a Activity PAI.
	 */
	public void navigateToUp() {
		Intent upIntent = Livecom.getParentActivityIntent(this);
		// When up must rebuild the task, or this activity is the task's root, a fresh back stack
		// is built from the parent chain; otherwise the existing parent is brought back.
		if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
			TaskStackBuilder.create(this)
					.addNextIntentWithParentStack(upIntent)
					.startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
		}
	}

	/**
	 * Por padrão finaliza a Activity atual
	 */
	@Override
	protected void onActionBarHomePressed() {
		finish();
	}

	/**
	 * Ao sair do app pelo botão home, avisa o chat que o usuário ficou offline
	 */
	@Override
	protected void onHomePressed() {
		super.onHomePressed();
		// Status goes out only while the chat connection is up, after the base home handling.
		if (LivecomChat.getInstance().isChatConnected()) {
			ChatUtils.sendUserStatus(false);
		}
	}

}
