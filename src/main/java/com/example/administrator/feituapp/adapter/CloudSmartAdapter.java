/*
 * Binds patient examination records to rows of hospitallv_item_layout through the NBaseAdapter
 * base class. The adapter itself only names the layout and creates a ViewHolder for each new row
 * view. The holder looks up its views once in its constructor and fills them from one record in
 * loadData.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.base.BaseViewHolder;
import com.example.administrator.feituapp.base.NBaseAdapter;
import com.example.administrator.feituapp.bean.HosPitalList;

public class CloudSmartAdapter extends NBaseAdapter<HosPitalList.ResultBean.ObjListBean> {
    public CloudSmartAdapter(Context context) {
        super(context);
    }

    @Override
    public int getConvertViewId(int position) {
        return R.layout.hospitallv_item_layout;
    }

    @Override
    public BaseViewHolder<HosPitalList.ResultBean.ObjListBean> getNewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    public class ViewHolder extends BaseViewHolder<HosPitalList.ResultBean.ObjListBean> {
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

        public ViewHolder(View itemView) {
            super(itemView);
            name_tv = itemView.findViewById(R.id.name_tv);
            checkNo_tv = itemView.findViewById(R.id.checkNo_tv);
            checkNoFin_tv = itemView.findViewById(R.id.checkNoFin_tv);
            hospitalName_tv = itemView.findViewById(R.id.hospitalName_tv);
            age_tv = itemView.findViewById(R.id.age_tv);
            type_tv = itemView.findViewById(R.id.type_tv);
            chkTime_tv = itemView.findViewById(R.id.chkTime_tv);
            see_iv = itemView.findViewById(R.id.see_iv);
            imageView2 = itemView.findViewById(R.id.imageView2);

        }

        /**
         * Copies name, check number, hospital name, type and check time straight into their views,
         * and merges gender and age into one text.
         */
        @Override
        public void loadData(HosPitalList.ResultBean.ObjListBean data, int position) {
            name_tv.setText( data.getName());
            checkNoFin_tv.setText( data.getCheckNo());
            hospitalName_tv.setText( data.getHospitalName());
            // Both values must be non-null, since equals is called on them; an empty string means
            // the value is absent.
            String gender = data.getGender();
            String age = data.getAge();
            // There are four cases: both empty gives an empty text, only age gives for example
            // "30", only gender gives the gender, and both give them joined, as "F / 30".
            if(gender.equals("")&&age.equals("")){
                age_tv.setText("");}else if(gender.equals("") && !age.equals("")){
                age_tv.setText(  data.getAge());
            }else if(!gender.equals("") && age.equals("")){
                age_tv.setText(data.getGender());
            }else if(!gender.equals("") && !age.equals("")){
                age_tv.setText(""+gender+" / "+age);
            }
            type_tv.setText(data.getType());
            chkTime_tv.setText(data.getChkTime());

        }
    }
    }
