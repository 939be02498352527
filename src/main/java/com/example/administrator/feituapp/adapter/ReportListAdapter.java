/*
 * Shows a patient's reports, one per report_item_layout row, with the examined body part and the
 * review time. The list is set only by the constructor and is never changed here. Rows are
 * recycled with a holder kept in the view tag.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.ResportBodyBean;

import java.util.List;

public class ReportListAdapter extends BaseAdapter {

    private List<ResportBodyBean.ResultBean.ObjListBean> listData;
    private Context context;
    public ReportListAdapter(List<ResportBodyBean.ResultBean.ObjListBean> listData, Context context) {
        this.listData = listData;
        this.context = context;
    }
    @Override
    public int getCount() {
       return listData!=null?listData.size():0;
    }

    @Override
    public ResportBodyBean.ResultBean.ObjListBean getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(view==null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.report_item_layout,viewGroup,false);
            viewHolder.chkPart = view.findViewById(R.id.textView8);
            viewHolder.chkTime = view.findViewById(R.id.textView9);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // On every bind, logs the row's part, check time, review time, series time and patient
        // source at error level.
        Log.e("检查的部位", "getView: "+listData.get(i).getChkPart() );
        Log.e("检查的时间", "getView: "+listData.get(i).getChkTime() );
        Log.e("检查的时间", "getView: "+listData.get(i).getReviewTime() );
        Log.e("检查的时间", "getView: "+listData.get(i).getSeriesTime() );
        Log.e("检查的时间", "getView: "+listData.get(i).getPatSource() );
        // The part is shown after a fixed label. The time view (textView9) gets the review time,
        // not the check time.
        viewHolder.chkPart.setText("检查的部位:"+listData.get(i).getChkPart());
        viewHolder.chkTime.setText(listData.get(i).getReviewTime());
        return view;
    }
    class ViewHolder{
      private TextView chkPart;
      private TextView chkTime;
      private TextView seriesTime;
    }
}
