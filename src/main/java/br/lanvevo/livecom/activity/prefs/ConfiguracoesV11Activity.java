/*
 * Hosts the settings screen: onCreate starts a task that fetches the user's configuration from the
 * server into a static field, and that task's updateView puts one of two preference fragments into
 * fragLayout. PrefsFragment is used when a configuration came back and the offline-settings
 * resource flag is off. It seeds the mural and chat switches from the server values, sends each
 * later change back to the server, and undoes the switch if the update fails. PrefsCompactFragment
 * builds the same sections but keeps values only on the device. Both fragments read the logged-in
 * user and the application context through the shared static fields.
 */
package br.lanvevo.livecom.activity.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ProgressBar;

import br.lanvevo.BaseApplication;
import br.lanvevo.exception.DomainException;
import br.lanvevo.livecom.activity.GruposActivity;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.domain.Configuration;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertErrorUtils;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.IntentUtils;

@TargetApi(11)
public class ConfiguracoesV11Activity extends LivecomActivity {

    /**
     * These statics are how the nested static fragments reach the activity's state. They are set
     * by onCreate and the load task. Configuration keeps whatever an earlier successful load
     * stored if a later load fails. context holds the application, and toolbarProgress is
     * released when its activity is destroyed, so no finished activity stays reachable.
     */
    static Configuration configuration;
    static ProgressBar toolbarProgress;
    static User user;
    static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prefs);

        toolbarProgress = (ProgressBar) findViewById(R.id.toolbarProgress);

        // Passing whether this is a first creation lets updateView skip adding a fragment after
        // recreation, when the fragment manager has already restored the previous one.
        startTask(taskLoadUserConfiguration(savedInstanceState == null));

        ActionBar actionBar = setupToolbar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        user = getUserLogado();
        context = getApplicationContext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance of this activity may already have put its own progress bar in the
        // static field; clearing only when it still points at this activity's view keeps that
        // newer reference intact.
        if (toolbarProgress == findViewById(R.id.toolbarProgress)) {
            toolbarProgress = null;
        }
    }

    private Task taskLoadUserConfiguration(final boolean savedInstanceStateNull) {
        return new BaseTask() {

            // Filled from a resource in execute; it stays false when getResources returns null,
            // which sends a loaded configuration to PrefsFragment.
            boolean configuracoesOffline;

            @Override
            public void execute() throws Exception {
                Resources res = getResources();
                if (res != null) {
                    configuracoesOffline = res.getBoolean(R.bool.configuracoes_offline);
                }

                // When this throws, onError still ends in updateView, so the screen is filled even
                // after a failed load.
                configuration = LivecomServiceV2.getUserConfiguration();
            }

            @Override
            public void updateView() {
                if (savedInstanceStateNull) {

                    PreferenceFragment preferenceFragment;
                    // Se não tiver configuração ou configurações offline mostra o preferenceFragment do compact
                    if (configuration == null || configuracoesOffline) {
                        preferenceFragment = new PrefsCompactFragment();
                    } else {
                        // Carrega preferenceFragment com as configurações do server
                        preferenceFragment = new PrefsFragment();
                    }

                    // replace rather than add, so fragLayout never holds both fragments at once.
                    getFragmentManager().beginTransaction().replace(R.id.fragLayout, preferenceFragment).commit();
                }
            }

            @Override
            public boolean onError(Throwable e) {
                // Erro de domínio com configurações online apresenta uma mensagem
                if (e instanceof DomainException & !configuracoesOffline) {
                    AlertErrorUtils.alert(getActivity(), "Ocorreu um erro ao recuperar suas configurações.");
                }
                // With no new configuration the choice falls to a value left by an earlier
                // successful load, or to PrefsCompactFragment if there is none.
                updateView();
                return true;
            }

            @Override
            public boolean onErrorNetworkUnavailable() {
                // Same fallback as onError, without any message.
                updateView();
                return true;
            }
        };
    }

    @Override
    protected void onActionBarHomePressed() {
        onBackPressed();
    }

    /**
     * Server-backed settings: the mural and chat switches start from the loaded configuration,
     * each later change to their stored values is sent to the server, and a failed send flips both
     * the switch and the stored value back.
     */
    public static class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Set by the update task's error handlers just before the rollback write and cleared by
         * updatePrefs once that write is done; while it is true, onSharedPreferenceChanged does
         * not start a server update.
         */
        private boolean hasError;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Resources res = getResources();
            // With no logged-in user both the mural and chat sections are left out.
            boolean hasMural = user != null && user.isParamentroOn("app.mural.on", true);
            boolean chatOn = user != null && user.isParamentroOn("app.chat.on", false);

            if (hasMural) { // Verifica se usuário tem acesso ao mural
                // Carrega as preferencias do xml
                addPreferencesFromResource(R.xml.preferences);

                String key = getString(R.string.PREF_NOTIFICACOES_MURAL);
                // updateView only creates this fragment when configuration is non-null, so reading
                // its fields here relies on that load having succeeded.
                updatePrefs(key, configuration.muralNotifications);
            }

            if (chatOn) { // Verifica se usuário tem acesso ao chat
                // Carrega as preferencias do xml
                addPreferencesFromResource(R.xml.preferences_chat);

                String key = getString(R.string.PREF_NOTIFICACOES_CHAT);
                updatePrefs(key, configuration.chatNotifications);
            }

            // The start-screen list is added only when the user has both mural and chat and the
            // resource flag allows it; otherwise findPreference returns null and
            // setTelaInicialSummary does nothing.
            boolean prefsTelaInicial = res.getBoolean(R.bool.preferences_telainicial_on);
            if (hasMural && chatOn && prefsTelaInicial) {
                // Carrega as preferencias do xml
                addPreferencesFromResource(R.xml.preferences_telainicial);
            }

            boolean showGruposPreferences = res.getBoolean(R.bool.show_grupos_from_preferences);
            // The groups entry opens GruposActivity with a "config" flag set to true.
            if (showGruposPreferences) {
                addPreferencesFromResource(R.xml.preferences_grupos);

                String key = getString(R.string.PREF_VER_GRUPOS);
                Preference pref = findPreference(key);
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Bundle b = new Bundle();
                        b.putBoolean("config", true);
                        IntentUtils.show(getActivity(), GruposActivity.class, b);
                        return true;
                    }
                });
            }

            // getRintoneTitle also registers this fragment as the shared preferences listener;
            // doing that after the updatePrefs calls above means their seeding writes do not
            // trigger a server update.
            String title = getRintoneTitle();
            setRintoneSummary(title);

            String telaInicialSummary = getTelaInicialTitle();
            setTelaInicialSummary(telaInicialSummary);

            String libImagemTitle = getLibImagemTitle();
            setLibImagemSummary(libImagemTitle);
        }

        /**
         * Binds a server-backed switch: the value comes from the server when confVal is non-null,
         * otherwise from what is already stored, and it is both shown on the switch and written to
         * the default shared preferences. Example: confVal null with a stored false leaves the
         * switch off and stores false again; confVal true turns it on and stores true.
         */
        private void updatePrefs(final String key, final Boolean confVal) {
            // The key must be present in the XML loaded before this call; otherwise
            // switchPreference is null and the next line throws.
            final SwitchPreference switchPreference = (SwitchPreference) findPreference(key);
            // Verifica se está conectado a internet
            switchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!AndroidUtils.isNetworkAvailable()) {
                        // Offline toggles are undone by the alert's OK button, which sets the
                        // switch back to the value it had before this toggle.
                        alert(getActivity(), "Não é possível alterar essa configuração sem conexão com internet", switchPreference, !switchPreference.isChecked());
                        return true; // retorna true para não atualizar a preferences
                    }
                    return false;
                }
            });
            boolean prefsValue = confVal != null ? confVal : getPrefsValue(key);
            switchPreference.setChecked(prefsValue);

            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putBoolean(key, confVal != null ? confVal : getPrefsValue(key));
            prefs.apply();

            hasError = false;
        }

        /**
         * Shows msg in a dialog that cannot be cancelled, so it closes only through OK, and OK
         * always sets the switch to value.
         */
        public void alert(Activity activity, String msg, final SwitchPreference switchPreference, final boolean value) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(msg);
            builder.setCancelable(false).setIcon(getLogoAlert()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    switchPreference.setChecked(value);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        private static int getLogoAlert() {
            BaseApplication app = BaseApplication.getInstance();
            int res = app.getLogoAlert();
            return res;
        }

        /**
         * Returns false for a key that was never stored; MuralPrefs reads the mural key with a
         * default of true, so the two can disagree before the first write.
         */
        private boolean getPrefsValue(String key) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean(key, false);
        }

        private void setRintoneSummary(String title) {
            RingtonePreference ringtonePreference = (RingtonePreference) findPreference(getActivity().getString(R.string.PREF_NOTIFICACOES_RINGTONE));
            if (ringtonePreference != null) {
                ringtonePreference.setSummary(title);
            }
        }

        /**
         * Besides building the summary, this registers the fragment as the shared preferences
         * listener. An unset key falls back to the system default notification sound, and if
         * RingtoneManager cannot resolve the URI the sem_titulo_ringtone string is returned.
         */
        private String getRintoneTitle() {
            String key = getActivity().getString(R.string.PREF_NOTIFICACOES_RINGTONE);
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            Uri ringtoneUri = Uri.parse(prefs.getString(key, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
            if (ringtone != null) {
                return ringtone.getTitle(getActivity());
            }

            return getString(R.string.sem_titulo_ringtone);
        }

        private void setTelaInicialSummary(String title) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.PREF_TELA_INICIAL));
            if (listPreference != null) {
                listPreference.setSummary(title);
            }
        }

        /**
         * Returns the stored value itself, not a list entry label, falling back to the
         * nav_item_mural string; MuralPrefs.getTelaInicialDefault falls back to nav_item_default
         * instead.
         */
        private String getTelaInicialTitle() {
            String key = getString(R.string.PREF_TELA_INICIAL);
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

            String defaultValue = getString(R.string.nav_item_mural);

            return prefs.getString(key, defaultValue);
        }

        private void setLibImagemSummary(String title) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.PREF_LIB_IMAGENS));
            if (listPreference != null) {
                listPreference.setSummary(title);
            }
        }

        /**
         * Same pattern as getTelaInicialTitle with the picasso string as fallback, while
         * MuralPrefs.getLibImagensDefault falls back to glide.
         */
        private String getLibImagemTitle() {
            String key = getString(R.string.PREF_LIB_IMAGENS);
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

            String defaultValue = getString(R.string.picasso);

            String string = prefs.getString(key, defaultValue);

            return string;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        /**
         * Any ListPreference change refreshes both list summaries, since the changed key is not
         * checked against either list. For the mural and chat keys the stored value is then sent
         * to the server unless hasError marks this write as a rollback.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            Preference pref = findPreference(key);

            if (pref instanceof RingtonePreference) {
                String title = getRintoneTitle();
                setRintoneSummary(title);
            } else if (pref instanceof ListPreference) {
                String title = getTelaInicialTitle();
                setTelaInicialSummary(title);

                title = getLibImagemTitle();
                setLibImagemSummary(title);
            }

            // Operações para chave de notificação global
            if (key.equalsIgnoreCase(getString(R.string.PREF_NOTIFICACOES_MURAL)) || key.equalsIgnoreCase(getString(R.string.PREF_NOTIFICACOES_CHAT))) {
                final boolean prefsValue = getPrefsValue(key);

                // The host activity must be a LivecomActivity, as ConfiguracoesV11Activity is.
                final LivecomActivity activity = (LivecomActivity) getActivity();

                if (!hasError) {
                    activity.startTaskKeepAlive(taskUpdatePrefs(key, prefsValue));
                }
            }
        }

        /**
         * Sends one switch value to the server, showing the shared toolbar progress bar in
         * preExecute and hiding it on success or on failure.
         */
        private Task taskUpdatePrefs(final String key, final boolean prefsValue) {
            return new BaseTask() {
                @Override
                public void preExecute() throws Exception {
                    toolbarProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void execute() throws Exception {
                    // update preferences
                    LivecomServiceV2.updateUserConfiguration(key, prefsValue);
                }

                @Override
                public void updateView() {
                    toolbarProgress.setVisibility(View.GONE);
                }

                @Override
                public boolean onError(Throwable e) {
                    // erro da API
                    hasError = true;
                    onErrorPref();
                    return true;
                }

                @Override
                public boolean onErrorNetworkUnavailable() {
                    // erro da Internet
                    hasError = true;
                    onErrorPref();
                    return true;
                }

                // Rolls back by calling updatePrefs with the opposite value, which resets both the
                // switch and the stored value. Example: turning chat on sends true; if that fails,
                // updatePrefs(key, false) turns the switch off and stores false, and hasError
                // keeps that write from being sent.
                private void onErrorPref() {
                    toolbarProgress.setVisibility(View.GONE);
                    AlertUtils.alert(getActivity(), "Não foi possível alterar a sua configuração");
                    updatePrefs(key, !prefsValue);
                }
            };
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration made in getRintoneTitle.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Used when no configuration was loaded or the settings are set to stay offline: builds the
     * same sections as PrefsFragment, but its switches keep only locally stored values and nothing
     * is sent to the server. Its listener only refreshes the ringtone and start-screen summaries.
     */
    public static class PrefsCompactFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Resources res = getResources();
            boolean hasMural = user != null && user.isParamentroOn("app.mural.on", true);
            boolean chatOn = user != null && user.isParamentroOn("app.chat.on", false);

            if (hasMural) { // Verifica se usuário tem acesso ao mural
                // Carrega as preferencias do xml
                addPreferencesFromResource(R.xml.preferences);
            }

            if (chatOn) {
                // Carrega as preferencias do xml
                addPreferencesFromResource(R.xml.preferences_chat);
            }

            boolean prefsTelaInicial = res.getBoolean(R.bool.preferences_telainicial_on);
            if (hasMural && chatOn && prefsTelaInicial) {
                // Carrega as preferencias do xml
                addPreferencesFromResource(R.xml.preferences_telainicial);
            }

            boolean showGruposPreferences = res.getBoolean(R.bool.show_grupos_from_preferences);
            if (showGruposPreferences) {
                addPreferencesFromResource(R.xml.preferences_grupos);

                String key = getString(R.string.PREF_VER_GRUPOS);
                Preference pref = findPreference(key);
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Bundle b = new Bundle();
                        b.putBoolean("config", true);
                        IntentUtils.show(getActivity(), GruposActivity.class, b);
                        return true;
                    }
                });
            }

            // As in PrefsFragment, getRintoneTitle registers the listener here.
            String title = getRintoneTitle();
            setRintoneSummary(title);

            String telaInicialSummary = getTelaInicialTitle();
            setTelaInicialSummary(telaInicialSummary);
        }

        private void setRintoneSummary(String title) {
            RingtonePreference ringtonePreference = (RingtonePreference) findPreference(getActivity().getString(R.string.PREF_NOTIFICACOES_RINGTONE));
            if (ringtonePreference != null) {
                ringtonePreference.setSummary(title);
            }
        }

        private String getRintoneTitle() {
            String key = getActivity().getString(R.string.PREF_NOTIFICACOES_RINGTONE);
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            Uri ringtoneUri = Uri.parse(prefs.getString(key, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
            if (ringtone != null) {
                return ringtone.getTitle(getActivity());
            }

            return getString(R.string.sem_titulo_ringtone);
        }

        private void setTelaInicialSummary(String telaInicialSummary) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.PREF_TELA_INICIAL));
            if (listPreference != null) {
                listPreference.setSummary(telaInicialSummary);
            }
        }

        private String getTelaInicialTitle() {
            String key = getString(R.string.PREF_TELA_INICIAL);
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

            String defaultValue = getString(R.string.nav_item_mural);

            return prefs.getString(key, defaultValue);
        }

        private void setLibImagemSummary(String title) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.PREF_LIB_IMAGENS));
            if (listPreference != null) {
                listPreference.setSummary(title);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            Preference pref = findPreference(key);

            if (pref instanceof RingtonePreference) {
                String title = getRintoneTitle();
                setRintoneSummary(title);
            } else if (pref instanceof ListPreference) {
                String title = getTelaInicialTitle();
                setTelaInicialSummary(title);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }
}
