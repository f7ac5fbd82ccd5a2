/*
 * Connects RegisterStepTwoActivity to its layout: the constructor looks up each view in source by
 * id, assigns it to the activity's fields, and attaches debounced click listeners that forward to
 * onViewClicked for the photo area, the reset label and the submit button. unbind reverses this,
 * clearing the fields and removing the listeners; it can run only once, since a second call
 * throws.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talritix.zhaowoyou.youapplication.R;

public class RegisterStepTwoActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind, which also uses it as the marker that bindings are still live.
     */
    private RegisterStepTwoActivity target;
    /**
     * These three views are kept only so unbind can remove their click listeners; the submit
     * button has no field in the activity.
     */
    private View viewBgPersonView;
    private View tvPersonResetView;
    private View submitView;

    @UiThread
    public RegisterStepTwoActivity_ViewBinding(RegisterStepTwoActivity target, View source) {
        this.target = target;
        View view;
        // findRequiredViewAsType throws when the id is absent or the view has another type, and
        // the description string names the field in that error.
        target.tvNameErrorTip = Utils.findRequiredViewAsType(source, R.id.tv_name_error_tip, "field 'tvNameErrorTip'", TextView.class);
        target.tvGenderErrorTip = Utils.findRequiredViewAsType(source, R.id.tv_gender_error_tip, "field 'tvGenderErrorTip'", TextView.class);
        target.tvGoodAtErrorTip = Utils.findRequiredViewAsType(source, R.id.tv_good_at_error_tip, "field 'tvGoodAtErrorTip'", TextView.class);
        target.tvPersonalityTagsErrorTip = Utils.findRequiredViewAsType(source, R.id.tv_personality_tags_error_tip, "field 'tvPersonalityTagsErrorTip'", TextView.class);
        target.tvIntroductionErrorTip = Utils.findRequiredViewAsType(source, R.id.tv_introduction_error_tip, "field 'tvIntroductionErrorTip'", TextView.class);
        target.tvPersonError = Utils.findRequiredViewAsType(source, R.id.tv_person_error, "field 'tvPersonError'", TextView.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scrollView, "field 'nestedScrollView'", NestedScrollView.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
        target.rgGender = Utils.findRequiredViewAsType(source, R.id.rg_gender, "field 'rgGender'", RadioGroup.class);
        target.rbMan = Utils.findRequiredViewAsType(source, R.id.rb_man, "field 'rbMan'", RadioButton.class);
        target.rbWomen = Utils.findRequiredViewAsType(source, R.id.rb_women, "field 'rbWomen'", RadioButton.class);
        target.etGoodAt = Utils.findRequiredViewAsType(source, R.id.et_good_at, "field 'etGoodAt'", EditText.class);
        target.etPersonalityTags = Utils.findRequiredViewAsType(source, R.id.et_personality_tags, "field 'etPersonalityTags'", EditText.class);
        target.etIntroduction = Utils.findRequiredViewAsType(source, R.id.et_introduction, "field 'etIntroduction'", EditText.class);
        // This view is both a field and a click target, so it is looked up once, then cast for the
        // field and given the listener.
        view = Utils.findRequiredView(source, R.id.view_bg_person, "field 'viewBgPerson' and method 'onViewClicked'");
        target.viewBgPerson = Utils.castView(view, R.id.view_bg_person, "field 'viewBgPerson'", ImageView.class);
        viewBgPersonView = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // released, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_person_reset, "field 'tvPersonReset' and method 'onViewClicked'");
        target.tvPersonReset = Utils.castView(view, R.id.tv_person_reset, "field 'tvPersonReset'", TextView.class);
        tvPersonResetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ivPerson = Utils.findRequiredViewAsType(source, R.id.iv_person, "field 'ivPerson'", ImageView.class);
        target.tvUploadPerson = Utils.findRequiredViewAsType(source, R.id.tv_upload_person, "field 'tvUploadPerson'", TextView.class);
        // Only the click handler is bound here; the button is not stored on the activity.
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
        submitView = view;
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
        RegisterStepTwoActivity target = this.target;
        // A second unbind call fails here instead of clearing the activity's fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvNameErrorTip = null;
        target.tvGenderErrorTip = null;
        target.tvGoodAtErrorTip = null;
        target.tvPersonalityTagsErrorTip = null;
        target.tvIntroductionErrorTip = null;
        target.tvPersonError = null;
        target.nestedScrollView = null;
        target.etName = null;
        target.rgGender = null;
        target.rbMan = null;
        target.rbWomen = null;
        target.etGoodAt = null;
        target.etPersonalityTags = null;
        target.etIntroduction = null;
        target.viewBgPerson = null;
        target.tvPersonReset = null;
        target.ivPerson = null;
        target.tvUploadPerson = null;
        // Removing the listeners drops the views' references to the activity along with the
        // fields.
        viewBgPersonView.setOnClickListener(null);
        viewBgPersonView = null;
        tvPersonResetView.setOnClickListener(null);
        tvPersonResetView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
