package com.example.administrator.feituapp.view.wheelview;

public abstract interface WheelAdapter {
    public abstract String getItem(int index);

    public abstract int getItemsCount();

    public abstract int getMaximumLength();
}
