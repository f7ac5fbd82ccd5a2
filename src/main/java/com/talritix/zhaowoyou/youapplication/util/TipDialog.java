/*
 * Dialog that shows one message line from the dialog_video_only_tip layout in the given theme;
 * showMessage makes the text visible and shows the dialog, and setMessage changes the text while
 * it is already up.
 */
package com.talritix.zhaowoyou.youapplication.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talritix.zhaowoyou.youapplication.R;

public class TipDialog extends Dialog {
    private Context context;
    private TextView messageView;

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Inflated with no parent, so the layout's root params are applied only by setContentView.
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_video_only_tip, null);
        messageView = view.findViewById(R.id.dialog_message);
        setContentView(view);
    }

    public void showMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        show();
    }

    public void show(String message) {
        // Same as showMessage.
        showMessage(message);
    }

    /** The text of the dialog, changed while it shows (upload progress). */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
