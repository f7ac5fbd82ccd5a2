// Stand-in for com.stfalcon.imageviewer.listeners.OnImageChangeListener (StfalconImageViewer library), written from the app's callers.
package com.stfalcon.imageviewer.listeners;

/** Told the position of the image the viewer turned to. */
public interface OnImageChangeListener {
    void onImageChange(int position);
}
