/*
 * Robolectric tests cover the splash screen's routing by stored session, the login screen's
 * success, refusal and empty-field checks, and the agreement link. setUp starts the test backend;
 * only the second half of the splash test stores a session with loggedIn. Results are read from
 * started intents, toasts and PreferenceUtils, the store that decides whether a session exists.
 * The login helper fills both fields and taps login without waiting, so each caller waits for the
 * outcome it expects.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.context;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utilslib.PreferenceUtils;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.ui.HomeActivity;
import com.talritix.zhaowoyou.youapplication.ui.setting.AppAgreementActivity;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void setUp() {
        AppTestSupport.backend();
    }

    @Test
    public void splashRoutesByTheStoredSession() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no stored session the splash screen opens login and finishes itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // After a session for "10000" is stored, a new splash screen opens HomeActivity and loads
        // that user into GuideInfoManager.
        loggedIn("10000");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10000", GuideInfoManager.getInstance().getUserId());
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() {
        LoginActivity login = login("13800000000", "123456");
        // A successful login finishes the screen once the backend has answered.
        waitUntil(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // is_login, user_id and token are what the splash screen reads on the next start.
        assertTrue(PreferenceUtils.getBoolean(context(), "is_login", false));
        assertEquals("10000", PreferenceUtils.getStringOrEmpty(context(), "user_id"));
        // the token the server gave is the one the requests now send
        String token = backend.State.str(AppTestSupport.BACKEND.state().guide("10000"), "token");
        assertEquals(token, PreferenceUtils.getStringOrEmpty(context(), "token"));
        // The token is also expected back from GuideInfoManager's getUserName.
        assertEquals(token, GuideInfoManager.getInstance().getUserName());
    }

    @Test
    public void loginRefusedShowsTheServersMessage() {
        LoginActivity login = login("13800000000", "wrong");
        // The refusal text comes from the backend's answer and is shown as a toast.
        waitUntil(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused login leaves the screen open and stores no session.
        assertFalse(login.isFinishing());
        assertFalse(PreferenceUtils.getBoolean(context(), "is_login", false));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        login("", "123456");
        // Empty fields are refused synchronously, so the toast can be read right after the tap
        // without waiting.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        login("13800000000", "");
        assertEquals("请输入登陆密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agreement = login.findViewById(R.id.tvAgreement);
        // The agreement text becomes a Spannable once its clickable parts are set up.
        waitUntil(() -> agreement.getText() instanceof Spannable);
        Spannable text = (Spannable) agreement.getText();
        int index = text.toString().indexOf("《用户协议》");
        // A tap on the TextView would not hit a span, so the ClickableSpan under the agreement
        // title's first character is invoked directly.
        text.getSpans(index, index + 1, ClickableSpan.class)[0].onClick(agreement);
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(AppAgreementActivity.class.getName(), opened.getComponent().getClassName());
        AppAgreementActivity page = Robolectric.buildActivity(AppAgreementActivity.class, opened).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tvContent)).getText().length() > 0);
        // The agreement text is kept in the APP_AGREEMENT preference as well as shown on the page.
        assertTrue(PreferenceUtils.getStringOrEmpty(context(), "APP_AGREEMENT").contains("用户协议"));
    }

    /**
     * Each call builds a new LoginActivity, so the latest toast and started intent belong to this
     * attempt.
     */
    private static LoginActivity login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editAccount)).setText(account);
        ((EditText) login.findViewById(R.id.editPwd)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        return login;
    }
}
