/*
 * Collects three pictures for the first registration step and uploads each one as soon as it
 * arrives. The ID card and guide card pictures come from CameraActivity, and the person picture
 * comes from the camera or the gallery. Camera results reach onActivityResult by request code and
 * are read from the shared CaptureResultHolder, which is cleared after each read. Gallery picks
 * are decoded and saved on an IO thread first. Each upload stores the server's string in hashMap
 * under the picture's file name and sets that picture's success flag through setError. The next
 * button passes only when all three bitmaps exist and all three flags are set, and finish deletes
 * the recorded files.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talritix.zhaowoyou.youapplication.util.CommonUtils;
import com.example.utilslib.FileUtils;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.camera.CameraActivity;
import com.talritix.zhaowoyou.youapplication.camera.CaptureResultHolder;
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;
import com.talritix.zhaowoyou.youapplication.view.ChooseImgDialog;
import com.talritix.zhaowoyou.youapplication.view.ExampleImageDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;

public class RegisterStepOneActivity extends BaseActivity implements ChooseImgDialog.OnChooseListener {
    /**
     * Request codes for the three camera captures; onActivityResult switches on them, and handles
     * request code 1 separately as a gallery pick.
     */
    private static final int RCODE_IDCARD = 1001;
    private static final int RCODE_GUIDECARD = 1002;
    private static final int RCODE_IDCARDPERSON = 1003;
    /**
     * Each file name is the picture's key in three places: the part file name in the multipart
     * upload, the hashMap key for the server reply, and the selector in setError's switch, so the
     * three must stay distinct.
     */
    public static final String IDCARD_NAME = "idCard.jpeg";
    public static final String GUIDECARD_NAME = "guidCard.jpeg";
    public static final String IDCARDPERSON_NAME = "idCardPerson.jpeg";
    /**
     * Intent extra key under which hashMap is handed to RegisterStepTwoActivity.
     */
    public static final String PICS = "pics";

    /**
     * Read from the chooseCity and chooseProvince extras in initView; only city is shown.
     */
    private String city, province;
    @BindView(R.id.register_step_one_city_tv)
    TextView registerStepOneCityTv;
    @BindView(R.id.iv_img_IdCard)
    ImageView ivImgIdCard;
    @BindView(R.id.tv_id_card_reset)
    TextView tvIdCardReset;
    @BindView(R.id.tv_eg_IdCard)
    TextView tvEgIdCard;
    @BindView(R.id.iv_IdCard)
    ImageView ivIdCard;
    @BindView(R.id.tv_upload_IdCard)
    TextView tvUploadIdCard;
    @BindView(R.id.tv_guide_card_reset)
    TextView tvGuideCardReset;
    @BindView(R.id.iv_img_guideCard)
    ImageView ivImgGuideCard;
    @BindView(R.id.iv_guide_card)
    ImageView ivGuideCard;
    @BindView(R.id.tv_upload_guide_card)
    TextView tvUploadGuideCard;
    @BindView(R.id.iv_img_idCardPerson)
    ImageView ivImgIdCardPerson;
    @BindView(R.id.tv_idCardPerson_reset)
    TextView tvIdCardPersonReset;
    @BindView(R.id.iv_idCard_person)
    ImageView ivIdCardPerson;
    @BindView(R.id.tv_upload_idCard_person)
    TextView tvUploadIdCardPerson;
    @BindView(R.id.tv_id_card_error)
    TextView tvIdCardError;
    @BindView(R.id.tv_guide_card_error)
    TextView tvGuideCardError;
    @BindView(R.id.tv_idCard_person_error)
    TextView tvIdCardPersonError;
    @BindView(R.id.nested_scroll_view)
    NestedScrollView nestedScrollView;
    private String idCardFilePath;//记录，以便release
    private String guideCardFilePath;//记录，以便release
    private String idCardPersonFilePath;//记录，以便release
    /**
     * Both dialogs are created on first use and reused afterwards.
     */
    private ChooseImgDialog chooseImgDialog;
    private ExampleImageDialog imgEgDialog;

    @Override
    protected int getContentView() {
        return R.layout.activity_register_step_one;
    }

    @Override
    protected void initView() {
        // The format argument marks this screen as step one of two.
        setTitle(getString(R.string.title_register_step_one, "(1/2)"), null);
        // These extras are written by jumpToMe; a missing extra gives null, and the city text view
        // then shows empty text.
        city = getIntent().getStringExtra("chooseCity");
        province = getIntent().getStringExtra("chooseProvince");
        registerStepOneCityTv.setText(city);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each camera branch acts only when the holder still has a bitmap and the result is OK, so
        // a cancelled capture leaves the previous picture, flag and path untouched.
        switch (requestCode) {
            case RCODE_IDCARD:
                if (CaptureResultHolder.getInstance().getBitmap() != null && resultCode == Activity.RESULT_OK) {
                    idCardBmp = CaptureResultHolder.getInstance().getBitmap();
                    idCardFilePath = CaptureResultHolder.getInstance().getFilePath();
                    ivImgIdCard.setImageBitmap(idCardBmp);
                    // Clearing the holder keeps a later result from reusing this capture's bitmap
                    // and path.
                    CaptureResultHolder.getInstance().setBitmap(null);
                    CaptureResultHolder.getInstance().setFilePath(null);
                    ivIdCard.setVisibility(View.GONE);
                    tvUploadIdCard.setVisibility(View.GONE);
                    tvIdCardReset.setVisibility(View.VISIBLE);

                    // The upload starts at once, and the success flag stays false until the server
                    // answers, so tapping next during the upload fails verification.
                    uploadImg(idCardFilePath, IDCARD_NAME);

                }
                break;
            case RCODE_GUIDECARD:
                if (CaptureResultHolder.getInstance().getBitmap() != null && resultCode == Activity.RESULT_OK) {
                    guideCardBmp = CaptureResultHolder.getInstance().getBitmap();
                    guideCardFilePath = CaptureResultHolder.getInstance().getFilePath();
                    ivImgGuideCard.setImageBitmap(guideCardBmp);
                    CaptureResultHolder.getInstance().setBitmap(null);
                    CaptureResultHolder.getInstance().setFilePath(null);
                    ivGuideCard.setVisibility(View.GONE);
                    tvUploadGuideCard.setVisibility(View.GONE);
                    tvGuideCardReset.setVisibility(View.VISIBLE);

                    uploadImg(guideCardFilePath, GUIDECARD_NAME);

                }
                break;
            case RCODE_IDCARDPERSON:
                if (CaptureResultHolder.getInstance().getBitmap() != null && resultCode == Activity.RESULT_OK) {
                    // The path must be read before setImgPerson clears the holder.
                    idCardPersonFilePath = CaptureResultHolder.getInstance().getFilePath();
                    setImgPerson(CaptureResultHolder.getInstance().getBitmap());
                    uploadImg(idCardPersonFilePath, IDCARDPERSON_NAME);


                }
                break;
            // Without data there is no Uri to load, so a cancelled pick changes nothing.
            case 1:
                // picture picked from the gallery
                if (resultCode == RESULT_OK && data != null) {


                    final Uri uri = data.getData();


                    // Resolves the picked Uri to a path, loads the bitmap scaled to the image
                    // view, then compresses it and saves it as idCardPerson.jpeg; the stored
                    // fields are read back in the subscriber, only when the path is an image.
                    Observable.<Boolean>create(emitter -> {
                        // Runs on the IO thread; isImagePath is checked twice on the same path, so
                        // the emitted value matches whether anything was loaded, and false makes
                        // the subscriber do nothing.
                        String picPath = FileUtils.getPathFromUri(RegisterStepOneActivity.this, uri);
                        if (FileUtils.isImagePath(picPath)) {
                            Bitmap bitmap = MediaUtils.loadRotatedBitmap(picPath,
                                    ivImgIdCardPerson.getMeasuredWidth(),
                                    ivImgIdCardPerson.getMaxWidth());
                            idCardPersonBmp = bitmap;
                            // The compressed copy is saved under IDCARDPERSON_NAME and its path
                            // replaces any earlier one, so release deletes this saved copy, not
                            // the gallery original.
                            idCardPersonFilePath = FileUtils.saveBitmap(RegisterStepOneActivity.this, IDCARDPERSON_NAME, MediaUtils.compressBitmap(bitmap));
                        }
                        emitter.onNext(FileUtils.isImagePath(picPath));
                        emitter.onComplete();
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(isImage -> {
                                if (isImage) {
                                    setImgPerson(idCardPersonBmp);
                                    uploadImg(idCardPersonFilePath, IDCARDPERSON_NAME);
                                }
                            }, throwable -> {
                                MediaUtils.showToast(RegisterStepOneActivity.this, "图片读取失败");
                            });


                }
                break;
        }

    }

    /**
     * Shows a person picture from either source: it stores the bitmap in the field that isVerify
     * and setError read, clears the holder, hides the placeholder icon and prompt, and shows the
     * reset control. The parameter shadows the field, hence the qualified assignment.
     */
    private void setImgPerson(Bitmap idCardPersonBmp) {
        RegisterStepOneActivity.this.idCardPersonBmp = idCardPersonBmp;

        ivImgIdCardPerson.setImageBitmap(RegisterStepOneActivity.this.idCardPersonBmp);
        CaptureResultHolder.getInstance().setBitmap(null);
        CaptureResultHolder.getInstance().setFilePath(null);
        ivIdCardPerson.setVisibility(View.GONE);
        tvUploadIdCardPerson.setVisibility(View.GONE);
        tvIdCardPersonReset.setVisibility(View.VISIBLE);
    }


    /**
     * Asks for the camera and both storage permissions; RxPermissions' request emits true only
     * when all are granted. Only then does it open CameraActivity with the file name, the crop
     * choice and a fixed zip flag, and the result returns to onActivityResult under requestCode.
     */
    private void jumpToCamera(int requestCode, String picName, boolean isNeedCrop) {
        new RxPermissions(this).request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                Intent intentCamera = new Intent(RegisterStepOneActivity.this, CameraActivity.class);
                intentCamera.putExtra("pic_name", picName);
                intentCamera.putExtra("isNeedCrop", isNeedCrop);
                intentCamera.putExtra("isNeedZip", true);
                startActivityForResult(intentCamera, requestCode);
            } else {
                MediaUtils.showToast(RegisterStepOneActivity.this, "权限被拒绝");
            }
        }, throwable -> {

        });

    }

    /**
     * The three example links only show sample images; the other controls start a capture or move
     * on.
     */
    @OnClick({R.id.btn_next, R.id.iv_img_guideCard, R.id.tv_id_card_reset, R.id.tv_eg_IdCard, R.id.iv_img_IdCard, R.id.tv_guide_card_reset, R.id.tv_eg_idCardPerson, R.id.tv_eg_guideCard, R.id.iv_img_idCardPerson, R.id.tv_idCardPerson_reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The person picture goes through the chooser dialog instead of straight to the
            // camera; the dialog, its listener and its labels are set up only once.
            case R.id.iv_img_idCardPerson:
            case R.id.tv_idCardPerson_reset:
                if (chooseImgDialog == null) {
                    chooseImgDialog = new ChooseImgDialog(this);
                    chooseImgDialog.setOnMyChooseListener(this);
                    String[] labels = {"相册"};
                    chooseImgDialog.setName(labels);
                }
                chooseImgDialog.show();
                break;
            case R.id.btn_next:
                // isVerify shows the error of every missing or failed picture, so a failed check
                // leaves all of them visible.
                if (isVerify()) {
                    Intent intentNext = new Intent(this, RegisterStepTwoActivity.class);
                    // hashMap travels as a Serializable extra; putExtras then copies the launching
                    // extras, including phone, city and province, into the same intent.
                    intentNext.putExtra(PICS, hashMap);
                    intentNext.putExtras(getIntent());
                    startActivity(intentNext);
                }
                break;
            case R.id.iv_img_guideCard:
            case R.id.tv_guide_card_reset:
                // The guide card and ID card captures ask CameraActivity to crop, while the person
                // capture in OnMyChoose does not.
                jumpToCamera(RCODE_GUIDECARD, GUIDECARD_NAME, true);
                break;
            case R.id.iv_img_IdCard:
            case R.id.tv_id_card_reset:

                jumpToCamera(RCODE_IDCARD, IDCARD_NAME, true);

                break;
            case R.id.tv_eg_IdCard:
                showEg(R.mipmap.idcard);
                break;
            case R.id.tv_eg_idCardPerson:
                showEg(R.mipmap.facebook);
                break;
            case R.id.tv_eg_guideCard:
                showEg(R.mipmap.guidecard);
                break;
        }
    }


    /**
     * One dialog instance is reused, and each call swaps its image before showing.
     */
    private void showEg(@DrawableRes int resid) {
        if (imgEgDialog == null) {
            imgEgDialog = new ExampleImageDialog(this);
        }
        imgEgDialog.setImage(resid);
        imgEgDialog.show();
    }

    /**
     * A non-null bitmap means a picture is on screen; isVerify requires it, and setError picks its
     * message from it.
     */
    private Bitmap idCardBmp, guideCardBmp, idCardPersonBmp;

    /**
     * Checks all three pictures without stopping at the first failure, so every error shows at
     * once. Example: the ID card is uploaded and the other two are missing. The guide card check
     * sets isPass to false, so the person check shows its error without scrolling, and the result
     * is false.
     */
    private boolean isVerify() {
        boolean isPass = true;
        if (!(idCardBmp != null && uploadSuccIdCard)) {
            setError(IDCARD_NAME, false, true);
            isPass = false;
        }
        if (!(guideCardBmp != null && uploadSuccGuideCard)) {
            setError(GUIDECARD_NAME, false, true);
            isPass = false;
        }

        if (!(idCardPersonBmp != null && uploadSuccIdCardPerson)) {
            setError(IDCARDPERSON_NAME, false, true);
            // only the last picture is missing: scroll down to its error
            if (isPass) {
                nestedScrollView.fullScroll(View.FOCUS_DOWN);
            }
            isPass = false;
        }

        return isPass;
    }

    private boolean uploadSuccIdCard, uploadSuccGuideCard, uploadSuccIdCardPerson;//这三个只需要有一个false, return false;
    /**
     * Keyed by the three file names; a re-upload overwrites its entry. A failed re-upload leaves
     * the old entry but clears the flag, so isVerify still fails.
     */
    HashMap<String, String> hashMap = new HashMap<>();

    /**
     * Shows a loading dialog that can't be cancelled, clears this picture's flag, hides its error,
     * then sends the file; each callback closes the dialog.
     */
    private void uploadImg(final String filePath, final String fileName) {
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Resetting here means a picture counts as uploaded only after this request succeeds.
        setError(fileName, false, false);
        startSubscription(getUploadImgObservable(filePath, fileName), new ErrorHandlingObserver<BaseResponseModel<String>>(new RequestCallback() {

            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
                setError(fileName, false, true);
                MediaUtils.showToast(RegisterStepOneActivity.this, msg);
                // The person picture sits at the bottom of the scroll view, so its error is
                // scrolled into sight.
                if (IDCARDPERSON_NAME.equals(fileName))
                    nestedScrollView.fullScroll(View.FOCUS_DOWN);
            }

            @Override
            public void onComplete() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Object result) {
                BaseResponseModel<String> responseBody = (BaseResponseModel<String>) result;
                // Success needs code 1 and non-empty data; every double-quote character is
                // stripped before storing, so a quoted reply keeps only its inner text.
                if (responseBody.getCode() == 1 && !CommonUtils.isEmpty(responseBody.getData())) {
                    hashMap.put(fileName, responseBody.getData().replace("\"", ""));
                    setError(fileName, true, false);

                } else {
                    // Any other reply is handled like a request error: the flag is false, the
                    // error is shown and the message is toasted.
                    onError(responseBody.getCode(), responseBody.getMessage());
                }
                loadingDialog.dismiss();

            }


        }));

    }

    /**
     * Builds a two-part upload: the file goes under form field file, typed with
     * ApiClient.PNG_MEDIA_TYPE, with fileName as its part file name whatever the file on disk is
     * called, and a compress field is set to 0.
     */
    private Observable<BaseResponseModel<String>> getUploadImgObservable(String filePath, String fileName) {
        File file = new File(filePath);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", fileName,
                RequestBody.create(ApiClient.PNG_MEDIA_TYPE, file));
        MultipartBody.Part compressPart = MultipartBody.Part.createFormData("compress", "0");

        return ApiClient.getApi().uploadPicture(filePart, compressPart);


    }

    /**
     * status becomes the picture's upload flag and isShow toggles its error view. With no bitmap
     * the text asks for the picture; with one it reports an upload failure. A name that matches no
     * case changes nothing.
     */
    private void setError(String fileName, boolean status, boolean isShow) {
        switch (fileName) {
            case IDCARD_NAME:
                tvIdCardError.setText(getString(idCardBmp == null ? R.string.tip_check_idCard : R.string.tip_upload_fail_idCard));
                tvIdCardError.setVisibility(isShow ? View.VISIBLE : View.GONE);
                uploadSuccIdCard = status;
                break;
            case GUIDECARD_NAME:
                tvGuideCardError.setText(getString(guideCardBmp == null ? R.string.tip_check_guilde_card : R.string.tip_upload_fail_guide_card));
                tvGuideCardError.setVisibility(isShow ? View.VISIBLE : View.GONE);
                uploadSuccGuideCard = status;
                break;
            case IDCARDPERSON_NAME:
                tvIdCardPersonError.setText(getString(idCardPersonBmp == null ? R.string.tip_check_idcard_person : R.string.tip_upload_fail_idcard_person));
                tvIdCardPersonError.setVisibility(isShow ? View.VISIBLE : View.GONE);
                uploadSuccIdCardPerson = status;
                break;
        }

    }

    @Override
    public void finish() {
        // Files and bitmaps are released whenever finish is called, before the activity closes.
        release();
        super.finish();
    }

    /**
     * Deletes each recorded file whose path is non-empty and drops the bitmap references; delete's
     * result is ignored, so a file already gone is passed over.
     */
    private void release() {
        if (!CommonUtils.isEmpty(idCardFilePath)) {
            new File(idCardFilePath).delete();
        }
        if (!CommonUtils.isEmpty(guideCardFilePath)) {
            new File(guideCardFilePath).delete();
        }
        if (!CommonUtils.isEmpty(idCardPersonFilePath)) {
            new File(idCardPersonFilePath).delete();
        }
        if (idCardBmp != null) {
            idCardBmp = null;
        }
        if (guideCardBmp != null) {
            guideCardBmp = null;
        }
        if (idCardPersonBmp != null) {
            idCardPersonBmp = null;
        }

    }

    /**
     * The three values become the extras that initView reads and that the next button forwards.
     */
    public static void jumpToMe(Context context, String phone, String city, String province) {
        Intent intent = new Intent(context, RegisterStepOneActivity.class);
        intent.putExtra("chooseCity", city);
        intent.putExtra("chooseProvince", province);
        intent.putExtra("phone", phone);
        context.startActivity(intent);

    }

    @Override
    public void OnMyChoose(ChooseImgDialog.ChoiceItem item) {
        if (item.getLabel().equals("拍照")) {
            jumpToCamera(RCODE_IDCARDPERSON, IDCARDPERSON_NAME, false);
        } else {
            chooseFromGrally();
        }
    }

    /**
     * Requests the same three permissions as the camera path; once they are granted it opens the
     * picker and closes the chooser, and the pick arrives in onActivityResult.
     */
    public void chooseFromGrally() {
        new RxPermissions(this).request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                MediaUtils.startImagePicker(RegisterStepOneActivity.this);
                chooseImgDialog.dismiss();
            } else {
                MediaUtils.showToast(RegisterStepOneActivity.this, "调用相册权限被拒绝");
            }
        }, throwable -> {

        });
    }
}
