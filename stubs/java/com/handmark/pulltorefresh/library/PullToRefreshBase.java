/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (pull-to-refresh library, not served
 * here). A vertical LinearLayout around the refreshable view: dragging down while that view is at its
 * start (or up while at its end, as the Mode allows) opens the header (footer) loading row; releasing
 * past the row's height starts a refresh, which calls the OnRefreshListener2, and onRefreshComplete()
 * closes the row again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The pulled distance is the finger's travel divided by this. */
    static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mIsBeingDragged;
    private boolean mPullFromStart;
    private float mInitialMotionY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the view that scrolls inside this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    /** Called after the pulled footer row changed height, so the view can keep it in sight. */
    protected void onFooterPulled() {
    }

    protected final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            resetLayouts();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * The header's texts (includeStart) or else the footer's (includeEnd). The app always names exactly one
     * of the two, so the row's own texts are handed out rather than a proxy over both.
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? mHeaderLayout : mFooterLayout;
    }

    /** Ends the running refresh and closes its loading row. */
    public final void onRefreshComplete() {
        if (mState != State.RESET) {
            resetLayouts();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // The list keeps scrolling while refreshing, unlike the library, which by default takes
        // those touches and holds the list still.
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                return (mMode.permitsPullFromStart() && isReadyForPullStart())
                        || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(event.getY());
                }
                if (mIsBeingDragged) {
                    pullEvent(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        resetLayouts();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void startDragIfPulled(float y) {
        float dy = y - mInitialMotionY;
        // Only vertical travel is checked. The library also needs it to exceed the horizontal
        // travel before it takes the drag.
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mIsBeingDragged = true;
            mPullFromStart = true;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mIsBeingDragged = true;
            mPullFromStart = false;
        }
    }

    private void pullEvent(float y) {
        float travel = mPullFromStart ? y - mInitialMotionY : mInitialMotionY - y;
        int distance = Math.max(0, Math.round(travel / FRICTION));
        LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
        // The row's height changes at once, unlike the library, which scrolls the whole layout by
        // the distance and animates back on release.
        layout.setPullHeight(distance);
        if (distance >= layout.getContentSize()) {
            mState = State.RELEASE_TO_REFRESH;
            layout.releaseToRefresh();
        } else {
            mState = State.PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
        if (!mPullFromStart) {
            onFooterPulled();
        }
    }

    private void startRefreshing() {
        mState = State.REFRESHING;
        LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
        layout.setPullHeight(layout.getContentSize());
        layout.refreshing();
        if (!mPullFromStart) {
            onFooterPulled();
        }
        if (mOnRefreshListener2 != null) {
            if (mPullFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void resetLayouts() {
        mState = State.RESET;
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }
}
