/*
 * A dialog whose whole content is one ImageView built in code. setImage chooses the drawable, and
 * a tap on the image dismisses the dialog.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.talritix.zhaowoyou.youapplication.R;

/**
 * Shows an example picture of what to photograph; a tap closes it.
 */
public class ExampleImageDialog extends Dialog {
    private final ImageView imageView;

    public ExampleImageDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        imageView = new ImageView(context);
        // Keeps the picture's aspect ratio when it is scaled to fit.
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(v -> dismiss());
        setContentView(imageView);
    }

    /**
     * Can be called before or after show, since the view already exists.
     */
    public void setImage(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }
}
