/*
 * Base fragment for the app's screens. Background tasks go through TaskManager, and the offline
 * variants are used when the network is down. When the connection receiver reports a change, the
 * fragment shows or hides a no-connection banner at the top of its container view. On resume it
 * registers with a LivecomActivity host as notification delegate and as a chat-bus listener, and
 * on destroy it leaves the chat bus. Helpers cover RecyclerView and swipe-refresh setup, titles
 * and the action bar, drawer state, text fields and endless scrolling, which is handed to the host
 * activity.
 */
package br.lanvevo.livecom.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.fragment.BaseFragment;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.receiver.ConnectionChangedReceiver;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.TaskManager;
import br.veltaren.utils.R;

import java.util.List;

public abstract class LivecomFragment extends BaseFragment implements LivecomActivity.NotificationDelegate, LivecomActivity.ChatIntentDelegate, ConnectionChangedReceiver.ConnectionChangedReceiverDelegate {

	/**
	 * Resources of the fragment's context, cached in onCreate for subclasses; it stays null until
	 * onCreate has run.
	 */
	Resources res;

	/**
	 * Holds the view last inflated by addBottomView so that removeBottomView can find it; only one
	 * is tracked, so a second add replaces the reference.
	 */
	private ViewGroup tempBottomView;

	/**
	 * Holds the view last inflated by addTopView so that removeTopView can find it; removeTopView
	 * sets it back to null once the view is taken out.
	 */
	private ViewGroup tempTopView;

	/**
	 * Set to true by verifyConnection when neither cellular nor Wi-Fi is on, and to false
	 * otherwise. It records what was requested, not whether addTopView actually inserted the
	 * banner.
	 */
	public boolean notConnectionViewAdded = false;

	/**
	 * Verifica se o parametro informado está ligado para o usuário logado.
	 */
	protected boolean isParamOn(String key) {
		// With no logged-in user, every parameter counts as off.
		User user = LivecomApplication.getInstance().getUser_2();
		if(user == null) {
			return false;
		}
		return user.isParamentroOn(key);
	}

	public Fragment getFragment() {
		return this;
	}

	/**
	 * Runs the task with keepAlive and parallel set and the wait message as dialog text. Unlike
	 * the startTask overrides, it does not check the network first.
	 */
	public void startTaskKeepAlive(Task task) {
		TaskManager.TaskParams params = new TaskManager.TaskParams();
		params.setDialogString(R.string.msg_aguarde);
		params.setKeepAlive(true);
		params.setParallel(true);
		taskManager.startTask(task, params);
	}

	public void startTaskKeepAlive(Task task, boolean showProgress) {
		TaskManager.TaskParams params = new TaskManager.TaskParams();
		params.setDialogString(R.string.msg_aguarde);
		// Same as the variant above, but the caller chooses whether the progress display is shown.
		params.setShowProgress(showProgress);
		params.setKeepAlive(true);
		params.setParallel(true);
		taskManager.startTask(task, params);
	}

	public void startTaskKeepAlive(Task task, int progressId) {
		TaskManager.TaskParams params = new TaskManager.TaskParams();
		// Passes a progress view id and sets no dialog text.
		params.setProgressId(progressId);
		params.setKeepAlive(true);
		params.setParallel(true);
		taskManager.startTask(task, params);
	}

	public void startTaskKeepAliveOffline(Task task) {
		TaskManager.TaskParams params = new TaskManager.TaskParams();
		params.setDialogString(R.string.msg_aguarde);
		params.setKeepAlive(true);
		// Marks the task offline whatever the current network state is.
		params.setOffline(true);
		params.setParallel(true);
		taskManager.startTask(task, params);
	}

	@Override
	public void startTask(Task task) {
		// With no network the base class's offline variant runs the task, so callers need not
		// check connectivity themselves.
		boolean networkOn = isNetworkAvailable();
		if (networkOn == false) {
			super.startTaskOffline(task);
		} else {
			super.startTask(task);
		}
	}

	protected boolean isNetworkAvailable() {
		return AndroidUtils.isNetworkAvailable();
	}

	@Override
	protected void startTask(Task task, int progressId) {
		// Same network check as startTask(Task); the progress id is passed on to whichever variant
		// runs.
		boolean networkOn = isNetworkAvailable();
		if (networkOn == false) {
			super.startTaskOffline(task, progressId);
		} else {
			super.startTask(task, progressId);
		}
	}

	@Override
	protected void startTask(Task task, boolean showDialog) {
		// Same network check; the showDialog flag is passed on unchanged.
		boolean networkOn = isNetworkAvailable();
		if (networkOn == false) {
			super.startTaskOffline(task, showDialog);
		} else {
			super.startTask(task, showDialog);
		}
	}

