/*
 * Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (pull-to-refresh library, not served
 * here): the texts a loading header or footer shows while pulled, once past the release point, and
 * while refreshing.
 */
package com.handmark.pulltorefresh.library;

/**
 * The library's interface also has setLastUpdatedLabel, setLoadingDrawable and setTextTypeface,
 * which this one lacks.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
