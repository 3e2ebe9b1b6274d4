package br.lanvevo.livecom.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import br.lanvevo.utils.IntentUtils;
import br.lanvevo.utils.ToastUtils;

public class WebexUtil {

	/**
	 * Verifica se existe um app que trate o link de login do webex
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWebexAvailable(Context context) {
		Intent webexIntent = new Intent(Intent.ACTION_VIEW);
		webexIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		// This is the same URI that login launches, so this check tells whether login can be
		// resolved.
		webexIntent.setData(Uri.parse("wbx://WbxSignIn"));
		return IntentUtils.isIntentAvailable(context, webexIntent);
	}

	/**
	 * Faz login no webex
	 * 
	 * @param frag
	 */
	public static void login(Fragment frag) {
		
		try {
			Intent webexIntent = new Intent(Intent.ACTION_VIEW);
			webexIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			webexIntent.putExtra("INTENT_EXTRA_NO_ANIM", true);
			webexIntent.setData(Uri.parse("wbx://WbxSignIn"));

			frag.startActivityForResult(webexIntent, SIGN_ON);

		} catch (Exception e) {
			// Any exception, such as no activity handling the URI, is shown as a toast and not
			// rethrown.
			ToastUtils.toast(frag.getActivity(), "scheduleMeeting: " + e.getMessage());
		}
	}

	/**
	 * Agenda uma reuniao
	 * 
	 * @param frag
	 * @param uid_webex
	 */
	public static void scheduleMeeting(Fragment frag, String uid_webex) {

		try {
			Intent webexIntent = new Intent(Intent.ACTION_VIEW);
			webexIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			// uid_webex is inserted as the attendees query value, followed by noUI=true.
			webexIntent.setData(Uri.parse("wbx://WbxSchedule?attendees=" + uid_webex + "&noUI=true"));
			frag.startActivityForResult(webexIntent, SCHEDULE_MEETING);

		} catch (Exception e) {
			ToastUtils.toast(frag.getActivity(), "scheduleMeeting: " + e.getMessage());
		}
	}

	/**
	 * Inicia a reuniao agendada
	 * 
	 * @param frag
	 * @param mettingId
	 */
	public static void startMeeting(Fragment frag, String mettingId) {

		try {
			Intent webexIntent = new Intent(Intent.ACTION_VIEW);
			webexIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			webexIntent.setData(Uri.parse("wbx://meeting"));
			// The meeting id travels as the extra "MK", not in the URI.
			webexIntent.putExtra("MK", mettingId);
			frag.startActivityForResult(webexIntent, START_MEETING);

		} catch (Exception e) {
			ToastUtils.toast(frag.getActivity(), "scheduleMeeting: " + e.getMessage());
		}
	}

	public static String getMettingId(Intent data) {
		// Returns null when the result intent has no "MeetingKey" extra.
		String s = data.getStringExtra("MeetingKey");
		return s;
	}

	/**
	 * The three request codes are distinct, so a caller's onActivityResult can match each result
	 * to its request.
	 */
	public static final int SIGN_ON = 211;
	public static final int SCHEDULE_MEETING = 222; 
	public static final int START_MEETING = 223;
}
