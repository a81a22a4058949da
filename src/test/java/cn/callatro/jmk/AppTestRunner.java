package cn.callatro.jmk;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric, with the host's part around each test (Screens.starting / Screens.closeWindows): each test
 * class gets a fresh stand-in server, and a test's screens are taken down when it ends.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		screens(bootstrappedMethod, "starting", bootstrappedMethod.getDeclaringClass().getName());
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		screens(bootstrappedMethod, "closeWindows");
		super.afterTest(method, bootstrappedMethod);
	}

	private static void screens(Method bootstrappedMethod, String name, Object... args) {
		try {
			Class<?> screens = bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Screens.class.getName());
			for (Method m : screens.getMethods()) {
				if (m.getName().equals(name)) {
					m.invoke(null, args);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
