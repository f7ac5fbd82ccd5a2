/*
 * Wires a ReviewResultActivity to its layout with ButterKnife. The constructor finds the result
 * icon, two text views and a button inside the given root view, stores them on the activity, and
 * routes button taps to onViewClicked through a debouncing listener. unbind later clears those
 * references and detaches the listener.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talritix.zhaowoyou.youapplication.R;

public class ReviewResultActivity_ViewBinding implements Unbinder {
  private ReviewResultActivity target;

  /**
   * Held apart from target.btn so unbind can still remove the click listener after the activity's
   * fields are nulled.
   */
  private View btnView;

  @UiThread
  public ReviewResultActivity_ViewBinding(final ReviewResultActivity target, View source) {
    this.target = target;

    View view;
    target.ivResult = Utils.findRequiredViewAsType(source, R.id.iv_result, "field 'ivResult'", ImageView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.tvResultDes = Utils.findRequiredViewAsType(source, R.id.tv_result_des, "field 'tvResultDes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onViewClicked'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", TextView.class);
    btnView = view;
    // The debouncing listener keeps rapid repeat taps from each running onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReviewResultActivity target = this.target;
    // A second unbind call fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivResult = null;
    target.tvResult = null;
    target.tvResultDes = null;
    target.btn = null;

    btnView.setOnClickListener(null);
    btnView = null;
  }
}
