/*
 * Callback pair marking when a wheel's scrolling starts and finishes.
 */
package com.example.administrator.feituapp.view.wheelview;

public interface OnWheelScrollListener {
    void onScrollingFinished(WheelView wheel);

    void onScrollingStarted(WheelView wheel);
}
