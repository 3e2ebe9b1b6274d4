/*
 * Re-exports the org.apmem.tools FlowLayout under the library package; each constructor passes its
 * arguments unchanged to the matching superclass constructor, adding no behaviour.
 */
package br.lanvevo.lib.layouts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * FlowLayout (org.apmem.tools.layouts) no pacote da biblioteca.
 */
public class FlowLayout extends org.apmem.tools.layouts.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
