/*
 * Lists the image series of one examination in seres_lv_item rows, showing each series'
 * description, time and image count. The patient record passed to the constructor is read only for
 * logging. setListUrl only stores its list. Rows are recycled with a holder kept in the view tag.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.SeriesRePortBean;

import java.util.List;

public class SeriesAdapter extends BaseAdapter {
    private List<SeriesRePortBean.ResultBean.ObjListBean> listData;
    private Context context;
    private String url;
    private HosPitalList.ResultBean.ObjListBean patient;
    private List<String> urlList;

    /**
     * The patient must be non-null, since getView reads its study id on every bind.
     */
    public SeriesAdapter(List<SeriesRePortBean.ResultBean.ObjListBean> listData, Context context, HosPitalList.ResultBean.ObjListBean patient) {
        this.listData = listData;
        this.context = context;
        this.patient = patient;

    }
    /**
     * Replaces the stored reference with the caller's list, without copying it.
     */
    public void setListUrl(List<String> urlList){
        this.urlList = urlList;
    }


    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public SeriesRePortBean.ResultBean.ObjListBean getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Log.e("i", "getView: "+i );

        ViewHolder viewHolder = null;
        // A new row is inflated without attaching it, and its four views are looked up once into
        // the holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.seres_lv_item, viewGroup, false);
            viewHolder.iconKey = view.findViewById(R.id.imageView6);
            viewHolder.seriesDesc = view.findViewById(R.id.textView10);
            viewHolder.seriesTime = view.findViewById(R.id.textView12);
            viewHolder.imageCount = view.findViewById(R.id.textView13);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.seriesDesc.setText(listData.get(i).getSeriesDesc());
        viewHolder.seriesTime.setText(listData.get(i).getSeriesTime());
        // The count is wrapped in fixed text, so 12 images gives "共12张".
        viewHolder.imageCount.setText("共" + listData.get(i).getImageCount() + "张");
        // The icon key is stored as the image view's tag, and no image is set on the view here.
        viewHolder.iconKey.setTag(listData.get(i).getIconKey());
        Log.e("影像信息", "onResponse: "+patient.getStudyId());

        return view;
    }


    class ViewHolder {
        private ImageView iconKey;
        private TextView seriesDesc;
        private TextView seriesTime;
        private TextView imageCount;
    }
}
