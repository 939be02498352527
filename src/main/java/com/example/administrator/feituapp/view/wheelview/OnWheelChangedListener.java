/*
 * Callback reporting a wheel's change from an old value to a new one.
 */
package com.example.administrator.feituapp.view.wheelview;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheelView, int oldValue, int newValue);
}
