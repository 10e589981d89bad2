/*
 * The start command (the host's part only, test scope): starts the backend replacement, launches the
 * app's launcher activity under Robolectric as Android would, follows the activities that the app
 * starts itself (Splash, the Intro on a first run, MainActivity), taps through the Intro as a user
 * does, waits for the app's background loading, then prints the texts on the final screen and draws
 * it to a PNG (system property visitpeterburg.screen, default target/screen.png). It stops the
 * server when done. Surefire does not pick it up by default:
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.norvolin.gov.visitpeterburg.AppTestBase;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.IntroActivity;
import ru.norvolin.gov.visitpeterburg.activities.SplashLoadingActivity;
import stubs.server.BackendServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp extends AppTestBase {
    private static final int WIDTH = 360, HEIGHT = 640;

    @Test
    public void start() throws Exception {
        try {
            System.out.println("Backend replacement: " + System.getProperty("visitpeterburg.baseUrl"));
            Activity activity = Robolectric.buildActivity(SplashLoadingActivity.class).setup().get();
            for (int step = 0; step < 5; step++) {
                settle(activity);
                if (activity instanceof IntroActivity && !activity.isFinishing()) leaveIntro(activity);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) break;
                System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName(), true, getClass().getClassLoader()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
            View screen = activity.getWindow().getDecorView();
            layout(screen);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            for (String text : texts(screen, new ArrayList<String>())) System.out.println("  " + text);
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("visitpeterburg.screen", "target/screen.png"));
            if (png.getAbsoluteFile().getParentFile() != null) png.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            BackendServer.shared().stop();
        }
    }

    /** Waits until the activity starts another or finishes, or its loading is over: no AsyncTask running and the texts unchanged for two seconds. */
    private static void settle(Activity activity) throws InterruptedException {
        final String[] last = {null};
        final long[] since = {0};
        waitFor(() -> {
            if (shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing()) return true;
            View screen = activity.getWindow().getDecorView();
            layout(screen);
            String now = texts(screen, new ArrayList<String>()).toString();
            if (!now.equals(last[0]) || !backgroundIdle()) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 2000 && shadowOf(Looper.getMainLooper()).isIdle();
        }, 60000);
    }

    /** What a user does on the intro: swipes through the pages, then taps the continue button. */
    private static void leaveIntro(Activity activity) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int page = 1; pager.getAdapter() != null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            waitFor(() -> false, 300);
        }
        View next = activity.findViewById(R.id.btn_continue);
        layout(activity.getWindow().getDecorView());
        if (!next.isShown()) throw new IllegalStateException("the intro's continue button does not show");
        next.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
    }

    private static boolean backgroundIdle() {
        Executor pool = AsyncTask.THREAD_POOL_EXECUTOR;
        return !(pool instanceof ThreadPoolExecutor)
                || ((ThreadPoolExecutor) pool).getActiveCount() == 0 && ((ThreadPoolExecutor) pool).getQueue().isEmpty();
    }

    private static void layout(View screen) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, WIDTH, HEIGHT);
    }

    /** The texts of the shown TextViews, in the order of the view tree. */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) texts(((ViewGroup) view).getChildAt(k), into);
        }
        return into;
    }
}
