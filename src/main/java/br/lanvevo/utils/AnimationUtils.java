/*
 * Fades a view in or out with an alpha animation that runs for the given number of milliseconds.
 * Each direction has an overload that also attaches an animation listener.
 */
package br.lanvevo.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {

    public static void alphaAnimIn(View view, long time){
        // Opacity runs from fully transparent (0.0) to fully opaque (1.0).
        AlphaAnimation alphaIn = new AlphaAnimation(0.0f , 1.0f ) ;
        alphaIn.setDuration(time);
        // With a null view nothing happens, and the animation object is simply discarded.
        if(view!=null) {
            view.startAnimation(alphaIn);
        }
    }

    public static void alphaAnimIn(View view, long time, Animation.AnimationListener animationListener){
        AlphaAnimation alphaIn = new AlphaAnimation(0.0f , 1.0f ) ;
        alphaIn.setDuration(time);
        if(view!=null) {
            view.startAnimation(alphaIn);

            if(animationListener!=null) {
                // Attaching the listener after startAnimation still works, since startAnimation
                // only schedules the animation for the next draw. The listener is never attached
                // when the view is null.
                alphaIn.setAnimationListener(animationListener);
            }
        }
    }

    public static void alphaAnimOut(View view, long time){
        AlphaAnimation alphaOut = new AlphaAnimation(1.0f , 0.0f ) ;
        alphaOut.setDuration(time);
        if(view!=null) {
            view.startAnimation(alphaOut);
        }

    }

    public static void alphaAnimOut(View view, long time, Animation.AnimationListener animationListener){
        AlphaAnimation alphaOut = new AlphaAnimation(1.0f , 0.0f ) ;
        alphaOut.setDuration(time);
        if(view!=null) {
            view.startAnimation(alphaOut);

            if(animationListener!=null) {
                alphaOut.setAnimationListener(animationListener);
            }
        }

    }

}
