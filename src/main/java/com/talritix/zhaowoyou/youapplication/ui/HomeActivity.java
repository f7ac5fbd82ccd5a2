package com.talritix.zhaowoyou.youapplication.ui;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity;
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragment;
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragmentPagerAdapter;
import com.talritix.zhaowoyou.youapplication.customview.ScrollableViewPager;
import com.talritix.zhaowoyou.youapplication.ui.home.mine.MineFragment;
import com.talritix.zhaowoyou.youapplication.ui.home.order.OrderListFragment;

import java.util.Arrays;

/** The home screen, opened by Splash and Login once the guide is logged in: the order list and "mine" tabs. */
public class HomeActivity extends BaseActivity {
    private final OrderListFragment orderListFragment = OrderListFragment.Companion.newInstance();
    private final MineFragment mineFragment = MineFragment.Companion.newInstance();

    @Override
    protected int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        ScrollableViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new LazyLoadingFragmentPagerAdapter(Arrays.<LazyLoadingFragment>asList(orderListFragment, mineFragment), getSupportFragmentManager()));
        View[] tabs = {findViewById(R.id.tv_tab_order), findViewById(R.id.tv_tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            int page = i;
            tabs[i].setOnClickListener(v -> {
                pager.setCurrentItem(page, false);
                for (View tab : tabs) {
                    tab.setSelected(tab == v);
                }
            });
        }
        tabs[0].setSelected(true);
    }

    /** Mine opens the profile editor for result 1. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            mineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The order list asks for CALL_PHONE with request 16. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 16) {
            orderListFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
