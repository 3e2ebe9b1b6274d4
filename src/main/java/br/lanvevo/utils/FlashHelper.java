/*
 * Turns the torch on by opening the default camera through the old Camera API, setting
 * FLASH_MODE_TORCH and starting the preview. off reverses this and releases the camera kept in
 * field c, so on must come before off. Failures in on are only logged.
 */
package br.lanvevo.utils;

import android.hardware.Camera;

public class FlashHelper {

	private static final String TAG = "FlashHelper";
	private Camera c = null;

	public void on() {
		try {
			c = Camera.open();
			Camera.Parameters p = c.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			c.setParameters(p);
			c.startPreview();
		} catch (Exception e) {
			try {
				LogUtil.logError(TAG, e.getMessage(), e);
			} catch (Exception e1) {
				LogUtil.logError(TAG, e1.getMessage(), e1);
			}
		}
	}

	public void off() {
		if (c != null) {
			try {
				Camera.Parameters p = c.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				c.setParameters(p);
				c.stopPreview();
			} catch (Exception e) {
				LogUtil.logError(TAG, e.getMessage(), e);
			} finally {
				// Release happens in finally, so the camera is freed even if switching the flash
				// off throws.
				c.release();
			}
		}
	}
}
