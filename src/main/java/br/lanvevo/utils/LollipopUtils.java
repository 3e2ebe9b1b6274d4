/*
 * Gives a view the theme's selectableItemBackground drawable, which shows touch feedback.
 */
package br.lanvevo.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class LollipopUtils {
	public static void setViewBackgroundRipple(View view){
		int resId = android.R.attr.selectableItemBackground;
		Drawable d = AndroidUtils.getDrawableAttr(view.getContext(), resId);
		view.setBackground(d);
	}
}
