/*
 * Binds PwdActivity's three password fields, the show toggle and the submit button from the
 * inflated layout. Clicks on the toggle and the button go to the one onClick, which branches on
 * view id. unbind clears the fields and both listeners, and throws if called twice.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talritix.zhaowoyou.youapplication.R;

public class PwdActivity_ViewBinding implements Unbinder {
  private PwdActivity target;

  /**
   * Kept so unbind can remove the listeners set in the constructor.
   */
  private View showView;

  private View btnView;

  @UiThread
  public PwdActivity_ViewBinding(final PwdActivity target, View source) {
    this.target = target;

    View view;
    target.editOld = Utils.findRequiredViewAsType(source, R.id.edit_old, "field 'editOld'", EditText.class);
    target.editNew = Utils.findRequiredViewAsType(source, R.id.edit_new, "field 'editNew'", EditText.class);
    target.editNew2 = Utils.findRequiredViewAsType(source, R.id.edit_new2, "field 'editNew2'", EditText.class);
    // Views that are both fields and click targets are found once, cast for the field, and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_show, "field 'tvShow' and method 'onClick'");
    target.tvShow = Utils.castView(view, R.id.tv_show, "field 'tvShow'", TextView.class);
    showView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onClick'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
    btnView = view;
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
    PwdActivity target = this.target;
    // Nulling target first means a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editOld = null;
    target.editNew = null;
    target.editNew2 = null;
    target.tvShow = null;
    target.btn = null;

    // Removing each listener drops the anonymous listener's hold on the activity.
    showView.setOnClickListener(null);
    showView = null;
    btnView.setOnClickListener(null);
    btnView = null;
  }
}
