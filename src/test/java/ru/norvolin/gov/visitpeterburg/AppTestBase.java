package ru.norvolin.gov.visitpeterburg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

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
}
