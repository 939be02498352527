package com.example.administrator.feituapp.graffiti;

import android.graphics.Bitmap;

/**
 * Listener class for interacting with the graffiti view.
 *
 */
// 涂鸦视图的自定义监听器
public interface GraffitiListener {
	/**
	 * Just a notification that the view is ready.
	 */
	void onReady();
	
	/**
	 * Called when the 'Done' button is pressed and the view is closed.
	 * @param image The Bitmap that represents your painting.  This bitmap is a memory copy of the View itself.
	 */
	void onSaved(Bitmap image, Bitmap bitmap);

	/**
	 * Called when the user selects or deselects an emoticon/text
	 * @param selected
	 */
	void onSelectedText(boolean selected);
	
	/**
	 * Enables you to give feedback to the user when an error occurs.
	 * @param i
	 * @param string
	 */
	void onError(int i, String string);

	/**
	 * Called when the user starts or ends an edit for emoticons/text.
	 * @param editing Whether the edit has started or has finished.
	 * @param text The text input by the user.
	 */
	void onEditText(boolean editing, String text);
}
