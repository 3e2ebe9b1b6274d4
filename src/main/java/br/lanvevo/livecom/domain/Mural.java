/*
 * Serializable page of posts together with its sync and badges data. posts starts as an empty
 * list.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mural implements Serializable {
	public List<Post> posts = new ArrayList<Post>();
	public Sync sync;
	public Badges badges;
}
