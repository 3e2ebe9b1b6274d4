/*
 * Subclass of the hdodenhof CircleImageView that adds nothing: each of its three constructors
 * passes its arguments straight to the matching superclass constructor, under this package's name.
 */
package br.lanvevo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CircleImageView (de.hdodenhof.circleimageview) no pacote da biblioteca.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
