/*
 * Inflates the shared notify layout and turns it into a one-button success notice: it sets the
 * title, message and icon, hides the negative button and its divider line, and makes the positive
 * button close the dialog.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talritix.zhaowoyou.youapplication.R;

/**
 * Tells the applicant the application was submitted; its one button closes it.
 */
public class SuccessDialog extends Dialog {

    public SuccessDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        // Not cancelable, so back and outside taps don't close it; only the button does.
        setCancelable(false);
        // Inflated with no parent, so the layout's root layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_notify_success, null);
        ((TextView) view.findViewById(R.id.title)).setText("提交成功");
        ((TextView) view.findViewById(R.id.message_tv)).setText("资料提交成功，预计7个工作日内审核完成");
        ((ImageView) view.findViewById(R.id.icon_view)).setImageResource(R.mipmap.audit_succ);
        // With the negative button and the line gone, the positive button is the only action left.
        view.findViewById(R.id.negative_button).setVisibility(View.GONE);
        view.findViewById(R.id.line_view).setVisibility(View.GONE);
        TextView positiveButton = view.findViewById(R.id.positive_button);
        positiveButton.setText("确定");
        positiveButton.setOnClickListener(v -> dismiss());
        setContentView(view);
    }
}
