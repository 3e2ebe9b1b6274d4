/*
 * Hosts the map fragment in a screen with an up button, and on Android 6 and later asks for fine
 * and coarse location access. It reports GPS and Google Play services as on and keeps the
 * superclass GPS mode. If any requested permission is denied, an alert is shown, and the alert's
 * callback closes the screen.
 */
package br.lanvevo.livecom.chat.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import br.lanvevo.gps.GPSMode;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.fragment.ChatMapFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.PermissionUtils;

public class ChatMapActivity extends LivecomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_map);

		// toolbar
		setupToolbar();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.mapa));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// The fragment is added only on a first creation, because after recreation the framework
		// restores the fragment already in the container, and adding another would stack a second
		// copy.
		if (savedInstanceState == null) {
			ChatMapFragment frag = new ChatMapFragment();
			addFragment(this, frag, R.id.container);
		}

		validatePermissions();
	}

	private void validatePermissions() {
		if (AndroidUtils.isAndroid6Marshmallow()) {
			String[] permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION",
					"android.permission.ACCESS_COARSE_LOCATION" };
			// The result handler does not check this code, so any permission result is treated the
			// same way.
			int requestCode = 0;
			PermissionUtils.validate(this, requestCode, permissions);
		}
	}

	@Override
	protected void onActionBarHomePressed() {
		super.onActionBarHomePressed();
		finish();
	}

	@Override
	public boolean isGpsOn() {
		return true;
	}

	@Override
	public boolean isGooglePlayServicesOn() {
		return true;
	}

	@Override
	public GPSMode getGpsMode() {
		return super.getGpsMode();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
		// One denied result is enough to close the screen, and the return keeps a second denial
		// from raising a second alert.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				AlertUtils.alert(getActivity(), R.string.app_name, R.string.msg_error_permissions_android_6,
						new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
				return;
			}
		}
	}
}
