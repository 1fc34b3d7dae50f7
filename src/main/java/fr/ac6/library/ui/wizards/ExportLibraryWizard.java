package fr.ac6.library.ui.wizards;

import fr.ac6.library.LibraryPlugin;
import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.ui.operations.ExportLibraryOperation;
import fr.ac6.library.ui.wizards.pages.ExportLibraryWizardPage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard used to export a library.
 *
 */
public class ExportLibraryWizard extends Wizard implements IExportWizard {

	private static final String WIZARD_TITLE = WizardMessages.getString("wizard.ExportLibraryWizard.title"); //$NON-NLS-1$

	private ExportLibraryWizardPage fExportLibraryWizardPage;

	private static final String OUTPUT_EXTENSION = ".jar"; //$NON-NLS-1$

	/**
	 * Default constructor
	 * 
	 */
	public ExportLibraryWizard() {
		super();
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
		fExportLibraryWizardPage = new ExportLibraryWizardPage();
		addPage(fExportLibraryWizardPage);
	}

	/**
	 * Execute an ExportLibraryOperation operation. The operation will run within
	 * this wizard's container.
	 */
	protected boolean executeExportOperation() {
		try {
			Map<String, Object> mapInfo = fExportLibraryWizardPage.getPageData();

			IProject project = (IProject) mapInfo.get(LibraryWizardConstants.EXPORT_WIZARD_LIB_IPROJECT);
			String outputDir = (String) mapInfo.get(LibraryWizardConstants.EXPORT_WIZARD_OUTPUT_PATH);

			LibraryProject library = LibraryPlugin.getLibProject(project);
			// The archive is named from the library's name and version, e.g. "mylib" version "1.0"
			// gives "mylib_1.0.jar" in the chosen output directory.
			File outputFile = new File(outputDir, library.getName() + "_" + library.getVersion() + OUTPUT_EXTENSION); //$NON-NLS-1$

			// Runs forked and cancelable; a failure or cancel lands in the catches below and makes
			// the wizard stay open, a failure after an error dialog.
			getContainer().run(true, true, new ExportLibraryOperation(project, outputFile.getAbsolutePath()));
			return true;

		} catch (InvocationTargetException e) {
			LibraryPlugin.errorDialog(getShell(), "Error exporting library", "Cannot export this library", e.getTargetException());
			e.printStackTrace();
		} catch (InterruptedException e) {
			// TODO show this kind of errors
			e.printStackTrace();
		}

		// Only reached on failure or cancel, so the dialog is not closed.
		return false;
	}

	/*
	 * @see Wizard.performFinish()
	 */
	public boolean performFinish() {
		return executeExportOperation();
	}
}
