/*
 * Loads view animations from platform and library resources, sets their duration and fill
 * behaviour, and returns a new Animation on each call for the caller to start.
 */
package br.lanvevo.livecom.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import br.lanvevo.livecom.lib.R;

public class AnimUtils {

	public static Animation animFadeIn(Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
		anim.setDuration(1000);
		// Fill-after keeps the final frame once the animation ends, so a faded-in view stays fully
		// opaque.
		anim.setFillAfter(true);
		return anim;
	}

	public static Animation animFadeOut(Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
		anim.setDuration(1000);
		// The view stays transparent after the fade ends, even though its visibility is left
		// unchanged.
		anim.setFillAfter(true);
		return anim;
	}

	public static Animation animSlideInRight(Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_right);
		anim.setDuration(150);
		return anim;
	}

    public static Animation animSlideUp(Context ctx) {
        // The slide animations keep whatever duration their resources define.
        return AnimationUtils.loadAnimation(ctx, R.anim.slide_up);
    }

    public static Animation animSlideDown(Context ctx) {
        return AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
    }

	public static Animation animGrow(Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.grow_view);
		anim.setDuration(250);
		anim.setFillAfter(true);
		return anim;
	}

}
