/*
 * About screen that shows the app version. Taps on its rows open the function-introduction and
 * app-update screens, and the back icon closes it.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.utils.CommonUtils;

public class AboutUSActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private RelativeLayout function_rl, appupdate_rl;
    private TextView version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initView();
    }

    private void initView() {
        version_tv = (TextView) findViewById(R.id.version_tv);
        // The version text comes from CommonUtils.getAppVersionName and is appended to a fixed
        // app-name label.
        version_tv.setText("星河医学 V "+ CommonUtils.getAppVersionName(this));
        function_rl = (RelativeLayout) findViewById(R.id.function_rl);
        iv_back = (ImageView) findViewById(R.id.iv_back_us);
        iv_back.setOnClickListener(this);
        appupdate_rl = (RelativeLayout)findViewById(R.id.appupdate_rl);
        function_rl.setOnClickListener(this);
        appupdate_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all three views and dispatches on view id. Back simply finishes,
        // while the two rows start new activities and leave this one on the stack.
        switch (view.getId()) {
            case R.id.iv_back_us:
                finish();
                break;
            case R.id.function_rl:
                Intent function = new Intent(this, FunctionIntroduceActivity.class);
                startActivity(function);
                break;
            case R.id.appupdate_rl:
                Intent update = new Intent(this,UpdateApkActivity.class);
                startActivity(update);
                break;
        }
    }

}
