/*
 * Drives the logged-in guide's profile editor, password change, settings, company info and account
 * screens under Robolectric against the backend from AppTestSupport. Each test then checks what
 * the screens show and what the backend state or the preferences hold afterwards. setUp prepares
 * the backend and logs in guide 10000 before every test, and the assertions read that same guide's
 * record. confirm answers the latest dialog, and changePassword fills and submits a fresh
 * PwdActivity without waiting for the outcome. Results that pass through the backend are awaited
 * by polling with waitUntil, not checked straight after a click.
 */
package com.talritix.zhaowoyou.youapplication.ui.setting;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.BACKEND;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.context;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.example.utilslib.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.activity.LoginActivity;
import com.talritix.zhaowoyou.youapplication.activity.PwdActivity;
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory;
import com.talritix.zhaowoyou.youapplication.model.response.GuideUserInfoModel;
import com.talritix.zhaowoyou.youapplication.ui.HomeActivity;
import com.talritix.zhaowoyou.youapplication.ui.account.AccountActivity;
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoEditorActivity;
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoViewModel;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;
import com.talritix.zhaowoyou.youapplication.view.TextFieldView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {

    @Before
    public void setUp() {
        // Backend setup comes before login. The tests below read BACKEND.state().guide("10000"),
        // the same id that loggedIn uses.
        AppTestSupport.backend();
        loggedIn("10000");
    }

    @Test
    public void profileEditRoundTrip() throws Exception {
        // the mine tab keeps the profile getGuideInfo gave
        GuideInfoManager.getInstance().setGuideInfo(new Gson().fromJson(BACKEND.state().guide("10000"), GuideUserInfoModel.class));
        // Granting storage and camera up front lets the head click go straight to the gallery. The
        // refused-permission path is covered by the next test instead.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // setup() runs create, start and resume, so the fields are already filled from the profile
        // put into GuideInfoManager above.
        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class).setup().get();
        assertEquals("李导", text(editor, R.id.et_nick_name));
        assertEquals("2015年09月", text(editor, R.id.et_select_time));

        // The head click starts a gallery intent. receiveResult below answers that started intent
        // with a content URI.
        editor.findViewById(R.id.ll_select_head).performClick();
        // A temporary file with a few bytes gives the upload a non-empty picture to send.
        File picture = File.createTempFile("head", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Uri uri = Uri.parse("content://gallery/images/1");
        // galleryAnswers is given the editor and the file, and it runs before receiveResult so the
        // picked URI can be served when the result arrives.
        AppTestSupport.galleryAnswers(editor, picture);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        // This returns the instance held in the editor's ViewModelStore under this class's default
        // key, if one is there. The test then watches the same upload LiveData as the screen.
        UserInfoViewModel model = new ViewModelProvider(editor, new ViewModelFactory()).get(UserInfoViewModel.class);
        // The upload counts as done once its LiveData holds a value. That value is later compared
        // with the stored headPortraitURL.
        waitUntil(() -> model.getUploadPictureData().getValue() != null);

        // Confirming the picker without changing it keeps the current month. The field shows it as
        // yyyy年MM月, while the backend stores the first of that month as yyyy-MM-01.
        editor.findViewById(R.id.ll_select_time).performClick();
        confirm();
        Date now = new Date();
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(now), text(editor, R.id.et_select_time));
        ((EditText) editor.findViewById(R.id.et_tags)).setText("美食 历史");
        ((EditText) editor.findViewById(R.id.et_goodAt_scenic).findViewById(R.id.et_input)).setText("西湖");
        ((EditText) editor.findViewById(R.id.et_desc).findViewById(R.id.et_input)).setText("十年带团经验");
        // Waiting for isFinishing makes sure the save has gone through before the backend record
        // is read.
        editor.findViewById(R.id.tv_submit).performClick();
        waitUntil(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The record is read again from the backend, not from the editor, so these checks prove
        // what the server stored.
        JsonObject guide = BACKEND.state().guide("10000");
        assertEquals(model.getUploadPictureData().getValue(), State.str(guide, "headPortraitURL"));
        assertEquals("美食 历史", State.str(guide, "tag"));
        assertEquals(new SimpleDateFormat("yyyy-MM-01").format(now), State.str(guide, "workDate"));
        assertEquals("十年带团经验", State.str(guide, "details"));
        // the app's copy follows once the server has taken it
        waitUntil(() -> "西湖".equals(PreferenceUtils.getStringOrEmpty(context(), "SCENICLOCATION")));
    }

    /**
     * The camera is denied while storage is granted. The dialog that follows leads to this app's
     * page in system settings.
     */
    @Test
    public void headRefusedForGoodLeadsToAppSettingsThenPickedHeadShowsWithoutAStoredOne() throws Exception {
        // no picture stored, so the head view starts hidden
        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class).setup().get();
        // The click asks for the three permissions. The test then delivers the answer itself
        // through onRequestPermissionsResult.
        editor.findViewById(R.id.ll_select_head).performClick();
        // the camera refused with "don't ask again": no rationale is due
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        editor.onRequestPermissionsResult(UserInfoEditorActivity.REQUEST_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Confirming the dialog starts the settings intent. Its data is a package: URI naming this
        // app.
        confirm();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + editor.getPackageName(), settings.getDataString());

        // Granting all three permissions stands for coming back from settings, so the second head
        // click reaches the gallery.
        shadowOf((Application) context()).grantPermissions(asked);
        editor.findViewById(R.id.ll_select_head).performClick();
        // This picture stays empty. Only the pick is checked here, not an upload.
        File picture = File.createTempFile("head", ".png");
        AppTestSupport.galleryAnswers(editor, picture);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        // The head view, hidden while no picture is stored, becomes visible after the pick alone,
        // with no save or stored picture.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_user_head).getVisibility());
    }

    @Test
    public void profileTagsTakeThreeOfFiveCharactersEach() {
        // Tags are appended piece by piece, so every step passes through the field's text
        // handling. 文化遗产 follows 历史 with no space and is absent from the result. The toast shows
        // that the limit of three tags was reached.
        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class).setup().get();
        EditText tags = editor.findViewById(R.id.et_tags);
        for (String typed : new String[]{"美食", " ", "历史", "文化遗产", " ", "摄影", " "}) tags.getText().append(typed);
        assertEquals("美食 历史 摄影", text(tags));
        assertEquals("最多填写3个标签", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileTextFieldsShowTheirColors() {
        // The description field is a TextFieldView. Its title, notice and count texts are expected
        // black, and its input #333333.
        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class).setup().get();
        View desc = editor.findViewById(R.id.et_desc);
        for (int id : new int[]{R.id.tv_title, R.id.tv_input_notice, R.id.tv_input_count_record}) {
            assertEquals(Color.BLACK, ((TextView) desc.findViewById(id)).getCurrentTextColor());
        }
        assertEquals(Color.parseColor("#333333"), ((TextView) desc.findViewById(R.id.et_input)).getCurrentTextColor());
        // a field whose layout gives its hint a color
        View field = new TextFieldView(editor, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColorHint, "#999999").build());
        assertEquals(Color.parseColor("#999999"), ((TextView) field.findViewById(R.id.et_input)).getCurrentHintTextColor());
    }

    @Test
    public void passwordChangedThenLoginNeedsTheNewOne() {
        // 123456 is taken as the account's current password in the backend, so this change is
        // accepted.
        PwdActivity pwd = changePassword("123456", "654321", "654321");
        waitUntil(pwd::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // A fresh login with the phone number and the new password must reach HomeActivity, which
        // proves the backend now holds 654321.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editAccount)).setText("13800000000");
        ((EditText) login.findViewById(R.id.editPwd)).setText("654321");
        login.findViewById(R.id.tvLogin).performClick();
        waitUntil(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeRefused() {
        // A mismatched confirmation is refused before any request, which is why its toast is
        // asserted with no wait.
        PwdActivity pwd = changePassword("123456", "654321", "654320");
        assertEquals("您输入的密码不一致", ShadowToast.getTextOfLatestToast());
        pwd = changePassword("123456", "123456", "123456");
        assertEquals("新密码与原密码相同", ShadowToast.getTextOfLatestToast());
        // the server checks the old password: a mistyped one changes nothing
        ShadowToast.reset();
        pwd = changePassword("111111", "654321", "654321");
        waitUntil(() -> "原密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refusal from the server leaves the screen open for another try.
        assertFalse(pwd.isFinishing());
        // The show toggle switches the new password from hidden to plain text.
        pwd.findViewById(R.id.tv_show).performClick();
        assertTrue(((EditText) pwd.findViewById(R.id.edit_new)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void settingsAgreementsThenLogoutBackToLogin() {
        // HomeActivity is built first so the test can check that logout finishes it as well.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The agreement text must reach the preferences before the links are tapped. Logout is
        // expected to clear it again.
        waitUntil(() -> !PreferenceUtils.getStringOrEmpty(context(), "APP_AGREEMENT").isEmpty());
        setting.findViewById(R.id.tvPrivacyAgreement).performClick();
        assertEquals("隐私协议", shadowOf(setting).getNextStartedActivity().getStringExtra("title"));
        setting.findViewById(R.id.tvUserAgreement).performClick();
        assertEquals("用户协议", shadowOf(setting).getNextStartedActivity().getStringExtra("title"));

        // Logout asks for confirmation first. Nothing is cleared until confirm() presses the
        // positive button.
        setting.findViewById(R.id.tv_logout).performClick();
        confirm();
        // The default is true, so this passes only when is_login is stored as false, not when it
        // is merely absent.
        assertFalse(PreferenceUtils.getBoolean(context(), "is_login", true));
        assertEquals("", PreferenceUtils.getStringOrEmpty(context(), "APP_AGREEMENT"));
        assertTrue(home.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void companyInfoShownOrItsFailure() {
        CompanyInfoActivity company = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        waitUntil(() -> text(company, R.id.tv_company_name).equals("杭州西湖国际旅行社有限公司"));
        assertEquals("0571-55501234", text(company, R.id.tv_phone));

        // Removing the first company record leaves the next screen's request with none, which
        // shows as a toast instead of the details.
        BACKEND.state().list("companies").remove(0);
        Robolectric.buildActivity(CompanyInfoActivity.class).setup();
        waitUntil(() -> "未加入企业".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void accountWithdrawNeedsAnAmount() {
        // Each amount is written before a new AccountActivity is built, so each screen shows the
        // value stored at its creation.
        PreferenceUtils.getPreferences(context()).edit().putFloat("amount", 0f).commit();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.btn_extract).performClick();
        assertEquals("金额不足，不能提现", ShadowToast.getTextOfLatestToast());

        PreferenceUtils.getPreferences(context()).edit().putFloat("amount", 128.5f).commit();
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // 128.5 is shown with two decimals after a yuan sign: ￥128.50.
        assertEquals("￥128.50", text(account, R.id.tv_account));
        account.findViewById(R.id.btn_extract).performClick();
        // With money available, withdrawal shows a dialog with a phone number instead of sending a
        // request.
        assertEquals("提现请联系客服:010-55501234", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }

    /**
     * Drains the main looper after filling the three fields so that text watchers and posted work
     * settle before the click. It returns right after the click, so callers wait for any server
     * reply themselves.
     */
    private static PwdActivity changePassword(String old, String fresh, String again) {
        PwdActivity pwd = Robolectric.buildActivity(PwdActivity.class).setup().get();
        ((EditText) pwd.findViewById(R.id.edit_old)).setText(old);
        ((EditText) pwd.findViewById(R.id.edit_new)).setText(fresh);
        ((EditText) pwd.findViewById(R.id.edit_new2)).setText(again);
        shadowOf(Looper.getMainLooper()).idle();
        pwd.findViewById(R.id.btn).performClick();
        return pwd;
    }

    /** The latest dialog's positive button (its listener runs from the main looper). */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /**
     * Casts to TextView, so this works for EditText ids and for a dialog's message view alike.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
