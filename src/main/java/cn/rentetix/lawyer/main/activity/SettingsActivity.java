/*
 * Shows a settings screen, opened from the personal info page's top bar, with a back button that
 * closes it using the shared exit animation and a text view showing the version.
 */
package cn.rentetix.lawyer.main.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;

/**
 * 设置页面- Settings page
 */
public class SettingsActivity extends BaseActivity {

    private CommonTopBarView topBarView; // 顶部导航栏
    private TextView versionText; // 版本号显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews(); // 初始化界面
        showVersion(); // 展示版本号
    }

    /** 初始化视图和事件 */
    private void initViews() {
        topBarView = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBarView.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onBackClick() {
                finish();
                ActivityAnimUtil.overrideExitAnim(SettingsActivity.this);
            }

            @Override
            public void onLeftClick() {}

            @Override
            public void onCenterClick() {}

            @Override
            public void onRightClick() {}
        });

        topBarView.setCenterText("设置");
        // The right button is hidden and its handler is empty, so back is the only top bar action.
        topBarView.setRightVisible(false);

        versionText = (TextView) findViewById(R.id.text_view_version_name);
    }

    /** 显示应用版本号 */
    private void showVersion() {
        // The version shown is a fixed string, not read from the package info.
        versionText.setText("2.6.1");
    }

}
