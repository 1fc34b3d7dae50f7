/*
 * Tests LibraryParser on folders and projects: collecting contents, writing changes into an
 * existing manifest, adding missing elements, giving null for a manifest that is not XML, and
 * recognising a library folder by its manifest.
 */
package fr.ac6.library.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.ac6.library.EclipseTest;
import fr.ac6.library.Libraries;
import fr.ac6.library.core.LibraryProject;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.junit.Test;

public class LibraryParserTest extends EclipseTest {

	@Test
	public void parseListsThePackagesKernelsAndRootfs() throws Exception {
		File folder = tmp.newFolder();
		Libraries.writeManifest(folder, "lib", "1.0");
		// Folders under packages, kernels and rootfs all end up in the one set that
		// getListPackages returns.
		new File(folder, "packages/busybox").mkdirs();
		new File(folder, "kernels/linux").mkdirs();
		new File(folder, "rootfs/minimal").mkdirs();

		assertEquals(Set.of("busybox", "linux", "minimal"), LibraryParser.parse(folder).getListPackages());
	}

	@Test
	public void writeChangesOnlyTheFieldsThatAreSet() throws Exception {
		IProject project = Libraries.newLibrary("writtenLibrary", null);
		// Replaces the freshly created manifest on disk, including an extra element that
		// LibraryProject has no field for.
		File manifest = Libraries.write(new File(project.getLocation().toFile(), LibraryParser.LIBRARY_MANIFEST_FILE),
				"<library><name>lib</name><version>1.0</version><label>Lib</label><provider>me</provider>"
						+ "<description>desc</description><target type=\"arch\">arm</target><extra>kept</extra></library>");
		// Only the project, version and target value are set here; the other fields stay null, and
		// write leaves their elements as they were.
		LibraryProject changes = new LibraryProject();
		changes.setProject(project);
		changes.setVersion("2.0");
		changes.setTargetValue("arm64");

		LibraryParser.write(changes);

		LibraryProject read = LibraryParser.parse(project);
		assertEquals("lib", read.getName());
		assertEquals("2.0", read.getVersion());
		assertEquals("Lib", read.getLabel());
		assertEquals("me", read.getProvider());
		assertEquals("desc", read.getDescription());
		assertEquals("arch", read.getTargetType());
		assertEquals("arm64", read.getTargetValue());
		// An element the parser does not know survives the write untouched.
		assertTrue(new String(Files.readAllBytes(manifest.toPath()), "UTF-8").contains("<extra>kept</extra>"));
	}

	@Test
	public void writeAddsTheElementsThatTheManifestLacks() throws Exception {
		IProject project = Libraries.newLibrary("sparseLibrary", null);
		// Overwrites the manifest with one holding only name and version, so label and target are
		// both missing before write.
		Libraries.writeManifest(project.getLocation().toFile(), "lib", "1.0");
		LibraryProject changes = LibraryParser.parse(project);
		changes.setLabel("Lib");
		changes.setTargetType("arch");

		LibraryParser.write(changes);

		LibraryProject read = LibraryParser.parse(project);
		assertEquals("Lib", read.getLabel());
		assertEquals("arch", read.getTargetType());
		// Provider was never set, so it is still absent after the write.
		assertNull(read.getProvider());
	}

	@Test
	public void manifestThatIsNotXmlGivesNull() throws Exception {
		// Any error dialog then returns at once instead of blocking; the flag is static and stays
		// set for the rest of the JVM.
		ErrorDialog.AUTOMATED_MODE = true;
		File folder = tmp.newFolder();
		Libraries.write(new File(folder, LibraryParser.LIBRARY_MANIFEST_FILE), "not xml");

		assertNull(LibraryParser.parse(folder));
	}

	@Test
	public void libraryFolderHasAManifest() throws Exception {
		File folder = tmp.newFolder();
		// An empty folder is not a library folder; writing the manifest turns it into one.
		assertFalse(LibraryParser.isLibraryFolder(folder));
		Libraries.writeManifest(folder, "lib", "1.0");
		assertTrue(LibraryParser.isLibraryFolder(folder));
	}
}
