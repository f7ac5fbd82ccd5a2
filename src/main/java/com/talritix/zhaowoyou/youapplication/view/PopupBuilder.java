/*
 * Shows a PopupWindow above a dimmed background made from a transparent, non-touchable Dialog.
 * create stores the activity and the content view, the setters record size, gravity and offset,
 * and build creates both windows and links them. show displays only the dialog, and the popup is
 * placed from the dialog's show listener once the dialog's window exists. Closing either window
 * closes the other: the popup's dismiss closes the dialog 200 ms later, and the dialog's dismiss
 * closes the popup. build must run before show or dismiss, which do nothing while their window is
 * still null.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.talritix.zhaowoyou.youapplication.R;

public class PopupBuilder {

	private Activity activity;


	
	private PopupWindow popupWindow;
	private ViewGroup container;



	private Dialog dialog;
	/**
	 * When null the popup is placed at the raw offsets; otherwise it is centred horizontally on
	 * the anchor and placed against it vertically.
	 */
	private View anchor;
	private int gravity;
	private View dialogView;
	private int offsetX;
	private int offsetY;
	/**
	 * When true the popup's y starts at the anchor's top edge instead of below its bottom edge.
	 */
	private boolean alignBottom;
	/**
	 * Main-looper handler that runs the delayed dialog dismissal on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private float dimAmount = 0.5f;
	private int width;
	private int height;

	/**
	 * Instances are made only through create.
	 */
	private PopupBuilder() {

	}

	public PopupBuilder setWidth(int width) {
		this.width = width;
		return this;
	}

	public static PopupBuilder create(Activity activity, ViewGroup customView) {

		PopupBuilder popHelper = new PopupBuilder();
		popHelper.activity = activity;

		popHelper.container = customView;

		return popHelper;
	}



	public PopupBuilder setHeight(int height) {
		this.height = height;
		return this;
	}

	public PopupBuilder setOffsetY(int offsetY) {
		this.offsetY = offsetY;
		return this;
	}

	public void show() {
		// Any exception from show is swallowed, so a failed show displays nothing and reports
		// nothing.
		if (dialog != null && !dialog.isShowing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
			
		}

	}

	/**
	 * Closes only the popup; its dismiss listener then removes the dim dialog after a delay.
	 */
	public void dismiss() {

		if (popupWindow != null && popupWindow.isShowing()) {
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
			}
			
		}
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}


	public PopupBuilder setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public PopupBuilder build() {

		// Zero means unset and becomes WRAP_CONTENT, which is negative, so the x calculation in
		// onShow takes its width-below-1 branch.
		this.width = (width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
		this.height = (height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
		
		// The last argument makes the popup focusable so it receives key and touch input before
		// the windows behind it.
		popupWindow = new PopupWindow(container, width, height, true);

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setClippingEnabled(false);

		// A non-null but empty background lets outside touches dismiss the popup, which
		// PopupWindow on older platform versions does not do without a background.
		Drawable background = new BitmapDrawable(activity.getResources(), (Bitmap) null);
		popupWindow.setBackgroundDrawable(background);

		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setFocusable(true);

		popupWindow.setAnimationStyle(R.style.PopupAnimationBottom);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dialog != null && dialog.isShowing()) {
					// The dim layer is removed 200 ms after the popup instead of at the same
					// moment.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 200);
				}
			}
		});
		// The translucent, no-title theme makes the dialog a transparent layer over the window, so
		// only its dim shows.
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialogView = new View(activity);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = dimAmount;
		dialog.getWindow().setAttributes(lp);

		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// NOT_TOUCHABLE lets touches pass through the dim layer instead of being taken by the
		// dialog.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);



		// The popup is placed from onShow because it uses dialogView, whose window exists only
		// once the dialog is showing.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				try {
					// A gravity of 0 falls back to START | TOP, so the offsets count from the
					// top-left corner.
					int popupGravity = gravity == 0 ? Gravity.START | Gravity.TOP : gravity;
					int x;
					if (anchor == null) {
						x = offsetX;
					} else {
						int anchorWidth = anchor.getWidth();
						// Example with width 300 and an anchor at window x 100 that is 200 wide: x
						// = offsetX + 100 - 50, centring the popup on the anchor. With a
						// wrap-content width the anchor is instead shifted by half its own width.
						if (width < 1)
							x = offsetX + getLocationInWindow(anchor)[0] - anchorWidth / 2;
						else
							x = offsetX + getLocationInWindow(anchor)[0] - Math.abs(width - anchorWidth) / 2;
					}
					int y;
					if (anchor == null) {
						y = offsetY;
					} else {
						int anchorHeight = anchor.getHeight();
						// Example with an anchor at window y 400 that is 60 tall: alignBottom
						// gives offsetY + 400, otherwise offsetY + 460.
						if (alignBottom) {
							y = offsetY + getLocationInWindow(anchor)[1];
						} else {
							y = offsetY + getLocationInWindow(anchor)[1] + anchorHeight;
						}
					}
					popupWindow.showAtLocation(dialogView, popupGravity, x, y);
				} catch (Exception e) {
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dismissedDialog) {
				// No null check is needed because build assigns popupWindow before it registers
				// this listener.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		return this;

	}

	/**
	 * The view's coordinates inside the window, not screen coordinates.
	 */
	private int[] getLocationInWindow(View view) {
		// Filled by getLocationInWindow as [x, y].
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location;
	}





}
