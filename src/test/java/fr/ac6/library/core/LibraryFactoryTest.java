/*
 * Checks that a library made through the wizard's finish path, inside or outside the workspace,
 * reads back with its name, version 1.0, the default description and a platforms folder, and is
 * counted among the open library projects.
 */
package fr.ac6.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ac6.library.EclipseTest;
import fr.ac6.library.Libraries;
import fr.ac6.library.LibraryPlugin;
import fr.ac6.library.parser.LibraryParser;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

/** The New Library wizard's finish path. */
public class LibraryFactoryTest extends EclipseTest {

	@Test
	public void newLibraryInTheWorkspace() throws Exception {
		assertIsNewLibrary(Libraries.newLibrary("newLibrary", null), "newLibrary");
	}

	@Test
	public void newLibraryOutsideTheWorkspace() throws Exception {
		File location = tmp.newFolder("outside");
		IProject project = Libraries.newLibrary("outsideLibrary", location.toURI());

		// When a location is given, the project's files live there rather than under the workspace
		// root.
		assertEquals(location, project.getLocation().toFile());
		assertIsNewLibrary(project, "outsideLibrary");
	}

	private static void assertIsNewLibrary(IProject project, String name) {
		LibraryProject library = LibraryParser.parse(project);
		assertEquals(name, library.getName());
		assertEquals("1.0", library.getVersion());
		assertEquals("No description", library.getDescription());
		assertTrue(project.getFolder("platforms").exists());
		// The Export page lists it.
		assertTrue(LibraryPlugin.getOpenedLibraryIProjects().contains(project));
	}
}
