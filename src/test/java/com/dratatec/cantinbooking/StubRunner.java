/*
 * Extends Robolectric's runner only to change the class-loader configuration built for each test
 * method, so that classes of the stubserver package stay out of the sandbox.
 */
package com.dratatec.cantinbooking;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves the stub server to the JVM's own class loader, so one server
 * serves every sandbox of the run at the one address that GlabAffairConfig.HOST took.
 */
public class StubRunner extends RobolectricTestRunner {

	public StubRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the parent's configuration so every other setting holds; doNotAcquirePackage
		// makes stubserver classes load from the parent class loader instead of being instrumented
		// in each sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
