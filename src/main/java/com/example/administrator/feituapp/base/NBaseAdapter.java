/*
 * Generic list adapter that keeps its own copy of the items and leaves each row's layout and
 * binding to subclasses. getView inflates the layout from getConvertViewId once per new row, asks
 * getNewHolder for a BaseViewHolder and keeps it in the row's tag. On every call it passes the
 * item and its position to loadData.
 */
package com.example.administrator.feituapp.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类给出条目布局和ViewHolder，这里负责加载布局、复用ViewHolder和绑定数据。
 */
public abstract class NBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    private List<T> items = new ArrayList<>();

    public NBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * 替换全部数据并刷新列表
     */
    public void setItems(List<T> items) {
        // Copies the items into the adapter's own list, so later edits to the caller's list do not
        // reach it; passing null empties the list.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getConvertViewId(position), parent, false);
            holder = getNewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder created when it was inflated, and the
            // layout id is not asked for again.
            holder = (BaseViewHolder<T>) convertView.getTag();
        }
        holder.loadData(getItem(position), position);
        return convertView;
    }

    /**
     * 条目的布局id
     */
    public abstract int getConvertViewId(int position);

    /**
     * 为新加载的条目布局创建ViewHolder
     */
    public abstract BaseViewHolder<T> getNewHolder(View convertView);
}
