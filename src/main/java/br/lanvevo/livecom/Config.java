package br.lanvevo.livecom;

import android.content.Context;

import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.menu.MenuVO;
import br.lanvevo.livecom.tutorial.Tutorial;

import java.util.List;

/**
 * Settings each app gives Livecom through LivecomApplication.getConfig(): servers, drawer menu
 * and a few look-and-feel choices.
 */
public interface Config {

	/** Base URL of the Livecom web services. */
	String getUrlServer();

	/** Chat socket host; null when the app has no chat server. */
	String getServerIP();

	int getChatPort();

	/** Drawer items of MainActivity, or null for none. */
	List<MenuVO> createMenu(Context context);

	/** Default drawer icon; 0 for none. */
	int iconePadrao();

	/** Fragment for a drawer item Livecom does not know, or null. */
	LivecomFragment onClickMenu(MainActivity activity, MenuVO menu);

	/** Colour of the "no posts" text; 0 keeps the layout colour. */
	int colorNaoHaPosts();

	/** Title shown for a post; post may be null. */
	String getPostTitle(Context context, Post post);

	/** Tutorial pages, or null for none. */
	Tutorial getTutorial();
}
