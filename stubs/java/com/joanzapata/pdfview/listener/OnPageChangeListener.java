/*
 * Stand-in for com.joanzapata.pdfview.listener.OnPageChangeListener (PDF viewer, not served here): told
 * the shown page (1-based) and the page count each time the page changes.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
