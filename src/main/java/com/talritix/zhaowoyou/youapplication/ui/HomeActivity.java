package com.talritix.zhaowoyou.youapplication.ui;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity;

/** The home screen, opened by Splash and Login once the guide is logged in. */
public class HomeActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_home;
    }
}
