/*
 * Tests the jar helpers on hand-made jars and workspace files. Unpacking skips entries that would
 * leave the destination, reading a jar without a library manifest gives null, the exporter writes
 * each folder entry once and before the first file below it, and write failures surface as
 * CoreException.
 */
package fr.ac6.library.ui.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import fr.ac6.library.EclipseTest;
import fr.ac6.library.Libraries;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class JarFilesTest extends EclipseTest {

	/**
	 * Each entry's content is its own name in UTF-8; no folder entries are written.
	 */
	private File jar(String... entryNames) throws Exception {
		File jar = tmp.newFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (String name : entryNames) {
				out.putNextEntry(new JarEntry(name));
				out.write(name.getBytes("UTF-8"));
			}
		}
		return jar;
	}

	@Test
	public void unpackSkipsEntriesLeadingOutsideTheDestination() throws Exception {
		File dest = new File(tmp.getRoot(), "dest");

		// ../outside.txt would resolve beside dest in the temporary root; it is skipped, and the
		// returned list holds only the file that was written.
		ArrayList<File> files = new JarFileUnpacker().unpack(jar("in/a.txt", "../outside.txt").getPath(), dest.getPath());

		assertEquals(Collections.singletonList(new File(dest, "in/a.txt")), files);
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}

	@Test
	public void readGivesNullWithoutALibrary() throws Exception {
		// A jar without a library manifest and a path that does not exist both give null rather
		// than throwing.
		assertNull(JarFileUnpacker.read(jar("in/a.txt").getPath()));
		assertNull(JarFileUnpacker.read(new File(tmp.getRoot(), "missing.jar").getPath()));
	}

	/**
	 * Creates a plain project rather than a library, writes each path with the path itself as
	 * content, then refreshes so the workspace sees files made on disk.
	 */
	private static IProject project(String name, String... paths) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		File root = project.getLocation().toFile();
		for (String path : paths) {
			Libraries.write(new File(root, path), path);
		}
		project.refreshLocal(IProject.DEPTH_INFINITE, new NullProgressMonitor());
		return project;
	}

	@Test
	public void exporterWritesEachDirectoryOnceBeforeItsFiles() throws Exception {
		IProject project = project("exporterProject", "a/b/c.txt", "a/d.txt", "a/b/e.txt");
		File jar = tmp.newFile();

		JarFileExporter exporter = new JarFileExporter(jar.getPath());
		for (String path : new String[] { "a/b/c.txt", "a/d.txt", "a/b/e.txt" }) {
			IFile file = project.getFile(path);
			exporter.write(file, file.getProjectRelativePath());
		}
		exporter.close();

		List<String> names = new ArrayList<String>();
		try (JarFile read = new JarFile(jar)) {
			read.stream().forEach(entry -> names.add(entry.getName()));
		}
		// Folder entries appear the first time a file needs them: a/ and a/b/ before c.txt,
		// nothing new before d.txt, and no second a/b/ before e.txt; the files keep the order they
		// were written in.
		assertEquals(List.of("a/", "a/b/", "a/b/c.txt", "a/d.txt", "a/b/e.txt"), names);
	}

	@Test
	public void exporterThrowsWhatItCannotWrite() throws Exception {
		// The constructor already opens the output, so a missing parent folder fails there.
		assertThrows(CoreException.class, () -> new JarFileExporter(new File(tmp.getRoot(), "missing/lib.jar").getPath()));

		// A full disk: writing an entry larger than the stream's buffer fails.
		byte[] noise = new byte[1 << 16];
		// 1 << 16 is 65536 bytes; seed 1 makes the content repeatable, and random bytes do not
		// shrink when compressed.
		new Random(1).nextBytes(noise);
		IFile large = project("fullDiskProject").getFile("large.bin");
		large.create(new ByteArrayInputStream(noise), true, null);
		// Opening /dev/full succeeds, so the constructor gets through and the error comes from
		// write, as a CoreException.
		assertThrows(CoreException.class, () -> new JarFileExporter("/dev/full").write(large, large.getProjectRelativePath()));
	}
}
