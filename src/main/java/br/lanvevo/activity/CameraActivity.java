/*
 * Wraps the system camera. Started with an output File and an action, it launches the image or
 * video capture app to write into that file. On return it resizes a photo, tags it with GPS data
 * and saves metadata, then hands the file back to its caller. Any failure ends the activity
 * without a file.
 */
package br.lanvevo.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import br.lanvevo.gps.GPSUtils;
import br.lanvevo.utils.CameraUtils;
import br.lanvevo.utils.FileExtensionUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.URIUtils;
import br.veltaren.utils.R;

import java.io.File;

public class CameraActivity extends BaseActivity {
	
	public static final String WRITE_METATAG_GPS = "WRITE_METATAG_GPS";
	public static final String RESIZE_WIDTH = "RESIZE_WIDTH";
	public static final String RESIZE_HEIGHT = "RESIZE_HEIGHT";
	public static final String FILE_OUTPUT = "file";
	public static final String METADADOS = "METADADOS";
	
	private static final String TAG = "livetouchcamera";

	private File file;
	private boolean writeGPS;
	private int width,height;
	private Bundle bundleMetadados;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera);
		
		// After the activity is recreated, the file restored from saved state replaces the intent
		// extra.
		file = (File) getIntent().getSerializableExtra(FILE_OUTPUT);
		if(savedInstanceState != null) {
			file = (File) savedInstanceState.getSerializable(FILE_OUTPUT);
		}
		width = getIntent().getIntExtra(RESIZE_WIDTH, 0);
        height = getIntent().getIntExtra(RESIZE_HEIGHT, 0);
        writeGPS = getIntent().getBooleanExtra(WRITE_METATAG_GPS, false);
        bundleMetadados = getIntent().getBundleExtra(METADADOS);
		
		String action = getIntent().getStringExtra("action");
		// The camera opens only on first creation; after a restore the earlier capture's result is
		// still pending, so opening it again would start a second capture.
		if(savedInstanceState == null && ("openCamera".equals(action) || "openCameraVideo".equals(action))) {
			openCamera(action);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putSerializable(FILE_OUTPUT, file);
	}

	private void openCamera(String action) {
		try {
			boolean video = "openCameraVideo".equals(action);
			Intent i = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
			// If building the Uri fails or no app handles the capture intent, the catch below
			// shows an error toast and closes the activity.
			Uri uri = URIUtils.toUri(getContext(), file);
			i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// onActivityResult never checks request code 0, so every result is treated as this
			// capture.
			startActivityForResult(i, 0);
		} catch (Exception e) {
			LogUtil.logError(TAG, "Camera: " + e.getClass().getSimpleName() + ": " + e.getMessage());
			toast(R.string.msg_error_camera_open); 
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(file != null) {
			Log.d(TAG, resultCode + " File: " + file + " - " + file.exists());

			if(resultCode == RESULT_OK) {
				try {
					if(file.exists()) {
						
						// Redimensiona
						// Salva GPS
						boolean isVideo = FileExtensionUtils.isVideo(file.getName());
						
						if(!isVideo){
							// Applies to photos only. With width 800 and height 600 both sizes are
							// used; with width 800 and height 0 the width-only overload runs; with
							// width 0 there is no resize.
							if(width > 0 && height>0){
								CameraUtils.resize(file, width, height);
							} else if (width>0){
								CameraUtils.resize(file, width);
							}
							if(writeGPS){
								Location location = GPSUtils.getLastLocation();
			                    // If there is no last known location, the GPS tag is skipped
			                    // without an error.
			                    if(location != null){
									CameraUtils.writeGPS(file, location);
			                    }
							}
							if(bundleMetadados!=null){
								CameraUtils.saveMetadados(file, bundleMetadados);
							}
						}
						
						Intent intent = new Intent();
						intent.putExtra(FILE_OUTPUT, file);
						setResult(RESULT_OK, intent);
						finish();
						return;
					} else {
						// Even when the file is missing, the caller still gets RESULT_OK with the
						// same file, so it has to check whether the file exists.
						Intent intent = new Intent();
						intent.putExtra(FILE_OUTPUT, file);
						setResult(RESULT_OK, intent);
						finish();
						return;
					}
				} catch (Exception e) {
					Log.e(TAG, "Camera error: " + e.getMessage(), e);
					// A processing error turns the result into RESULT_CANCELED and falls through
					// to the exit below, which returns no file.
					resultCode = RESULT_CANCELED;
				}
			}
			
		}
		// This exit is reached when file is null, the camera returned a non-OK code, or processing
		// failed.
		Intent intent = new Intent();
		setResult(resultCode, intent);
		finish();
	}

}
