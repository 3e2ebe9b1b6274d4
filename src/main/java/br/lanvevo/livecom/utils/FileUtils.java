package br.lanvevo.livecom.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.CameraUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Livecom file helpers on top of br.lanvevo.utils.FileUtils: picked or shared Uris to files,
 * photo resizing and opening files in other apps.
 */
public class FileUtils extends br.lanvevo.utils.FileUtils {

	private static final String TAG = "livecom_FileUtils";

	/** Extension of the last path segment, without the dot ("" when there is none). */
	public static String getFileExtension(Uri uri) {
		String name = uri != null ? uri.getLastPathSegment() : null;
		if (name == null || name.lastIndexOf('.') < 0) {
			return "";
		}
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * File of a picked or shared Uri. When the provider gives no readable path, the content is
	 * copied into the Livecom "arquivos" folder (outside the app's private data, which shares
	 * refuse). data, when given, supplies the mime type. Null when the Uri cannot be read.
	 */
	public static File getFileFromUri(Uri uri, Intent data) {
		Context context = AndroidUtils.getContext();
		String path = Livecom.getAbsolutePath(context, uri);
		if (path != null && new File(path).canRead()) {
			return new File(path);
		}
		if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		return getFileFromContent(context, uri, data, getDisplayName(context, uri, data));
	}

	/**
	 * Copies the content of uri into the Livecom "arquivos" folder as fileName. Null when it
	 * cannot be read.
	 */
	public static File getFileFromContent(Context context, Uri uri, Intent data, String fileName) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			String name = new File(fileName).getName();
			if (StringUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
				name = String.valueOf(System.currentTimeMillis());
			}
			File f = Livecom.getFile("arquivos", name);
			copy(in, f);
			return f;
		} catch (Exception e) {
			LogUtil.logError(TAG, "getFileFromContent: " + e.getMessage(), e);
			return null;
		}
	}

	/** Name the provider gives the Uri, with an extension from the mime type when it has none. */
	private static String getDisplayName(Context context, Uri uri, Intent data) {
		String name = null;
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (c != null && c.moveToFirst()) {
				name = c.getString(0);
			}
		} catch (RuntimeException e) {
			LogUtil.logError(TAG, "getDisplayName: " + e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (StringUtils.isEmpty(name)) {
			name = String.valueOf(System.currentTimeMillis());
		}
		if (name.lastIndexOf('.') < 0) {
			String type = data != null && data.getType() != null ? data.getType() : cr.getType(uri);
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
			if (StringUtils.isNotEmpty(ext)) {
				name += "." + ext;
			}
		}
		return name;
	}

	/** Files picked in a gallery or file picker result, one or several (ClipData). */
	public static List<File> getFilesFromIntent(Intent data) {
		List<Uri> uris = new ArrayList<>();
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		List<File> files = new ArrayList<>();
		for (Uri uri : uris) {
			File f = uri != null ? getFileFromUri(uri, null) : null;
			if (f != null) {
				files.add(f);
			}
		}
		return files;
	}

	/** True for Uris of the Google Photos app, which give no file path. */
	public static boolean isNewGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
	}

	/**
	 * Copy of photo in the Livecom "fotos" folder, named prefix + time, resized to at most
	 * 1200x1600. Null when the copy fails.
	 */
	public static File getResizeFoto(File photo, String prefix) {
		String ext = getFileExtension(Uri.fromFile(photo));
		File f = Livecom.getFile("fotos", prefix + System.currentTimeMillis() + "." + (StringUtils.isNotEmpty(ext) ? ext : "jpg"));
		try {
			copy(photo, f);
		} catch (IOException e) {
			LogUtil.logError(TAG, "getResizeFoto: " + e.getMessage(), e);
			return null;
		}
		CameraUtils.resize(f, 1200, 1600);
		return f;
	}

	/** Intent that opens file in an app for its type. */
	public static Intent getIntentFile(Context context, File file) {
		String ext = getFileExtension(Uri.fromFile(file)).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(URIUtils.toUri(context, file), type != null ? type : "*/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/** Opens file in an app for its type; a toast tells when the device has none. */
	public static void openIntentFile(Activity activity, File file) {
		try {
			activity.startActivity(getIntentFile(activity, file));
		} catch (ActivityNotFoundException e) {
			ToastUtils.toast(activity, "Nenhum aplicativo encontrado para abrir " + file.getName());
		}
	}
}
