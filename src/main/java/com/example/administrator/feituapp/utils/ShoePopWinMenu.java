/*
 * Shows a popup below an anchor view with two actions: a scan button that opens the QR
 * CaptureActivity for a result, and a container that opens FavActivity. Each action dismisses the
 * popup after launching.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.activitys.FavActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;

import io.github.xudaojie.qrcodelib.CaptureActivity;

public class ShoePopWinMenu {
	private static View scanContiner;
	/**
	 * 点击更更多的按钮，显示一个对话框
	 * @param v
	 */
	public static void showPopupMenu(View v, final Context context) {

		final PopupWindow popupWindow = new PopupWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_message_item, null);
		Button scanButton = (Button) view.findViewById(R.id.scan_button);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogeUtils.e("我是按钮的点击事件");
				Intent intent = new Intent(context, CaptureActivity.class);
				((ShowActivity)context).startActivityForResult(intent, 200);
				popupWindow.dismiss();
			}
		});

		view.findViewById(R.id.mine_continer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FavActivity.class);
				context.startActivity(intent);
				popupWindow.dismiss();
			}
		});

		popupWindow.setContentView(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));

		popupWindow.setTouchable(true);
		// Focusable plus outside-touchable, with a background drawable set, lets a touch outside
		// or the back key dismiss the popup.
		popupWindow.setFocusable(true);// 获取焦点
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The offset is in pixels, placing the popup 18 px below the anchor's bottom edge.
		popupWindow.showAsDropDown(v, 0, 18);

	}

}
