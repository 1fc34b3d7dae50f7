/*
 * Creates a new library project from a standard new-project page. performFinish copies the name
 * and the optional custom location into fields. A forked, cancelable runnable then creates the
 * project through LibraryFactory and parses it into a LibraryProject. It gives that project the
 * entered name and the default version and description, then saves it with LibraryManager. The
 * runnable reads only the copied fields, so they must be set before run is called.
 */
package fr.ac6.library.ui.wizards;

import fr.ac6.library.LibraryPlugin;
import fr.ac6.library.core.LibraryFactory;
import fr.ac6.library.core.LibraryManager;
import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.parser.LibraryParser;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Wizard used to create new library.
 *
 */
public class NewLibraryWizard extends Wizard implements INewWizard {

	private static final String WIZARD_TITLE = WizardMessages.getString("wizard.NewLibraryWizard.title"); //$NON-NLS-1$

	private static final String PAGE_CREATION_NAME = WizardMessages
			.getString("wizard.page.WizardNewProjectCreationPage.title"); //$NON-NLS-1$

	private static final String PAGE_CREATION_TITLE = WizardMessages
			.getString("wizard.page.WizardNewProjectCreationPage.title"); //$NON-NLS-1$

	private static final String PAGE_CREATION_DESCRIPTION = WizardMessages
			.getString("wizard.page.WizardNewProjectCreationPage.desc"); //$NON-NLS-1$

	private WizardNewProjectCreationPage _pageCreation;
	
	/**
	 * Assigned inside the runnable; performFinish reports success only when it is non-null and
	 * exists.
	 */
	private IProject project;
	
	private String name;
	
	private URI location;

	public NewLibraryWizard() {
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
		_pageCreation = new WizardNewProjectCreationPage(PAGE_CREATION_NAME);
		_pageCreation.setTitle(PAGE_CREATION_TITLE);
		_pageCreation.setDescription(PAGE_CREATION_DESCRIPTION);
		addPage(_pageCreation);
	}
	
	public boolean performFinish() {
		name = _pageCreation.getProjectName();
		// Reset to null so a location from an earlier finish attempt is not reused when the page
		// now uses defaults.
		location = null;
		if (!_pageCreation.useDefaults()) {
			location = _pageCreation.getLocationURI();
			System.err.println("location: "+location.toString());
		}
		
		try {
			getContainer().run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// The page is read before run is called, on the calling thread; this forked
					// runnable works only from the copied name and location fields.
					project = LibraryFactory.createProject(name, location, monitor);
					LibraryProject libProject = LibraryParser.parse(project);
					// Whatever name, version and description the parse produced are overwritten
					// here before the library is saved.
					libProject.setName(name);
					libProject.setVersion(LibraryProject.DEFAULT_VERSION);
					libProject.setDescription(LibraryProject.DEFAULT_DESCRIPTION);
					LibraryManager.saveLibrary(libProject);
				}
			});
		} catch (InvocationTargetException e) {
			LibraryPlugin.errorDialog(getShell(), "Error creating library", "Cannot create this library", e.getTargetException());
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Success is judged by whether the project exists, so a failure after creation still
		// closes the wizard, after its error dialog.
		return project != null && project.exists();
	}
}
