/*
 * Login screen. onCreate fills the form from stored preferences and decides whether to log in
 * automatically, and onResume starts that login once. The login task stores the user, then either
 * shows the version-update dialog or opens the main screen. onNewIntent and a local broadcast
 * receiver keep any deep-link or notification intent. showMainActivity uses those intents only
 * after a successful login.
 */
package br.lanvevo.livecom.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.bd.MensagemControleVersao;
import br.lanvevo.livecom.domain.exceptions.ForaHorarioException;
import br.lanvevo.livecom.domain.exceptions.LoginOfflineException;
import br.lanvevo.livecom.domain.exceptions.LogoutException;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.fragment.AtualizarVersaoDialogFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.LivecomDeeplinkHandler;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.BrowserUtils;
import br.lanvevo.utils.KeyboardEnterListener;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.PermissionUtils;
import br.lanvevo.utils.StringUtils;

import java.io.IOException;

public class LoginActivity extends LivecomActivity implements AtualizarVersaoDialogFragment.AtualizarVersaoDialogListener {
	/**
	 * Action of the local broadcasts whose intents replace notificationIntent. The receiver is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	public static final String ACTION_BROADCAST_NEW_NOTIFICATION = "ACTION_BROADCAST_NEW_NOTIFICATION";

	private EditText tLogin;
	private EditText tSenha;
	/**
	 * Stored credentials used by the automatic login in onResume. callLoginTask overwrites them
	 * with the typed values before each manual login.
	 */
	private String senha;
	private String login;
	private CheckBox checkBoxLembrarSenha;

	/**
	 * Set by onNewIntent. A VIEW intent with a data string becomes deepLinkIntent; any other
	 * intent, including the launching one, becomes notificationIntent.
	 */
	private Intent notificationIntent;
	private Intent deepLinkIntent;
	/**
	 * Written by the login task's execute step, and read by its updateView step and by the
	 * update-dialog callbacks.
	 */
	private User user;
	/**
	 * Holds only until the first onResume, which clears it after possibly starting the automatic
	 * login.
	 */
	private boolean autoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// processar deepLink em novo intent
		onNewIntent(getIntent());

		setContentView(R.layout.activity_login);
		// The layout is shared with the app's login screen: its form gives way to this screen's.
		goneView(R.id.layoutEmailLogin);
		showView(R.id.layoutBoxLogin);

		// For example, version code 42 and version 1.3 give "v.42 - 1.3".
		String VERSAO = "v." + LivecomApplication.getInstance().getBuildConfig_VERSION_CODE() + " - " + Livecom.getVersao(getBaseActivity());
		setText(R.id.tVersao, VERSAO );

		setupToolbar();

		this.getSupportActionBar().hide();

		tLogin = (EditText) findViewById(R.id.editLogin);
		tSenha = (EditText) findViewById(R.id.editSenha);
		checkBoxLembrarSenha = (CheckBox) findViewById(R.id.checkBox);

		// Call Task login
		tSenha.setOnEditorActionListener(new KeyboardEnterListener(getActivity(),new Runnable() {
			@Override
			public void run() {
				AndroidUtils.closeVirtualKeyboard(getContext(), getBaseActivity().getCurrentFocus());
				callLoginTask();
			}
		}));

		setOnClickListener(R.id.tBtnLogin,onClickLogin());

