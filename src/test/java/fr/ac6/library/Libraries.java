/*
 * Fixture helpers: a library project created and saved the way the wizard's finish does it, plus
 * UTF-8 files written after their parent folders are made.
 */
package fr.ac6.library;

import fr.ac6.library.core.LibraryFactory;
import fr.ac6.library.core.LibraryManager;
import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.parser.LibraryParser;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Test helpers: library projects made as the New Library wizard makes them, and files on disk.
 */
public class Libraries {

	/** What NewLibraryWizard.performFinish runs. */
	public static IProject newLibrary(String name, URI location) throws Exception {
		// A null location places the project in the workspace's default location.
		IProject project = LibraryFactory.createProject(name, location, new NullProgressMonitor());
		LibraryProject libProject = LibraryParser.parse(project);
		libProject.setName(name);
		libProject.setVersion("1.0");
		libProject.setDescription("No description");
		// Saving is what puts these three values in the manifest for later parses to read.
		LibraryManager.saveLibrary(libProject);
		return project;
	}

	public static File write(File file, String content) throws IOException {
		// mkdirs lets callers pass nested paths such as packages/busybox/busybox.mk; Files.write
		// replaces a file that already exists.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	public static File writeManifest(File libFolder, String name, String version) throws IOException {
		// Builds a minimal manifest with only name and version, concatenated into the XML without
		// escaping.
		return write(new File(libFolder, LibraryParser.LIBRARY_MANIFEST_FILE), "<library><name>" + name
				+ "</name><version>" + version + "</version></library>");
	}
}
