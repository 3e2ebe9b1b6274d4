/*
 * Provides java.io helpers for reading a File or Uri into a String or bytes, writing them back,
 * decoding a downscaled Bitmap, deleting, copying, and picking a storage directory. Readers return
 * "" or null for a null or missing file, and they close streams through IOUtils.closeQuietly in
 * finally blocks. Every copy overload ends in copy(InputStream, OutputStream), which owns and
 * closes both streams. getDir prefers external private storage and falls back to internal storage
 * through FileInternalUtils.
 */
package br.lanvevo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();
	public static boolean LOG_ON = false;

	public static boolean exists(File f) {
		return (f != null) && f.exists();
	}

	/**
	 * mkdir creates only the last path component. The result is false for null or when mkdir fails
	 * (for example, a missing parent) and true when the directory already exists.
	 */
	public static boolean createDir(File file) {
		if (file == null) {
			return false;
		}
		if (file.exists()) {
			return true;
		}
		boolean b = file.mkdir();
		return b;
	}

	public static String getString(File file) throws IOException {
		// A null or missing file gives "", the same as an empty file, so callers cannot tell the
		// two apart.
		if (file == null || !file.exists()) {
			return "";
		}
		InputStream in = new FileInputStream(file);
		String s;
		try {
			s = IOUtils.toString(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return s;
	}

	public static String getString(File file, String enconding) throws IOException {
		if (file == null || !file.exists()) {
			return "";
		}
		InputStream in = new FileInputStream(file);
		String s;
		try {
			s = IOUtils.toString(in, enconding);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return s;
	}

	public static String getString(Uri uri) throws IOException {
		// The Uri forms go through URIUtils.toFile. If that yields null or a missing file, the
		// File overload returns "" (or null for bytes).
		File f = URIUtils.toFile(uri);
		String s = getString(f);
		return s;
	}

	public static byte[] getBytes(File file) throws IOException {
		if (file == null || !file.exists()) {
			// A missing file gives null here, not an empty array.
			return null;
		}
		InputStream in = new FileInputStream(file);
		byte[] s;
		try {
			s = IOUtils.toByteArray(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return s;
	}

	public static byte[] getBytes(Uri uri) throws IOException {
		File f = URIUtils.toFile(uri);
		byte[] bytes = getBytes(f);
		return bytes;
	}

	public static void writeString(File file, String string) throws IOException {
		// FileOutputStream truncates an existing file, so the string fully replaces its content.
		FileOutputStream out = new FileOutputStream(file);
		try {
			IOUtils.write(string, out);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	public static void writeString(File file, String string, String enconding) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			IOUtils.write(string, out, enconding);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	public static void writeBytes(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			IOUtils.write(bytes, out);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	public static Bitmap getBitmap(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the dimensions into outWidth and outHeight, without
			// allocating pixels.
			o.inJustDecodeBounds = true;
			InputStream in = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				IOUtils.closeQuietly(in);
			}

			// The new size we want to scale to
			final int REQUIRED_SIZE = 70;

			// Find the scale value
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			// scale doubles with each halving, and halving stops before either side drops below
			// 70. For example, 1000x800 halves to 500x400, 250x200 and 125x100, giving scale = 8.
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize keeps every scale-th pixel on each axis. An image under 140 on either
			// side keeps scale 1 and decodes at full size.
			o2.inSampleSize = scale;

			in = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(in, null, o2);
			} finally {
				IOUtils.closeQuietly(in);
			}
		} catch (FileNotFoundException e) {
			LogUtil.logError(TAG, e.getMessage(), e);
			return null;
		}
		return b;
	}

	public static boolean delete(File f) {
		if (f == null) {
			return false;
		}
		try {
			// File.delete returns false rather than throwing when the file is absent. The catch
			// covers exceptions such as SecurityException.
			boolean ok = f.delete();
			LogUtil.logV(TAG, "File.delete [" + f.getName() + "]: " + ok);
			return ok;
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
			return false;
		}
	}

	public static void copy(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		OutputStream out;
		try {
			out = new FileOutputStream(target);
		} catch (IOException e) {
			// If the target cannot be opened, the already-open source stream is closed before
			// rethrowing. After that, copy(in, out) is responsible for closing both.
			IOUtils.closeQuietly(in);
			throw e;
		}

		copy(in, out);
	}

	/**
	 * Salva o stream na pasta do SDCARD ou interna
	 * <code> InputStream in = (InputStream) conn.getInputStream();
	   File to = new File("imagem.png");
	   FileUtils.copy (in, to);
	 * </code>
	 * @param in
	 * @param target
	 * @throws IOException
	 */
	public static void copy (InputStream in, File target) throws IOException {
		OutputStream out;
		try {
			out = new FileOutputStream(target);
		} catch (IOException e) {
			IOUtils.closeQuietly(in);
			throw e;
		}
		copy (in, out);
	}
	
	/**
	 * <code>
	   InputStream in = new FileInputStream(source);
	   OutputStream out = new FileOutputStream(target);
	   FileUtils.copy(in, out);
	   </code>
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		int len;
		try {
			// The loop copies 1024 bytes at a time until read reports end of stream (-1).
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			// Both streams are closed even when a read or write fails, so callers must not use
			// them afterwards.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	public static String getFileNameFromURL(String url) {
		// For example, "a/b/foto.png" gives "foto.png". A string ending in "/" or containing no
		// "/" gives "", and any text after the last "/", such as a query, is kept.
		int idx = url.lastIndexOf("/");
		if (idx != -1) {
			String fileName = url.substring(idx + 1);
			return fileName;
		}

		return "";
	}
	
	public static File getDir (Context c, String dirName){
		File dir;
		// The external private directory is used when storage is available and the directory
		// exists. Otherwise internal storage is tried, and null is returned only if that directory
		// does not exist either.
		if (SDCardUtil.isExternalStorageAvailable()){
			dir = SDCardUtil.getPrivateDir(c, dirName);
			if (dir != null && dir.exists()){
				return dir;
			}
		}
		
		dir = FileInternalUtils.getDir (c, dirName);
		if (dir != null && dir.exists()){
			return dir;
		}
			
		LogUtil.logError("FileUtils.getDir - nao foi possivel criar o dir.");
		return null;
	}

	public static void log(String s) {
		LogUtil.log(TAG, s);
	}

}
