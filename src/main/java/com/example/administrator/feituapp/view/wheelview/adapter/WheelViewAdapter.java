/*
 * Supplies a wheel's item views by index, a view for empty slots and the item count, and lets
 * observers register for data changes.
 */
package com.example.administrator.feituapp.view.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    View getEmptyItem(View view, ViewGroup parent);

    View getItem(int index, View view, ViewGroup parent);

    int getItemsCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
