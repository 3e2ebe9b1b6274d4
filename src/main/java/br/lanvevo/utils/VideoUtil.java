package br.lanvevo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Links de vídeo (YouTube/Vimeo) e abertura de vídeos.
 */
public class VideoUtil {

    public static boolean isYoutubeVideo(String url) {
        return url != null && (url.contains("youtube.com/") || url.contains("youtu.be/"));
    }

    public static boolean isVimeoVideo(String url) {
        return url != null && url.contains("vimeo.com/");
    }

    /**
     * YouTube/Vimeo abrem no app ou navegador; demais urls num player de vídeo (video/*), ou no
     * navegador se não houver player.
     */
    public static void show(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        if (!isYoutubeVideo(url) && !isVimeoVideo(url)) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(uri, "video/*");
                activity.startActivity(i);
                return;
            } catch (ActivityNotFoundException e) {
                LogUtil.logError("VideoUtil", "Sem player de vídeo: " + e.getMessage());
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
