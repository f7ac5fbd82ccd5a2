/*
 * Collects the second step of a guide application (name, gender, scenic areas, personality tags,
 * introduction and a personal photo) and posts it together with the ID image URLs passed in from
 * the first step. A photo comes either from CameraActivity through CaptureResultHolder or from a
 * gallery URI decoded off the main thread. Each new photo is shown by setImgPerson and uploaded at
 * once by uploadImg, which stores the returned server path in personalPic. setError and isVerify
 * share personFilePath and uploadSuccPerson, so submit only proceeds after an upload has
 * succeeded. A success code from commit shows SuccessDialog, which returns to RegisterActivity
 * when dismissed, and finish deletes the local photo file.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talritix.zhaowoyou.youapplication.util.CommonUtils;
import com.example.utilslib.FileUtils;
import com.example.utilslib.GsonUtils;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.camera.CameraActivity;
import com.talritix.zhaowoyou.youapplication.camera.CaptureResultHolder;
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel;
import com.talritix.zhaowoyou.youapplication.model.request.GuideApplyRequest;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;
import com.talritix.zhaowoyou.youapplication.view.ChooseImgDialog;
import com.talritix.zhaowoyou.youapplication.view.ErrorClearWatcher;
import com.talritix.zhaowoyou.youapplication.view.SuccessDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class RegisterStepTwoActivity extends BaseActivity implements ChooseImgDialog.OnChooseListener {

    @BindView(R.id.tv_name_error_tip)
    TextView tvNameErrorTip;
    @BindView(R.id.tv_gender_error_tip)
    TextView tvGenderErrorTip;
    @BindView(R.id.tv_good_at_error_tip)
    TextView tvGoodAtErrorTip;
    @BindView(R.id.tv_personality_tags_error_tip)
    TextView tvPersonalityTagsErrorTip;
    @BindView(R.id.tv_introduction_error_tip)
    TextView tvIntroductionErrorTip;
    @BindView(R.id.tv_person_error)
    TextView tvPersonError;
    @BindView(R.id.nested_scrollView)
    NestedScrollView nestedScrollView;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.rg_gender)
    RadioGroup rgGender;
    @BindView(R.id.rb_man)
    RadioButton rbMan;
    @BindView(R.id.rb_women)
    RadioButton rbWomen;
    @BindView(R.id.et_good_at)
    EditText etGoodAt;
    @BindView(R.id.et_personality_tags)
    EditText etPersonalityTags;
    @BindView(R.id.et_introduction)
    EditText etIntroduction;
    @BindView(R.id.view_bg_person)
    ImageView viewBgPerson;
    @BindView(R.id.tv_person_reset)
    TextView tvPersonReset;
    @BindView(R.id.iv_person)
    ImageView ivPerson;
    @BindView(R.id.tv_upload_person)
    TextView tvUploadPerson;

    /**
     * Created on the first click on the photo area or reset label and reused after that.
     */
    private ChooseImgDialog chooseImgDialog;
    /**
     * Server path of the uploaded photo with double quotes removed; stays null until an upload
     * succeeds and is sent as the picture field in commit.
     */
    private String personalPic;
    /**
     * Written only through setError: true after a successful upload, false at the start of every
     * upload and after any failure.
     */
    private boolean uploadSuccPerson;
    /**
     * Taken from the launching intent, placed in the request, and handed back to RegisterActivity
     * after a successful submit.
     */
    private String city, province;
    /**
     * Request code for CameraActivity; onActivityResult uses it to tell a camera result from a
     * gallery one.
     */
    private final static int RCODE_PERSONALE = 1003;
    /**
     * One name serves as the saved local file name, the multipart file name and the pic_name extra
     * for CameraActivity.
     */
    private String PERSONALE_NAME = "personal.jpeg";

    /**
     * Local file of the latest photo; setError picks its tip text from it and finish deletes it.
     */
    private String personFilePath;
    /**
     * First-step image URLs keyed by file name; if the extra is absent this is null and the ID
     * fields are left unset in commit.
     */
    private HashMap<String, String> pics;
    private String phone;

    @Override
    protected void initView() {
        setTitle(getString(R.string.apply_identity, "(2/2)"), null);
        pics = (HashMap<String, String>) getIntent().getSerializableExtra("pics");
        phone = getIntent().getStringExtra("phone");
        city = getIntent().getStringExtra("chooseCity");
        province = getIntent().getStringExtra("chooseProvince");

        // Each watcher is given its field's tip view, which isVerify makes visible when that field
        // fails.
        etName.addTextChangedListener(new ErrorClearWatcher(tvNameErrorTip));
        etGoodAt.addTextChangedListener(new ErrorClearWatcher(tvGoodAtErrorTip));
        etPersonalityTags.addTextChangedListener(new ErrorClearWatcher(tvPersonalityTagsErrorTip));
        etIntroduction.addTextChangedListener(new ErrorClearWatcher(tvIntroductionErrorTip));

        // Typing is capped at 14 characters for the name, 10 for scenic areas and 100 for the
        // introduction; personality tags have no filter and are checked only in isVerify.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        etGoodAt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        etIntroduction.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // Picking either gender hides the tip that isVerify shows when neither button is checked.
        rgGender.setOnCheckedChangeListener((group, checkedId) -> tvGenderErrorTip.setVisibility(GONE));
        nestedScrollView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register_step_two;
    }

    @OnClick({R.id.btn_submit, R.id.view_bg_person, R.id.tv_person_reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The photo area and the reset label both open the same chooser dialog.
            case R.id.view_bg_person:
            case R.id.tv_person_reset:
                if (chooseImgDialog == null) {
                    chooseImgDialog = new ChooseImgDialog(this);
                    chooseImgDialog.setOnMyChooseListener(this);
                    chooseImgDialog.setName(new String[]{"相册"});
                }
                chooseImgDialog.show();
                break;
            case R.id.btn_submit:
                if (isVerify()) {
                    commit();
                }
                break;
        }
    }

    /**
     * 提交审核
     */
    private void commit() {
        // The loading dialog is dismissed on every callback path below: error, complete and
        // success.
        loadingDialog.show();

        GuideApplyRequest guideApplyRequest = new GuideApplyRequest();
        GuideApplyRequest.DataBean dataBean = new GuideApplyRequest.DataBean();
        dataBean.setCityName(city);
        dataBean.setProvince(province);
        dataBean.setDetails(etIntroduction.getText().toString());
        dataBean.setGuideName(etName.getText().toString());
        dataBean.setPhoneNum(phone);
        dataBean.setPicture(personalPic);
        dataBean.setScenicLocation(etGoodAt.getText().toString());
        // isVerify has already required one button to be checked, so 2 stands for the women
        // button.
        dataBean.setSex(rbMan.isChecked() ? 1 : 2);
        dataBean.setTag(etPersonalityTags.getText().toString());

        // Keys are the first step's image file names; a missing key leaves that field null.
        if (pics != null) {
            dataBean.setGuideCardIDURL(pics.get("guidCard.jpeg"));
            dataBean.setIdcard(pics.get("idCard.jpeg"));
            dataBean.setIdcardPicture(pics.get("idCardPerson.jpeg"));
        }
        guideApplyRequest.setData(dataBean);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(guideApplyRequest));

        startSubscription(ApiClient.getApi().guideApply(body),
                new ErrorHandlingObserver<>(new RequestCallback() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        loadingDialog.dismiss();
                        MediaUtils.showToast(RegisterStepTwoActivity.this, errorMsg);
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        BaseResponseModel model = (BaseResponseModel) result;
                        loadingDialog.dismiss();
                        // Only code 1 counts as accepted; any other code shows the server's
                        // message and the user stays on this screen.
                        if (model.getCode() == 1) {
                            commitSucc();
                        } else MediaUtils.showToast(RegisterStepTwoActivity.this, model.getMessage());
                    }
                }));
    }

    /**
     * 审核提交成功
     */
    private void commitSucc() {
        Dialog dialog = new SuccessDialog(this);
        // Navigation happens on dismiss, so the user sees the success dialog before leaving.
        // CLEAR_TOP removes activities above an existing RegisterActivity in the task, and the
        // chosen city and province are passed back to it.
        dialog.setOnDismissListener(dismissedDialog -> {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("chooseCity", city);
            intent.putExtra("chooseProvince", province);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        dialog.show();
    }

    /**
     * Builds a multipart upload with a "file" part under the given name and a "compress" part set
     * to "0", sent with ApiClient.PNG_MEDIA_TYPE.
     */
    private Observable<BaseResponseModel<String>> getUploadImgObservable(String filePath, String fileName) {
        //参数
        RequestBody requestFile;
        MultipartBody.Part filePart;
        //是否压缩的标识，0表示不压缩
        MultipartBody.Part compress = MultipartBody.Part.createFormData("compress", "0");
        File file = new File(filePath);
        requestFile = RequestBody.create(ApiClient.PNG_MEDIA_TYPE, file);
        filePart = MultipartBody.Part.createFormData("file", fileName, requestFile);

        return ApiClient.getApi().uploadPicture(filePart, compress);
    }


    @SuppressLint("CheckResult")
    private void jumpToCamera(final String picName) {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent(this, CameraActivity.class);
                        intent.putExtra("pic_name", picName);
                        intent.putExtra("isNeedCrop", true);
                        intent.putExtra("isNeedZip", true);
                        startActivityForResult(intent, RCODE_PERSONALE);
                    } else {
                        MediaUtils.showToast(this, "权限被拒绝");
                    }
                }, throwable -> {

                });
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RCODE_PERSONALE) {
            // Both a RESULT_OK and a bitmap still in the holder are needed; setImgPerson empties
            // the holder, so a stale earlier capture cannot be shown twice.
            if (CaptureResultHolder.getInstance().getBitmap() != null && resultCode == RESULT_OK) {
                // The path must be read before setImgPerson clears the holder.
                personFilePath = CaptureResultHolder.getInstance().getFilePath();
                setImgPerson(CaptureResultHolder.getInstance().getBitmap());
                uploadImg(personFilePath, PERSONALE_NAME);
            }
        } else if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            //加载图片
            Uri uri = data.getData();
            // Path lookup, decoding, compressing and saving run on the io scheduler, and the
            // result is delivered on the main thread, where the views are updated.
            Observable.create((ObservableEmitter<Boolean> emitter) -> {
                String picturePath = FileUtils.getPathFromUri(this, uri);
                // If the path is not an image, bmp and personFilePath keep their earlier
                // values and nothing is shown or uploaded.
                if (FileUtils.isImagePath(picturePath)) {
                    // The decoded bitmap is sized from the preview ImageView's measured width and
                    // maximum width.
                    int maxWidth = viewBgPerson.getMaxWidth();
                    int width = viewBgPerson.getMeasuredWidth();
                    bmp = MediaUtils.loadRotatedBitmap(picturePath, width, maxWidth);
                    personFilePath = FileUtils.saveBitmap(this, PERSONALE_NAME, MediaUtils.compressBitmap(bmp));
                }
                // Emits whether the path was an image; false makes the subscriber do nothing.
                emitter.onNext(FileUtils.isImagePath(picturePath));
                emitter.onComplete();
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isImage -> {
                        if (isImage) {
                            setImgPerson(bmp);
                            uploadImg(personFilePath, PERSONALE_NAME);
                        }
                    }, throwable -> {
                        // Any exception while resolving, decoding or saving ends in this toast,
                        // and no upload starts.
                        MediaUtils.showToast(this, "图片读取失败");
                    });
        }
    }

    /**
     * Last gallery bitmap; written on the io thread and read on the main thread in the subscriber,
     * then released in finish.
     */
    private Bitmap bmp;

    /**
     * Shows the photo in place of the placeholder icon and upload label, reveals the reset label,
     * and empties CaptureResultHolder for the next capture.
     */
    private void setImgPerson(Bitmap bitmap) {
        tvPersonError.setVisibility(GONE);

        viewBgPerson.setImageBitmap(bitmap);
        ivPerson.setVisibility(GONE);

        tvUploadPerson.setVisibility(GONE);
        tvPersonReset.setVisibility(VISIBLE);

        CaptureResultHolder.getInstance().setBitmap(null);
        CaptureResultHolder.getInstance().setFilePath(null);
    }

    /**
     * Calling setError(false, false) first marks the photo as not yet uploaded, so submit is
     * blocked while the request is in flight.
     */
    private void uploadImg(String imgAbsolutePath, String name) {
        loadingDialog.show();
        setError(false, false);
        startSubscription(getUploadImgObservable(imgAbsolutePath, name),
                new ErrorHandlingObserver<>(new RequestCallback() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        loadingDialog.dismiss();
                        // On failure the photo tip is shown and the view scrolls to the bottom,
                        // where the photo area is.
                        setError(false, true);
                        nestedScrollView.fullScroll(View.FOCUS_DOWN);
                        MediaUtils.showToast(RegisterStepTwoActivity.this, errorMsg);
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        BaseResponseModel<String> model = (BaseResponseModel<String>) result;
                        if (model.getCode() == 1) {
                            // Success needs code 1 and non-empty data; anything else goes through
                            // this callback's onError, which shows the tip, scrolls and toasts.
                            if (!CommonUtils.isEmpty(model.getData())) {
                                // For example, data "\"/img/a.jpeg\"" is stored as /img/a.jpeg.
                                personalPic = model.getData().replace("\"", "");
                                setError(true, false);
                            } else onError(model.getCode(), model.getMessage());
                        } else onError(model.getCode(), model.getMessage());

                        loadingDialog.dismiss();
                    }
                }));
    }


    /**
     * Every check runs without an early return, so all failing tips show at once; the result is
     * true only when none of them failed.
     */
    private boolean isVerify() {
        boolean ok = true;

        if (CommonUtils.isEmpty(etName.getText().toString())) {
            ok = false;
            tvNameErrorTip.setText("请输入姓名");
            tvNameErrorTip.setVisibility(VISIBLE);
        }
        if (!rbMan.isChecked() && !rbWomen.isChecked()) {
            ok = false;
            tvGenderErrorTip.setText("请选择性别");
            tvGenderErrorTip.setVisibility(VISIBLE);
        }

        if (CommonUtils.isEmpty(etGoodAt.getText().toString())) {
            ok = false;
            tvGoodAtErrorTip.setText("请输入擅长景区");
            tvGoodAtErrorTip.setVisibility(VISIBLE);
        } else if (etGoodAt.getText().toString().length() > 10) {
            ok = false;
            tvGoodAtErrorTip.setText("擅长景区长度不超过10");
            tvGoodAtErrorTip.setVisibility(VISIBLE);
        }

        if (CommonUtils.isEmpty(etPersonalityTags.getText().toString())) {
            ok = false;
            tvPersonalityTagsErrorTip.setText("请输入个性标签");
            tvPersonalityTagsErrorTip.setVisibility(VISIBLE);
        } else {
            // Splits on single spaces: "a b c" gives 3 tags and fails the count; "a  b" with two
            // spaces gives "a", "" and "b", also 3; "abcdef" is one tag of 6 characters and fails
            // the length check.
            String[] tags = etPersonalityTags.getText().toString().split(" ");
            if (tags.length > 2) {
                ok = false;
                tvPersonalityTagsErrorTip.setText("个性标签不超过两个");
                tvPersonalityTagsErrorTip.setVisibility(VISIBLE);
            }
            for (String tag : tags) {
                if (tag.length() > 5) {
                    ok = false;
                    // When both the count and a tag's length fail, this text replaces the count
                    // message.
                    tvPersonalityTagsErrorTip.setText("单个个性标签不超过5个字");
                    tvPersonalityTagsErrorTip.setVisibility(VISIBLE);
                }
            }
        }

        if (CommonUtils.isEmpty(etIntroduction.getText().toString())) {
            ok = false;
            tvIntroductionErrorTip.setText("请输入个人介绍");
            tvIntroductionErrorTip.setVisibility(VISIBLE);
        }

        // The photo counts as missing when no local file exists or the last upload has not
        // succeeded, which includes an upload still in progress.
        if (CommonUtils.isEmpty(personFilePath) || !uploadSuccPerson) {
            setError(false, true);
            // 只有照片未通过时才滚动到底部的照片提示
            if (ok) nestedScrollView.fullScroll(View.FOCUS_DOWN);
            ok = false;
        }

        return ok;
    }

    /**
     * uploadSucc sets uploadSuccPerson and showErrorTip sets the tip's visibility; the tip asks
     * for an upload without an icon when there is no local file, and asks for a retake with an
     * error icon when there is one.
     */
    private void setError(boolean uploadSucc, boolean showErrorTip) {
        tvPersonError.setVisibility(showErrorTip ? VISIBLE : GONE);

        if (CommonUtils.isEmpty(personFilePath)) {
            tvPersonError.setText(R.string.please_upload_person);
            tvPersonError.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            tvPersonError.setText(R.string.please_reset_person);
            // Context.getDrawable exists from API 21 (Lollipop), so older devices go through
            // Resources.getDrawable.
            tvPersonError.setCompoundDrawablesWithIntrinsicBounds(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(R.mipmap.error) : getDrawable(R.mipmap.error), null, null, null);
        }
        uploadSuccPerson = uploadSucc;
    }


    @Override
    public void OnMyChoose(ChooseImgDialog.ChoiceItem choiceItem) {
        // Only the label "拍照" opens the camera; any other label, including the one "相册" item set
        // in onViewClicked, opens the gallery.
        if (choiceItem.getLabel().equals("拍照")) {
            jumpToCamera(PERSONALE_NAME);
        } else {
            chooseFromGrally();
        }
    }

    @SuppressLint("CheckResult")
    public void chooseFromGrally() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        MediaUtils.startImagePicker(this);
                        chooseImgDialog.dismiss();
                    } else {
                        MediaUtils.showToast(this, "调用相册权限被拒绝");
                    }
                }, throwable -> {

                });
    }

    @Override
    public void finish() {
        if (bmp != null) bmp = null;
        if (!CommonUtils.isEmpty(personFilePath))
            new File(personFilePath).delete();
        super.finish();
    }
}
