/*
 * Binds RegisterStepOneActivity's annotated views and clicks for Butter Knife. The constructor
 * looks up each id in source, casts it and writes it into the matching activity field. For each
 * clickable id it also keeps the view in a field of its own and attaches a listener that forwards
 * to onViewClicked. unbind reverses both steps and may run only once.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talritix.zhaowoyou.youapplication.R;

public class RegisterStepOneActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private RegisterStepOneActivity target;

  /**
   * Kept only so unbind can remove the listeners, including on the ids that have no activity
   * field.
   */
  private View ivImgIdCardView;
  private View tvIdCardResetView;
  private View tvEgIdCardView;
  private View tvGuideCardResetView;
  private View ivImgGuideCardView;
  private View ivImgIdCardPersonView;
  private View tvIdCardPersonResetView;
  private View nextView;
  private View tvEgIdCardPersonView;
  private View tvEgGuideCardView;

  @UiThread
  public RegisterStepOneActivity_ViewBinding(RegisterStepOneActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.registerStepOneCityTv = Utils.findRequiredViewAsType(source, R.id.register_step_one_city_tv, "field 'registerStepOneCityTv'", TextView.class);
    View view;
    // A view that is both a field and a click target is found once, cast for the field, then given
    // its listener.
    view = Utils.findRequiredView(source, R.id.iv_img_IdCard, "field 'ivImgIdCard' and method 'onViewClicked'");
    target.ivImgIdCard = Utils.castView(view, R.id.iv_img_IdCard, "field 'ivImgIdCard'", ImageView.class);
    ivImgIdCardView = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable step posted to the main
    // thread has run, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_id_card_reset, "field 'tvIdCardReset' and method 'onViewClicked'");
    target.tvIdCardReset = Utils.castView(view, R.id.tv_id_card_reset, "field 'tvIdCardReset'", TextView.class);
    tvIdCardResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_eg_IdCard, "field 'tvEgIdCard' and method 'onViewClicked'");
    target.tvEgIdCard = Utils.castView(view, R.id.tv_eg_IdCard, "field 'tvEgIdCard'", TextView.class);
    tvEgIdCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only views are found and typed, with no listener.
    target.ivIdCard = Utils.findRequiredViewAsType(source, R.id.iv_IdCard, "field 'ivIdCard'", ImageView.class);
    target.tvUploadIdCard = Utils.findRequiredViewAsType(source, R.id.tv_upload_IdCard, "field 'tvUploadIdCard'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_guide_card_reset, "field 'tvGuideCardReset' and method 'onViewClicked'");
    target.tvGuideCardReset = Utils.castView(view, R.id.tv_guide_card_reset, "field 'tvGuideCardReset'", TextView.class);
    tvGuideCardResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_img_guideCard, "field 'ivImgGuideCard' and method 'onViewClicked'");
    target.ivImgGuideCard = Utils.castView(view, R.id.iv_img_guideCard, "field 'ivImgGuideCard'", ImageView.class);
    ivImgGuideCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivGuideCard = Utils.findRequiredViewAsType(source, R.id.iv_guide_card, "field 'ivGuideCard'", ImageView.class);
    target.tvUploadGuideCard = Utils.findRequiredViewAsType(source, R.id.tv_upload_guide_card, "field 'tvUploadGuideCard'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_img_idCardPerson, "field 'ivImgIdCardPerson' and method 'onViewClicked'");
    target.ivImgIdCardPerson = Utils.castView(view, R.id.iv_img_idCardPerson, "field 'ivImgIdCardPerson'", ImageView.class);
    ivImgIdCardPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_idCardPerson_reset, "field 'tvIdCardPersonReset' and method 'onViewClicked'");
    target.tvIdCardPersonReset = Utils.castView(view, R.id.tv_idCardPerson_reset, "field 'tvIdCardPersonReset'", TextView.class);
    tvIdCardPersonResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivIdCardPerson = Utils.findRequiredViewAsType(source, R.id.iv_idCard_person, "field 'ivIdCardPerson'", ImageView.class);
    target.tvUploadIdCardPerson = Utils.findRequiredViewAsType(source, R.id.tv_upload_idCard_person, "field 'tvUploadIdCardPerson'", TextView.class);
    target.tvIdCardError = Utils.findRequiredViewAsType(source, R.id.tv_id_card_error, "field 'tvIdCardError'", TextView.class);
    target.tvGuideCardError = Utils.findRequiredViewAsType(source, R.id.tv_guide_card_error, "field 'tvGuideCardError'", TextView.class);
    target.tvIdCardPersonError = Utils.findRequiredViewAsType(source, R.id.tv_idCard_person_error, "field 'tvIdCardPersonError'", TextView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
    // btn_next, tv_eg_idCardPerson and tv_eg_guideCard are click targets with no activity field,
    // so only the saved view and the listener are set.
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onViewClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_eg_idCardPerson, "method 'onViewClicked'");
    tvEgIdCardPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_eg_guideCard, "method 'onViewClicked'");
    tvEgGuideCardView = view;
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
    RegisterStepOneActivity target = this.target;
    // A second unbind fails fast instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the bound views.
    target.registerStepOneCityTv = null;
    target.ivImgIdCard = null;
    target.tvIdCardReset = null;
    target.tvEgIdCard = null;
    target.ivIdCard = null;
    target.tvUploadIdCard = null;
    target.tvGuideCardReset = null;
    target.ivImgGuideCard = null;
    target.ivGuideCard = null;
    target.tvUploadGuideCard = null;
    target.ivImgIdCardPerson = null;
    target.tvIdCardPersonReset = null;
    target.ivIdCardPerson = null;
    target.tvUploadIdCardPerson = null;
    target.tvIdCardError = null;
    target.tvGuideCardError = null;
    target.tvIdCardPersonError = null;
    target.nestedScrollView = null;

    // Removing each listener breaks the link from the views back to target's onViewClicked.
    ivImgIdCardView.setOnClickListener(null);
    ivImgIdCardView = null;
    tvIdCardResetView.setOnClickListener(null);
    tvIdCardResetView = null;
    tvEgIdCardView.setOnClickListener(null);
    tvEgIdCardView = null;
    tvGuideCardResetView.setOnClickListener(null);
    tvGuideCardResetView = null;
    ivImgGuideCardView.setOnClickListener(null);
    ivImgGuideCardView = null;
    ivImgIdCardPersonView.setOnClickListener(null);
    ivImgIdCardPersonView = null;
    tvIdCardPersonResetView.setOnClickListener(null);
    tvIdCardPersonResetView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    tvEgIdCardPersonView.setOnClickListener(null);
    tvEgIdCardPersonView = null;
    tvEgGuideCardView.setOnClickListener(null);
    tvEgGuideCardView = null;
  }
}
