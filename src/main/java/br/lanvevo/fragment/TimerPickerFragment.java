/*
 * Shows a TimePickerDialog preset from an "HH:mm" string and reports the picked time to a Callback
 * as a Calendar. The static show() sets callback and currentTime as plain fields, not fragment
 * arguments. An instance recreated by the system therefore has both null: the picker opens at the
 * current time and the result is dropped.
 */
package br.lanvevo.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import br.lanvevo.utils.DateUtils;
import br.lanvevo.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class TimerPickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	private Callback callback;
	private String currentTime;

	public static void show(FragmentManager supportFragmentManager, String currentTime, Callback callback) {
		TimerPickerFragment frag = new TimerPickerFragment();
		frag.callback = callback;
		frag.currentTime = currentTime;
		
		frag.show(supportFragmentManager, "timePicker");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();

		// For example, "07:30" presets hour 7 and minute 30; an empty string or a null parse
		// result keeps the current time.
		if (StringUtils.isNotEmpty(currentTime)) {
			Date date = DateUtils.toDate(currentTime, "HH:mm");
			if (date != null) {
				c.setTime(date);
			}
		}
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hora_do_dia, int minutos) {
		// Passes the chosen time to the callback
		Calendar c = Calendar.getInstance();
		// Today's date with the chosen hour and minute; seconds and milliseconds keep their
		// current values.
		c.set(Calendar.HOUR_OF_DAY, hora_do_dia);
		c.set(Calendar.MINUTE, minutos);
		if (callback != null) {
			callback.onDateChanged(c);
		}
	}

	public interface Callback {
		void onDateChanged(Calendar c);
	}
}
