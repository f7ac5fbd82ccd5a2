// Stand-in for com.stfalcon.imageviewer.StfalconImageViewer (StfalconImageViewer library), written from the app's callers.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stfalcon.imageviewer.listeners.OnImageChangeListener;
import com.stfalcon.imageviewer.loader.ImageLoader;

import java.util.List;

/**
 * A full-screen dialog paging through the images, each put into its view by the loader, with the
 * overlay view on top. No zoom, swipe-to-dismiss or transition animation in this stand-in.
 */
public class StfalconImageViewer<T> {
    private final Dialog dialog;
    private final ViewPager pager;

    private StfalconImageViewer(Builder<T> b) {
        dialog = new Dialog(b.context, android.R.style.Theme_Black_NoTitleBar);
        if (b.hiddenStatusBar) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        FrameLayout root = new FrameLayout(b.context);
        root.setBackgroundColor(b.context.getResources().getColor(b.backgroundColorRes));
        pager = new ViewPager(b.context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return b.images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                b.imageLoader.loadImage(image, b.images.get(position));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        if (b.imageChangeListener != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    b.imageChangeListener.onImageChange(position);
                }
            });
        }
        root.addView(pager);
        if (b.overlayView != null) {
            root.addView(b.overlayView);
        }
        dialog.setContentView(root);
    }

    public void setCurrentPosition(int position) {
        pager.setCurrentItem(position, false);
    }

    public int currentPosition() {
        return pager.getCurrentItem();
    }

    /**
     * The library's close plays a closing animation, back into the transition image when one was
     * given; this stub dismisses the dialog at once.
     */
    public void close() {
        dialog.dismiss();
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> imageLoader;
        private boolean hiddenStatusBar = true;
        private int backgroundColorRes = android.R.color.black;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;

        public Builder(Context context, List<T> images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        public Builder<T> withHiddenStatusBar(boolean value) {
            hiddenStatusBar = value;
            return this;
        }

        public Builder<T> allowZooming(boolean value) {
            return this;
        }

        public Builder<T> allowSwipeToDismiss(boolean value) {
            return this;
        }

        public Builder<T> withTransitionFrom(ImageView imageView) {
            return this;
        }

        public Builder<T> withOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public Builder<T> withBackgroundColorResource(int color) {
            backgroundColorRes = color;
            return this;
        }

        public Builder<T> withImageChangeListener(OnImageChangeListener listener) {
            imageChangeListener = listener;
            return this;
        }

        /** Builds the viewer and shows it. */
        public StfalconImageViewer<T> show() {
            StfalconImageViewer<T> viewer = new StfalconImageViewer<>(this);
            viewer.dialog.show();
            return viewer;
        }
    }
}
