/*
 * Starts CameraActivity through Intents whose extras ("action", "file", resize sizes,
 * "WRITE_METATAG_GPS", "METADADOS") tell it what to do, launching them with startActivityForResult
 * from an Activity or a Fragment. getFile reads the "file" extra back from the result. It also
 * writes EXIF metadata into an image. writeGPS turns a Location into degree strings and hemisphere
 * refs through GPSUtils, and both saveMetadados forms end in one ExifInterface write. The
 * remaining helpers open the gallery picker, copy the picked image, and resize a file in place
 * through ImageResizeUtils.
 */
package br.lanvevo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import br.lanvevo.activity.CameraActivity;
import br.lanvevo.gps.GPSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Classe para abrir cameras, salvar metadados, redimensionar ...
 * 
 */
public class CameraUtils {

	private static final String TAG = CameraUtils.class.getSimpleName();

	/**
	 * Only resolves the File through SDCardUtil and logs the name; no camera is started here.
	 */
	public static File open(Context c, final String idFileName, String imageAlbum) {
		File file = SDCardUtil.getFile(c, imageAlbum, idFileName);
		LogUtil.log("fileName: " + idFileName);

		return file;
	}

	public static void writeGPS(File file, Location location) {
		// With no location, nothing is written to the file; the call is just logged.
		if (location == null) {
			Log.v(TAG, "writeGPS, location nulo!!!");
			return;
		}
		
		Double latitude = location.getLatitude();
		Double longitude = location.getLongitude();
		String latitudeDMS = GPSUtils.convert(latitude);
		String latitudeRef = GPSUtils.latitudeRef(latitude);
		String longitudeDMS = GPSUtils.convert(longitude);
		String longitudeRef = GPSUtils.longitudeRef(longitude);

		Log.v(TAG, "latitude: " + latitude.toString());
		Log.v(TAG, "latitude: " + longitude.toString());
		Log.v(TAG, "latitudeDMS: " + latitudeDMS);
		Log.v(TAG, "latitudeRef: " + latitudeRef);
		Log.v(TAG, "latitude: " + longitudeDMS);
		Log.v(TAG, "longitudeRef: " + longitudeRef);

		// EXIF is written only when all four strings are non-empty, so a partial coordinate never
		// reaches the file.
		if (StringUtils.isNotEmpty(latitudeDMS) && StringUtils.isNotEmpty(latitudeRef)
				&& StringUtils.isNotEmpty(longitudeDMS) && StringUtils.isNotEmpty(longitudeRef)) {

			Map<String, String> map = new HashMap<String, String>();
			map.put(ExifInterface.TAG_GPS_LATITUDE, latitudeDMS);
			map.put(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
			map.put(ExifInterface.TAG_GPS_LONGITUDE, longitudeDMS);
			map.put(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
			CameraUtils.saveMetadados(file, map);
		}
	}

	/**
	 * Passe o bundle que está vindo na Intent. Isso substitui metadados no
	 * arquivo.
	 * 
	 * @param file
	 * @param bundle
	 */
	public static void saveMetadados(File file, Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();

		// Values are read with getString, so keys must be EXIF tag names for saveMetadados to
		// apply them; non-String extras come back null.
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			String value = bundle.getString(key);
			map.put(key, value);
		}

		saveMetadados(file, map);
	}

	/**
	 * Salva chave/valor como metadados no arquivo.
	 */
	public static void saveMetadados(File file, Map<String, String> map) {
		try {
			// ExifInterface loads the file's existing tags, and setAttribute overwrites only the
			// given keys. saveAttributes then rewrites the file. An IOException is logged and
			// swallowed, so callers get no signal that the write failed.
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			Set<String> keys = map.keySet();
			for (String key : keys) {
				String value = map.get(key);
				exif.setAttribute(key, value);
			}

			exif.saveAttributes();
		} catch (IOException e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Pega o nome do arquivo da cópia da foto original da câmera
	 * 
	 * @param idEmpresa
	 * @param fileNamePrefix
	 *            .. Foto, Face, PDF, etc
	 * @return
	 */
	public static String getFileNameTempCamera(String idEmpresa, String fileNamePrefix) {
		// For example, prefix "Foto", idEmpresa "12" and time 123456 give "Foto12_123456.jpg". The
		// millisecond time keeps repeated captures apart.
		return fileNamePrefix + idEmpresa + "_" + System.currentTimeMillis() + ".jpg";
	}

	public static Intent getIntentVideo(Context c, File file) {
		Intent i = new Intent(c, CameraActivity.class);
		// The "action" value selects video mode. This intent carries no resize or GPS extras.
		i.putExtra("action", "openCameraVideo");
		i.putExtra("file", file);
		return i;
	}

	/**
	 * This overload turns GPS tagging on by default; the overloads below let the caller choose.
	 */
	public static Intent getIntent(Context c, File file, int resizeW, int resizeH) {
		Intent i = new Intent(c, CameraActivity.class);
		i.putExtra("action", "openCamera");
		i.putExtra("file", file);
		i.putExtra("RESIZE_WIDTH", resizeW);
		i.putExtra("RESIZE_HEIGHT", resizeH);
		i.putExtra("WRITE_METATAG_GPS", true);
		return i;
	}

	public static Intent getIntent(Context c, File file, int resizeW, int resizeH, boolean writeGps) {
		Intent i = new Intent(c, CameraActivity.class);
		i.putExtra("action", "openCamera");
		i.putExtra("file", file);
		i.putExtra("RESIZE_WIDTH", resizeW);
		i.putExtra("RESIZE_HEIGHT", resizeH);
		i.putExtra("WRITE_METATAG_GPS", writeGps);
		return i;
	}

	public static Intent getIntent(Context c, File file, int resizeW, int resizeH, boolean writeGps, Bundle metadados) {
		Intent i = new Intent(c, CameraActivity.class);
		i.putExtra("action", "openCamera");
		i.putExtra("file", file);
		i.putExtra("RESIZE_WIDTH", resizeW);
		i.putExtra("RESIZE_HEIGHT", resizeH);
		i.putExtra("WRITE_METATAG_GPS", writeGps);
		i.putExtra("METADADOS", metadados);
		return i;
	}

	public static void show(Fragment f, int requestCode, File file, int resizeW, int resizeH) {
		// The Intent is built with the fragment's context. The result comes back to that
		// fragment's onActivityResult with requestCode.
		Intent i = CameraUtils.getIntent(f.getContext(), file, resizeW, resizeH);
		f.startActivityForResult(i, requestCode);
	}

	public static void show(Fragment f, int requestCode, File file, int resizeW, int resizeH, boolean writeGps) {
		Intent i = CameraUtils.getIntent(f.getContext(), file, resizeW, resizeH, writeGps);
		f.startActivityForResult(i, requestCode);
	}

	/**
	 * @param target
	 *            - Activity que chamou
	 * @param requestCode
	 * @param intent
	 */
	public static void show(Activity target, int requestCode, Intent intent) {
		// Launches any prebuilt Intent, for example one from getIntent or getIntentVideo, without
		// adding extras.
		target.startActivityForResult(intent, requestCode);
	}

	/**
	 * @param target
	 *            - Fragment que chamou
	 * @param requestCode
	 * @param intent
	 */
	public static void show(Fragment target, int requestCode, Intent intent) {
		target.startActivityForResult(intent, requestCode);
	}

	public static void show(Fragment f, int requestCode, File file, int resizeW, int resizeH, boolean writeGps,
			Bundle metadados) {
		Intent i = CameraUtils.getIntent(f.getContext(), file, resizeW, resizeH, writeGps, metadados);
		f.startActivityForResult(i, requestCode);
	}

	public static void show(Activity a, int requestCode, File file, int resizeW, int resizeH) {
		Intent i = CameraUtils.getIntent(a, file, resizeW, resizeH);
		a.startActivityForResult(i, requestCode);
	}

	public static void show(Activity a, int requestCode, File file, int resizeW, int resizeH, boolean write) {
		Intent i = CameraUtils.getIntent(a, file, resizeW, resizeH, write);
		a.startActivityForResult(i, requestCode);
	}

	public static void show(Activity a, int requestCode, File file, int resizeW, int resizeH, boolean write,
			Bundle metadados) {
		Intent i = CameraUtils.getIntent(a, file, resizeW, resizeH, write, metadados);
		a.startActivityForResult(i, requestCode);
	}

	public static void pickerFoto(Activity a, int requestCode) {
		// ACTION_PICK over external images returns the chosen image's URI in the result's
		// getData(), which copyFileGaleriaTo reads.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		a.startActivityForResult(i, requestCode);
	}

	public static void resize(File file, int maxLength) {
		String path = file.toString();
		// Decodes and scales the image through ImageResizeUtils, then overwrites the same file
		// with the scaled bitmap.
		Bitmap b = ImageResizeUtils.resizeExactly(path, maxLength);
		LogUtil.log(TAG, "resize() resize w/h: " + b.getWidth() + "/" + b.getHeight());

		ImageUtils.writeToFile(b, file);
		LogUtil.log(TAG, "resize() write file ok: " + file);
	}

	public static void resize(File file, int w, int h) {
		try {
			// The resize happens in place. An IOException is logged rather than thrown.
			ImageResizeUtils.compressImage(file, (float) w, (float) h);
		} catch (IOException e) {
			LogUtil.logError(TAG, "resize error: " + e.getMessage(), e);
		}
	}

	public static File getFile(Intent data) {
		// The cast works because getIntent stored the File, which is Serializable, as a
		// serializable extra under "file".
		File file = (File) data.getSerializableExtra("file");
		return file;
	}

	/**
	 * Copia o arquivo escolhido na galeria para fileOut.
	 * 
	 * @param context
	 * @param data
	 * @param fileOut
	 * @return
	 */
	public static File copyFileGaleriaTo(Context context, Intent data, File fileOut) throws IOException {
		// Pega o getData e copia o arquivo pra pasta
		Uri uriFoto = data.getData();
		// URIUtils turns the picked URI into a File. FileUtils.copy(InputStream, File) closes the
		// stream after copying, and the method returns fileOut itself.
		InputStream in = new FileInputStream(URIUtils.toFile(uriFoto));
		FileUtils.copy(in, fileOut);
		return fileOut;
	}

}
