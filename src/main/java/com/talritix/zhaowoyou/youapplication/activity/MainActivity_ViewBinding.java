/*
 * Wires MainActivity to its inflated layout. The constructor looks up the drawer, refresh layout,
 * list, profile texts and service images by id and stores them in the activity's fields. It also
 * hooks eight clickable views to the single target.onClick, which must tell them apart by view id.
 * Lookups go through ButterKnife's Utils, which throw if a required id is absent or of the wrong
 * type, and the quoted description names the failed binding. The listeners are ButterKnife
 * debouncing listeners, which drop repeated clicks in quick succession. unbind reverses the
 * constructor and throws if called a second time.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talritix.zhaowoyou.youapplication.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; unbind sets it to null, which is how a second
   * unbind is detected.
   */
  private MainActivity target;

  private View refreshView;

  /**
   * Click-only views such as ivUser have no field on MainActivity, so these references are all
   * unbind has for removing their listeners.
   */
  private View userView;

  private View menuView;

  private View exitView;

  private View historyView;

  private View pwdView;

  private View service1View;

  private View service2View;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Scratch reference reused for each view that needs a listener, so the same object can be
    // cast, stored and given a listener.
    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // tvRefresh is both a field and a click target, so it is found once as a plain View and then
    // cast, rather than looked up twice.
    view = Utils.findRequiredView(source, R.id.tvRefresh, "field 'tvRefresh' and method 'onClick'");
    target.tvRefresh = Utils.castView(view, R.id.tvRefresh, "field 'tvRefresh'", TextView.class);
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.ivHeader, "field 'ivHeader'", ImageView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.ivService1 = Utils.findRequiredViewAsType(source, R.id.ivService_1, "field 'ivService1'", ImageView.class);
    target.ivService2 = Utils.findRequiredViewAsType(source, R.id.ivService_2, "field 'ivService2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivUser, "method 'onClick'");
    userView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMenu, "method 'onClick'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvExit, "method 'onClick'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHistory, "method 'onClick'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPwd, "method 'onClick'");
    pwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // llService1 and llService2 are click targets separate from the ivService1 and ivService2
    // images bound above.
    view = Utils.findRequiredView(source, R.id.llService1, "method 'onClick'");
    service1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llService2, "method 'onClick'");
    service2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled before anything is cleared, so a repeated call fails here rather than on
    // the already-null view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.swipeRefreshLayout = null;
    target.tvRefresh = null;
    target.recycler = null;
    target.tvName = null;
    target.ivHeader = null;
    target.tvPhone = null;
    target.ivService1 = null;
    target.ivService2 = null;

    // Each anonymous listener captures the activity, so clearing it drops that link from the view
    // as well as the stored reference.
    refreshView.setOnClickListener(null);
    refreshView = null;
    userView.setOnClickListener(null);
    userView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    exitView.setOnClickListener(null);
    exitView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    pwdView.setOnClickListener(null);
    pwdView = null;
    service1View.setOnClickListener(null);
    service1View = null;
    service2View.setOnClickListener(null);
    service2View = null;
  }
}
