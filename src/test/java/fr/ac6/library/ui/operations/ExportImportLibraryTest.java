/*
 * Round-trips a library through the export and import operations. A new project holding one
 * package is written to a jar, read and unpacked again, then imported into the plug-in's default
 * location, where the scan finds it. A jar that cannot be read and a scan over several preference
 * folders are also checked.
 */
package fr.ac6.library.ui.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import fr.ac6.library.EclipseTest;
import fr.ac6.library.Libraries;
import fr.ac6.library.LibraryPlugin;
import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.parser.LibraryParser;
import fr.ac6.library.ui.preferences.LibraryPage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;

public class ExportImportLibraryTest extends EclipseTest {

	/** A library project with a package written on disk, exported as the Export wizard does. */
	private File export(String name) throws Exception {
		IProject project = Libraries.newLibrary(name, null);
		// The file is written only on disk; because the export refreshes the project first, it
		// still ends up in the jar.
		Libraries.write(new File(project.getLocation().toFile(), "packages/busybox/busybox.mk"), "busybox");
		File jar = new File(tmp.getRoot(), name + "_1.0.jar");
		new ExportLibraryOperation(project, jar.getAbsolutePath()).run(new NullProgressMonitor());
		return jar;
	}

	@Test
	public void exportedJarHoldsTheLibrary() throws Exception {
		File jar = export("exported");

		// read gets the library from the manifest at the jar root without unpacking.
		LibraryProject read = JarFileUnpacker.read(jar.getPath());
		assertEquals("exported", read.getName());
		assertEquals("1.0", read.getVersion());
		File unpacked = tmp.newFolder("unpacked");
		new JarFileUnpacker().unpack(jar.getPath(), unpacked.getPath());
		assertTrue(new File(unpacked, "packages/busybox/busybox.mk").exists());
		// The unpacked folder parses as a library listing busybox, so paths relative to the
		// project were kept.
		assertTrue(LibraryParser.parse(unpacked).getListPackages().contains("busybox"));
	}

	@Test
	public void importedLibraryIsFoundInTheDefaultLocation() throws Exception {
		File jar = export("imported");
		// What the Import wizard runs
		LibraryProject library = JarFileUnpacker.read(jar.getAbsolutePath());
		// The target folder is named after the library id, imported_1.0, which is the name the
		// scan below expects.
		new ImportLibraryOperation(jar.getAbsolutePath(),
				LibraryPlugin.getLibraryDefaultLocation() + File.separatorChar + library.getId())
						.run(new NullProgressMonitor());

		// The scan folders default to the default location.
		assertTrue(LibraryPlugin.getDefault().getExternalLibrariesFolder()
				.contains(new File(LibraryPlugin.getLibraryDefaultLocation(), "imported_1.0")));
		// Equality is checked against each scanned library; changing only the version to 1.1 stops
		// the match, so the version takes part in equals. The imported folder stays in the state
		// location for the rest of the run.
		assertTrue(LibraryPlugin.getDefault().libraryAlreadyExists(library));
		library.setVersion("1.1");
		assertFalse(LibraryPlugin.getDefault().libraryAlreadyExists(library));
	}

	@Test
	public void importOfAJarThatCannotBeReadFails() throws Exception {
		// A text file with a .jar name cannot be opened as a jar, and the operation reports this
		// as InvocationTargetException.
		File notAJar = Libraries.write(tmp.newFile("broken.jar"), "not a jar");

		assertThrows(InvocationTargetException.class, () -> new ImportLibraryOperation(notAJar.getPath(),
				tmp.newFolder("brokenImport").getPath()).run(new NullProgressMonitor()));
	}

	@Test
	public void librariesOfEachScanFolderAreListed() throws Exception {
		File scanDir = tmp.newFolder("scan");
		Libraries.writeManifest(new File(scanDir, "mine"), "mine", "1.0");
		new File(scanDir, "notALibrary").mkdirs();
		IPreferenceStore store = LibraryPlugin.getDefault().getPreferenceStore();
		// Two folders joined with File.pathSeparator, the form that getExternalLibrariesFolder
		// splits. The empty folder adds nothing and notALibrary has no manifest, so only mine is
		// listed.
		store.setValue(LibraryPage.PREF_USER_LIBRARIES_SCAN_DIR, tmp.newFolder("empty") + File.pathSeparator + scanDir);
		try {
			List<File> found = LibraryPlugin.getDefault().getExternalLibrariesFolder();
			assertEquals(List.of(new File(scanDir, "mine")), found);
		} finally {
			// Restoring the default keeps this value from reaching later tests that rely on the
			// default scan folder.
			store.setToDefault(LibraryPage.PREF_USER_LIBRARIES_SCAN_DIR);
		}
	}
}
