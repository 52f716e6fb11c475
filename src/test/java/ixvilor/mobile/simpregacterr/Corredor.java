/*
 * Test runner used by Base. It takes Robolectric's usual class-loading setup for each test method
 * and adds one exclusion, so org.apache.http classes come from the httpclient libraries that
 * HttpFileUploader builds on.
 */
package ixvilor.mobile.simpregacterr;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with org.apache.http left to httpclient (android-all holds only part of it). */
public class Corredor extends RobolectricTestRunner {
    public Corredor(Class<?> clase) throws InitializationError {
        super(clase);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
