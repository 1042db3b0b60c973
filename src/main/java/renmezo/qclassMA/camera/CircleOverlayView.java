package renmezo.qclassMA.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class CircleOverlayView extends View {

    private Paint paint;
    private Paint clearPaint;

    public CircleOverlayView(Context context) {
        super(context);
        init();
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Initialize the Paint object
        paint = new Paint();
        paint.setColor(Color.GRAY);

        // Initialize the Paint object for clearing (to make the hole)
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR erases the pixels it covers. The software layer gives it an offscreen buffer, so
        // the circle removes only this view's gray fill and lets what is behind the view show
        // through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The radius is 35% of the shorter side. For a 1080x1920 view it is 378 px, so the hole is
        // 756 px wide and fits either orientation.
        int radius = (int) (Math.min(getWidth(), getHeight()) * 0.35); // Adjust the size as needed

        // Draw a gray overlay
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // Clear the circle area
        canvas.drawCircle(centerX, centerY, radius, clearPaint);
    }
}
