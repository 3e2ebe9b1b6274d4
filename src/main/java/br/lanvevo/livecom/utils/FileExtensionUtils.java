/*
 * Classifies file names and attachments by extension and maps URLs to MIME types. It uses
 * FileUtils and ExtensionUtil for extension lookups and Android's MimeTypeMap for MIME types.
 */
package br.lanvevo.livecom.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.ExtensionUtil;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.StringUtils;

public class FileExtensionUtils extends br.lanvevo.utils.FileExtensionUtils {



    public static boolean isAudio(String nome) {
        if (nome == null) return false;

        // Case-insensitive suffix test: "Song.MP3" counts as audio, and null does not.
        return nome.toLowerCase().endsWith("mp3");
    }

    public static boolean isDoc(String nome) {
        String fileExtension = FileUtils.getFileExtension(Uri.parse(nome));
        if (StringUtils.isNotEmpty(fileExtension)) {
            return ExtensionUtil.isDocType(fileExtension);
        }
        return false;
    }

    public static int getArquivoDrawable(String nome) {
        String fileExtension = FileUtils.getFileExtension(Uri.parse(nome));
        if (StringUtils.isNotEmpty(fileExtension)) {
            return ExtensionUtil.getArquivoDrawable(fileExtension);
        }
        // Default icon when no extension can be read.
        return R.drawable.ic_file_doc;
    }

    public static boolean isGif(Arquivo anexo1) {
        if (anexo1 == null) return false;
        return StringUtils.equalsIgnoreCase(anexo1.extensao, "gif");
    }

    public static String getMimeType(String url) {
        String type = null;
        if(StringUtils.isNotEmpty(url)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                // The extension is lower-cased first because MimeTypeMap keys are lower case. A
                // URL with no extension yields an empty string, which maps to null.
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return type;
    }

}
