/*
 * Extends Robolectric's runner only in how the sandbox loads classes, and leaves everything else
 * at its default. Test classes that call HttpClient, such as the payment server tests, select it
 * with @RunWith.
 */
package testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for code that uses HttpClient. android-all carries part of org.apache.http
 * (an HttpConnectionParams without getSoReuseaddr and getSoKeepalive...), and the sandbox would
 * take those classes from it. Here the package is left to the test class path, where pom.xml puts
 * android-all last, so the httpclient and httpcore jars serve all of it.
 */
public class HttpClientRunner extends RobolectricTestRunner {

	public HttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starting from the default configuration keeps every other loading rule, and the prefix
		// with its trailing dot covers every class under org.apache.http.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
