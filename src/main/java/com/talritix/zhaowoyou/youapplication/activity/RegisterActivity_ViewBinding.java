/*
 * Binds RegisterActivity's register_tv and tv_city texts from the inflated layout. Clicks on them
 * and on review_button go to onViewClicked, which picks the action by view id. unbind clears both
 * fields and the three listeners, and throws if the bindings were already cleared.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talritix.zhaowoyou.youapplication.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View registerView;

  private View cityView;

  /**
   * review_button has no field on the activity, so this is the only reference unbind can use to
   * remove its listener.
   */
  private View reviewView;

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Found once as a View, then cast for the field and given the listener, so a lookup error
    // names both bindings.
    view = Utils.findRequiredView(source, R.id.register_tv, "field 'registerTv' and method 'onViewClicked'");
    target.registerTv = Utils.castView(view, R.id.register_tv, "field 'registerTv'", TextView.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city, "field 'tvCity' and method 'onViewClicked'");
    target.tvCity = Utils.castView(view, R.id.tv_city, "field 'tvCity'", TextView.class);
    cityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.review_button, "method 'onViewClicked'");
    reviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before clearing, so a repeat call is caught by the check above.
    this.target = null;

    target.registerTv = null;
    target.tvCity = null;

    registerView.setOnClickListener(null);
    registerView = null;
    cityView.setOnClickListener(null);
    cityView = null;
    reviewView.setOnClickListener(null);
    reviewView = null;
  }
}
