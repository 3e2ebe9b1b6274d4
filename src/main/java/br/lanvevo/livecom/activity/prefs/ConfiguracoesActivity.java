package br.lanvevo.livecom.activity.prefs;

/**
 * Settings screen MainActivity opens below Android 3.0. The app's minimum SDK is above that, so it
 * is the same screen as ConfiguracoesV11Activity.
 */
public class ConfiguracoesActivity extends ConfiguracoesV11Activity {
}
