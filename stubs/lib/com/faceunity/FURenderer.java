// Stand-in for FaceUnity's FURenderer (a licensed beauty renderer that isn't available here): it tracks no face and hands
// each texture back unchanged.
package com.faceunity;

import android.content.Context;

import com.faceunity.model.EffectInfo;

public class FURenderer {
    public interface OnTrackingStatusChangedListener {
        /** status: the number of faces tracked. */
        void onTrackingStatusChanged(int status);
    }

    /** The input type and the effect change nothing here: no beauty is drawn. */
    public static class Builder {
        private OnTrackingStatusChangedListener trackingListener;

        public Builder(Context context) {
        }

        public Builder setInputType(int inputType) {
            return this;
        }

        public Builder setDefaultEffect(EffectInfo effect) {
            return this;
        }

        public Builder setOnTrackingStatusChangedListener(OnTrackingStatusChangedListener listener) {
            this.trackingListener = listener;
            return this;
        }

        public FURenderer build() {
            return new FURenderer(this);
        }
    }

    private final Builder settings;
    private boolean created;
    private int trackedFaces = -1;

    private FURenderer(Builder settings) {
        this.settings = settings;
    }

    /** On the GL thread, once its context exists. */
    public void onSurfaceCreated() {
        created = true;
    }

    public void onSizeChanged(int width, int height) {
    }

    /** The frame's texture, "beautified": the same texture; the listener hears that no face is tracked. */
    public int onDrawFrame(int texId, int width, int height) {
        if (created && trackedFaces != 0 && settings.trackingListener != null) {
            settings.trackingListener.onTrackingStatusChanged(0);
        }
        trackedFaces = 0;
        return texId;
    }

    public void onSurfaceDestroyed() {
        created = false;
        trackedFaces = -1;
    }
}
