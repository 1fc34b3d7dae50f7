package fr.ac6.library.ui.operations;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Writes every file of a library project into a jar, at its path relative to the project, so
 * that the manifest sits at the jar's root.
 */
public class ExportLibraryOperation implements IRunnableWithProgress {

	private IProject project;
	private String outputJarPath;

	public ExportLibraryOperation(IProject project, String jarPath) {
		this.project = project;
		outputJarPath = jarPath;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// LibraryManager and LibraryParser write on disk, not through the workspace.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			final List<IFile> files = new ArrayList<IFile>();
			// Files are collected first so the monitor knows the total. Returning true descends
			// into every folder, but only files are kept, so empty folders are not exported.
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE) {
					files.add((IFile) resource);
				}
				return true;
			});

			// One unit of work per file.
			monitor.beginTask("Exporting library...", files.size());
			JarFileExporter exporter = new JarFileExporter(outputJarPath);
			for (IFile file : files) {
				// The project-relative path keeps the manifest at the jar's root, where the import
				// side reads it.
				exporter.write(file, file.getProjectRelativePath());
				monitor.worked(1);
			}
			// The jar is complete only after close.
			exporter.close();
			monitor.done();
		} catch (CoreException e) {
			// Wrapped, as IRunnableWithProgress lets only InvocationTargetException and
			// InterruptedException through.
			throw new InvocationTargetException(e);
		}
	}
}
