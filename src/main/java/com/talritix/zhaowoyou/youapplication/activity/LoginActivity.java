/*
 * Signs a guide in with a phone number and password. On success it stores the returned profile in
 * preferences and GuideInfoManager, then moves on to HomeActivity. On start it closes every other
 * activity, prefills the last account and asks MineViewModel for the app agreements. When they
 * arrive, they are keyed by type, and the two agreement phrases in tvAgreement become orange links
 * that open AppAgreementActivity. The login button checks both fields, then posts a JSON request
 * on an IO thread and handles the reply on the main thread. reLogin() clears the session and opens
 * this screen again.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.utilslib.AppManager;
import com.example.utilslib.GsonUtils;
import com.example.utilslib.PreferenceUtils;
import com.jaeger.library.StatusBarUtil;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.model.request.LoginRequestModel;
import com.talritix.zhaowoyou.youapplication.model.response.AppAgreementModel;
import com.talritix.zhaowoyou.youapplication.model.response.LoginModel;
import com.talritix.zhaowoyou.youapplication.ui.HomeActivity;
import com.talritix.zhaowoyou.youapplication.ui.home.mine.MineViewModel;
import com.talritix.zhaowoyou.youapplication.ui.setting.AppAgreementActivity;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.editAccount)
    EditText editAccount;
    @BindView(R.id.editPwd)
    EditText editPwd;
    @BindView(R.id.tvLogin)
    TextView tvLogin;
    @BindView(R.id.tvAgreement)
    TextView tvAgreement;
    private MineViewModel viewModel;
    /**
     * Holds agreements keyed by their type: the privacy link opens type 1 and the user-agreement
     * link opens type 2. If the list repeats a type, the later entry replaces the earlier one.
     */
    private Map<Integer, AppAgreementModel> map = new HashMap<>();

    @Override
    protected void initWindow() {
        // Makes the status bar translucent so the login layout draws beneath it.
        StatusBarUtil.setTranslucentForImageView(this, null);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Leaves this as the only open activity, so back navigation cannot return to screens
        // opened before the login.
        AppManager.getInstance().finishAllExcept(LoginActivity.class);
        // The account saved by saveData() is kept by reLogin(), so a returning user sees it filled
        // in and focus goes straight to an empty password box.
        if (!TextUtils.isEmpty(PreferenceUtils.getString(this, "account"))) {
            editAccount.setText(PreferenceUtils.getString(this, "account"));
            editPwd.setFocusable(true);
            editPwd.setFocusableInTouchMode(true);
            editPwd.requestFocus();
            editPwd.setText("");
        }

        initViewModel();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this, new ViewModelFactory()).get(MineViewModel.class);
        // View-model failures appear as a toast showing the first element of the error pair.
        viewModel.getRequestFailedLiveData().observe(this, error -> MediaUtils.showToast(LoginActivity.this, error.getFirst()));
        viewModel.getAppAgreementData().observe(this, list -> {
            map.clear();
            for (AppAgreementModel appAgreementModel : list) {
                map.put(appAgreementModel.getType(), appAgreementModel);
            }
            // Spans are built only after the agreement data arrives; until then tvAgreement is
            // plain text with no links.
            initAgreementClick();
        });
        // Starts the fetch; the results come back through the two observers registered above.
        viewModel.getAppAgreement();
    }

    private void initAgreementClick() {
        String content = tvAgreement.getText().toString();
        SpannableString spannableString = new SpannableString(content);
        // Both phrases must appear in tvAgreement's text: indexOf returns -1 otherwise, and
        // setSpan rejects a negative start.
        int privacyIndex = content.indexOf("《隐私协议》");
        int userAgreementIndex = content.indexOf("《用户协议》");
        // Each span covers the whole phrase including its brackets; a phrase found at index 5 has
        // length 6 and so spans 5 to 11.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb070")), privacyIndex, privacyIndex + "《隐私协议》".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb070")), userAgreementIndex, userAgreementIndex + "《用户协议》".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        // The map is read at click time rather than when the span
                                        // is built; if no type-1 entry exists, a toast is shown
                                        // instead.
                                        AppAgreementModel appAgreementModel = map.get(1);
                                        if (appAgreementModel != null){
                                            AppAgreementActivity.jump(LoginActivity.this, appAgreementModel.getContent(), appAgreementModel.getTypeName());
                                        } else {
                                            MediaUtils.showToast(LoginActivity.this, "没有《隐私协议》数据");
                                        }
                                    }

                                    // This empty override stops ClickableSpan from applying its
                                    // default link colour and underline, so the orange colour span
                                    // stays visible.
                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                    }
                                }, privacyIndex,
                privacyIndex + "《隐私协议》".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        // Works like the privacy span, but looks up type 2.
                                        AppAgreementModel appAgreementModel = map.get(2);
                                        if (appAgreementModel != null){
                                            AppAgreementActivity.jump(LoginActivity.this, appAgreementModel.getContent(), appAgreementModel.getTypeName());
                                        } else {
                                            MediaUtils.showToast(LoginActivity.this, "没有《用户协议》数据");
                                        }
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {

                                    }
                                }, userAgreementIndex,
                userAgreementIndex + "《用户协议》".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvAgreement.setText(spannableString);
        // Without this movement method the TextView would not pass taps on to the ClickableSpans.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * One handler serves both buttons and tells them apart by view id.
     */
    @OnClick({R.id.tvLogin, R.id.tvRegister})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLogin:
                // The checks run in order, so a blank account is reported before a blank password;
                // input made only of spaces passes, because isEmpty tests length alone.
                if (TextUtils.isEmpty(editAccount.getText().toString())) {
                    MediaUtils.showToast(this, "请输入手机号码");
                    return;
                }

                if (TextUtils.isEmpty(editPwd.getText().toString())) {
                    MediaUtils.showToast(this, "请输入登陆密码");
                    return;
                }

                LoginRequestModel requestModel = new LoginRequestModel();
                requestModel.setAccount(editAccount.getText().toString());
                // the password is sent hashed, never in plain text
                requestModel.setPassword(com.talritix.zhaowoyou.youapplication.util.CommonUtils.md5(editPwd.getText().toString()));
                // The dialog stays up until the reply is handled; onSuccess, onError and
                // onComplete all dismiss it, so it can be dismissed more than once.
                loadingDialog.show();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(requestModel));
                addSubscription(ApiClient.getApi().login(body)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                        , new ErrorHandlingObserver<>(new RequestCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                LoginModel loginModel = (LoginModel) data;
                                loadingDialog.dismiss();
                                // Code 1 is success: the profile is saved before HomeActivity
                                // starts, and finish() takes the login screen off the back stack.
                                // Any other code shows the server's message and stays here.
                                if (loginModel.getCode() == 1) {
                                    saveData(loginModel);
                                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                    finish();
                                } else {
                                    MediaUtils.showToast(LoginActivity.this, loginModel.getMessage());
                                }
                            }

                            @Override
                            public void onError(int code, String error) {
                                loadingDialog.dismiss();
                                MediaUtils.showToast(LoginActivity.this, error);
                            }

                            @Override
                            public void onComplete() {
                                loadingDialog.dismiss();
                            }
                        })
                );
                break;
            case R.id.tvRegister:
                // Registration opens on top of this screen without finishing it.
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    /**
     * Copies the login reply into preferences and into GuideInfoManager. getData() is dereferenced
     * throughout, and the shown caller only runs this for replies with code 1.
     */
    private void saveData(LoginModel loginModel) {
        PreferenceUtils.putBoolean(this, "is_login", true);
        PreferenceUtils.putString(this, "user_id", loginModel.getData().getKeyID());
        PreferenceUtils.putString(this, "account", loginModel.getData().getPhone());
        PreferenceUtils.putString(this, "name", loginModel.getData().getGuideName());
        // Both are stored as flags: service_1 is true when serviceStatus is 0, and service_2 is
        // true when isFull is 0, so an isFull of 1 stores false.
        PreferenceUtils.putBoolean(this, "service_1", loginModel.getData().getServiceStatus() == 0);
        PreferenceUtils.putBoolean(this, "service_2", loginModel.getData().getIsFull() == 0);
        PreferenceUtils.putString(this, "token", loginModel.getData().getToken());
        PreferenceUtils.putString(this, "picture", loginModel.getData().getHeadPortraitURL());
        // The amount is narrowed from double to float and written with commit(), which saves
        // synchronously before the method continues.
        PreferenceUtils.getPreferences(this).edit().putFloat("amount", (float) loginModel.getData().getAmount()).commit();
        PreferenceUtils.putInt(this, "fans", loginModel.getData().getFans());
        PreferenceUtils.putInt(this, "starLevel", loginModel.getData().getStarLevel());
        PreferenceUtils.putString(this, "workDate", loginModel.getData().getWorkDate());


        // Keeps an in-memory copy of the session next to the preferences written above.
        GuideInfoManager.getInstance().setToken(loginModel.getData().getToken());
        GuideInfoManager.getInstance().setUserId(loginModel.getData().getKeyID());
        GuideInfoManager.getInstance().setHeadPortraitUrl(loginModel.getData().getHeadPortraitURL());
        GuideInfoManager.getInstance().setPicture(loginModel.getData().getPicture());
        GuideInfoManager.getInstance().setVideoUrl(loginModel.getData().getVideoURL());
        GuideInfoManager.getInstance().setEnabled(true);
    }

    /**
     * Clears the in-memory user id and token and sets is_login to false, but keeps the other saved
     * preferences, such as account.
     */
    public static void reLogin(Context context) {
        GuideInfoManager.getInstance().setUserId("");
        GuideInfoManager.getInstance().setToken("");
        PreferenceUtils.putBoolean(context, "is_login", false);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed because context may not be an Activity, and Android requires this
        // flag when starting an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
