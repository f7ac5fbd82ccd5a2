/*
 * Runs the app end to end without a device, from a plain main method. main brings up the local
 * backend, publishes its URL in the system property app.server and runs the Launch test through
 * JUnit in the same process. Launch builds the launcher activity under Robolectric, follows one
 * onward start and drains the main looper. It then renders the decor view to a PNG and walks the
 * view tree for visible texts, and the exit status reports whether that test passed.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The app's host here (README: start): starts the stand-in backend on this machine, points the
 * app's server setting at it, opens the app from its launcher activity under Robolectric, follows
 * the screen it opens, saves a PNG of what shows (target/screen.png) and prints the texts on it.
 */
public class AppHost {

    public static void main(String[] args) throws Exception {
        // The port comes from the first argument, else 8090; a non-numeric argument makes parseInt
        // throw before anything starts.
        Backend backend = Backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        // Set before the test run so that BuildConfig.server, which YouApplication calls at start,
        // already sees the backend's address.
        System.setProperty("app.server", backend.url());
        System.out.println("Stand-in backend at " + backend.url());
        // Runs synchronously and collects failures instead of throwing, so the backend is still
        // shut down afterwards.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        backend.shutdown();
        // Exit status 0 when the test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes draw produce real pixels for the saved PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context context = ApplicationProvider.getApplicationContext();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = start(intent);
            // the launcher screen routes on at once: show the screen it opened
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            }
            // 50 rounds of idling with 20 ms sleeps, about one second, let posted tasks and
            // results from background threads reach the main thread before drawing.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            // Sizes come from setup's layout pass; a zero width or height makes createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + activity.getClass().getName() + " (" + png.getPath() + ")");
            printTexts(root);
        }

        private static Activity start(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, postCreate, resume and visible, so
            // its views are laid out when it is returned.
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // An empty text falls back to the hint; a null hint becomes the string "null",
                // which the next check drops along with empty strings.
                String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
                if (!shown.isEmpty() && !"null".equals(shown)) {
                    System.out.println("  " + shown);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
