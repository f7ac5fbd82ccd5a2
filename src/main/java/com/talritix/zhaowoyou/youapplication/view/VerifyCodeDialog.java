/*
 * Collects a phone number and an image captcha code, and hands both, plus the id of the captcha
 * image shown, to a listener. Each show and each tap on the image or its change button (when a
 * listener is set) loads a new captcha under a fresh random requestId and clears the typed code.
 * Confirm checks the phone and the code independently, so both errors can appear at once, and
 * calls the listener only when both pass. PhoneWatcher and CodeWatcher watch the two fields, and
 * CodeWatcher applies its handling only to non-empty text.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talritix.zhaowoyou.youapplication.BuildConfig;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.util.CommonUtils;

import java.util.UUID;

public class VerifyCodeDialog extends Dialog {
    private Context context;
    private ImageView codeImage;
    private TextView phoneErrorText;
    TextView codeErrorText;
    private EditText phoneEdit;
    EditText codeEdit;
    private OnVerifyConfirmListener listener;
    /**
     * Identifies the captcha image currently shown. It is replaced on every refresh and passed
     * back on confirm, so the code typed is checked against the same image.
     */
    private String requestId;

    public VerifyCodeDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_verifycode, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ImageView closeImage = view.findViewById(R.id.iv_close);
        phoneEdit = view.findViewById(R.id.et_phone);
        codeEdit = view.findViewById(R.id.et_code);
        codeErrorText = view.findViewById(R.id.tv_error);
        phoneErrorText = view.findViewById(R.id.tv_phone_error);
        ImageView changeCode = view.findViewById(R.id.tv_change_code);
        codeImage = view.findViewById(R.id.iv_code);
        TextView confirmButton = view.findViewById(R.id.btn_confirm);

        phoneEdit.addTextChangedListener(new PhoneWatcher(this, phoneErrorText));
        codeEdit.addTextChangedListener(new CodeWatcher(this, codeErrorText));
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    boolean canSubmit = true;
                    // An empty phone and a malformed one both block submission. The message chosen
                    // depends on which of the two it is.
                    if (CommonUtils.isEmpty(phoneEdit.getText().toString()) || !CommonUtils.isMobileNumber(phoneEdit.getText().toString())) {
                        canSubmit = false;
                        phoneErrorText.setVisibility(View.VISIBLE);
                        phoneErrorText.setText(CommonUtils.isEmpty(phoneEdit.getText().toString()) ? "请输入手机号" : "手机号格式不正确");
                    }
                    // This runs even when the phone check failed, so both error lines can show at
                    // the same time.
                    if (CommonUtils.isEmpty(codeEdit.getText().toString())) {
                        canSubmit = false;
                        codeErrorText.setVisibility(View.VISIBLE);
                        codeErrorText.setText("请输入验证码");
                    }
                    if (canSubmit) {
                        if (VerifyCodeDialog.this.listener != null) {
                            VerifyCodeDialog.this.listener.onConfirm(phoneEdit.getText().toString(), codeEdit.getText().toString(), requestId);
                        }
                    }
                    break;
                case R.id.tv_change_code:
                case R.id.iv_code:
                    // Refreshing requires a listener, so without one, tapping the image or the
                    // change button does nothing.
                    if (VerifyCodeDialog.this.listener != null) {
                        refreshCode();
                    }
                    break;
                case R.id.iv_close:
                    dismiss();
                default:
            }
        };
        closeImage.setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);
        codeImage.setOnClickListener(onClickListener);
        changeCode.setOnClickListener(onClickListener);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }


    public void setOnDialogActionListener(OnVerifyConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // refreshCode runs first and clears the code field. Then the phone field is cleared and
        // focused, and both error lines are hidden.
        refreshCode();
        phoneEdit.setText("");
        phoneEdit.requestFocus();
        codeErrorText.setVisibility(View.GONE);
        phoneErrorText.setVisibility(View.GONE);
        super.show();
    }

    public void refreshCode() {
        codeEdit.setText("");
        // 每次用新的随机标识获取验证码图片，提交时一并传回
        requestId = UUID.randomUUID().toString().replaceAll("-", "");
        // The request URL passes the server address through BuildConfig.server and appends the new
        // requestId as the random parameter.
        String url = BuildConfig.server("http://apis.travel.example/daoyouservice/app/getVerifyCode?random=") + requestId;
        // Memory and disk caching are turned off, so each refresh fetches a new image from the
        // server instead of showing a stored one.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate();
        RequestBuilder<Drawable> loader = Glide.with(context).load(url);
        loader.apply(options);
        loader.into(codeImage);
    }

    /**
     * Makes the code error line visible with the given message.
     */
    public void showCodeError(String message) {
        codeErrorText.setText(message);
        codeErrorText.setVisibility(View.VISIBLE);
    }


    /**
     * Receives the phone, the typed code and the requestId of the captcha image that was shown.
     */
    public interface OnVerifyConfirmListener {
        void onConfirm(String phone, String code, String requestId);
    }
}
