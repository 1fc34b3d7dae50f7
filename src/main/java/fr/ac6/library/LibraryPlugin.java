package fr.ac6.library;

import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.parser.LibraryParser;
import fr.ac6.library.ui.preferences.LibraryPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the library plug-in, with the library look-ups shared by its wizards, its
 * preference page, the parser and the engine.
 */
public class LibraryPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "fr.ac6.library"; //$NON-NLS-1$

	/** Folder of the state location where imported libraries are unpacked */
	private static final String LIBRARIES_FOLDER = "libraries"; //$NON-NLS-1$

	/**
	 * Set by start and cleared by stop, so getDefault is null outside the bundle's active span,
	 * and the static helpers that use it fail there.
	 */
	private static LibraryPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers during shutdown get null rather than a stopping
		// plug-in.
		plugin = null;
		super.stop(context);
	}

	public static LibraryPlugin getDefault() {
		return plugin;
	}

	/**
	 * With state location S this is S/libraries. The path is only built here; no folder is
	 * created.
	 */
	public static String getLibraryDefaultLocation() {
		return getDefault().getStateLocation().append(LIBRARIES_FOLDER).toOSString();
	}

	/**
	 * The library folders found directly inside each scan folder of the preference page.
	 */
	public List<File> getExternalLibrariesFolder() {
		// Result order: scan folders as stored, then each folder's listFiles order, which File
		// leaves unspecified.
		List<File> libFolders = new ArrayList<File>();
		// The page's PathEditor stores its folders joined with File.pathSeparator.
		String scanDirs = getPreferenceStore().getString(LibraryPage.PREF_USER_LIBRARIES_SCAN_DIR);
		for (String scanDir : scanDirs.split(File.pathSeparator)) {
			File[] children = new File(scanDir).listFiles();
			// listFiles gives null when the entry is not a readable folder, so such entries are
			// skipped rather than failing the scan.
			if (children == null) {
				continue;
			}
			for (File child : children) {
				if (LibraryParser.isLibraryFolder(child)) {
					libFolders.add(child);
				}
			}
		}
		return libFolders;
	}

	public static LibraryProject getLibProject(File libFolder) {
		return LibraryParser.parse(libFolder);
	}

	public static LibraryProject getLibProject(IProject project) {
		return LibraryParser.parse(project);
	}

	/**
	 * Parses every library of every scan folder on each call. The match rests on
	 * LibraryProject.equals, which the tests show tells versions apart.
	 */
	public boolean libraryAlreadyExists(LibraryProject libProject) {
		for (File libFolder : getExternalLibrariesFolder()) {
			if (libProject.equals(getLibProject(libFolder))) {
				return true;
			}
		}
		return false;
	}

	public static List<IProject> getOpenedLibraryIProjects() {
		List<IProject> libProjects = new ArrayList<IProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Closed projects are left out. A library project is one with the manifest at its
			// root.
			if (project.isOpen() && project.getFile(LibraryParser.LIBRARY_MANIFEST_FILE).exists()) {
				libProjects.add(project);
			}
		}
		return libProjects;
	}

	public static void errorDialog(String title, String message, Throwable t) {
		errorDialog(null, title, message, t);
	}

	/**
	 * Opens the dialog on the UI thread, whichever thread calls it.
	 */
	public static void errorDialog(final Shell shell, final String title, final String message, Throwable t) {
		// t must be non-null. Its message goes into the status details, while message is the
		// dialog's own text.
		final IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, t.getLocalizedMessage(), t);
		final Display display = Display.getDefault();
		// syncExec blocks the calling thread until the dialog is closed. Without a shell, the
		// active shell is used, and that may be null.
		display.syncExec(() -> ErrorDialog.openError(shell != null ? shell : display.getActiveShell(), title,
				message, status));
	}

	public static void logErrorMessage(String message) {
		// Needs the plug-in started, since getDefault is null otherwise.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}
}
