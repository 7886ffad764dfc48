package cn.calnotra;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with a fresh sandbox for every test: the app keeps its state in statics (the signed-in user, the IM
 * session, message queues), and a new process is the only clean start it knows.
 */
public class FreshAppRunner extends RobolectricTestRunner {

	private static final AtomicInteger RUNS = new AtomicInteger();

	public FreshAppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedPackage("process" + RUNS.incrementAndGet() + ".")
				.build();
	}
}
