/*
 * Stand-in for the display module's view (com.microembed.displaymodule), which cannot be had
 * here: one DisplayView; a touch reports onTouchStart and a swipe reports its direction,
 * 0 down, 1 up, 2 right, 3 left.
 */
package com.microembed.displaymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DisplayManagerView extends View {

    public interface OnDisplayManagerViewListener {

        void onTouchStart();

        void onSelectionChanged(DisplayView oldView, DisplayView newView);

        void onSwipeOnDisplay(DisplayView view, int direction);
    }

    private static final int SWIPE_DISTANCE = 50;

    private DisplayView display = new DisplayView();
    private OnDisplayManagerViewListener listener;
    private float downX, downY;

    public DisplayManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayNum(int num) {
    }

    public void setLayout(int layout) {
    }

    public void setExclusive(boolean exclusive) {
    }

    public void setOnDisplayManagerViewListener(OnDisplayManagerViewListener listener) {
        this.listener = listener;
    }

    public DisplayView currentDisplay() {
        return display;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            listener.onTouchStart();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) > SWIPE_DISTANCE) {
                listener.onSwipeOnDisplay(display, dy > 0 ? 0 : 1);
            } else if (Math.abs(dx) > SWIPE_DISTANCE) {
                listener.onSwipeOnDisplay(display, dx > 0 ? 2 : 3);
            }
        }
        return true;
    }
}
