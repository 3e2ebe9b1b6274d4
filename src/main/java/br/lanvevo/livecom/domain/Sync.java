/*
 * Sync result that keeps new posts apart from updated ones, plus a notification id.
 */
package br.lanvevo.livecom.domain;

import java.util.ArrayList;
import java.util.List;

public class Sync {
	public List<Post> newPosts = new ArrayList<Post>();
	public List<Post> updatedPosts = new ArrayList<Post>();

	public long lastNotificationUsuarioId;

}
