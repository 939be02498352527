/*
 * Lists hospitals by name in item_all_hospital rows. updateData swaps the contents of the list
 * given to the constructor in place and redraws. getView recycles rows through a holder kept in
 * each view's tag.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.AllHospitalBean;

import java.util.List;

public class MyHospitalAdapter extends BaseAdapter {
    private List<AllHospitalBean.ResultBean.ObjListBean> listData;
    private Context context;
    public MyHospitalAdapter(List<AllHospitalBean.ResultBean.ObjListBean> listData, Context context) {
        this.listData = listData;
        this.context = context;
    }
    /**
     * The caller's list is cleared and refilled, so it always matches what the adapter shows.
     */
    public void updateData(List<AllHospitalBean.ResultBean.ObjListBean> listData){
        this.listData.clear();
        this.listData.addAll(listData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData!=null?listData.size():0; }

    @Override
    public AllHospitalBean.ResultBean.ObjListBean getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id of a row is simply its position.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewMyViewHolder viewMyViewHolder = null;
        // The row is inflated without attaching it to the parent, because the list view attaches
        // rows itself.
        if(view==null){
            viewMyViewHolder = new ViewMyViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_all_hospital,viewGroup,false);
            viewMyViewHolder.tv=view.findViewById(R.id.all_tv);

            view.setTag(viewMyViewHolder);
        }else{
            viewMyViewHolder= (ViewMyViewHolder) view.getTag();
        }
        viewMyViewHolder.tv.setText(listData.get(i).getName());
        return view;
    }
    class ViewMyViewHolder{

        private TextView tv;
    }
}
