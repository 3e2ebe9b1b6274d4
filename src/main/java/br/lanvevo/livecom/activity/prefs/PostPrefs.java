/*
 * Per-post notification switches stored through Pref under "NOTIFICACAO_POST" plus the post id, on
 * by default.
 */
package br.lanvevo.livecom.activity.prefs;

import br.lanvevo.livecom.domain.Post;
import br.lanvevo.utils.Pref;

public class PostPrefs {

	/**
	 * A null post or id gives true, but a null id passed directly gives false.
	 */
	public static boolean isOn(Post p) {
		if (p != null && p.id != null) {
			return isOn(p.id);
		}
		return true;
	}
	
	public static boolean isOn(Long postId) {
		if(postId == null) {
			return false;
		}
		
		boolean b = Pref.getBoolean("NOTIFICACAO_POST"+postId, true);
		return b;
	}

	public static void set(Post p, boolean b) {
		Pref.setBoolean("NOTIFICACAO_POST"+p.id, b);
	}
}
