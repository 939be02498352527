/*
 * Callback reporting that a wheel item at an index was clicked.
 */
package com.example.administrator.feituapp.view.wheelview;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheelView, int itemIndex);
}
