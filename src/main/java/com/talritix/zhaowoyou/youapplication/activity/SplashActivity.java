/*
 * Picks the first screen at launch. If stored preferences hold a login flag and a non-empty user
 * id, it loads the saved user details into the shared GuideInfoManager instance and opens
 * HomeActivity. Otherwise it opens LoginActivity, and in both cases the splash then closes itself.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.example.utilslib.PreferenceUtils;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.ui.HomeActivity;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;

public class SplashActivity extends BaseActivity {

    @Override
    protected void initView() {
        // Both checks must pass, so a true login flag with an empty user id still leads to the
        // login screen.
        if (PreferenceUtils.getBoolean(this, "is_login", false) &&
                !TextUtils.isEmpty(PreferenceUtils.getStringOrEmpty(this, "user_id"))) {

            GuideInfoManager.getInstance().setUserName(PreferenceUtils.getStringOrEmpty(this,"token"));
            GuideInfoManager.getInstance().setUserId(PreferenceUtils.getStringOrEmpty(this,"user_id"));
            GuideInfoManager.getInstance().setHeadPortraitUrl(PreferenceUtils.getStringOrEmpty(this,"picture"));
            GuideInfoManager.getInstance().setEnabled(true);
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing removes the splash from the back stack, so pressing Back on the next screen
        // does not return here.
        finish();

    }

    @Override
    protected void initWindow() {
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, null);
    }

    @Override
    protected int getContentView() {
        return R.layout.view_splash;
    }
}
