/*
 * Re-exports the com.viewpagerindicator CirclePageIndicator under the library package, adding
 * nothing: each constructor forwards to its superclass twin, and the AttributeSet forms let
 * layouts declare it in XML.
 */
package br.lanvevo.lib.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CirclePageIndicator do ViewPagerIndicator (com.viewpagerindicator) no pacote da biblioteca.
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
