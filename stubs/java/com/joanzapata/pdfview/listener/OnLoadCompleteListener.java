/*
 * Stand-in for com.joanzapata.pdfview.listener.OnLoadCompleteListener (PDF viewer, not served here):
 * told the document's page count once it has loaded.
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
