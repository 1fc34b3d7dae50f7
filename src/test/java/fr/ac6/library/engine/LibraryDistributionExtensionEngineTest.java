/*
 * Checks that the engine loading libraries contributed through plug-in extensions returns only
 * paths that exist and logs those that do not, and that an unknown bundle gives no resource.
 */
package fr.ac6.library.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.ac6.library.EclipseTest;
import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.parser.LibraryParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

public class LibraryDistributionExtensionEngineTest extends EclipseTest {

	/** The test bundle's plugin.xml contributes libraries/demo, libraries/missing and another element. */
	@Test
	public void loadsTheContributedLibrariesThatExist() throws Exception {
		List<String> logged = new ArrayList<String>();
		// Records each logged message while the load runs; the listener is removed in finally so
		// that later tests do not add to this list.
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		try {
			Set<File> libFiles = LibraryDistributionExtensionEngine.loadExtensions();

			// Of the contributions, only libraries/demo exists on disk, so exactly one file comes
			// back and it parses as demo 2.1.
			assertEquals(1, libFiles.size());
			LibraryProject library = LibraryParser.parse(libFiles.iterator().next());
			assertEquals("demo", library.getName());
			assertEquals("2.1", library.getVersion());
			assertTrue(logged.toString(), logged.contains("The provided path does not exist [libraries/missing]"));
		} finally {
			Platform.removeLogListener(listener);
		}
	}

	@Test
	public void unknownBundleGivesNoResource() throws Exception {
		// An id that matches no installed bundle yields null instead of an exception.
		assertNull(LibraryDistributionExtensionEngine.getResource("no.such.bundle", "libraries/demo"));
	}
}
