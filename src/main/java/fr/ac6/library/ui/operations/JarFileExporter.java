package fr.ac6.library.ui.operations;

import fr.ac6.library.LibraryPlugin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes workspace files into a jar, emitting each parent directory entry once before the file.
 */
public class JarFileExporter {

	/**
	 * Directory entry names already written, each ending in '/', so no directory entry is emitted
	 * twice.
	 */
	private Set<String> fDirectories;
	private JarOutputStream fJarOutputStream;

	/**
	 * Create an exporter instance
	 * 
	 * @param destination a path to export resources to
	 * @throws CoreException if unable to create the file
	 */
	public JarFileExporter(String destination) throws CoreException {
		fDirectories = new HashSet<String>();
		try {
			File jarFile = new File(destination);
			fJarOutputStream = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)));
		} catch (IOException ex) {
			throw new CoreException(new Status(IStatus.ERROR, LibraryPlugin.PLUGIN_ID, ex.getMessage(), ex));
		}
	}

	protected void addDirectories(IPath destinationPath) throws IOException {
		addDirectories(destinationPath.toString());
	}

	protected void addDirectories(String destPath) throws IOException {
		String path = destPath.replace(File.separatorChar, '/');
		int lastSlash = path.lastIndexOf('/'); // hard-coded separator is OK.
		// iteratively build up a list of directories to add
		List<JarEntry> directories = new ArrayList<JarEntry>(2);
		// Walks up from the deepest parent: "a/b/c.txt" yields "a/b/" then "a/"; a path with no
		// slash adds nothing.
		while (lastSlash != -1) {
			path = path.substring(0, lastSlash + 1);
			// Stops at the first directory already written, because all of its ancestors were
			// written with it.
			if (!fDirectories.add(path))
				break;

			JarEntry newEntry = new JarEntry(path);
			// directory entries must have size 0 and
			// the CRC must be computed to match the data
			newEntry.setMethod(ZipEntry.STORED);
			newEntry.setSize(0);
			// A zero-length stored entry has CRC 0, so it can be set without computing it.
			newEntry.setCrc(0);
			newEntry.setTime(System.currentTimeMillis());
			directories.add(newEntry);
			lastSlash = path.lastIndexOf('/', lastSlash - 1);
		}
		// add directories in reverse order
		for (int i = directories.size() - 1; i >= 0; i--) {
			fJarOutputStream.putNextEntry(directories.get(i));
		}
	}

	/**
	 * Same as addDirectories(String); the resource is not used and the timestamp is the current
	 * time.
	 */
	protected void addDirectories(IResource resource, IPath destinationPath) throws IOException, CoreException {
		String path = destinationPath.toString().replace(File.separatorChar, '/');
		int lastSlash = path.lastIndexOf('/'); // hard-coded separator is OK.
		// iteratively build up a list of directories to add
		List<JarEntry> directories = new ArrayList<JarEntry>(2);
		while (lastSlash != -1) {
			path = path.substring(0, lastSlash + 1);
			if (!fDirectories.add(path))
				break;

			JarEntry newEntry = new JarEntry(path);

			// directory entries must have size 0 and
			// the CRC must be computed to match the data
			newEntry.setMethod(ZipEntry.STORED);
			newEntry.setSize(0);
			newEntry.setCrc(0);
			newEntry.setTime(System.currentTimeMillis());
			directories.add(newEntry);
			lastSlash = path.lastIndexOf('/', lastSlash - 1);
		}
		// add directories in reverse order
		for (int i = directories.size() - 1; i >= 0; i--) {
			fJarOutputStream.putNextEntry(directories.get(i));
		}
	}

	protected void addFile(IFile resource, IPath path) throws IOException, CoreException {
		JarEntry newEntry = new JarEntry(path.toString().replace(File.separatorChar, '/'));
		// Uses the export time rather than the resource's own modification time.
		newEntry.setTime(System.currentTimeMillis());

		addEntry(newEntry, resource.getContents(true));
	}

	/**
	 * Copies the stream into a new entry in 4096-byte chunks and always closes the input, even on
	 * failure.
	 */
	protected void addEntry(JarEntry entry, InputStream content) throws IOException {
		byte[] readBuffer = new byte[4096];
		try {
			fJarOutputStream.putNextEntry(entry);
			int count;
			while ((count = content.read(readBuffer, 0, readBuffer.length)) != -1) {
				fJarOutputStream.write(readBuffer, 0, count);
			}
		} finally {
			if (content != null)
				content.close();
		}
	}

	/**
	 * Call this once after all writes to finish the jar; a close failure is thrown.
	 */
	public void close() throws CoreException {
		if (fJarOutputStream != null) {
			try {
				fJarOutputStream.close();
			} catch (IOException ex) {
				throw new CoreException(new Status(IStatus.ERROR, LibraryPlugin.PLUGIN_ID, ex.getMessage(), ex));
			}
		}
	}

	/**
	 * Directories must come first so their entries precede the file; IO errors are thrown as
	 * CoreException.
	 */
	public void write(IFile resource, IPath destinationPath) throws CoreException {
		try {
			addDirectories(resource, destinationPath);
			addFile(resource, destinationPath);
		}
		catch (IOException ex) {
			throw new CoreException(new Status(IStatus.ERROR, LibraryPlugin.PLUGIN_ID, ex.getMessage(), ex));
		}
	}
}
