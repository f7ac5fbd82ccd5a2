/*
 * Asks for a mobile number in a full-width dialog that cannot be cancelled from outside. The
 * confirm button checks the input for emptiness and then format, shows the matching error line,
 * and passes a valid number to the listener. The dialog does not close itself on confirm, so the
 * listener decides what happens next. Each show clears the previous input and error, and the close
 * icon dismisses the dialog.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.util.CommonUtils;

public class PhoneInputDialog extends Dialog {
    private TextView errorText;
    private EditText phoneEdit;
    private OnPhoneConfirmListener listener;

    public PhoneInputDialog(@NonNull Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.diglog_phoneinput, null);
        ImageView closeImage = view.findViewById(R.id.iv_close);
        phoneEdit = view.findViewById(R.id.et_phone);
        errorText = view.findViewById(R.id.tv_error);
        TextView confirmButton = view.findViewById(R.id.btn_confirm);
        // Attaches ErrorClearWatcher with errorText so the error line is tied to edits of the
        // number.
        phoneEdit.addTextChangedListener(new ErrorClearWatcher(errorText));
        closeImage.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(v -> {
            // Empty input is checked first, so it gets the "enter a number" message and not the
            // format message.
            if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
                showError("请输入手机号");
                return;
            }
            if (!CommonUtils.isMobileNumber(phoneEdit.getText().toString())) {
                showError("手机号格式不正确");
                return;
            }
            // With no listener set, a valid number is accepted but nothing further happens.
            if (PhoneInputDialog.this.listener != null) {
                PhoneInputDialog.this.listener.onConfirm(phoneEdit.getText().toString());
            }
        });
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public void setOnDialogActionListener(OnPhoneConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Resetting here means every show starts with an empty field and no error, however the
        // dialog was last closed.
        errorText.setVisibility(View.GONE);
        phoneEdit.setText("");
        super.show();
    }

    /**
     * The confirm checks use this to make the error line visible with the given message.
     */
    public void showError(String message){
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    public interface OnPhoneConfirmListener {
        void onConfirm(String phone);
    }
}
