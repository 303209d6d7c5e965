package com.prirara.application.lazytask;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's entry point (README): runs StartApp and ends the JVM, which Robolectric's main thread would keep alive. */
public class RunApp {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(StartApp.class);
		// Prints every failure's trace; the exit code is 0 only when the run passed.
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
