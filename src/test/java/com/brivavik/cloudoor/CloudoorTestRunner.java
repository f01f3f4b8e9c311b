package com.brivavik.cloudoor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test: Robolectric, with org.apache.http.* left to the normal class path.
 * android-all still carries old copies of some HttpClient classes, which would otherwise be mixed
 * with httpclient 4.5's. The marker class keeps this runner's sandbox apart from a stock one, and
 * differs for each test, so that each test runs in a new sandbox, as in a new process: the app
 * keeps its state in static singletons.
 */
public class CloudoorTestRunner extends RobolectricTestRunner {

    public CloudoorTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass(CloudoorTestRunner.class.getName() + "$HttpClientFromClassPath$"
                        + method.getDeclaringClass().getName() + "$" + method.getName())
                .build();
    }
}
