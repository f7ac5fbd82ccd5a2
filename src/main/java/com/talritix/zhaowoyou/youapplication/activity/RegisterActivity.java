/*
 * Drives the start of registration and a review-status lookup. A city and province come from the
 * launching Intent or from CityActivity's result; they are kept in fields and also relabel the two
 * texts. Tapping register_tv without a city opens the picker. With a city it opens a verification
 * dialog, and once the server accepts its phone, code and image key, RegisterStepOneActivity
 * starts. The review button opens a phone dialog whose number is looked up, showing
 * ReviewResultActivity on a result. Both dialogs are built on first use and reused, with
 * loadingDialog shown for each request.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.talritix.zhaowoyou.youapplication.util.CommonUtils;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel;
import com.talritix.zhaowoyou.youapplication.view.PhoneInputDialog;
import com.talritix.zhaowoyou.youapplication.view.VerifyCodeDialog;

public class RegisterActivity extends BaseActivity {
    /**
     * Extra keys used both to read a preselected city from the launching Intent and to pass the
     * current choice to CityActivity.
     */
    public static final String CHOOSE_CITY = "chooseCity";
    public static final String CHOOSE_PROVINCE = "chooseProvince";
    public static final String PHONE = "phone";
    /**
     * Key under which the review result is passed to ReviewResultActivity as an int.
     */
    public static final String REVIEW_RESULT = "reviewResult";

    @BindView(R.id.register_tv)
    TextView registerTv;
    @BindView(R.id.tv_city)
    TextView tvCity;
    /**
     * city starts empty rather than null. The register_tv click uses CommonUtils.isEmpty(city) to
     * choose between opening the city picker and showing the check dialog.
     */
    private String city = "";
    private String province;
    /**
     * Request code that lets onActivityResult tell the city picker's result apart.
     */
    private final int RCODE_CITY = 1001;
    private PhoneInputDialog reviewQureyDialog;
    private VerifyCodeDialog checkQualificationDialog;

    /**
     * 初始化控件
     **/

    @Override
    protected void initView() {

        setTitle(getString(R.string.tv_account_string, ""), null);
        registerTv.setText(getString(R.string.register_a_rule_of));
        tvCity.setText(getString(R.string.register_a_rule_of));

        // Without a CHOOSE_CITY extra the city stays empty, so the first register_tv tap opens the
        // picker.
        if (getIntent().getExtras() != null && getIntent().hasExtra(CHOOSE_CITY)) {
            setCity(getIntent(), CHOOSE_CITY, CHOOSE_PROVINCE);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    private void initReviewQueryDialog() {
        // Built once; later taps show the same dialog with the same listener.
        if (reviewQureyDialog == null) {
            reviewQureyDialog = new PhoneInputDialog(this);
            reviewQureyDialog.setOnDialogActionListener(phone -> {
                reviewQuery(phone);
            });
        }
    }

    private void reviewQuery(String phone) {
        loadingDialog.show();
        startSubscription(ApiClient.getApi().getProgresses(phone), new ErrorHandlingObserver<>(new RequestCallback() {
            @Override
            public void onError(int code, String message) {
                loadingDialog.dismiss();
                reviewQureyDialog.showError(message);
            }

            @Override
            public void onComplete() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Object o) {
                BaseResponseModel responseModel = (BaseResponseModel) o;
                loadingDialog.dismiss();
                // Code 1 with null data is still shown as an error inside the dialog, which stays
                // open; only a non-null result closes it and opens the result screen.
                if (responseModel.getCode() == 1) {
                    if (responseModel.getData() == null) {
                        reviewQureyDialog.showError(responseModel.getMessage());
                    } else {
                        reviewQureyDialog.dismiss();
                        Intent intent = new Intent(RegisterActivity.this, ReviewResultActivity.class);
                        intent.putExtra(REVIEW_RESULT, (int) responseModel.getData());
                        startActivity(intent);
                    }
                } else {
                    reviewQureyDialog.showError(responseModel.getMessage());
                }

            }
        }));
    }

    private void initCheckDialog() {
        if (checkQualificationDialog == null) {
            checkQualificationDialog = new VerifyCodeDialog(this);
            checkQualificationDialog.setOnDialogActionListener((phone, validCode, imgCodeKey) -> {
                checkQualification(phone, validCode, imgCodeKey);
            });
        }
    }

    private void checkQualification(String phone, String validCode, String imgCodeKey) {
        loadingDialog.show();
        startSubscription(ApiClient.getApi().checkQualification(phone,validCode,imgCodeKey), new ErrorHandlingObserver<>(new RequestCallback() {
            @Override
            public void onError(int code, String message) {
                loadingDialog.dismiss();
                // The image code is refreshed after any failure, here and in onSuccess, so the
                // next attempt uses a new one.
                checkQualificationDialog.showCodeError(message);
                checkQualificationDialog.refreshCode();
            }

            @Override
            public void onComplete() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Object o) {
                BaseResponseModel responseModel = (BaseResponseModel) o;
                loadingDialog.dismiss();
                if (responseModel.getCode() == 1) {
                    checkQualificationDialog.dismiss();
                    // Passes the city and province held at the moment of success, with the phone
                    // the dialog returned.
                    RegisterStepOneActivity.jumpToMe(RegisterActivity.this,phone,city,province);
                } else {
                    checkQualificationDialog.showCodeError(responseModel.getMessage());
                    checkQualificationDialog.refreshCode();
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent leaves the current city and labels unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == RCODE_CITY) {
            // The picker answers under its own keys, not the CHOOSE_ keys used to launch it.
            setCity(data, "selectedCity", "selectedProvince");
        }
    }

    private void jumpToCity() {
        Intent intent = new Intent(this, CityActivity.class);
        // The current city and province are sent along; before any choice they are an empty string
        // and null.
        intent.putExtra(CHOOSE_CITY, city);
        intent.putExtra(CHOOSE_PROVINCE, province);
        startActivityForResult(intent, RCODE_CITY);
    }

    private void setCity(Intent data, String cityKey, String provinceKey) {
        // A missing extra sets the field to null, since getStringExtra returns null for absent
        // keys.
        city = data.getStringExtra(cityKey);
        province = data.getStringExtra(provinceKey);
        tvCity.setText(city);
        // register_city is formatted with the city name, so the button text reflects the choice.
        registerTv.setText(getString(R.string.register_city, city));

    }

    @OnClick({R.id.tv_city, R.id.review_button, R.id.register_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_city:
                jumpToCity();
                break;
            case R.id.review_button:
                initReviewQueryDialog();
                reviewQureyDialog.show();
                break;
            case R.id.register_tv:
                // Example: after a launch without extras city is empty, so the tap opens the
                // picker; once a city is returned, the next tap opens the verification dialog.
                if (CommonUtils.isEmpty(city)) {
                    jumpToCity();
                } else {
                    initCheckDialog();
                    checkQualificationDialog.show();
                }
                break;
        }
    }
}
