/*
 * Backs a list view with hospital entries, and each row shows only the entry's name in the
 * ass_item_layout text view. The adapter keeps the list handed to its constructor and changes it
 * in place on update, then asks the view to redraw. getView reuses recycled rows through a holder
 * stored in the row's tag.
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

import java.util.ArrayList;
import java.util.List;

public class AssAdapter extends BaseAdapter {
    private List<AllHospitalBean.ResultBean.ObjListBean> listData;
    private Context context;
    public AssAdapter(List<AllHospitalBean.ResultBean.ObjListBean> listData, Context context) {
        this.listData = listData;
        this.context=context;
    }
    /**
     * Empties the constructor's list and copies the new entries into it, so the caller's list
     * object sees the same change.
     */
    public void update(ArrayList<AllHospitalBean.ResultBean.ObjListBean> listData){
        this.listData.clear();
        this.listData.addAll(listData);
        notifyDataSetChanged();
    }
    public void removeData(){

        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return listData!=null?listData.size():0;
    }

    @Override
    public AllHospitalBean.ResultBean.ObjListBean getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AssViewHolder assViewHolder=null;
        // A new row is inflated without attaching it to the parent, because the list view attaches
        // rows itself. The holder saved in the tag spares later binds the findViewById calls.
        if (view==null){
            assViewHolder=new AssViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.ass_item_layout,viewGroup,false);
            assViewHolder.tvAss=view.findViewById(R.id.all_tv);
            view.setTag(assViewHolder);
        }else{
            assViewHolder= (AssViewHolder) view.getTag();
        }
        assViewHolder.tvAss.setText(listData.get(i).getName());
        return view;
    }
    class AssViewHolder{

        private TextView tvAss;
    }
}
