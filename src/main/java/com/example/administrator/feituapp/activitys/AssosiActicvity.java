/*
 * Shows the list of hospitals held by MyApplication, inserting a fixed imaging-centre entry at the
 * top when it is missing. Other entries can be removed by long-pressing and confirming. When the
 * intent carries a "personal" extra, the add-more icon is hidden and the back icon just closes the
 * screen. Otherwise, back posts the current list as a sticky EventBus event before finishing, and
 * the add-more icon opens SeeDoctorActivity with "more" set. onRestart rebuilds the view, so the
 * list is read again from MyApplication on return.
 */
package com.example.administrator.feituapp.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.adapter.AssAdapter;
import com.example.administrator.feituapp.bean.AllHospitalBean;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AssosiActicvity extends BaseActivity {
    private ListView assLv;
    private ArrayList<AllHospitalBean> lisData = new ArrayList<>();
    private AssAdapter assAdapter;
    private ImageView assosIv, assSureIv;
    private List<AllHospitalBean.ResultBean.ObjListBean> allHospital;
    private String personal;
    private Intent intentPersonal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assosi_acticvity);
        initView();

    }

    private void initView() {
        assosIv = (ImageView) findViewById(R.id.ass_back_iv);

        assosIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogeUtils.e("获得医院的标志" + personal);
                // With the personal extra present nothing is posted. Otherwise the list is posted
                // sticky, so a subscriber that registers later still receives it.
                if (intentPersonal != null && personal != null) {
                    finish();
                } else {
                    EventBus.getDefault().postSticky(allHospital);
                    finish();
                }
            }
        });
        assSureIv = (ImageView) findViewById(R.id.ass_more);
        // This must run before the visibility check below and before any back tap, since both read
        // personal.
        initIntent();
        if (personal != null) {
            assSureIv.setVisibility(View.INVISIBLE);
        } else {
            assSureIv.setVisibility(View.VISIBLE);
        }
        assSureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AssosiActicvity.this, SeeDoctorActivity.class);
                intent.putExtra("more", true);
                startActivity(intent);

            }
        });
        assLv = (ListView) findViewById(R.id.location_lv);
        if (!TextUtils.isEmpty(personal)) {

        }
        //获得额外的医院
        allHospital = MyApplication.getInstance().getAllHospital();
        //防止添加相同的数据
        AllHospitalBean.ResultBean.ObjListBean objListBean = new AllHospitalBean.ResultBean.ObjListBean();
        objListBean.setName("飞图影像中心");
        objListBean.setId("528");
        // contains relies on ObjListBean.equals. The entry is inserted at index 0 only when it is
        // not found, and this check runs again each time onRestart rebuilds the view.
        if (!allHospital.contains(objListBean)) {
            allHospital.add(0, objListBean);
        }
        assAdapter = new AssAdapter(allHospital, this);
        assLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                String name = allHospital.get(i).getName();
                // The fixed entry is matched by name and cannot be removed; a toast is shown
                // instead.
                if ("飞图影像中心".equals(name)) {
                    ToastUtils.toastMessage(getApplication(), "星河医学中心不可以删除");
                } else {
                    // The positive button only dismisses the dialog. Removal happens on the
                    // negative button, which deletes position i from the list and refreshes the
                    // adapter.
                    new AlertDialog.Builder(AssosiActicvity.this).setTitle("确定删除此选项吗？")
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            AllHospitalBean.ResultBean.ObjListBean removeHosPital = allHospital.remove(i);
                            String id = removeHosPital.getId();
                            LogeUtils.e("医院的ID号" + id);
                            assAdapter.notifyDataSetChanged();
                        }
                    }).show();
                }
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        assLv.setAdapter(assAdapter);
        assLv.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-running initView reads the intent and the MyApplication list again and attaches a new
        // adapter and new listeners.
        initView();
    }

    /**
     * 读取传入的 personal 标志
     */
    private void initIntent() {
        intentPersonal = getIntent();
        personal = intentPersonal.getStringExtra("personal");
    }


}
