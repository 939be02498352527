/*
 * Feeds a list view with one CheckedTextView row per item of the office list, each showing the
 * item's name. The adapter never sets the check mark itself.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.OfficeDocBean;

import java.util.List;

/**
 * 单选列表里的职称名称，选中的条目打勾。
 */
public class DocOffAdapter extends BaseAdapter {
    private List<OfficeDocBean.ResultBean.ObjListBean> listData;
    private Context context;

    public DocOffAdapter(List<OfficeDocBean.ResultBean.ObjListBean> listData, Context context) {
        // The caller's list is kept by reference, so later changes to it appear after
        // notifyDataSetChanged. getCount treats null as empty, but getItem and getView need a
        // non-null list.
        this.listData = listData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public OfficeDocBean.ResultBean.ObjListBean getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A recycled row is reused as it is; only a new row is inflated, with the parent
            // passed for layout params but not attached.
            view = LayoutInflater.from(context).inflate(R.layout.local_choice_item, viewGroup, false);
        }
        CheckedTextView tv = (CheckedTextView) view.findViewById(R.id.local_choice_tv);
        tv.setText(listData.get(i).getName());
        return view;
    }
}
