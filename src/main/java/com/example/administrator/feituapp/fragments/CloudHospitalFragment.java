/*
 * Builds the cloud-hospital tab: it inflates the layout, fills a two-image banner that switches
 * automatically, and wires three radio buttons to navigation. The first button asks the hosting
 * ShowActivity to run checkButton. The second opens the cloud PACS list in WebViewActivity, but
 * only when the saved preferences allow it. The third opens CloudSmartActivity. Each change of
 * hidden state writes the API base address into the shared static Contanst.basMsesUrl, so later
 * requests that read that field use it.
 */
package com.example.administrator.feituapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bumptech.glide.Glide;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.activitys.CloudSmartActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.webview.WebViewActivity;
import com.loonggg.rvbanner.lib.RecyclerViewBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the click listener for all three radio buttons, and onClick tells them
 * apart by view id.
 */
public class CloudHospitalFragment extends BaseFragment implements View.OnClickListener {
    private View cloud_hospital_view;
    private RecyclerViewBanner recyclerViewBanner;
    public RadioButton ivButton, cloud_pass_rb,cloud_smart_rb;

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The hidden flag is ignored, so the static address is rewritten both when the tab is
        // hidden and when it is shown.
        Contanst.basMsesUrl = "https://app.imaging-host.example/api/";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView inflates against container with attachToRoot false, so the fragment manager
        // attaches the returned view itself.
        initView(container);
        return cloud_hospital_view;
    }

    private void initView(ViewGroup container) {
        cloud_hospital_view =LayoutInflater.from(getContext()).inflate(R.layout.fragment_cloud_hospital, container,false);


        recyclerViewBanner = (RecyclerViewBanner) cloud_hospital_view.findViewById(R.id.rv_banner);
        ivButton = (RadioButton) cloud_hospital_view.findViewById(R.id.imageView2);
        cloud_pass_rb = (RadioButton) cloud_hospital_view.findViewById(R.id.cloud_pass_rb);
        cloud_smart_rb=(RadioButton) cloud_hospital_view.findViewById(R.id.cloud_smart_rb);
        cloud_smart_rb.setOnClickListener(this);
        ivButton.setOnClickListener(this);
        cloud_pass_rb.setOnClickListener(this);
        // The menu icon sits inside the included header view, so it is found in two steps;
        // INVISIBLE hides it but keeps its layout space, unlike GONE.
        ImageView concern= (ImageView) cloud_hospital_view.findViewById(R.id.fragment_hospital).findViewById(R.id.head_fragment_ivmenu);
        concern.setVisibility(View.INVISIBLE);
        /**
         * 创建集合
         */
        final List<Banner1> banners1 = new ArrayList<>();
        /**
         * 在这里添加图片资源
         */
        banners1.add(new Banner1(R.mipmap.first_banner));
        banners1.add(new Banner1(R.mipmap.second_banner));
        /**
         * 设置是否显示指示点
         */
        recyclerViewBanner.isShowIndicatorPoint(true);
        /**
         * 设置轮播数据
         */
        recyclerViewBanner.setRvBannerDatas(banners1);


        // Holds the same images in the same order as banners1, and the switch listener loads
        // images from this array rather than from the Banner1 objects.
        final int[] imgRes = new int[]{R.mipmap.first_banner, R.mipmap.second_banner};
        /**
         * 每次切换时调用的方法
         */
        recyclerViewBanner.setOnSwitchRvBannerListener(new RecyclerViewBanner.OnSwitchRvBannerListener() {
            @Override
            public void switchBanner(int i, ImageView imageView) {
                /**
                 * 这里使用的是glide图片加载框架
                 */
                int imgResIndex = i % imgRes.length;
                // The modulo keeps the index in range for any non-negative position; with two
                // images, i = 3 gives 3 % 2 = 1, so the second banner is shown.
                Glide.with(imageView.getContext()).load(imgRes[imgResIndex]).into(imageView);
            }
        });

        /**
         * 点击Banner回调的方法
         */
        recyclerViewBanner.setOnRvBannerClickListener(new RecyclerViewBanner.OnRvBannerClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 保存RecyclerViewBanner对应轮播图片的类
     */
    private class Banner1 {

        /**
         * 轮播图片的资源id
         */
        int id_imageRes;


        /**
         * The argument is stored as the image resource id.
         */
        public Banner1(int imageRes) {
            this.id_imageRes = imageRes;
        }


        public int getId_imageRes() {
            return id_imageRes;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imageView2:
                // The hosting activity must be a ShowActivity, because any other host makes this
                // cast throw ClassCastException.
                ShowActivity showActivity= (ShowActivity) getActivity();
                showActivity.checkButton();
                break;
            case R.id.cloud_pass_rb:
                // Both values are read as Strings with an empty default, so a missing key fails
                // every "2" or 放射科 comparison and leads to a denial toast.
                String  auditingStatus = (String)SPUtils.get("auditingStatus","");
                // 科室类型为2或科室为放射科，且已通过实名认证（auditingStatus==2）才放行
                String sectionT = (String)SPUtils.get("ownSectionType","");
                if ("2".equals(sectionT)){
                    if ("2".equals(auditingStatus)){
                        Intent intent=new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url","https://app.imaging-host.example/pacs/list.html");
                        startActivity(intent);
                    }else {
                        ToastUtils.toastMessage(getActivity(),"暂无权限使用云PACS，请先通过实名认证!");
                    }

                }else {
                    // This branch runs only when the section type is not "2". For example, type
                    // "1" with section 放射科 and status "2" opens the list, while the same section
                    // with status "3" gets the real-name toast.
                    String userOwnSection=(String)SPUtils.get("ownSection","");
                    if ("放射科".equals(userOwnSection)){
                        if ("2".equals(auditingStatus)){
                            Intent intent=new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url","https://app.imaging-host.example/pacs/list.html");
                            startActivity(intent);
                        }else {
                            ToastUtils.toastMessage(getActivity(),"暂无权限使用云PACS，请先通过实名认证!");
                        }

                    }else {
                        // Any section other than 放射科 gets this toast whatever its auditing status.
                        ToastUtils.toastMessage(getActivity(),"暂无权限使用云PACS,云PACS仅限放射科医生使用!");
                    }

                }

                break;

            case R.id.cloud_smart_rb:
                // No extras and no preference checks are used on this path, unlike the PACS
                // button.
                Intent cloudSmart=new Intent(getActivity(), CloudSmartActivity.class);
                startActivity(cloudSmart);
                break;
        }
    }
}
