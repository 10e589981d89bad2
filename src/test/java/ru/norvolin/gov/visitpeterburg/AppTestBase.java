package ru.norvolin.gov.visitpeterburg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.norvolin.gov.visitpeterburg.activities.IntroActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.SplashLoadingActivity;
import ru.norvolin.gov.visitpeterburg.menu.DrawerMenuItem;
import stubs.server.BackendServer;

/**
 * Base of the app's tests: they run under Robolectric against the backend replacement
 * (stubs/server), which answers on 127.0.0.1 on a free port.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

    /**
     * Starts the server once per JVM, before any sandbox loads an app class: ApiEndpoints reads
     * the address (system property visitpeterburg.baseUrl) in its static initializer. The
     * server's classes stay in the JVM's own class loader, so the tests and the start command
     * see its one instance.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            try {
                BackendServer.shared();
            } catch (IOException e) {
                throw new IllegalStateException("backend replacement did not start", e);
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubs.server.").build();
        }
    }

    /**
     * Lets the app's background work (AsyncTasks, Rx on io/newThread) deliver to the main looper
     * until the condition holds or the timeout passes; tells which.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /**
     * Starts the app at its launcher as Android does and follows the activities it starts itself
     * (Splash, the Intro on a first run, where a user swipes to the last page and taps continue),
     * up to MainActivity with its home screen shown.
     */
    public static MainActivity startApp() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashLoadingActivity.class).setup().get();
        while (!(activity instanceof MainActivity)) {
            final Activity current = activity;
            if (current instanceof IntroActivity) {
                ViewPager pager = current.findViewById(R.id.view_pager);
                waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0, 10000);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                waitFor(() -> current.findViewById(R.id.btn_continue).getVisibility() == View.VISIBLE, 5000);
                current.findViewById(R.id.btn_continue).performClick();
            }
            activity = next(current);
        }
        MainActivity main = (MainActivity) activity;
        waitFor(() -> shown(main) != null, 5000);
        return main;
    }

    /**
     * Waits for the activity to start the next of the app's own activities (past the system's
     * permission dialogs) and creates it from its Intent as Android does.
     */
    public static Activity next(Activity current) throws Exception {
        if (!waitFor(() -> {
            while (shadowOf(current).peekNextStartedActivity() != null
                    && shadowOf(current).peekNextStartedActivity().getComponent() == null) {
                shadowOf(current).getNextStartedActivity();
            }
            return shadowOf(current).peekNextStartedActivity() != null;
        }, 30000)) {
            throw new AssertionError(current.getClass().getSimpleName() + " started nothing");
        }
        Intent next = shadowOf(current).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    /** Taps the drawer entry with the given title, as a user does. */
    public static void openDrawerEntry(MainDrawerActivity activity, int titleRes) {
        ListView list = activity.findViewById(R.id.listview_drawer);
        String title = activity.getString(titleRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DrawerMenuItem && title.equals(((DrawerMenuItem) item).title)) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Holds the app's AsyncTask loads from now on: each waits for loads.runAll(). */
    public static PausedExecutorService holdLoads() {
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        return loads;
    }

    /** Pauses and resumes the activity, as turning the screen off and on does. */
    public static void pauseAndResume(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the app: the activity pauses and stops. */
    public static void leave(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
    }

    /** The user comes back to the stopped activity: it starts and resumes. */
    public static void comeBack(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system destroys the activity after saving its state, as on a rotation. */
    public static void saveStateAndDestroy(Activity activity) {
        leave(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** The fragment shown in the activity's content frame. */
    public static Fragment shown(MainDrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
    }
}
