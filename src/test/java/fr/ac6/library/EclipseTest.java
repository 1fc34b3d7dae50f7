package fr.ac6.library;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Tests that run inside the Eclipse runtime, with a temporary folder.
 */
public abstract class EclipseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startEclipse() throws Exception {
		EclipseRuntime.start();
	}
}
