/*
 * Looks up file extensions in a static table to find a drawable icon and an optional category:
 * document, audio or video. Every lookup walks the list in order, ignores case and stops at the
 * first entry whose extension matches. isGooglePreview and isVideo report that entry's category,
 * and getArquivoDrawable falls back to a generic document icon. getExtension and isPdf take the
 * extension from a path or URL through MimeTypeMap.
 */
package br.lanvevo.livecom.domain;

import android.webkit.MimeTypeMap;

import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExtensionUtil {

	private String tipo;
	private int icone;
	/**
	 * 0 when the two-argument constructor is used, meaning none of the three category constants.
	 */
	private int categoria;
	/**
	 * Built once and only read afterwards, by linear scans.
	 */
	private static List<ExtensionUtil> extensionUtilList;

	private static final int GOOGLE_DOCUMENT = 1;
	private static final int IS_AUDIO = 2;
	private static final int IS_VIDEO = 3;

	static {
		// Runs when the class is first initialized, so the table is complete before any static
		// lookup runs.
		init();
	}

	/**
	 * Leaves categoria at 0, so isGooglePreview and isVideo return false for these extensions.
	 */
	private ExtensionUtil(String tipo, int icone) {
		this.tipo = tipo;
		this.icone = icone;
	}

	private ExtensionUtil(int categoria, String tipo, int icone) {
		this.tipo = tipo;
		this.icone = icone;
		this.categoria = categoria;
	}

	private static void init() {
		setExtensoes();
	}

	/**
	 * Because lookups stop at the first match, an entry listed again further down never affects a
	 * result.
	 */
	private static void setExtensoes() {
		extensionUtilList = new ArrayList<>();
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "doc", R.drawable.ic_file_doc));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "docx", R.drawable.ic_file_doc));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "log", R.drawable.ic_file_doc));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "xls", R.drawable.ic_file_xlsx));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "xlsx", R.drawable.ic_file_xlsx));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "ppt", R.drawable.ic_file_ppt));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "pptx", R.drawable.ic_file_ppt));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "ppsx", R.drawable.ic_file_ppt));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "pps", R.drawable.ic_file_ppt));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "txt", R.drawable.ic_file_txt));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "rtf", R.drawable.ic_file_txt));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "odt", R.drawable.ic_file_txt));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "mpp", R.drawable.ic_file_txt));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "pdf", R.drawable.ic_file_pdf));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "csv", R.drawable.ic_file_csv));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "html", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "htm", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "xml", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "c", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil(GOOGLE_DOCUMENT, "java", R.drawable.ic_file_java));
		extensionUtilList.add(new ExtensionUtil("php", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("asp", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("aspx", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("cpp", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("rake", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("rb", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("jsp", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("jspa", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("jmx", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("kt", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("gantter", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("plist", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("json", R.drawable.ic_file_code));
		extensionUtilList.add(new ExtensionUtil("psd", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("indd", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("cdr", R.drawable.ic_file_vector));
		extensionUtilList.add(new ExtensionUtil("ai", R.drawable.ic_file_vector));
		extensionUtilList.add(new ExtensionUtil("eps", R.drawable.ic_file_vector));
		extensionUtilList.add(new ExtensionUtil(IS_VIDEO, "mp4", R.drawable.ic_file_video));
		extensionUtilList.add(new ExtensionUtil(IS_VIDEO, "mpeg", R.drawable.ic_file_video));
		extensionUtilList.add(new ExtensionUtil(IS_VIDEO, "mov", R.drawable.ic_file_video));
		extensionUtilList.add(new ExtensionUtil(IS_VIDEO, "avi", R.drawable.ic_file_video));
		extensionUtilList.add(new ExtensionUtil(IS_VIDEO, "wmv", R.drawable.ic_file_video));
		extensionUtilList.add(new ExtensionUtil("jpg", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("jpeg", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("gif", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("png", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("bmp", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("ico", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("webp", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("svg", R.drawable.ic_file_paint));
		extensionUtilList.add(new ExtensionUtil("zip", R.drawable.ic_file_zip));
		extensionUtilList.add(new ExtensionUtil("rar", R.drawable.ic_file_zip));
		extensionUtilList.add(new ExtensionUtil("7zip", R.drawable.ic_file_zip));
		extensionUtilList.add(new ExtensionUtil("tar", R.drawable.ic_file_zip));
		extensionUtilList.add(new ExtensionUtil("gz", R.drawable.ic_file_zip));
		extensionUtilList.add(new ExtensionUtil("p12", R.drawable.ic_file_zip));
		extensionUtilList.add(new ExtensionUtil("apk", R.drawable.ic_file_apk));
		extensionUtilList.add(new ExtensionUtil(IS_AUDIO, "3gp", R.drawable.ic_file_audio));
		extensionUtilList.add(new ExtensionUtil(IS_AUDIO, "ogg", R.drawable.ic_file_audio));
		extensionUtilList.add(new ExtensionUtil(IS_AUDIO, "mp3", R.drawable.ic_file_audio));
		extensionUtilList.add(new ExtensionUtil(IS_AUDIO, "midi", R.drawable.ic_file_audio));
		extensionUtilList.add(new ExtensionUtil(IS_AUDIO, "wav", R.drawable.ic_file_audio));
		extensionUtilList.add(new ExtensionUtil(IS_AUDIO, "m4a", R.drawable.ic_file_audio));
		extensionUtilList.add(new ExtensionUtil("css", R.drawable.ic_file_brackets));
		extensionUtilList.add(new ExtensionUtil("scss", R.drawable.ic_file_brackets));
		extensionUtilList.add(new ExtensionUtil("sass", R.drawable.ic_file_brackets));
		extensionUtilList.add(new ExtensionUtil("styl", R.drawable.ic_file_brackets));
		extensionUtilList.add(new ExtensionUtil("js", R.drawable.ic_file_js));
		extensionUtilList.add(new ExtensionUtil("ejs", R.drawable.ic_file_js));
		extensionUtilList.add(new ExtensionUtil("jsx", R.drawable.ic_file_js));
		extensionUtilList.add(new ExtensionUtil("sql", R.drawable.ic_file_js));
		extensionUtilList.add(new ExtensionUtil("js", R.drawable.ic_file_js));
	}

	/**
	 * True for any extension in the table, whatever its category. Example: "PNG" matches the "png"
	 * entry and gives true; "exe" gives false.
	 */
	public static boolean isDocType(String tipo) {
		for (ExtensionUtil extensao : extensionUtilList) {
			if(StringUtils.equalsIgnoreCase(extensao.tipo, tipo)) return true;
		}
		return false;
	}

	/**
	 * The first matching entry decides. "PDF" matches "pdf" (GOOGLE_DOCUMENT) and gives true.
	 * "mp4" matches an IS_VIDEO entry and gives false, and an unknown extension also gives false.
	 */
	public static boolean isGooglePreview(String extensao) {
		for (ExtensionUtil mExtensao : extensionUtilList) {
			if (StringUtils.equalsIgnoreCase(mExtensao.tipo, extensao)) {
				return mExtensao.categoria == GOOGLE_DOCUMENT;
			}
		}
		return false;
	}

	/**
	 * "MOV" matches the IS_VIDEO entry "mov" and gives true; audio, uncategorized and unknown
	 * extensions give false.
	 */
	static boolean isVideo(String tipo) {
		for (ExtensionUtil extensao : extensionUtilList) {
			if (StringUtils.equalsIgnoreCase(extensao.tipo, tipo)) {
				return extensao.categoria == IS_VIDEO;
			}
		}
		return false;
	}

	/**
	 * An unknown or null extension gets R.drawable.ic_file_doc, so callers always receive a usable
	 * icon id.
	 */
	public static int getArquivoDrawable(String tipo) {
		for (ExtensionUtil extensao : extensionUtilList) {
			if(StringUtils.equalsIgnoreCase(extensao.tipo, tipo)) return extensao.icone;
		}
		return R.drawable.ic_file_doc;
	}

	/**
	 * For "files/Report.PDF" the extension is taken from the path and compared with "pdf" ignoring
	 * case.
	 */
	public static boolean isPdf(String path) {
		String extension = getExtension(path);
		return StringUtils.equalsIgnoreCase(extension, "pdf");
	}

	/**
	 * A null or empty path gives "" without calling MimeTypeMap.
	 */
	public static String getExtension(String path) {
		return StringUtils.isNotEmpty(path) ? MimeTypeMap.getFileExtensionFromUrl(path) : "";
	}
}