		findViewById(R.id.tBtnLogin).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// This only works on an emulator or development device. It flips
				// LivecomService.localhost and re-runs init, so later calls use the other target.
				// The long press is always consumed.
				if (AndroidUtils.isEmuladorOrDevelopmentDevice()) {
					// Alterna localhost
					LivecomService.localhost = !LivecomService.localhost;
					LivecomService.init();
					toast("localhost: " + LivecomService.localhost);
				}
				return true;
			}
		});

		setOnClickListener(R.id.tEsqueceu, onClickEsqueceuSenha());

		// The intent extra autoLoginOff can veto the stored auto-login flag for this launch.
		login  = User.getLoginPrefs();
		senha = User.getSenhaPrefs();
		autoLogin = User.isAutoLogin();

		boolean paramAutoLoginOff = getIntent().getBooleanExtra("autoLoginOff", false);
		if(paramAutoLoginOff){
			autoLogin = false;
		}

		setText(R.id.editLogin, login);
		setText(R.id.editSenha, senha);

		boolean isParamAutoLoginOn = isAutoLogin();

		// If the remember checkbox is configured as hidden and isAutoLogin() holds, auto-login is
		// forced on. The box becomes INVISIBLE, so it keeps its space. Otherwise the box is shown
		// and mirrors the flag.
		if (!isCheckBoxVisible() && isParamAutoLoginOn){
			checkBoxLembrarSenha.setVisibility(View.INVISIBLE);
			autoLogin = true;
		}else {
			checkBoxLembrarSenha.setVisibility(View.VISIBLE);
		}

		checkBoxLembrarSenha.setChecked(autoLogin);

		// This local shadows the field. It is true only if the flag is set and both the stored
		// login and password are non-empty. In that case the form and version label are hidden
		// while the automatic login runs.
		boolean autoLogin = isCheckAutoLogin();


		if(autoLogin){
			goneView(getLayoutBoxLogin());
			goneView(R.id.tVersao);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter(LoginActivity.ACTION_BROADCAST_NEW_NOTIFICATION));

		validatePermissions();

		// On development devices, a two-element login/password pair replaces only the text shown.
		// The login and senha fields keep the stored values that the automatic login uses.
		if(AndroidUtils.isDevelopmentDevice()) {
			String [] loginPwd = LivecomApplication.getInstance().getLoginPasswordFake(getContext());
			if(loginPwd != null && loginPwd.length == 2) {
				setText(R.id.editLogin,  loginPwd[0]);
				setText(R.id.editSenha, loginPwd[1]);
			}
		}
	}

	/**
	 * Picks the view to hide during auto-login and to show again on alerts. It is the whole scroll
	 * view, or only the login box when isAutoLogin() holds and the background image flag is on.
	 */
	private int getLayoutBoxLogin() {
		int boxLoginId = R.id.scrollView;
		if(isAutoLogin() && imagemFundoLogin()){
			boxLoginId = R.id.layoutBoxLogin;
		}
		return boxLoginId;
	}

	private boolean imagemFundoLogin() {
		return getResources().getBoolean(R.bool.login_show_background_image);
	}

	private void validatePermissions() {
		// Requests phone-state and storage permissions on API level 22 and above. The answer
		// arrives in onRequestPermissionsResult.
		boolean marshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
		if (marshmallow) {
			String[] permissions = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
			PermissionUtils.validate(this, 0, permissions);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Login starts at most once per instance, using the progress view. The field is cleared
		// right after, so coming back to the screen does not retry with the stored credentials.
		boolean autoLogin = isCheckAutoLogin();

		if(autoLogin) {
			startTask(taskLogin(login,senha),R.id.progress);
		}

		this.autoLogin = false;
	}

	private boolean isCheckAutoLogin() {
		return autoLogin && StringUtils.isNotEmpty(login) && StringUtils.isNotEmpty(senha);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// deep link
		String action = intent.getAction();
		String data = intent.getDataString();
		if (Intent.ACTION_VIEW.equals(action)  && data != null) {
			deepLinkIntent = intent;
		} else {
			notificationIntent = intent;
		}
	}

	private View.OnClickListener onClickEsqueceuSenha() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(getContext())) {
					alert(R.string.erro_sem_conexao_com_a_internet);
					return;
				}

				String login = tLogin.getText().toString();

				// An empty login marks the field with an error instead of opening the dialog. The
				// dialog prefills the typed login and sends whatever its own box holds.
				if (StringUtils.isEmpty(login)) {
					tLogin.setError(getString(R.string.preencha_campo_nome_usuario));
				} else {

					AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
					alert.setMessage(R.string.enviar_nova_senha_para_email);
					alert.setTitle(R.string.app_name);

					final EditText editLogin = new EditText(getContext());
					editLogin.setText(login);

					alert.setView(editLogin);
					alert.setCancelable(false);

					alert.setPositiveButton(getString(R.string.enviar), new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Without a network, the button only closes the dialog.
							if (!NetworkUtils.isNetworkAvailable(getContext())) {
								return;
							}
							String msg = editLogin.getText().toString();
							startTask(taskEsqueceuSenha(msg), R.id.progressEsqueceu);
						}
					});

					alert.setNegativeButton(R.string.cancelar, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alert.show();
				}
			}
		};
	}

	private Task taskEsqueceuSenha(final String login) {
		return new LivecomTask() {
			boolean ok;

			public void execute() throws Exception {
				super.execute();

				ok = LivecomServiceV2.esqueceuSenha(login);
			}

			public void updateView() {
				super.updateView();
				if (ok) {
					alert(R.string.nova_senha_enviada_com_sucesso);
				} else {
					alert(R.string.falha_ao_enviar_nova_senha);
				}
			}

			// During auto-login, errors use close=true, so dismissing the alert finishes the
			// activity.
			public boolean onError(Throwable e) {
				if(isAutoLogin()) {
					alert(e.getMessage(), true);
					return true;
				}
				return super.onError(e);
			}
		};
	}

	/**
	 * Shows the login box again because auto-login may have hidden it. With close true, dismissing
	 * the alert finishes the activity.
	 */
	private void alert(String message, final boolean close) {
		showView(getLayoutBoxLogin());
		AlertUtils.alert(getActivity(), message,  new Runnable() {
			@Override
			public void run() {
				if (close) {
					finish();
				}
			}
		});
	}

	private void alertAndFinish(String message, final boolean close) {
		// Unlike alert, this does not re-show the login box, and it uses the app's alertNoCancel.
		br.lanvevo.livecom.utils.AlertUtils.alertNoCancel(getActivity(), message, new Runnable() {
			@Override
			public void run() {
				if (close) {
					finish();
				}
			}
		});
	}

	private View.OnClickListener onClickLogin() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callLoginTask();
			}
		};
	}

	/**
	 * Empty login or password sets a field error and starts nothing. The stored senha is what
	 * updateView saves through User.setLoginInfo.
	 */
	private void callLoginTask() {
		this.login = tLogin.getText().toString();
		this.senha = tSenha.getText().toString();

		if (StringUtils.isEmpty(login)) {
			tLogin.setError(getString(R.string.preencha_campo_nome_usuario));
		} else if (StringUtils.isEmpty(senha)) {
			tSenha.setError(getString(R.string.preencha_campo_senha));
		} else {
			// Dispara a task para fazer login
			startTask(taskLogin(login,senha));
		}
	}

	private Task taskLogin(final String login, final String senha) {
		return new LivecomTask(){
			@Override
			public void execute() throws Exception {
				// The result goes to the activity's user field, so the update-dialog callbacks can
				// read user.controleVersao later.
				user = LivecomServiceV2.login(login, senha);
			}

			@Override
			public void updateView() {
				// On success, the login is tracked, set as the application's logged user and saved
				// with the remember flag. A version-control error hands control to the update
				// dialog. A null user is shown as an error and closes the screen.
				if (user != null) {
					trackEvent("livecom", "login", LoginActivity.this.user.login);

					LivecomApplication.getInstance().setUserLogado(user);

					boolean lembrarSenha = checkBoxLembrarSenha != null && checkBoxLembrarSenha.isChecked();

					User.setLoginInfo(user, LoginActivity.this.senha, lembrarSenha);

					if (user.controleVersao != null && user.controleVersao.isError()) {
						AtualizarVersaoDialogFragment.show(getSupportFragmentManager(),user.controleVersao,LoginActivity.this);
					} else {
						showMainActivity();
					}
				}else{
					alert(getString(R.string.msg_erro_login_nulo), true);
				}
			}

			@Override
			public boolean onError(Throwable e) {
				// Offline gives a non-cancellable alert, finishes, and returns false.
				// LogoutException clears the password and keeps the screen. ForaHorarioException
				// closes the screen. IOException shows the network message and closes, while any
				// other error shows the server message and stays. Both of those last cases are
				// logged with the typed login.
				goneView(R.id.progress);
				String login_error;
				if(e != null){
					login_error = e.getMessage();
				} else {
					login_error = "Login error";
				}

				if(e instanceof LoginOfflineException){
					// Finaliza a activity , pois nao tem conexao with a internet
					alertAndFinish(getString(R.string.erro_sem_conexao_com_a_internet),true);
					return false;
				} else if (e instanceof LogoutException) {
					tSenha.setText("");
					alert(login_error, false);
					return true;
				} else if (e instanceof ForaHorarioException) {
					alert(login_error, true);
					return true;
				} else {
					boolean ioError = e instanceof IOException;
					int msg = ioError ? R.string.msg_erro_rede_indisponivel_completa : R.string.msg_erro_servidor;


					alert(getString(msg), ioError);

					if(ioError) {
						LogUtil.logCrashlytics("Erro IO login ["+ LoginActivity.this.login  +"] : " + login_error );
						LogUtil.logCrashlytics(e);
					} else {
						LogUtil.logCrashlytics("Erro Ex login ["+ LoginActivity.this.login +"] : " + login_error);
						LogUtil.logCrashlytics(e);
					}
					return true;
				}
			}

		};
	}

	/**
	 * Routes a pending notification after the main activity has been started. A positive post id
	 * opens PostActivity; otherwise a positive conversation id opens ChatUserActivity. The
	 * consumed extra is removed so it is not routed again. The intent's full extras travel along
	 * with the added id.
	 */
	private void checkNotification() {
		if(notificationIntent != null){
			final NotificationVO notification = (NotificationVO) notificationIntent.getSerializableExtra("notification");
			final Conversa c = (Conversa) notificationIntent.getSerializableExtra(Conversa.KEY);

			final Bundle bundle = notificationIntent.getExtras();
			if(bundle == null){
				return;
			}

			long postId = notification != null ? notification.postId : 0;
			long conversaId = c != null ? c.getId() : 0;

			if(postId > 0){
				bundle.putLong("postId",postId);
				show(PostActivity.class, bundle);
				notificationIntent.removeExtra("notification");

			}else if(conversaId > 0){
				bundle.putLong("conversaId",conversaId);
				bundle.putBoolean("fromNotification", true);
				show(ChatUserActivity.class, bundle);
				notificationIntent.removeExtra((Conversa.KEY));
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A single denied permission is enough to show the warning once.
		for (int i : grantResults) {
			if (i == PackageManager.PERMISSION_DENIED) {
				alert(R.string.msg_error_permissions_android_6);
				return;
			}
		}
	}

	@Override
	public void onConnectionChanged(boolean cel3gOn, boolean wifiOn) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
	}

	/**
	 * Each broadcast replaces the pending intent, so the latest notification wins when the main
	 * screen opens.
	 */
	private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dados da notification
			notificationIntent = intent;
		}
	};

	@Override
	public void onAtualizarVersaoDialogPositiveClick(MensagemControleVersao mensagemLogin) {
		// Link para atualizar versao
		if (mensagemLogin.link!=null) {
			BrowserUtils.openUrl(getContext(), user.controleVersao.link);
		}

		finish();
	}

	@Override
	public void onAtualizarVersaoDialogNegativeClick(MensagemControleVersao mensagemLogin) {
		// Cancela, entao deixa passar se nao for obrigatorio update
		if(mensagemLogin.isImpeditivo()){
			// fecha a tela
			getBaseActivity().finish();
			finish();
		}else{
			finish();
			showMainActivity();
		}
	}

	private void showMainActivity() {
		// deep link
		if(deepLinkIntent != null) {
			LivecomDeeplinkHandler.handleDeepLink(deepLinkIntent, this);
		} else {
			Class<? extends Activity> mainActivity = LivecomApplication.getInstance().getMainActivity();
			show(mainActivity, getIntent().getExtras());
			checkNotification();
			finish();
		}
	}
}
