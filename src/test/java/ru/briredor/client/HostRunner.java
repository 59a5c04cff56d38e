package ru.briredor.client;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Robolectric as the app's host, with two parts of a device that the JVM lacks: Android's
 * HttpURLConnection is OkHttp's (the JDK's refuses a GET in chunked streaming mode, which the app
 * sets on every request), and the server replacement lives once per JVM, outside the sandboxes.
 * Each test is a new process of the app on a device that is back online: its screens and services
 * are closed and ACRA's process-wide state is dropped after it.
 */
public class HostRunner extends RobolectricTestRunner {

    static {
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
            // another runner of this JVM has set it
        }
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server.")
                .doNotAcquirePackage("org.json.")
                .build();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        ClassLoader sandbox = bootstrappedMethod.getDeclaringClass().getClassLoader();
        try {
            ReflectionHelpers.callStaticMethod(sandbox.loadClass(Host.class.getName()), "closeLast");
            super.afterTest(method, bootstrappedMethod);
            ReflectionHelpers.setStaticField(sandbox.loadClass("org.acra.ACRA"), "mApplication", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
