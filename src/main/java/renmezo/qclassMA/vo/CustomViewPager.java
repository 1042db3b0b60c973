/*
 * Blocks horizontal paging unless the page the gesture heads toward is in the allowed list. A down
 * event records the start X, and each move event compares the current X with it to pick the target
 * page. Touch handling and interception are passed to ViewPager only when that target is allowed.
 */
package renmezo.qclassMA.vo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * ViewPager customizado para habilitar swipe em apenas certas telas
 */
public class CustomViewPager extends ViewPager {

    /**
     * Empty by default, which blocks every move toward any page; down events and other non-move
     * events still pass.
     */
    private Integer[] allowedPages = {};
    private float initialXValue;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Determines on which pages swiping is enabled.
     *
     * @param allowedPages array with page indexes.
     */
    public void setAllowedPages(Integer[] allowedPages) {
        this.allowedPages = allowedPages;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.IsSwipeAllowed(ev)) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.IsSwipeAllowed(ev)) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }


    private boolean IsSwipeAllowed(MotionEvent ev) {
        boolean is_allowed_swipe = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.initialXValue = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float diffX = ev.getX() - this.initialXValue;
                // A finger moving right (positive diffX) means the previous page, and a zero diffX
                // counts as forward. Example: on page 1 with allowedPages {0, 2}, a rightward drag
                // targets 0 and a leftward one targets 2, and both are allowed.
                int direction = diffX > 0 ? -1 : 1;

                int newCurrentItem = getCurrentItem() + direction;
                int index = Arrays.asList(this.allowedPages).indexOf(newCurrentItem);

                is_allowed_swipe = index != -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return is_allowed_swipe;
    }

}
