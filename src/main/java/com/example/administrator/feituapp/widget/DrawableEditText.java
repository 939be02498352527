/*
 * Turns a release over the left or right compound drawable into a call on the matching listener;
 * other touches get the normal EditText handling.
 */
package com.example.administrator.feituapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 左右图片可点击的输入框：手指在左侧或右侧图片上抬起时回调对应的监听。
 */
public class DrawableEditText extends EditText {
    private OnDrawableLeftListener mLeftListener;
    private OnDrawableRightListener mRightListener;

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnDrawableLeftListener {
        void onDrawableLeftClick();
    }

    public interface OnDrawableRightListener {
        void onDrawableRightClick();
    }

    public void setOnDrawableLeftListener(OnDrawableLeftListener listener) {
        this.mLeftListener = listener;
    }

    public void setOnDrawableRightListener(OnDrawableRightListener listener) {
        this.mRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable left = drawables[0];
            Drawable right = drawables[2];
            // The left zone ends at the padding plus the drawable width, so padding 8 and a 32 px
            // drawable accept x <= 40; left is checked first, so it wins where the zones overlap.
            if (mLeftListener != null && left != null
                    && event.getX() <= getPaddingLeft() + left.getBounds().width()) {
                mLeftListener.onDrawableLeftClick();
                // Returning true without calling super keeps this release from the EditText's own
                // handling.
                return true;
            }
            if (mRightListener != null && right != null
                    && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                mRightListener.onDrawableRightClick();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
