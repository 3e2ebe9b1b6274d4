package br.lanvevo.livecom.utils;

import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.utils.StringUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Local search over lists already loaded (users, conversations), ignoring case and accents.
 */
public class SearchUtils {

	/**
	 * Items whose text contains query: a User's name, login or email, a Conversa's title, any
	 * other item's toString(). An empty query returns the whole list.
	 */
	public static <T> List<T> search(List<T> list, String query) {
		List<T> result = new ArrayList<>();
		if (list == null) {
			return result;
		}
		if (StringUtils.isEmpty(query)) {
			result.addAll(list);
			return result;
		}
		String q = normalize(query);
		for (T item : list) {
			if (item != null && normalize(getText(item)).contains(q)) {
				result.add(item);
			}
		}
		return result;
	}

	private static String getText(Object item) {
		if (item instanceof User) {
			User u = (User) item;
			return u.nome + " " + u.login + " " + u.email;
		}
		if (item instanceof Conversa) {
			return ((Conversa) item).getTitulo();
		}
		return item.toString();
	}

	private static String normalize(String s) {
		if (s == null) {
			return "";
		}
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
	}
}
