/*
 * Binds CameraActivity's annotated fields and click handler to views found in a source view. The
 * constructor looks up the five field views by ID and sends clicks on tv_again and tv_ok to
 * onViewClicked. It keeps the two button views so that unbind can detach their listeners and null
 * every field it set.
 */
package com.talritix.zhaowoyou.youapplication.camera;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.customview.CustomCameraView;

public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  /**
   * Kept only so unbind can clear this button's listener.
   */
  private View againView;

  private View okView;

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the ID is missing or the view has a different type, so the layout must
    // contain all five views.
    target.fraLayCamera = Utils.findRequiredViewAsType(source, R.id.fraLayCamera, "field 'fraLayCamera'", FrameLayout.class);
    target.customCameraView = Utils.findRequiredViewAsType(source, R.id.customCameraView, "field 'customCameraView'", CustomCameraView.class);
    target.groupTake = Utils.findRequiredViewAsType(source, R.id.groupTake, "field 'groupTake'", Group.class);
    target.ivResult = Utils.findRequiredViewAsType(source, R.id.iv_result, "field 'ivResult'", ImageView.class);
    target.groupImg = Utils.findRequiredViewAsType(source, R.id.groupImg, "field 'groupImg'", Group.class);
    view = Utils.findRequiredView(source, R.id.tv_again, "method 'onViewClicked'");
    againView = view;
    // The debouncing listener drops a click that arrives too soon after one already dispatched, so
    // a double tap on OK does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onViewClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fraLayCamera = null;
    target.customCameraView = null;
    target.groupTake = null;
    target.ivResult = null;
    target.groupImg = null;

    // Detaching listeners stops the views from holding the activity through the anonymous classes.
    againView.setOnClickListener(null);
    againView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
