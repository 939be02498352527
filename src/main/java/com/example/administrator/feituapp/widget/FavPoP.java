/*
 * Shows a full-screen popup below an anchor view, with one main name (hospity) above a list of
 * further names, and reports the chosen name back through FavSelectListioner. Each call to
 * showVaryPop inflates fresh views and a new PopupWindow, wires the taps and shows it. show and
 * dismiss also fade the host Activity window's alpha between 1.0 and 0.9. The popup ignores
 * outside touches, so it stays until dismiss is called. The Context must be an Activity, since the
 * fade casts it.
 */
package com.example.administrator.feituapp.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.adapter.FavAdapter;

import java.util.List;

public class FavPoP {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private String hospity;
    private List<String> mList;
    private FavSelectListioner mListion;
    private FavAdapter mAdapter;
    private TextView inaugural_hospital_tv;
    private ListView affiliated_hospital_lv;
    private TextView mLocation;

    /**
     * mLocation is the anchor the popup drops down from; mList supplies both the adapter rows and
     * the names handed back on a tap.
     */
    public FavPoP(Context mContext, String hospity, List<String> mList, FavSelectListioner mListion, TextView mLocation) {
        this.mContext = mContext;
        this.hospity = hospity;
        this.mList = mList;
        this.mListion = mListion;
        this.mLocation=mLocation;
    }


    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void showVaryPop() {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.fav_select_layout, null);
        inaugural_hospital_tv=(TextView)mView.findViewById(R.id.inaugural_hospital_tv);
        affiliated_hospital_lv=(ListView)mView.findViewById(R.id.affiliated_hospital_lv);
        inaugural_hospital_tv.setText(hospity);
        mAdapter=new FavAdapter(mContext);
        affiliated_hospital_lv.setAdapter(mAdapter);
        mAdapter.setItems(mList);
        inaugural_hospital_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position -1 marks the main name, since list rows report indexes from 0 up.
                mListion.getHosInfo(hospity,-1);
            }
        });
        affiliated_hospital_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Looks the name up by row index, so the adapter's rows must follow mList's order.
                mListion.getHosInfo(mList.get(i),i);
            }
        });
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Taps outside neither close the popup nor reach any handler, so closing it is left to the
        // caller's dismiss.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        show(mLocation);

    }

    private void show(View v) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(v);
        }
        // Dims even when the popup was already showing, replaying the 1.0 to 0.9 fade.
        setWindowAlpa(true);
    }


    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // Restores the alpha even when nothing was showing, again animating from 0.9 to 1.0.
        setWindowAlpa(false);
    }

    public void setWindowAlpa(boolean isopen) {
        // Below API 11 neither the dim flag nor the fade is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Activity activity = (Activity) mContext;
            final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // FLAG_DIM_BEHIND is set on the Activity's own window and stays set after the closing
            // fade.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator animator;
            if (isopen) {
                animator = ValueAnimator.ofFloat(1.0f, 0.9f);
            } else {
                animator = ValueAnimator.ofFloat(0.9f, 1.0f);
            }
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated value into the same captured LayoutParams and
                    // reapplies it; with the default easing, the opening fade is at 0.95 halfway
                    // through the 300 ms.
                    float alpa = (Float) animation.getAnimatedValue();
                    lp.alpha = alpa;
                    activity.getWindow().setAttributes(lp);

                }
            });
            animator.start();
        }

    }


    /**
     * getHosInfo receives the tapped name, with -1 for the main name or the list index for any
     * other row.
     */
    public interface FavSelectListioner {
        void getHosInfo(String newhosName,int position);
    }
}
