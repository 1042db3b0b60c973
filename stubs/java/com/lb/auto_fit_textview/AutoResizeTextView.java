/*
 * Stand-in for AutoFitTextView's AutoResizeTextView (not served here): a TextView that shrinks its
 * text size until the text fits its width and height.
 */
package com.lb.auto_fit_textview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {

    private static final float MENOR_TAMANHO = 8f;

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fitting here runs only on size changes and only shrinks; the library also refits when
        // the text changes.
        ajusta(w, h);
    }

    private void ajusta(int largura, int altura) {
        if (largura <= 0 || altura <= 0 || getText().length() == 0) return;
        float tamanho = getTextSize();
        float minimo = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MENOR_TAMANHO, getResources().getDisplayMetrics());
        while (tamanho > minimo && (getPaint().measureText(getText().toString()) > largura - getPaddingLeft() - getPaddingRight()
                || getPaint().getFontSpacing() > altura - getPaddingTop() - getPaddingBottom())) {
            tamanho -= 1;
            getPaint().setTextSize(tamanho);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanho);
    }
}
