/*
 * Binds the views of a VideoActivity layout to the activity's fields and routes clicks on three of
 * them to the activity's onClick, then undoes all of it in unbind. The constructor looks up each
 * view by resource ID under the given source view and fails at once if one is absent or of the
 * wrong type. It keeps its own references to the clickable views so that unbind can detach their
 * listeners. The constructor runs before unbind, and unbind may run only once.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talritix.zhaowoyou.youapplication.R;

public class VideoActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null here marks the bindings as cleared,
     * which is how a second unbind is detected.
     */
    private VideoActivity target;
    private View ivCallOffView;
    private View ivMuteView;
    private View tvOrderView;

    @UiThread
    public VideoActivity_ViewBinding(final VideoActivity target, View source) {
        this.target = target;
        target.localVideoViewContainer = Utils.findRequiredViewAsType(source, R.id.local_video_view_container, "field 'localVideoViewContainer'", FrameLayout.class);
        // findRequiredView throws IllegalStateException naming the field if R.id.iv_mute is not
        // under source; castView throws if the view found is not an ImageView.
        View muteView = Utils.findRequiredView(source, R.id.iv_mute, "field 'ivMute' and method 'onClick'");
        target.ivMute = Utils.castView(muteView, R.id.iv_mute, "field 'ivMute'", ImageView.class);
        this.ivMuteView = muteView;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled, so a fast double tap calls onClick once. All three clickable views share
        // target.onClick, which must tell them apart by the view passed in.
        muteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View callOffView = Utils.findRequiredView(source, R.id.iv_call_off, "field 'ivCallOff' and method 'onClick'");
        target.ivCallOff = Utils.castView(callOffView, R.id.iv_call_off, "field 'ivCallOff'", ImageView.class);
        this.ivCallOffView = callOffView;
        callOffView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        View orderView = Utils.findRequiredView(source, R.id.tv_order, "field 'tvOrder' and method 'onClick'");
        target.tvOrder = Utils.castView(orderView, R.id.tv_order, "field 'tvOrder'", TextView.class);
        this.tvOrderView = orderView;
        orderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHeader'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.tvNoFace = Utils.findRequiredViewAsType(source, R.id.tv_noFace, "field 'tvNoFace'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.localVideoViewContainer = null;
        target.ivMute = null;
        target.ivCallOff = null;
        target.tvTime = null;
        target.tvOrder = null;
        target.ivHeader = null;
        target.tvName = null;
        target.tvPhone = null;
        target.tvNoFace = null;
        // Each anonymous listener holds target, so removing the listeners cuts the remaining links
        // from these views back to the activity.
        this.ivMuteView.setOnClickListener(null);
        this.ivMuteView = null;
        this.ivCallOffView.setOnClickListener(null);
        this.ivCallOffView = null;
        this.tvOrderView.setOnClickListener(null);
        this.tvOrderView = null;
    }
}
