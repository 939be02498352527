/*
 * Shows a centred popup with two tappable rows, clockwise_ll and unclockwise_ll, whose clicks go
 * to the caller's View.OnClickListener. showVaryPop inflates the layout and builds a new
 * PopupWindow only when none is showing, then displays it. The popup ignores outside touches and
 * applies no dim, so it closes only through dismiss.
 */
package com.example.administrator.feituapp.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.administrator.feituapp.R;

public class VaryPop {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View.OnClickListener  onClickListener;
    private LinearLayout clockwise_ll;
    private LinearLayout unclockwise_ll;
    /**
     * The listener receives the tapped row as its view argument.
     */
    public VaryPop(Context mContext, View.OnClickListener  onClickListener) {
        this.mContext = mContext;
        this.onClickListener=onClickListener;
    }


    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void showVaryPop() {
        // A popup already on screen is kept, so a second call cannot leave it without a reference.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        View mView = LayoutInflater.from(mContext).inflate(R.layout.vary_layout, null);
        clockwise_ll=(LinearLayout)mView.findViewById(R.id.clockwise_ll);
        unclockwise_ll=(LinearLayout)mView.findViewById(R.id.unclockwise_ll);
        clockwise_ll.setOnClickListener(onClickListener);
        unclockwise_ll.setOnClickListener(onClickListener);
        // The width fills the screen and the height wraps the two rows; since the popup is not
        // focusable, it does not take key focus from the Activity.
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        show(mView);
    }

    private void show(View v) {
        // Skips the call when the window is already on screen.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }

    }

    public void dismiss() {
        // Does nothing if the popup was never shown or is already closed; a later showVaryPop
        // builds a new popup.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
