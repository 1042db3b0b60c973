/*
 * Text view that draws icon glyphs by switching its typeface to one of two icon fonts stored in
 * assets. An integer attribute read from the layout picks the font: 1 selects the confirmation
 * icons and any other value the default set. Each Typeface is loaded on first request and kept in
 * a static field, so every instance in the process shares the same object.
 */
package renmezo.qclassMA.vo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.lb.auto_fit_textview.AutoResizeTextView;

import renmezo.qclassMA.R;

public class MaterialDesignIconsTextView extends AutoResizeTextView {


    public static class MaterialIcons
    {
        public static final int DEFAULT = 0,
                                CONFIRMATIONS = 1;
        private static Typeface defaultIcons;
        private static Typeface confirmationIcons;
    }

    public MaterialDesignIconsTextView(Context context) {
        this(context, null);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        // The layout editor preview skips font loading and keeps the inherited typeface.
        if (isInEditMode()){
            return;
        }
        setTypeface(attrs);
    }

    private void setTypeface(AttributeSet attrs) {
        int type = MaterialIcons.DEFAULT;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            // If there are no attrs or the attribute is missing, type stays DEFAULT and the default
            // font is used.
            type = a.getInt(R.styleable.RobotoTextView_iconType, MaterialIcons.DEFAULT);
            a.recycle();
        }
        setTypeface(getIcons(type));
    }

    private Typeface getIcons(int type){
        return getIcons(getContext(), type);
    }

    public static Typeface getIcons(Context context, int type){

        switch(type){
            case MaterialIcons.CONFIRMATIONS:
                if (MaterialIcons.confirmationIcons == null) {
                    MaterialIcons.confirmationIcons = Typeface.createFromAsset(context.getAssets(), "fonts/ConfirmationIcons.ttf");
                }
                return MaterialIcons.confirmationIcons;
            default:
                if (MaterialIcons.defaultIcons == null) {
                    MaterialIcons.defaultIcons = Typeface.createFromAsset(context.getAssets(), "fonts/MaterialIcons.ttf");
                }
                return MaterialIcons.defaultIcons;
        }

    }
}
