/*
 * Clips each draw pass to a centred circle, so the drawable and the background both end at its
 * edge.
 */
package com.faceunity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView, its background included, drawn inside the largest circle that fits it (the avatars). */
public class CircleImageView extends AppCompatImageView {
    private final Path circle = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // Rebuilt on every draw so the circle follows size changes.
        circle.reset();
        // A 200 by 100 view gets centre (100, 50) and radius 50.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Restoring to the saved count keeps the clip from reaching later drawing on the canvas.
        int saved = canvas.save();
        canvas.clipPath(circle);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
