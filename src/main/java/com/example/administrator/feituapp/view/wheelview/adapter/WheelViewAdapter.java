package com.example.administrator.feituapp.view.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    View getEmptyItem(View view, ViewGroup paramViewGroup);

    View getItem(int index, View view, ViewGroup paramViewGroup);

    int getItemsCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
