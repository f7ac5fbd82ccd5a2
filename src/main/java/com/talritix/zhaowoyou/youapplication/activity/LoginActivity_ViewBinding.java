/*
 * Connects LoginActivity's four view fields and its onClick handler to the layout under source.
 * tvLogin and tvRegister both send clicks through debouncing listeners to target.onClick, which
 * tells them apart by id. unbind() clears the fields and listeners and may run only once.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talritix.zhaowoyou.youapplication.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * These two view references exist so unbind() can detach the click listeners; the activity keeps
   * no field for tvRegister at all.
   */
  private View loginView;

  private View registerView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    View view;
    target.editAccount = Utils.findRequiredViewAsType(source, R.id.editAccount, "field 'editAccount'", EditText.class);
    target.editPwd = Utils.findRequiredViewAsType(source, R.id.editPwd, "field 'editPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvLogin, "field 'tvLogin' and method 'onClick'");
    target.tvLogin = Utils.castView(view, R.id.tvLogin, "field 'tvLogin'", TextView.class);
    loginView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.tvAgreement, "field 'tvAgreement'", TextView.class);
    // Only a listener is bound here, because the activity has no field for this view.
    view = Utils.findRequiredView(source, R.id.tvRegister, "method 'onClick'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a second unbind() throws at the check
    // above.
    this.target = null;

    target.editAccount = null;
    target.editPwd = null;
    target.tvLogin = null;
    target.tvAgreement = null;

    // Removing the listeners drops the anonymous listeners' hold on target, which they captured in
    // the constructor.
    loginView.setOnClickListener(null);
    loginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
