/*
 * Texture view that resizes itself during measurement to a requested width-to-height ratio.
 * setAspectRatio stores the ratio and requests a new layout only when the value changes. onMeasure
 * then shrinks one side of the offered space, excluding padding, to match. The pause and resume
 * hooks do nothing here.
 */
package renmezo.qclassMA.vo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class UVCCameraTextureView extends TextureView
        implements UVCAspectRatioViewInterface {

    /**
     * A negative value means no ratio was requested. onMeasure adjusts only when the value is
     * above zero, so 0 also leaves normal measuring.
     */
    private double mRequestedAspect = -1.0;

    public UVCCameraTextureView(Context context) {
        this(context, null, 0);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UVCCameraTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAspectRatio(final double aspect_ratio) {
        if (aspect_ratio < 0) {
            throw new IllegalArgumentException();
        }
        if (mRequestedAspect != aspect_ratio) {
            mRequestedAspect = aspect_ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (mRequestedAspect > 0) {
            int initialWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            final int verticalPadding = getPaddingTop() + getPaddingBottom();

            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            final double viewAspectRatio = (double)initialWidth / initialHeight;
            // This is zero when the space already matches, and differences within 1% keep the
            // original specs. Example: 1000 x 1000 with no padding and ratio 1.5 gives a
            // difference of 0.5, so height becomes 1000 / 1.5 = 666 and the view is 1000 x 666.
            // Ratio 0.5 gives -0.5, so width becomes 500.
            final double aspectDifference = mRequestedAspect / viewAspectRatio - 1;

            if (Math.abs(aspectDifference) > 0.01) {
                if (aspectDifference > 0) {
                    // width priority
                    initialHeight = (int) (initialWidth / mRequestedAspect);
                } else {
                    // height priority
                    initialWidth = (int) (initialHeight * mRequestedAspect);
                }
                // Padding is added back so the exact specs cover the whole view while the content
                // area keeps the ratio.
                initialWidth += horizontalPadding;
                initialHeight += verticalPadding;
                final int wMeasSpec = View.MeasureSpec.makeMeasureSpec(initialWidth, View.MeasureSpec.EXACTLY);
                final int hMeasSpec = View.MeasureSpec.makeMeasureSpec(initialHeight, View.MeasureSpec.EXACTLY);

                super.onMeasure(wMeasSpec, hMeasSpec);

                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onResume() {
        // do nothing
    }

}
