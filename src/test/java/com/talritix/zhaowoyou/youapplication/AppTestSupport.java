package com.talritix.zhaowoyou.youapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.test.core.app.ApplicationProvider;

import com.example.utilslib.AppManager;
import com.example.utilslib.PreferenceUtils;
import com.talritix.zhaowoyou.youapplication.data.OssRepository;
import com.talritix.zhaowoyou.youapplication.data.ServiceProvider;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.service.SocketService;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;

import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** What the app's tests share: the stand-in backend, the app's server setting, a logged-in guide. */
public final class AppTestSupport {
    public static final Backend BACKEND = Backend.shared();

    static {
        System.setProperty("app.server", BACKEND.url());
        // the first test's application started before the setting: what it made from the code's own addresses goes
        ReflectionHelpers.setStaticField(ApiClient.class, "apiService", null);
        ServiceProvider.INSTANCE.getInstance(OssRepository.class).initOssClient(BuildConfig.OSS_ACCESS_KEY_ID,
                BuildConfig.OSS_ACCESS_KEY_SECRET, BuildConfig.server(BuildConfig.OSS_ENDPOINT));
    }

    private AppTestSupport() {
    }

    /**
     * The backend back at its seed, and no activity, profile, toast or click lock left from an earlier test
     * (static state outlives a test under Robolectric, and a test's pending main-looper messages,
     * such as ButterKnife's re-enabling of clicks, are dropped); call first in each @Before.
     */
    public static Backend backend() {
        BACKEND.state().reset();
        AppManager.getInstance().finishAllExcept(Void.class);
        AppManager.getInstance().setCurrentActivity(null);
        ReflectionHelpers.setStaticField(MediaUtils.class, "toast", null);
        ReflectionHelpers.setStaticField(GuideInfoManager.class, "instance", null);
        GuideInfoManager.getInstance().setApplication(ApplicationProvider.getApplicationContext());
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // HomeActivity binds the socket service: left unbound unless a test binds it itself
        shadowOf((Application) context()).declareComponentUnbindable(new ComponentName(context(), SocketService.class));
        return BACKEND;
    }

    /** Undoes backend()'s unbindable socket service, for a test that binds the service itself. */
    public static void socketServiceBindable() {
        Object instrumentation = Shadow.extract(ActivityThread.currentActivityThread().getInstrumentation());
        ((List<?>) ReflectionHelpers.callInstanceMethod(instrumentation, "getUnbindableComponents")).clear();
    }

    /** The gallery answers any picked item with the file: its DATA column gives the file's path. */
    public static void galleryAnswers(Context context, File file) {
        shadowOf(context.getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return MediaStore.MediaColumns.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return file.getPath();
            }

            @Override
            public void close() {
            }
        });
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Stores the session of a seeded guide the way a login does, with the token the seed gives it. */
    public static void loggedIn(String keyID) {
        String token = backend.State.str(BACKEND.state().guide(keyID), "token");
        Context context = context();
        PreferenceUtils.putBoolean(context, "is_login", true);
        PreferenceUtils.putString(context, "user_id", keyID);
        PreferenceUtils.putString(context, "token", token);
        GuideInfoManager.getInstance().setUserId(keyID);
        GuideInfoManager.getInstance().setToken(token);
    }

    /** Runs the main looper until the condition holds (requests run on real threads), at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
