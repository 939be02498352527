/*
 * Drives a paged patient list in which each hospitallv_item_layout row shows one examination
 * record: name, check number, hospital, gender and age, type, time and a follow marker. Pull-down
 * refresh replaces the whole list, pull-up refresh appends the next page, and both redraw through
 * notifyDataSetChanged. The adapter changes the list passed to its constructor in place, so the
 * caller holds the same contents. Rows are recycled with a holder kept in each view's tag.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.utils.LogeUtils;

import java.util.List;

public class HospitalListAdapter extends BaseAdapter {
    private List<HosPitalList.ResultBean.ObjListBean> patientList;
    private Context context;
    public HospitalListAdapter(List<HosPitalList.ResultBean.ObjListBean> patientList, Context context) {
        this.patientList = patientList;
        this.context = context;
    }
    /**
     * Clears the list, then refills it with the given page, logging the size before the refill (0
     * after the clear) and after it. For example, a 20-entry page leaves exactly 20 rows.
     */
    public void pullDownRefresh(List<HosPitalList.ResultBean.ObjListBean> poliList){
        patientList.clear();
        LogeUtils.e("下拉刷新的数据pullDownRefresh: "+patientList.size());
        patientList.addAll(poliList);
        LogeUtils.e("下拉刷新的数据pullDownRefresh: "+patientList.size());
        notifyDataSetChanged();
    }
    /**
     * Appends to what is already shown, so a 20-row list plus a 20-entry page gives 40 rows.
     */
    public void pullUpRefresh(List<HosPitalList.ResultBean.ObjListBean> poliList){
        LogeUtils.e("添加的数据pullUpRefresh: "+patientList.size());
        patientList.addAll(poliList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return patientList!=null?patientList.size():0;
    }

    @Override
    public HosPitalList.ResultBean.ObjListBean getItem(int i) {
        return patientList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HospitalListViewHolder hospitalListViewHolder = null;
        // The row is inflated without attaching it, leaving the list view to add it. The holder
        // fields are looked up once and reused for every later bind of this view.
        if(view==null){
           view=LayoutInflater.from(context).inflate(R.layout.hospitallv_item_layout,viewGroup,false);
            hospitalListViewHolder = new HospitalListViewHolder();
            hospitalListViewHolder.name_tv = view.findViewById(R.id.name_tv);
            hospitalListViewHolder.checkNo_tv = view.findViewById(R.id.checkNo_tv);
            hospitalListViewHolder.checkNoFin_tv = view.findViewById(R.id.checkNoFin_tv);
            hospitalListViewHolder.hospitalName_tv = view.findViewById(R.id.hospitalName_tv);
            hospitalListViewHolder.age_tv = view.findViewById(R.id.age_tv);
            hospitalListViewHolder.type_tv = view.findViewById(R.id.type_tv);
            hospitalListViewHolder.chkTime_tv = view.findViewById(R.id.chkTime_tv);
            hospitalListViewHolder.see_iv = view.findViewById(R.id.see_iv);
            hospitalListViewHolder.imageView2 = view.findViewById(R.id.imageView2);


            view.setTag(hospitalListViewHolder);
        }else{
            hospitalListViewHolder = (HospitalListViewHolder) view.getTag();
        }
        hospitalListViewHolder.name_tv.setText( patientList.get(i).getName());
        hospitalListViewHolder.checkNoFin_tv.setText( patientList.get(i).getCheckNo());
        hospitalListViewHolder.hospitalName_tv.setText( patientList.get(i).getHospitalName());
            // Gender and age must be non-null, since equals is called on them; an empty string
            // means absent. Only age shows "30", only gender shows the gender, both show "M / 30",
            // and neither shows an empty text.
            String gender = patientList.get(i).getGender();
            String age = patientList.get(i).getAge();
            if(gender.equals("")&&age.equals("")){
                hospitalListViewHolder.age_tv.setText("");
        }else if(gender.equals("") && !age.equals("")){
                hospitalListViewHolder.age_tv.setText(  patientList.get(i).getAge());
        }else if(!gender.equals("") && age.equals("")){
            hospitalListViewHolder.age_tv.setText(patientList.get(i).getGender());
        }else if(!gender.equals("") && !age.equals("")){
                hospitalListViewHolder.age_tv.setText(""+gender+" / "+age);
            }
        Log.e("patientList.get(i).getAge()", "getView: "+patientList.get(i).getAge() );
        hospitalListViewHolder.type_tv.setText(patientList.get(i).getType());
        hospitalListViewHolder.chkTime_tv.setText(patientList.get(i).getChkTime());

        // A value of 0 hides the follow button but keeps its space in the row, and 1 shows it
        // checked. Any other value leaves the button as the recycled view had it.
        int fouce = patientList.get(i).getFouce();
        LogeUtils.e("是否进行了关注"+fouce);
        if(fouce==0){
            hospitalListViewHolder.see_iv.setVisibility(View.INVISIBLE);

        }else if(fouce==1){
            hospitalListViewHolder.see_iv.setVisibility(View.VISIBLE);
            hospitalListViewHolder.see_iv.setChecked(true);
        }
        return view;
    }
    class HospitalListViewHolder{
        private TextView name_tv;
        private TextView age_tv;
        private TextView ageTv;
        private TextView checkNo_tv;
        private TextView checkNoFin_tv;
        private TextView hospitalName_tv;
        private TextView type_tv;
        private TextView chkTime_tv;
        private RadioButton see_iv;
        private ImageView imageView2;
    }
}
