package br.lanvevo.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tipo do arquivo pela extensão. isImage/isVideo aceitam nome, url ou só a extensão ("jpg").
 */
public class FileExtensionUtils {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "gif", "png", "ico", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mkv", "flv", "vob", "drc", "ogv", "ogg", "avi", "mov", "wmv", "wma",
            "mp4", "rm", "m4v", "rmvb", "ra", "asf", "mpg", "mpeg", "3gp", "webm");

    public static boolean isImage(String nome) {
        return IMAGES.contains(tail(nome));
    }

    public static boolean isVideo(String nome) {
        return VIDEOS.contains(tail(nome));
    }

    /**
     * Extensão sem o ponto ("foto.JPG" -> "JPG"; em url ignora ?query e #fragmento), "" se não houver.
     */
    public static String getExtensao(String nome) {
        String s = lastSegment(nome);
        int dot = s.lastIndexOf('.');
        return dot >= 0 ? s.substring(dot + 1) : "";
    }

    // Texto após o último ponto (ou tudo, se for só a extensão), em minúsculas.
    private static String tail(String nome) {
        String s = lastSegment(nome);
        return s.substring(s.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    private static String lastSegment(String nome) {
        if (nome == null) {
            return "";
        }
        String s = nome;
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        q = s.indexOf('#');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }
}
