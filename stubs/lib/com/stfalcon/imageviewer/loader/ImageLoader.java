// Stand-in for com.stfalcon.imageviewer.loader.ImageLoader (StfalconImageViewer library), written from the app's callers.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

/** Puts one of the viewer's images into the view that shows it. */
public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