	protected SwipeRefreshLayout setupRecyclerView(View view, RecyclerView recyclerView, SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
		// Uses a fixed size, a vertical LinearLayoutManager and no item animator.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setItemAnimator(null);

		// The swipe container is optional. When the layout has none, no colors or refresh listener
		// are set and the method returns null.
		SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(br.lanvevo.livecom.lib.R.id.swipe_container);
		if(swipeLayout != null) {
			swipeLayout.setColorSchemeResources(br.lanvevo.livecom.lib.R.color.live_grupo_11);
			swipeLayout.setOnRefreshListener(onRefreshListener);
		}
		return swipeLayout;
	}

	protected void closeSearchView(MenuItem searchViewItem) {
		if (searchViewItem != null) {
			searchViewItem.collapseActionView();
		}
	}

	protected static User getUserLogado() {
		User userLogado = LivecomApplication.getInstance().getUser_2();
		return userLogado;
	}

	public void release() {
	}

	@Override
	public void showWithTransition(Class<? extends Activity> cls, Bundle params, ImageView img, String
			transitionKey) {
		getBaseActivity().showWithTransition(cls, params, img, transitionKey);
	}

	@Override
	protected ActionBar getSupportActionBar() {
		FragmentActivity activity = getActivity();
		// Returns null while the fragment is detached or when the host is not an
		// AppCompatActivity, so callers such as setTitle must check for null.
		if (activity == null) return null;

		if(activity instanceof AppCompatActivity) {
			AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
			return appCompatActivity.getSupportActionBar();
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getContext().getResources();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, and only when the host is a LivecomActivity. The chat-bus
		// registration made here is undone in onDestroy.
		if(isLivecomBaseActivity()) {
			getLivecomActivity().setNotificationDelegate(this);
			getLivecomActivity().registerOnBusChat(this);
		}
	}

	protected boolean isLivecomBaseActivity() {
		FragmentActivity activity = getActivity();
		return activity instanceof LivecomActivity;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	/**
	 * onConnectionChangedReceiver.
	 * Chamado qdo muda o status de conexao
	 */
	public void onConnectionChanged(boolean cel3gOn, boolean wifiOn) {
		verifyConnection(cel3gOn, wifiOn);
	}

	protected void verifyConnection(boolean cel3gOn, boolean wifiOn) {
		// Both flags false means there is no connection. Any connection removes both the top and
		// the bottom temporary views from the container.
		if(!cel3gOn && !wifiOn) {
			// Nao possui conexao
			addTopView(br.lanvevo.livecom.lib.R.id.container, br.lanvevo.livecom.lib.R.layout.include_sem_conexao);
			notConnectionViewAdded = true;
		} else {
			// Possui conexao
			removeTopView(br.lanvevo.livecom.lib.R.id.container);
			removeBottomView(br.lanvevo.livecom.lib.R.id.container);
			notConnectionViewAdded = false;
		}
	}

	/**
	 * Remove uma view criada pelo addTopView
	 */
	protected void removeTopView(int container) {
		View view = getView();
		if(view != null) {
			final ViewGroup containerView = (ViewGroup) view.findViewById(container);
			if(containerView != null) {
				// runOnUiThread runs the removal at once on the UI thread, or posts it from any
				// other thread. tempTopView becomes null only when the runnable actually runs.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						containerView.removeView(tempTopView);
						tempTopView = null;
					}
				});
			}
		}
	}

	/**
	 * Cria uma view no topo do container informado.
	 * 
	 * @param container
	 * @param layoutToInflate
	 */
	protected void addTopView(int container, int layoutToInflate) {
		View view = getView();
		if(view != null) {
			final ViewGroup containerView = (ViewGroup) view.findViewById(container);
			// The insert is skipped while a view with id layoutSemConexao is already present,
			// whatever layout is passed in. This keeps repeated offline notifications from
			// stacking several banners.
			if(view.findViewById(br.lanvevo.livecom.lib.R.id.layoutSemConexao) == null) {
				if(containerView != null) {
					// Inflation happens on the calling thread with attachToRoot false, so the
					// container supplies the layout params without the view being added yet. Only
					// the add, at index 0, is posted.
					tempTopView =  (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutToInflate, containerView, false);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							containerView.addView(tempTopView, 0);
						}
					});
				}
			}
		}
	}

	/**
	 * Cria uma view no final do container informado.
	 * 
	 * @param container
	 * @param layoutToInflate
	 */
	protected void addBottomView(int container, int layoutToInflate) {
		View view = getView();
		if(view != null) {
			final ViewGroup containerView = (ViewGroup) view.findViewById(container);
			if(containerView != null) {
				// Inflation happens on the calling thread; the posted addView appends the view as
				// the container's last child.
				tempBottomView =  (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutToInflate, containerView, false);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						containerView.addView(tempBottomView);
					}
				});
			}
		}
	}

	/**
	 * Remove uma view criada pelo addBottomView
	 */
	protected void removeBottomView(int container) {
		View view = getView();
		if(view != null) {
			final ViewGroup containerView = (ViewGroup) view.findViewById(container);
			if(containerView != null) {
				// As in removeTopView, the field is cleared only after the posted removal has run.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						containerView.removeView(tempBottomView);
						tempBottomView = null;
					}
				});
			}
		}
	}

	/**
	 * Retorna a activity atual como LivecomActivity.
	 */
	public LivecomActivity getLivecomActivity() {
		// The cast throws ClassCastException when the host is any other activity type and returns
		// null while the fragment is detached. The endless-scroll helpers below depend on it.
		return (LivecomActivity) getActivity();
	}

	/**
	 * Override this method on Fragment to be notified when a notification is received.
	 * 
	 * @param value
	 */
	@Override
	public void onNotificationReceived(String id, String acao, String value) {
	}

	protected boolean isUserLogado() {
		User userLogado = LivecomFragment.getUserLogado();
		boolean logado = userLogado != null;
		return logado;
	}

	@Override
	public void tick() {
		super.tick();

		// Logs each tick with the concrete subclass name, after the base tick has run.
		LogUtil.log("Frag.tick() " + this.getClass().getSimpleName());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Default title
	 */
	public String getTitle() {
		// Subclasses override this; by default the title is the app name.
		return getString(br.lanvevo.livecom.lib.R.string.app_name);
	}

	@Override
	protected void setTitle(String title) {
		// The base setTitle runs first, then the action bar title is set if an action bar exists.
		super.setTitle(title);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	protected void setTitle(int title) {
		setTitle(getString(title));
	}

	public boolean isInflateMenu() {
		// The menu is inflated only while the drawer is closed. Outside MainActivity the drawer
		// counts as closed, so this returns true.
		boolean closed = isMenuDrawerClosed();
		return closed;
	}

	public boolean isMenuDrawerOpen() {
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			boolean open = mainActivity.isMenuDrawerOpen();
			return open;
		}
		return false;
	}

	public boolean isMenuDrawerClosed() {
		boolean close = !isMenuDrawerOpen();
		return close;
	}

	public void toastDev(String msg) {
		// The toast appears only on an emulator or development device; elsewhere the message is
		// dropped.
		if(isDevelopmentDevice()) {
			toast(msg);
		}
	}

	private boolean isDevelopmentDevice() {
		return AndroidUtils.isEmuladorOrDevelopmentDevice();
	}

	@Override
	protected void setText(int resId, String text, int visible) {
		View view = getView();
		if(view != null) {
			TextView textView = (TextView) view.findViewById(resId);
			if (textView != null) {

				// Text that StringUtils.isNotEmpty accepts always makes the view VISIBLE;
				// otherwise the caller's visibility is applied. For example, a null text with
				// View.GONE sets "" and hides the field.
				int visibility = StringUtils.isNotEmpty(text) ? View.VISIBLE : visible;

				textView.setText(text != null ? text : "");
				textView.setVisibility(visibility);
			}
		}
	}

	protected void setText(TextView t, String text, int visible) {
		if (t != null) {
			// Same rule as the id-based overload, for a TextView the caller already holds; a null
			// view is ignored.
			int visibility = StringUtils.isNotEmpty(text) ? View.VISIBLE : visible;

			t.setText(text != null ? text : "");
			t.setVisibility(visibility);
		}
	}

	public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, EndlessScrollViewListener.Callback scrollCallback, boolean showProgress, BaseRecyclerViewAdapter adapter) {
		// All four overloads pass straight to the host activity, so they need a LivecomActivity
		// host through getLivecomActivity.
		return getLivecomActivity().addEndlessScrollViewListener(recyclerView, list, scrollCallback, showProgress, adapter);
	}

	public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, int firstPage, EndlessScrollViewListener.Callback scrollCallback, boolean showProgress, BaseRecyclerViewAdapter adapter) {
		return getLivecomActivity().addEndlessScrollViewListener(recyclerView, list, firstPage, scrollCallback, showProgress, adapter);
	}

	public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, EndlessScrollViewListener.Callback scrollCallback) {
		return getLivecomActivity().addEndlessScrollViewListener(recyclerView, list, scrollCallback);
	}

	public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, int firstPage, EndlessScrollViewListener.Callback scrollCallback) {
		return getLivecomActivity().addEndlessScrollViewListener(recyclerView, list, firstPage, scrollCallback);
	}

	@Override
	public boolean onBroadcastChat(Bundle data, ChatVO chat) {
		// By default it ignores chat broadcasts and returns false; subclasses override it.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Leaves the chat bus joined in onResume, again only when the host is a LivecomActivity.
		if(isLivecomBaseActivity()) {
			getLivecomActivity().unregisterOnBusChat(this);
		}
	}

	@Override
	public AppCompatActivity getAppCompatActivity() {
		// The cast throws ClassCastException if the host is not an AppCompatActivity.
		return (AppCompatActivity) getActivity();
	}
}
