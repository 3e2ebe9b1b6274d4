package br.veltaren.activity;

import android.app.Activity;

/**
 * The window transition used when the library opens an activity (IntentUtils.show*,
 * BaseDialogFragment.show): called right after startActivity on the activity that started it.
 */
public class ActivityEffectFactory {

    private static final ActivityEffectFactory instance = new ActivityEffectFactory();

    public static ActivityEffectFactory get() {
        return instance;
    }

    /**
     * Cross-fades from the current activity to the one just started.
     */
    public void apply(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
