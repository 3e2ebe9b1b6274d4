/*
 * Reads and writes files in the app's private internal storage through Context.getFilesDir,
 * openFileOutput and openFileInput. getDir(Context, String) also creates a named subfolder there.
 * Writes use MODE_PRIVATE and replace any existing content. Reads close their stream quietly in a
 * finally block.
 */
package br.lanvevo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Utilitário para escrita de arquivos em memória interna.
 */
public class FileInternalUtils {

	public static File getDir(Context c) {
		File path = c.getFilesDir();
		return path;
	}

	public static File getDir(Context context, String fileDirName) {
		File dirName = getDir(context);
		// If the internal files directory is missing, this throws a RuntimeException instead of
		// returning null. The result of createDir is not checked, so callers such as
		// FileUtils.getDir test exists() themselves.
		if (dirName != null && dirName.exists()) {
			File dir = new File(dirName, fileDirName);
			FileUtils.createDir(dir);

			if (FileUtils.LOG_ON) {
				FileUtils.log("<< getDir > " + dir);
			}

			return dir;
		} else {
			throw new RuntimeException("Erro to create Internal Storage directory.");
		}
	}

	public static void writeString(Context context, String fileName, String string) throws IOException {
		// MODE_PRIVATE truncates an existing file of the same name before the string is written.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		PrintWriter writer = new PrintWriter(out);
		writer.print(string);
		writer.flush();
		writer.close();
		out.close();
	}

	public static void writeBytes(Context context, String fileName, byte[] bytes) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(bytes);
			out.flush();
		} finally {
			out.close();
		}
	}

	public static String readString(Context context, String fileName) throws IOException {
		String s;
		FileInputStream in = context.openFileInput(fileName);
		try {
			s = IOUtils.toString(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return s;
	}

	public static byte[] readBytes(Context context, String fileName) throws IOException {
		byte[] bytes;
		FileInputStream in = context.openFileInput(fileName);
		try {
			bytes = IOUtils.toByteArray(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return bytes;
	}

}
