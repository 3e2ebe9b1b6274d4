package br.lanvevo.livecom.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import br.lanvevo.livecom.activity.MainActivity;

/**
 * Turns an incoming deep link into a MainActivity launch. It reads the page name and id from the
 * link text, stores them as extras together with the link's data and action, then finishes the
 * activity that received the link.
 */
public class LivecomDeeplinkHandler {

	public static final String GO_TO_POST = "go_to_post";
	public static final String GO_TO_CHAT = "go_to_chat";
	public static final String GO_TO_MURAL = "go_to_mural";
	public static final String GO_TO_USUARIO = "go_to_usuario";
	public static final String GO_TO_GRUPO = "GO_TO_GRUPOS";

	public static void handleDeepLink(Intent deepLinkIntent, Activity activity) {
		Uri data = deepLinkIntent.getData();

		Intent goToMainActivity = new Intent(activity, MainActivity.class);

		//populate goToMainActivity with parameters inside dataString
		String dataString = deepLinkIntent.getDataString();
		//Exemplo: https://app.example/pages/mural.htm
		//Exemplo: https://app.example/pages/usuario.htm?id=500

		populateParameters(dataString, goToMainActivity);

		goToMainActivity.setData(data);
		goToMainActivity.setAction(deepLinkIntent.getAction());

		activity.startActivity(goToMainActivity);
		// Finishing after starting MainActivity removes the activity that received the link from
		// the back stack.
		activity.finish();
	}

	/**
	 * The checks run in order, so a link containing "pages/" is handled only by the switch and
	 * never reaches the later "usuario.htm" branch. An id extra and its flag are added only when
	 * the text after the last "id=" or "user=" parses as a whole long.
	 */
	private static void populateParameters(String dataString, Intent goToMainActivity) {
		if (dataString == null) {
			return;
		}

		if (dataString.contains("pages/")) {
			int pageStart = dataString.lastIndexOf("pages/") + 6;
			int pageEnd = dataString.lastIndexOf(".htm");
			// If ".htm" is absent, lastIndexOf gives -1, so this guard yields "" and no case
			// matches instead of an out-of-range substring.
			String page = pageEnd >= pageStart ? dataString.substring(pageStart, pageEnd) : "";

			switch (page) {
				case "post":
					String postId = dataString.substring(dataString.lastIndexOf("id=") + 3);
					Long postIdValue = parseId(postId);
					if (postIdValue != null) {
						goToMainActivity.putExtra(GO_TO_POST, true);
						goToMainActivity.putExtra("postId", postIdValue);
					}
					break;
				case "chat":
					// Url do chat com um usuário: envia o id do usuário
					if (dataString.contains("?")) {
						// The chat flag is set even when the user id does not parse; only the
						// userId extra depends on it.
						String users = dataString.substring(dataString.lastIndexOf("user=") + 5);
						goToMainActivity.putExtra(GO_TO_CHAT, true);
						Long userIdValue = parseId(users);
						if (userIdValue != null) {
							goToMainActivity.putExtra("userId", userIdValue);
						}
					} else {
						// Url apenas do chat
						goToMainActivity.putExtra(GO_TO_CHAT, true);
					}
					break;
				case "usuarios":
					goToMainActivity.putExtra(GO_TO_USUARIO, true);
					break;
				case "usuario":
					String userId = dataString.substring(dataString.lastIndexOf("id=") + 3);
					Long userIdValue = parseId(userId);
					if (userIdValue != null) {
						goToMainActivity.putExtra(GO_TO_USUARIO, true);
						goToMainActivity.putExtra("userId", userIdValue);
					}
					break;
				case "mural":
					goToMainActivity.putExtra(GO_TO_MURAL, true);
					break;
			}
		} else if (dataString.contains("cadastro/")) {
			goToMainActivity.putExtra(GO_TO_GRUPO, true);
		} else if (dataString.contains("grupo.htm")) {
			String grupoId = dataString.substring(dataString.lastIndexOf("id=") + 3);
			Long grupoIdValue = parseId(grupoId);
			if (grupoIdValue != null) {
				goToMainActivity.putExtra(GO_TO_GRUPO, true);
				goToMainActivity.putExtra("grupoId", grupoIdValue);
			}
		} else if (dataString.contains("usuario.htm")) {
			String userId = dataString.substring(dataString.lastIndexOf("id=") + 3);
			Long userIdValue = parseId(userId);
			if (userIdValue != null) {
				goToMainActivity.putExtra(GO_TO_USUARIO, true);
				goToMainActivity.putExtra("userId", userIdValue);
			}
		}
	}

	/**
	 * Returns null instead of throwing when the text is not a whole number, e.g. "500&x=1" gives
	 * null.
	 */
	private static Long parseId(String value) {
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
