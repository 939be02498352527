package com.example.administrator.feituapp.view.wheelview;

public abstract interface OnWheelScrollListener {
    public abstract void onScrollingFinished(WheelView wheel);

    public abstract void onScrollingStarted(WheelView wheel);
}
