package fr.ac6.library.core;

import fr.ac6.library.parser.LibraryParser;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates library projects: the manifest template at the root and the folders that
 * LibraryManager writes into.
 */
public class LibraryFactory {

	/**
	 * Created in this order at the project root, after the manifest. LibraryManager writes into
	 * them.
	 */
	private static final String[] LIBRARY_FOLDERS = { LibraryManager.PLATFORMS_FOLDER,
			LibraryManager.PACKAGES_FOLDER, LibraryManager.KERNELS_FOLDER, LibraryManager.ROOTFS_FOLDER };

	/**
	 * Creates and opens the project at location, or at the workspace's default location when
	 * location is null.
	 */
	public static IProject createProject(String name, URI location, IProgressMonitor monitor)
			throws InvocationTargetException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		IProjectDescription description = workspace.newProjectDescription(name);
		// A null URI keeps the default location, a folder named after the project under the
		// workspace root.
		description.setLocationURI(location);
		try {
			// Fails with a CoreException when a project of that name already exists.
			project.create(description, monitor);
			project.open(monitor);
			// The template is read through this class's resource lookup and written under the same
			// name at the project root.
			project.getFile(LibraryParser.LIBRARY_MANIFEST_FILE).create(
					LibraryFactory.class.getResourceAsStream(LibraryParser.LIBRARY_MANIFEST_FILE), true, monitor);
			for (String folder : LIBRARY_FOLDERS) {
				project.getFolder(folder).create(true, true, monitor);
			}
		} catch (CoreException e) {
			// Wrapped so that IRunnableWithProgress callers can pass it on.
			throw new InvocationTargetException(e);
		}
		return project;
	}
}
