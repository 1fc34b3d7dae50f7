/*
 * Imports a library from a jar chosen on a single page. performFinish takes the jar path from the
 * page's data map and reads the library's metadata with JarFileUnpacker. If the library already
 * exists, it asks before overwriting it. It then runs ImportLibraryOperation in the wizard
 * container, aimed at a folder named by the library's id under the default library location.
 */
package fr.ac6.library.ui.wizards;

import fr.ac6.library.LibraryPlugin;
import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.ui.operations.ImportLibraryOperation;
import fr.ac6.library.ui.operations.JarFileUnpacker;
import fr.ac6.library.ui.wizards.pages.ImportLibraryWizardPage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard used to import a library.
 *
 */
public class ImportLibraryWizard extends Wizard implements IImportWizard {

	private static final String WIZARD_TITLE = WizardMessages.getString("wizard.ImportLibraryWizard.title"); //$NON-NLS-1$

	private ImportLibraryWizardPage fImportLibraryWizardPage;

	/**
	 * Default constructor
	 * 
	 */
	public ImportLibraryWizard() {
		super();
		// Lets the container show progress for the forked import run.
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(WIZARD_TITLE);
	}

	/**
	 * Create pages for this wizard.
	 */
	public void addPages() {
		super.addPages();
		fImportLibraryWizardPage = new ImportLibraryWizardPage();
		addPage(fImportLibraryWizardPage);
	}

	/**
	 * @see Wizard.performFinish()
	 */
	public boolean performFinish() {
		return executeImportOperation();
	}

	/**
	 * Execute an ImportLibraryOperation operation. The operation will run within
	 * this wizard's container.
	 */
	protected boolean executeImportOperation() {
		try {
			Map<String, Object> mapInfo = fImportLibraryWizardPage.getPageData();

			String inputLibPath = (String) mapInfo.get(LibraryWizardConstants.IMPORT_WIZARD_LIB_JARPATH);
			File inputLibDir = new File(inputLibPath);

			// The jar is read before the operation runs, because its id names the target folder
			// and drives the existence check.
			LibraryProject libProj = JarFileUnpacker
					.read(inputLibDir.getAbsolutePath());

			// Starts as true so a new library imports without a prompt; declining the confirm
			// dialog skips the import entirely.
			boolean override = true;
			if (LibraryPlugin.getDefault().libraryAlreadyExists(libProj)) {
				override = MessageDialog.openConfirm(getShell(), "This library already exists",
						"This library has already been found, Do you want to overwrite it ?");
			}
			if(override) {
				// Runs forked and cancelable; failures inside the operation surface as
				// InvocationTargetException.
				getContainer().run(true, true,
						new ImportLibraryOperation(inputLibDir.getAbsolutePath(),
								LibraryPlugin.getLibraryDefaultLocation() + File.separatorChar + libProj.getId()));
			}
		} catch (InvocationTargetException e) {
			LibraryPlugin.errorDialog(getShell(), "Error importing library", "Cannot import this library", e);
			e.printStackTrace();
		} catch (InterruptedException e) {
			LibraryPlugin.errorDialog(getShell(), "Error importing library", "Cannot import this library", e);
			e.printStackTrace();
		}
		// Returns true whenever it returns, so the wizard closes after an error, a cancel or a
		// declined overwrite as well.
		return true;
	}

}
