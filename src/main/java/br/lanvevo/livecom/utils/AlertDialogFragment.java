package br.lanvevo.livecom.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.lib.R;

/**
 * Message dialog with a single OK button that runs a callback; it cannot be cancelled.
 */
public class AlertDialogFragment extends DialogFragment {

	private Runnable onOk;

	public static void show(FragmentManager fm, String msg, Activity activity, Runnable onOk) {
		AlertDialogFragment f = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("msg", msg);
		f.setArguments(args);
		f.onOk = onOk;
		f.setCancelable(false);
		f.show(fm, AlertDialogFragment.class.getSimpleName());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setIcon(LivecomApplication.getInstance().getLogoAlert())
				.setTitle(R.string.app_name)
				.setMessage(getArguments().getString("msg"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback is lost when the dialog is recreated; OK then only closes it.
						if (onOk != null) {
							onOk.run();
						}
					}
				})
				.create();
	}
}
