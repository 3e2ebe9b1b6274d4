/*
 * Text view that applies a font file from the app assets in both constructors.
 */
package br.lanvevo.livecom.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import br.lanvevo.utils.FontUtils;
import br.lanvevo.utils.LogUtil;

public class TextViewDestaque extends AppCompatTextView{
    public TextViewDestaque(Context context) {
        super(context);
        init();
    }

    public TextViewDestaque(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // A font failure only logs an error and the stack trace; the view is still created.
        try {
			FontUtils.setFont(this,"fonts/SfUi-medium.otf");
		} catch (Exception e) {
			LogUtil.logError("Adicionar fonte [SfUi-medium.otf] ao projeto.");
			e.printStackTrace();
		}
    }

}
