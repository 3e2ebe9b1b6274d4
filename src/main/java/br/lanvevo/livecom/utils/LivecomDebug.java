/*
 * Singleton that keeps an in-memory log for each tag. Entries are stored newest first, and a tag's
 * list is emptied once it grows past 100 entries.
 */
package br.lanvevo.livecom.utils;

import android.support.annotation.NonNull;

import br.lanvevo.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivecomDebug {

	private static LivecomDebug instance = new LivecomDebug();

	public static final String CHAT = "chat";
	public static final String CHAT_JSON = "chat_json";
	public static final String PUSH = "push";
	public static final String NOTIFICATION = "push";

	public Map<String, List<String>> map = new HashMap<>();

	/**
	 * Each call inserts two entries at the front, the timestamped text and then a "\n" separator
	 * above it. The check runs before inserting, so after 50 calls the size is 100, call 51 raises
	 * it to 102, and call 52 clears the list before adding.
	 */
	public void log(String tag, String string) {
		List<String> list = getList(tag);

		if (list.size() > 100) {
			list.clear();
		}

		String date = DateUtils.toString(new Date(), "dd/MM/yyyy HH:mm:ss");

		list.add(0, date + "\n" + string);
		list.add(0, "\n");
	}

	@NonNull
	private List<String> getList(String tag) {
		List<String> list = map.get(tag);
		if (list == null) {
			list = new ArrayList<>();
			map.put(tag, list);
		}
		return list;
	}

	public static LivecomDebug getInstance() {
		return instance;
	}

	public String getLog(String tag) {
		List<String> list = getList(tag);
		String log = "";
		for (String entry : list) {
			log += entry + "\n";
		}

		return log;
	}

	public void clear(String tag) {
		List<String> list = getList(tag);
		list.clear();
	}
}
