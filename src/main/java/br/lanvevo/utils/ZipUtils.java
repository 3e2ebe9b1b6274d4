/*
 * Extracts zip archives to disk in two ways. unzip(File, boolean) reads through ZipFile into the
 * archive's parent directory and can return the files it wrote. unzip(File, File) streams through
 * ZipInputStream into a given directory and reports success as a boolean. Both resolve every entry
 * name through resolveEntry, which rejects names whose canonical path leaves the target directory.
 */
package br.lanvevo.utils;

import android.util.Log;

import br.lanvevo.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	public static final boolean LOG_ON = false;
	/**
	 * Built at class load from the application's tag, so BaseApplication.getInstance() must
	 * already be available then.
	 */
	private static final String TAG = BaseApplication.getInstance().getTag() + "_zip";

	public static List<File> unzip(File f) throws IOException {
		return unzip(f, false);
	}

	/**
	 * Descompacta o zip para todos os arquivos possuindo somente um diretorio pai que sera o mesmo diretorio do zip.
	 * 
	 * Ex: c:\docs\teste.zip Diretorio pai sera: c:\docs\
	 * 
	 * @param zipFile
	 * @param returnUnzippedFiles
	 * @throws IOException
	 */
	public static List<File> unzip(File zipFile, boolean returnUnzippedFiles) throws IOException {
		List<File> files = new ArrayList<File>();
		File toDir = new File(zipFile.getParent());

		ZipFile zip = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			if (!toDir.exists()) {
				toDir.mkdirs();
			}

			// mkdirs can fail or the path can be a plain file, so existence and directory status
			// are checked again.
			if (!toDir.exists() || !toDir.isDirectory()) {
				throw new IOException("Informe um diretório válido");
			}

			zip = new ZipFile(zipFile);

			Enumeration<? extends ZipEntry> arquivos = zip.entries();
			while (arquivos.hasMoreElements()) {
				// Per-entry handler: a failing entry, including one rejected by resolveEntry, is
				// printed and skipped, and extraction continues with the next entry.
				try {
					ZipEntry arquivo = (ZipEntry) arquivos.nextElement();
					String nome = arquivo.getName();
					File file = resolveEntry(toDir, nome);

					if (arquivo.isDirectory() && !file.exists()) {
						file.mkdirs();
						continue;
					}

					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					
					try {
						// The file is listed before its data is written, so a file whose copy then
						// fails is still returned.
						if (returnUnzippedFiles) {
							files.add(file);
						}

						
						is = zip.getInputStream(arquivo);
						os = new FileOutputStream(file);
						IOUtils.copy(is, os);
					} finally {
						// is and os are reused across entries, so both are closed after each one.
						IOUtils.closeQuietly(is);
						IOUtils.closeQuietly(os);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} finally {
			try {
				// If the ZipFile constructor threw, zip is null; that NullPointerException is
				// swallowed here so the original exception still propagates.
				zip.close();
			} catch (Exception e) {
			}
		}
		return files;
	}

	private static void log(String string) {
		Log.d(TAG, string);
	}

	/**
	 * Both paths are canonicalized so ".." segments are resolved before comparing, and the prefix
	 * ends in a separator so a sibling such as /data/out2 does not pass for /data/out. Example:
	 * toDir /data/out with name "../x" resolves to /data/x, fails both tests and throws.
	 */
	private static File resolveEntry(File toDir, String name) throws IOException {
		File file = new File(toDir, name);
		String dirPath = toDir.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		String filePath = file.getCanonicalPath();
		if (!filePath.equals(dirPath) && !filePath.startsWith(prefix)) {
			throw new IOException("Entrada fora do diretório de destino: " + name);
		}
		return file;
	}

	/**
	 * Any exception, including a rejected entry, aborts the whole extraction and returns false,
	 * leaving files already written in place; mkdir creates only the last level of toDir.
	 */
	public static boolean unzip(File zipFile, File toDir) {
		if (!toDir.exists()) {
			toDir.mkdir();
		}

		FileInputStream fin = null;
		ZipInputStream zin = null;
		FileOutputStream fout = null;
		try {
			fin = new FileInputStream(zipFile);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;

			while ((ze = zin.getNextEntry()) != null) {

				if (ze.isDirectory()) {
					File file = resolveEntry(toDir, ze.getName());
					if (!file.exists()) {
						file.mkdir();
					}

				} else {
					File file = resolveEntry(toDir, ze.getName());
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					// createNewFile returns false for an existing file, so that file is left
					// untouched and getNextEntry moves past its data.
					boolean newFile = file.createNewFile();
					if (newFile) {
						fout = new FileOutputStream(file);
						// Copies the entry one byte at a time; read returns -1 at the end of the
						// current entry, not of the archive.
						for (int c = zin.read(); c != -1; c = zin.read()) {
							fout.write(c);
						}

						zin.closeEntry();

						fout.close();
					}
				}
			}
			zin.close();
			return true;
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
			IOUtils.closeQuietly(fout);
			IOUtils.closeQuietly(zin);
			IOUtils.closeQuietly(fin);
			return false;
		}
	}
}
