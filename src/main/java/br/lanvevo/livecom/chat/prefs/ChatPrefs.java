package br.lanvevo.livecom.chat.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.Pref;

public class ChatPrefs {

    /**
     * The keep-alive preference is read only when the chat_video_on resource is true; otherwise
     * the result is false.
     */
    public static boolean isChatAliveInBackground() {
        Context context = AndroidUtils.getContext();
        if(context.getResources().getBoolean(R.bool.chat_video_on)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            boolean b = sp.getBoolean(context.getString(R.string.PREF_MANTER_BACKGROUND), false);
            return b;
        }
        return false;
    }

    public static boolean isNotificacaoGlobalOn() {
		Context context = AndroidUtils.getContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Global chat notifications are on until the user turns them off.
		boolean b = sp.getBoolean(context.getString(R.string.PREF_NOTIFICACOES_CHAT), true);

		return b;
	}

	/**
	 * Quando o user silencia uma conversa, a flag fica false
	 */
	public static boolean isBeepAtivoUser(Long id) {
		String idConversa = "user_" + id;
		// Per-conversation keys are prefix + "user_"/"grupo_" + id, e.g.
		// "SOM_DE_NOTIFICACAO_grupo_7". An unset key means enabled.
		boolean b = Pref.getBoolean("SOM_DE_NOTIFICACAO_" + idConversa, true);
		return b;
	}

	/**
	 * Quando o user silencia uma conversa, a flag fica false
	 */
	public static boolean isBeepAtivoGrupo(Long id) {
		String idConversa = "grupo_" + id;
		boolean b = Pref.getBoolean("SOM_DE_NOTIFICACAO_" + idConversa, true);
		return b;
	}

	/**
	 * Quando o user silencia uma conversa, a flag fica false
	 */
	public static boolean isVibracaoAtivoUser(Long id) {
		String idConversa = "user_" + id;
		boolean b = Pref.getBoolean("VIBRACAO_" + idConversa, true);
		return b;
	}

	/**
	 * Quando o user silencia uma conversa, a flag fica false
	 */
	public static boolean isVibracaoAtivoGrupo(Long id) {
		String idConversa = "grupo_" + id;
		boolean b = Pref.getBoolean("VIBRACAO_" + idConversa, true);
		return b;
	}

	/**
	 * Quando o user silencia uma conversa, a flag fica false
	 */
	public static boolean isNotificacaoAtivoUser(Long id) {
		String idConversa = "user_" + id;
		boolean b = Pref.getBoolean("NOTIFICACAO_" + idConversa, true);
		return b;
	}

	/**
	 * Quando o user silencia uma conversa, a flag fica false
	 */
	public static boolean isNotificacaoAtivoGrupo(Long id) {
		String idConversa = "grupo_" + id;
		boolean b = Pref.getBoolean("NOTIFICACAO_" + idConversa, true);
		return b;
	}

	/**
	 * Sound and vibration are always turned off. The notification flag follows exibirNotificacao,
	 * and ChatUtils gets the same three values.
	 */
	public static void silenciarConversa(Conversa c, boolean exibirNotificacao) {
		setNotificationPref(false, c, 1);
		setNotificationPref(false, c, 2);
		setNotificationPref(exibirNotificacao, c, 3);
		ChatUtils.setConfig(c.getId(), exibirNotificacao, false, false);
	}

	public static void rehabilitarConversa(Conversa c) {
		setNotificationPref(true, c, 1);
		setNotificationPref(true, c, 2);
		setNotificationPref(true, c, 3);
		ChatUtils.setConfig(c.getId(), true, true, true);
	}

	/**
	 * Retorna se som notificação de uma conversa de user ou grupo está ativada
	 */
	public static boolean isBeepAtivo(Conversa c) {
		// A null conversation counts as having everything disabled.
		if (c == null) {
			return false;
		}
		boolean isGrupo = c.isGrupo();

		if (isGrupo) {
			return isBeepAtivoGrupo(c.grupoId);
		} else {
			return isBeepAtivoUser(c.getIdAmigo());
		}
	}

	/**
	 * Retorna se vibração para conversa está ativada
	 */
	public static boolean isVibracaoAtivo(Conversa c) {
		if (c == null) {
			return false;
		}

		boolean isGrupo = c.isGrupo();

		if (isGrupo) {
			return isVibracaoAtivoGrupo(c.grupoId);
		} else {
			return isVibracaoAtivoUser(c.getIdAmigo());
		}
	}

	/**
	 * Retorna se exibe notificação de uma conversa está ativada
	 */
	public static boolean isNotificacaoAtivo(Conversa c) {
		if (c == null) {
			return false;
		}
		boolean isGrupo = c.isGrupo();

		if (isGrupo) {
			return isNotificacaoAtivoGrupo(c.grupoId);
		} else {
			return isNotificacaoAtivoUser(c.getIdAmigo());
		}
	}

	/**
	 * Ativa ou desativa Beep (1) / Vibrate (2) / Notification (outros) para uma conversa específica
	 */
	public static void setNotificationPref(boolean value, Conversa c, int type) {
		String idConversa;
		boolean isGrupo = c.isGrupo();

		if (isGrupo) {
			// A null grupoId yields the key suffix "grupo_null", which the group getters also
			// produce for a null id.
			idConversa = "grupo_" + String.valueOf(c.grupoId);
		} else {
			idConversa = "user_" + c.getIdAmigo();
		}

		String constante;

		if (type == 1) {
			constante = "SOM_DE_NOTIFICACAO_" + idConversa;

		} else if (type == 2) {
			constante = "VIBRACAO_" + idConversa;

		} else {
			constante = "NOTIFICACAO_" + idConversa;
		}

		Pref.setBoolean(constante, value);
	}
}
