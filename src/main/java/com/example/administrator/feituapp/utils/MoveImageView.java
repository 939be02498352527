/*
 * Floating image view that moves its own window while dragged. ACTION_DOWN records the finger's
 * screen position and the window's x/y. Each ACTION_MOVE sets the window to that start position
 * plus the finger's offset, then applies it through WindowManager.updateViewLayout.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 可拖动的悬浮图片：作为窗口加到WindowManager后，手指拖动时跟着移动窗口的位置。
 */
public class MoveImageView extends ImageView {
    /**
     * Raw screen coordinates at ACTION_DOWN; view-relative coordinates would shift as the window
     * itself moves.
     */
    private float mDownRawX;
    private float mDownRawY;
    /**
     * Window position at ACTION_DOWN. Each move is computed from this start rather than added per
     * event, so truncation never accumulates.
     */
    private int mStartX;
    private int mStartY;

    public MoveImageView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // addView时传入的窗口参数就是这个控件的LayoutParams
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = params.x;
                mStartY = params.y;
                break;
            case MotionEvent.ACTION_MOVE:
                params.x = mStartX + (int) (event.getRawX() - mDownRawX);
                params.y = mStartY + (int) (event.getRawY() - mDownRawY);
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.updateViewLayout(this, params);
                break;
        }
        // Consuming every event, DOWN included, is what keeps the MOVE events coming; no click is
        // ever performed.
        return true;
    }
}
