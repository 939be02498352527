/*
 * Adds nothing to View beyond a Context constructor, so it draws and handles touch exactly like a
 * plain View.
 */
package com.example.administrator.feituapp.view.wheelview;

import android.content.Context;
import android.view.View;

/**
 * 滚轮控件，这里只作为OnWheelChangedListener、OnWheelClickedListener、OnWheelScrollListener的参数类型。
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }
}
