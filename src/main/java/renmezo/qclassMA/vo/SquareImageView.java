/*
 * Image view kept square: it measures as ImageView normally would, then replaces the height with
 * the measured width, so a width of 120 px yields 120 x 120 whatever height was offered.
 */
package renmezo.qclassMA.vo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
   public SquareImageView(Context context) {
      super(context);
   }
   public SquareImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int measuredWidth = getMeasuredWidth();
      setMeasuredDimension(measuredWidth, measuredWidth);
   }
}
