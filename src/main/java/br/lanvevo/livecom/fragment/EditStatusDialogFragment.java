/*
 * Shows an AlertDialog with an editable status text and passes the entered text to a listener when
 * OK is pressed. Callers use the static show method, which replaces any dialog already shown under
 * the same tag and sets the listener and starting status on the new instance. onCreateDialog then
 * builds the view from those fields.
 */
package br.lanvevo.livecom.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.LogUtil;

public class EditStatusDialogFragment extends DialogFragment {
	public static final String KEY = EditStatusDialogFragment.class.getSimpleName();
	/**
	 * Set only by show(); when it is null, OK still reads the text but reports it to no one.
	 */
	private EditStatusDialogListener mListener;
	private String status;
	private View mView;
	private EditText mEditStatus;

	/*
     * Listener passed to show() that receives the edited status.
     * The DialogFragment is passed in case the host needs to query it.
     */
	public interface EditStatusDialogListener {
		void onDialogChageStatus(DialogFragment dialog, String status);
	}

	public static void show(FragmentManager fm, String status, EditStatusDialogListener listener) {
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(KEY);
		// Removes a previous instance under the same tag, so a second call replaces the earlier
		// dialog instead of stacking another.
		if (prev != null) {
			ft.remove(prev);
		}
		// Adds the transaction to the back stack, so Back dismisses the dialog by popping it.
		ft.addToBackStack(null);

		EditStatusDialogFragment frag = new EditStatusDialogFragment();
		frag.mListener = listener;
		frag.status = status;

		Bundle args = new Bundle();
		// The status is also saved in the arguments, though onCreateDialog reads the field.
		args.putString("status", status);
		frag.setArguments(args);

		// Create and show the dialog.
		frag.show(ft, KEY);
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		mView = inflater.inflate(R.layout.fragment_dialog_user_status, null);
		mEditStatus = (EditText) mView.findViewById(R.id.etStatus);
		mEditStatus.setText(status);

		builder.setTitle(R.string.adicionar_novo_status)
				.setView(mView)
				// Add action buttons
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						LogUtil.log("PositiveButton");
						// Reads the current text from the inflated view and stores it in status
						// before notifying the listener.
						status = ((EditText) mView.findViewById(R.id.etStatus)).getText().toString();
						if (mListener != null) {
							mListener.onDialogChageStatus(EditStatusDialogFragment.this, status);
						}
					}
				})
				.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Cancel only logs; the listener is not called.
						LogUtil.log("NegativeButton");
					}
				});
		return builder.create();
	}
}
