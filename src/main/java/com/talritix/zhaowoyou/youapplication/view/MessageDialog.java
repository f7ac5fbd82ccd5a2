/*
 * Builds a themed message dialog with an optional icon, title, message and up to two text buttons.
 * Callers set values on the Builder through chained setters and then call create, which inflates
 * the layout, binds each value to its view and wires the button clicks. Each button click first
 * calls the caller's listener, if one was set, with the dialog and its button constant, and then
 * cancels the dialog. Parts left empty are hidden, and when only one button has text that button
 * gets the bottom-right corner background.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritix.zhaowoyou.youapplication.R;

/**
 * 自定义Dialog
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 自定义Dialog的Builder类
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Held as fields so the click listeners made in create can reach them; each call to create
         * rebinds them to the newest layout.
         */
        private TextView positiveButton;
        private TextView negativeButton;
        /**
         * Zero is the default and leaves the icon view at the visibility its layout defines; only
         * a nonzero id makes it visible.
         */
        private int iconRes;
        private ImageView iconView;
        /**
         * Applied in create through setCancelable, so by default back and outside taps may cancel.
         */
        private boolean cancelable = true;
        /**
         * Defaults to false, so create turns off touch-outside cancelling unless this is true.
         */
        private boolean canceledOnTouchOutside;

        /**
         * 初始化Builder
         *
         * @param context 上下文
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置Dialog的消息
         *
         * @param message 消息内容
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置Dialog的标题
         *
         * @param title 标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * 设置Dialog的positive点击事件
         *
         * @param text     点击事件的按钮内容
         * @param listener 监听事件
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * 设置Dialog的negative点击事件
         *
         * @param text     点击事件的按钮内容
         * @param listener 监听事件
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }


        /**
         * 使用在上面设置好的参数创建Dialog
         */
        public MessageDialog create() {
            // 获取LayoutInflater对象
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 实例化MessageDialog
            final MessageDialog dialog = new MessageDialog(context, R.style.CommonDialog);

            // Only the false case is applied; when true, the dialog keeps the behaviour its theme
            // gives it.
            if (!canceledOnTouchOutside) {
                dialog.setCanceledOnTouchOutside(false);
            }

            // 获取自定义Dialog的布局
            View layout = inflater.inflate(R.layout.fragment_dialog_notify_success, null);

            positiveButton = layout.findViewById(R.id.positive_button);
            negativeButton = layout.findViewById(R.id.negative_button);
            iconView = layout.findViewById(R.id.icon_view);
            TextView messageTv = layout.findViewById(R.id.message_tv);
            TextView titleView = layout.findViewById(R.id.title);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));


            // 根据id在布局中找到控件对象
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            positiveButton.setText(positiveText);
            // Runs even when iconRes is 0, which clears the image; the visibility change below
            // happens only for a nonzero id.
            iconView.setImageResource(iconRes);
            if (iconRes != 0) {
                iconView.setVisibility(View.VISIBLE);
            }
            // 为确认按钮设置文字和点击事件
            if (positiveListener != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The button is then disabled so a second tap before cancel cannot fire
                        // the listener again.
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        positiveButton.setClickable(false);
                        dialog.cancel();
                    }
                });
            } else {
                // Without a listener the positive button still closes the dialog.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
            // 取消按钮
            negativeButton.setText(negativeText);
            if (negativeListener != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The caller's listener runs before cancel, so it sees the dialog while it
                        // is still open.
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.cancel();
                    }
                });
            } else {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }

            // 设置消息提示
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message_tv)).setText(message);
            } else {
                // 如果没有消息提示就把消息提示的view给隐藏掉
                layout.findViewById(R.id.message_tv).setVisibility(View.GONE);
            }

            // Back-key cancelling follows the Builder's cancelable flag, which defaults to true.
            dialog.setCancelable(cancelable);
            // setContentView replaces the content that addContentView added above, so the same
            // layout view stays attached only once.
            dialog.setContentView(layout);
            dialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            //       設置按鈕
            if (TextUtils.isEmpty(positiveText)) {
                // The divider only separates two buttons, so it is hidden as soon as either text
                // is empty.
                positiveButton.setVisibility(View.GONE);
                layout.findViewById(R.id.line_view).setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
                layout.findViewById(R.id.line_view).setVisibility(View.GONE);
            }
            // With both texts empty the whole button row is hidden.
            if (TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText)) {
                layout.findViewById(R.id.bottom_button_view).setVisibility(View.GONE);
            }
            //       按鈕設置背景
            if (TextUtils.isEmpty(positiveText) && !TextUtils.isEmpty(negativeText)) {
                // A lone button takes the bottom-right corner selector. Example: an empty positive
                // text with the negative text "Cancel" gives the negative button that background;
                // when both texts are set, both backgrounds stay as the layout defines them.
                negativeButton.setBackgroundResource(R.drawable.selector_button_bottom_right);
            } else if (!TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
                positiveButton.setBackgroundResource(R.drawable.selector_button_bottom_right);
            }
            return dialog;
        }
    }
}
