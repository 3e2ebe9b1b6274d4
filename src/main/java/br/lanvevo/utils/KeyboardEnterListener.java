/*
 * Hides the soft keyboard for the activity's focused view and runs an optional callback when the
 * keyboard's Done action or a hardware Enter key arrives, consuming the event in both cases.
 */
package br.lanvevo.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class KeyboardEnterListener implements TextView.OnEditorActionListener {
	private Activity activity;
	private Runnable callback;

	public KeyboardEnterListener(Activity activity,Runnable callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			AndroidUtils.closeVirtualKeyboard(activity, activity.getCurrentFocus());
			if(callback!=null){
				callback.run();
			}
			return true;
			
		} else if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// caso o action do keyboard seja o ENTER
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Enter sends separate down and up events, and both are consumed, but the callback
				// runs only on ACTION_DOWN, so one press fires it once.
				if(callback!=null){
					callback.run();
				}
			}
			AndroidUtils.closeVirtualKeyboard(activity, activity.getCurrentFocus());
			return true;
		}
		return false;
	}
}
