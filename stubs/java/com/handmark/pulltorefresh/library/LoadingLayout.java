/*
 * Stand-in for the pull-to-refresh library's internal LoadingLayout (not served here): the header or
 * footer row that shows the pull, release or refreshing text and grows with the pull.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The row holds text only, unlike the library's row, which also shows an indicator image and a
 * progress spinner.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final TextView mLabel;
    private final int mContentSize;
    private CharSequence mPullLabel = "下拉刷新…";
    private CharSequence mRefreshingLabel = "正在载入…";
    private CharSequence mReleaseLabel = "放开以刷新…";

    /** start: a header row (text kept next to the list's first row) rather than a footer row. */
    LoadingLayout(Context context, boolean start) {
        super(context);
        mContentSize = Math.round(60 * context.getResources().getDisplayMetrics().density);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, mContentSize, start ? Gravity.BOTTOM : Gravity.TOP));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setVisibility(GONE);
    }

    /** How far the row must be pulled before a release starts a refresh; also its height while refreshing. */
    int getContentSize() {
        return mContentSize;
    }

    /** Shows the row at height pixels (hidden at 0). */
    void setPullHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
        setVisibility(height > 0 ? VISIBLE : GONE);
    }

    void pullToRefresh() {
        mLabel.setText(mPullLabel);
    }

    void releaseToRefresh() {
        mLabel.setText(mReleaseLabel);
    }

    void refreshing() {
        mLabel.setText(mRefreshingLabel);
    }

    void reset() {
        mLabel.setText(mPullLabel);
        setPullHeight(0);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }
}
