package br.veltaren.view;

import android.support.v4.content.ContextCompat;
import android.view.View;

public class ViewUtils {

    /**
     * Sets the background to a color resource; a null view is ignored.
     */
    public static void setBackgroundColor(View view, int colorRes) {
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
    }
}
