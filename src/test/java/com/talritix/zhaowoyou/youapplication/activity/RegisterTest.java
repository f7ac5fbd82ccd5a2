/*
 * Robolectric tests walk the guide registration flow: from login to the register screen, city
 * picking, the captcha dialog, the two application steps with their photo uploads, the field
 * checks and the review query. Robolectric starts no activities by itself, so each step takes the
 * started intent from the shadow, builds the next activity from it and hands results back with
 * receiveResult. shoot and pickFromGallery reproduce the camera and gallery round trips up to the
 * returned result, and click lets queued main-thread work run before each tap. Outcomes are
 * checked on the screens and in the backend's captchas, uploads and applications lists held in
 * state.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.context;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.camera.CameraActivity;
import com.talritix.zhaowoyou.youapplication.camera.CameraSurfaceView;
import com.talritix.zhaowoyou.youapplication.customview.CustomCameraView;
import com.talritix.zhaowoyou.youapplication.view.SuccessDialog;

import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The backend's state for the current test, set in setUp and read to check what the app sent.
     */
    private State state;

    @Before
    public void setUp() {
        state = AppTestSupport.backend().state();
        // Camera and storage permissions are granted so capture and gallery flows run without a
        // permission prompt.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void registerLinkThenCityPicked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tvRegister));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // With no city chosen yet, register_tv opens the city picker for a result instead of the
        // captcha dialog.
        click(register.findViewById(R.id.register_tv));
        ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        // The picker's result is routed by request code 1001.
        assertEquals(1001, pick.requestCode);
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick.intent).setup().get();
        RecyclerView list = city.findViewById(R.id.recycler);
        // The city list's six items must be loaded and row 1 bound before it is tapped.
        waitUntil(() -> list.getAdapter().getItemCount() == 6 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking a city finishes CityActivity at once; its result intent is then fed back to the
        // register screen.
        assertTrue(city.isFinishing());
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        // The chosen city fills tv_city and is worked into the register button's label.
        assertEquals("宁波市", text(register, R.id.tv_city));
        assertEquals("申请成为宁波市导游", text(register, R.id.register_tv));
    }

    @Test
    public void captchaCheckedWrongThenRight() {
        // Passing the city and province as extras means register_tv goes straight to the captcha
        // dialog.
        Intent intent = new Intent(context(), RegisterActivity.class).putExtra("chooseCity", "杭州市").putExtra("chooseProvince", "浙江省");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        click(register.findViewById(R.id.register_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        JsonArray captchas = state.list("captchas");
        // Opening the dialog makes the backend issue one captcha.
        waitUntil(() -> captchas.size() == 1);
        // The captcha's random value is kept so the refresh after a wrong code can be detected.
        String first = State.str(captchas.get(0).getAsJsonObject(), "random");
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("13900000002");
        String code = State.str(captchas.get(0).getAsJsonObject(), "code");
        ((EditText) dialog.findViewById(R.id.et_code)).setText(code.equals("0000") ? "1111" : "0000");
        click(dialog.findViewById(R.id.btn_confirm));
        // A wrong code makes a new captcha replace the old one: still one entry, with a different
        // random value.
        waitUntil(() -> captchas.size() == 1 && !first.equals(State.str(captchas.get(0).getAsJsonObject(), "random")));
        assertEquals("验证码错误", text(dialog, R.id.tv_error));
        // The wrong code is cleared from the field so the next attempt starts empty.
        assertEquals("", text(dialog, R.id.et_code));
        ((EditText) dialog.findViewById(R.id.et_code)).setText(State.str(captchas.get(0).getAsJsonObject(), "code"));
        click(dialog.findViewById(R.id.btn_confirm));
        waitUntil(() -> !dialog.isShowing());
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterStepOneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000002", next.getStringExtra("phone"));
        assertEquals("杭州市", next.getStringExtra("chooseCity"));
    }

    @Test
    public void stepOneUploadsThreePhotosThenOpensStepTwo() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Started from the register screen, so step one's intent is recorded on register's shadow.
        RegisterStepOneActivity.jumpToMe(register, "13900000002", "杭州市", "浙江省");
        RegisterStepOneActivity one = Robolectric.buildActivity(RegisterStepOneActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        // The names passed here are the pic_name extras each slot must request from the camera
        // screen.
        shoot(one, R.id.iv_img_IdCard, "idCard.jpeg");
        shoot(one, R.id.iv_img_guideCard, "guidCard.jpeg");
        pickFromGallery(one, R.id.iv_img_idCardPerson);
        // Three uploads have to reach the backend and the loading dialog has to close before next
        // is enabled for use.
        waitUntil(() -> state.list("uploads").size() == 3 && !one.loadingDialog.isShowing());
        click(one.findViewById(R.id.btn_next));
        Intent two = shadowOf(one).getNextStartedActivity();
        assertEquals(RegisterStepTwoActivity.class.getName(), two.getComponent().getClassName());
        // pics maps each picture name to the URL the backend answered for its upload.
        HashMap<?, ?> pics = (HashMap<?, ?>) two.getSerializableExtra("pics");
        assertEquals(3, pics.size());
        assertEquals("13900000002", two.getStringExtra("phone"));
        // the backend serves what it was sent at the URL it answered
        okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url((String) pics.get("idCard.jpeg")).build()).execute();
        // The served body must be non-empty, not just the status.
        assertEquals(200, served.code());
        assertTrue(served.body().bytes().length > 0);
    }

    @Test
    public void cameraFrameFollowsItsLastMeasure() {
        // The camera feature is switched on so CameraActivity builds its camera view.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CustomCameraView frame = new CustomCameraView(Robolectric.buildActivity(CameraActivity.class).setup().get());
        // a parent's first pass with no size, then two sizes
        for (int width : new int[]{0, 800, 600}) {
            frame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width * 2, MeasureSpec.EXACTLY));
        }
        // The getters report the last pass, 600x1200, not the largest one or the first zero pass.
        assertEquals(600, frame.getmWidth(), 0);
        assertEquals(1200, frame.getmHeight(), 0);
    }

    @Test
    public void stepTwoSubmitsAndTheReviewIsInProgress() throws Exception {
        HashMap<String, String> pics = new HashMap<>();
        // The upload URLs are made up; step two only passes them on to the application.
        for (String name : new String[]{"idCard.jpeg", "guidCard.jpeg", "idCardPerson.jpeg"}) pics.put(name, "http://pic/" + name);
        Intent intent = new Intent(context(), RegisterStepTwoActivity.class).putExtra("pics", pics)
                .putExtra("phone", "13900000002").putExtra("chooseCity", "杭州市").putExtra("chooseProvince", "浙江省");
        RegisterStepTwoActivity two = Robolectric.buildActivity(RegisterStepTwoActivity.class, intent).setup().get();
        ((EditText) two.findViewById(R.id.et_name)).setText("张三");
        // Choosing rb_women is what the backend records as sex "2".
        click(two.findViewById(R.id.rb_women));
        ((EditText) two.findViewById(R.id.et_good_at)).setText("西湖");
        ((EditText) two.findViewById(R.id.et_personality_tags)).setText("热情 细心");
        ((EditText) two.findViewById(R.id.et_introduction)).setText("十年带团经验");
        pickFromGallery(two, R.id.view_bg_person);
        // The personal photo is the only upload on this screen.
        waitUntil(() -> state.list("uploads").size() == 1 && !two.loadingDialog.isShowing());
        click(two.findViewById(R.id.btn_submit));
        // The success dialog appears only after the backend accepted the application.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        JsonObject sent = state.find("applications", "phoneNum", "13900000002");
        assertEquals("2", State.str(sent, "sex"));
        // Each picture URL from pics reaches the application under its own field, here the guide
        // card's.
        assertEquals("http://pic/guidCard.jpeg", State.str(sent, "guideCardIDURL"));
        // Confirming the success dialog finishes step two and returns to the register screen with
        // CLEAR_TOP, the province carried along.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        waitUntil(two::isFinishing);
        Intent back = shadowOf(two).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("浙江省", back.getStringExtra("chooseProvince"));
        // Querying the same phone afterwards yields reviewResult 2, the in-progress state the test
        // name refers to.
        assertEquals(2, review("13900000002").getIntExtra("reviewResult", 0));
    }

    @Test
    public void stepTwoFieldRules() {
        // Built without extras, so only the field checks below come into play.
        RegisterStepTwoActivity two = Robolectric.buildActivity(RegisterStepTwoActivity.class).setup().get();
        // Submitting with everything empty shows every field's error at once.
        click(two.findViewById(R.id.btn_submit));
        assertEquals("请输入姓名", text(two, R.id.tv_name_error_tip));
        assertEquals("请选择性别", text(two, R.id.tv_gender_error_tip));
        assertEquals("请输入擅长景区", text(two, R.id.tv_good_at_error_tip));
        assertEquals("请输入个性标签", text(two, R.id.tv_personality_tags_error_tip));
        assertEquals("请输入个人介绍", text(two, R.id.tv_introduction_error_tip));
        assertEquals("请上传个人照片", text(two, R.id.tv_person_error));
        ((EditText) two.findViewById(R.id.et_name)).setText("张");
        // Typing a name hides its error immediately, without another submit.
        assertEquals(View.GONE, two.findViewById(R.id.tv_name_error_tip).getVisibility());
        ((EditText) two.findViewById(R.id.et_personality_tags)).setText("一 二 三");
        click(two.findViewById(R.id.btn_submit));
        assertEquals("个性标签不超过两个", text(two, R.id.tv_personality_tags_error_tip));
        ((EditText) two.findViewById(R.id.et_personality_tags)).setText("一二三四五六");
        click(two.findViewById(R.id.btn_submit));
        assertEquals("单个个性标签不超过5个字", text(two, R.id.tv_personality_tags_error_tip));
    }

    @Test
    public void galleryItemsThatAreNoPictureAreNotShownOrUploaded() throws Exception {
        // A text file in the cache dir serves as a gallery item that is no picture.
        File notes = new File(context().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "备忘".getBytes("UTF-8"));
        RegisterStepOneActivity one = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
        // The same non-picture is offered to step one and step two.
        pickFromGallery(one, R.id.iv_img_idCardPerson, notes);
        RegisterStepTwoActivity two = Robolectric.buildActivity(RegisterStepTwoActivity.class).setup().get();
        pickFromGallery(two, R.id.view_bg_person, notes);
        // a picture picked next is the only one shown and uploaded
        pickFromGallery(two, R.id.view_bg_person);
        waitUntil(() -> state.list("uploads").size() == 1 && !two.loadingDialog.isShowing());
        assertEquals(View.VISIBLE, one.findViewById(R.id.iv_idCard_person).getVisibility());
    }

    @Test
    public void theCameraScreenWithoutACameraCanBeLeft() {
        // With no camera feature the screen must still open, accept a tap on the frame and be left
        // with back.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        click(screen.get().findViewById(R.id.customCameraView));
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(screen.get().isFinishing());
        // Leaving without a photo reports RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
    }

    @Test
    public void reviewQuery() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register.findViewById(R.id.review_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty phone is refused locally with the prompt to enter one.
        click(dialog.findViewById(R.id.btn_confirm));
        assertEquals("请输入手机号", text(dialog, R.id.tv_error));
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("12345");
        // Typing clears the error at once.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_error).getVisibility());
        // Five digits fail the local format check before any request.
        click(dialog.findViewById(R.id.btn_confirm));
        assertEquals("手机号格式不正确", text(dialog, R.id.tv_error));
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("13900000009");
        click(dialog.findViewById(R.id.btn_confirm));
        // A well-formed number with no application gets the backend's no-record message in the
        // dialog.
        waitUntil(() -> "该手机号没有申请记录".equals(text(dialog, R.id.tv_error)));
        // The backend holds a refused application for "13900000001"; its result page shows the
        // failure text and the btn button.
        Intent result = review("13900000001");
        ReviewResultActivity page = Robolectric.buildActivity(ReviewResultActivity.class, result).setup().get();
        assertEquals("很遗憾，审核未通过", text(page, R.id.tv_result));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn).getVisibility());
    }

    /** The review screen's intent for a phone, asked through RegisterActivity's review dialog. */
    private static Intent review(String phone) {
        // A new register screen each call keeps the started intent read below from mixing with
        // earlier ones.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register.findViewById(R.id.review_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText(phone);
        click(dialog.findViewById(R.id.btn_confirm));
        // The dialog closes only when the backend found an application for the phone.
        waitUntil(() -> !dialog.isShowing());
        Intent result = shadowOf(register).getNextStartedActivity();
        assertEquals(ReviewResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    /** A photo through CameraActivity: the shadow camera opens on the surface, a tap on the frame takes it, ok returns it. */
    private static void shoot(Activity from, int slot, String picName) {
        // Queued main-thread work runs before the slot is tapped, as in click.
        waitUntil(() -> true);
        click(from.findViewById(slot));
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(picName, started.intent.getStringExtra("pic_name"));
        // The camera feature is on for the capture, whatever an earlier test set.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        CameraSurfaceView preview = (CameraSurfaceView) ((android.view.ViewGroup) camera.findViewById(R.id.fraLayCamera)).getChildAt(0);
        // The surface is never created by a real window here, so surfaceCreated is called by hand
        // to open the camera.
        preview.surfaceCreated(preview.getHolder());
        click(camera.findViewById(R.id.customCameraView));
        // tv_ok appears once the photo is taken; it returns the picture to the caller.
        waitUntil(() -> camera.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE);
        click(camera.findViewById(R.id.tv_ok));
        // Only the result code is passed back; the picture is found by its pic_name, not by result
        // data.
        shadowOf(from).receiveResult(started.intent, shadowOf(camera).getResultCode(), null);
    }

    /** A photo picked from the gallery (an image file the picker answers with). */
    private static void pickFromGallery(Activity from, int slot) throws Exception {
        File photo = new File(from.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 300x400 blank bitmap compressed as JPEG at quality 90 gives the picker a real
            // image file.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickFromGallery(from, slot, photo);
    }

    /** A file picked from the gallery. */
    private static void pickFromGallery(Activity from, int slot, File file) {
        waitUntil(() -> true);
        click(from.findViewById(slot));
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView choices = chooser.findViewById(R.id.recycler);
        // The chooser's list loads asynchronously; its first entry is the gallery option taken
        // here.
        waitUntil(() -> choices.findViewHolderForAdapterPosition(0) != null);
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(from).getNextStartedActivityForResult();
        // The picker is answered with a file Uri to the given file, as a gallery app would return
        // it.
        shadowOf(from).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A tap once what is queued on the main thread has run (ButterKnife lets a tap through only then). */
    private static void click(View view) {
        waitUntil(() -> true);
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
