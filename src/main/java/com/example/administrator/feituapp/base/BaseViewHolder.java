/*
 * Base holder; subclasses bind one T item and its position in loadData.
 */
package com.example.administrator.feituapp.base;

import android.view.View;

public abstract class BaseViewHolder<T> {

    public BaseViewHolder(View itemView) {
    }

    public abstract void loadData(T data,int position);
}
