package fr.ac6.library.ui.wizards.pages;

import fr.ac6.library.LibraryPlugin;
import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.ui.wizards.LibraryWizardConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * WizardPage that allows to select the project to export
 */
public class ExportLibraryWizardPage extends WizardPage {

	/** The constant that hold the name of the page */
	private static final String PAGE_NAME = "fr.ac6.library.ui.wizards.pages.ExportLibraryWizardPage";
	/** The constant that hold the title of the page */
	private static final String PAGE_TITLE = "Export Ac6 Library";
	/** The constant that hold the description of the page */
	private static final String PAGE_DESCRIPTION = "This wizard allows to export Ac6 Library";

	/** The table that display the opened library projects */
	private Table tableProject;
	/** The destination path */
	private Text destText;
	/** The browse push button */
	private Button browseBtn;
	/** The name of the library */
	private Text nameText;
	/** The version of the library */
	private Text versionText;
	/** The provider of the library */
	private Text providerText;

	/**
	 * The constructor
	 */
	public ExportLibraryWizardPage() {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
		// Finish waits for a project row to be selected.
		setPageComplete(false);
	}

	/**
	 * Creating the content of the page
	 * 
	 * @param parent
	 *            The parent composite of the page
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite container = new Composite(parent, SWT.NONE);
		// The container is registered as the page control before the forms are built, and it is
		// registered again after them.
		setControl(container);
		container.setLayout(new GridLayout());
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		container.setLayoutData(data);

		createProjectTableForm(container);
		createOutputForm(container);
		setControl(container);

		/** Initialize the project table */
		this.initialize();
	}

	/**
	 * Create the "project selection" form
	 * 
	 * @param container
	 *            the parent container for the projects selection form
	 */
	private void createProjectTableForm(Composite container) {

		Composite formComposite = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		formComposite.setLayout(layout);

		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		formComposite.setLayoutData(data);

		Label labelSelect = new Label(formComposite, SWT.NONE);
		labelSelect.setText("Select the project to export: ");
		GridData dataSelectLabel = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning all three columns puts the label on its own row above the table and the
		// information group.
		dataSelectLabel.horizontalSpan = 3;
		labelSelect.setLayoutData(dataSelectLabel);

		// create the table that contain opened library projects
		this.tableProject = new Table(formComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		gd.heightHint = 100;
		gd.widthHint = 150;
		tableProject.setLayoutData(gd);
		tableProject.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				// Only single selection is possible because the table has no SWT.MULTI style, so
				// index 0 is the one selected row. The listener fires only when a row is chosen,
				// so the array is not empty here.
				String selectedProj = tableProject.getSelection()[0].getText();
				// The project is stored under a data key equal to the row's text (see initialize),
				// so the lookup must use that same name as the key. Renaming the row text without
				// changing the key would return null.
				IProject proj = (IProject) tableProject.getSelection()[0].getData(selectedProj);
				LibraryProject libProj = LibraryPlugin.getLibProject(proj);
				// A non-library project can give null, and updateInfo then leaves the fields
				// unchanged.
				updateInfo(libProj);
				setPageComplete(true);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {

			}
		});

		// information's project
		Group group = new Group(formComposite, SWT.SHADOW_ETCHED_IN);
		group.setText("Informations");
		GridLayout gpLayout = new GridLayout();
		group.setLayout(gpLayout);

		GridData dataGroup = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		// The table takes one column and this group spans the other two, filling the three-column
		// row.
		dataGroup.horizontalSpan = 2;
		group.setLayoutData(dataGroup);

		Label labelName = new Label(group, SWT.NONE);
		labelName.setText("Name: ");
		nameText = new Text(group, SWT.BORDER);
		nameText.setEditable(false);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label labelVersion = new Label(group, SWT.NONE);
		labelVersion.setText("Version: ");
		versionText = new Text(group, SWT.BORDER);
		versionText.setEditable(false);
		versionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label labelProvider = new Label(group, SWT.NONE);
		labelProvider.setText("Provider: ");
		providerText = new Text(group, SWT.BORDER);
		providerText.setEditable(false);
		providerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * Create the "output" form
	 * 
	 * @param container
	 *            the parent container for the output form
	 */
	private void createOutputForm(Composite container) {

		Composite composite = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		composite.setLayout(layout);

		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		composite.setLayoutData(data);

		Label labelDest = new Label(composite, SWT.NONE);
		labelDest.setText("Select destination: ");
		GridData dataDestLabel = new GridData(GridData.FILL_HORIZONTAL);
		dataDestLabel.horizontalSpan = 2;
		labelDest.setLayoutData(dataDestLabel);

		destText = new Text(composite, SWT.BORDER);
		GridData dataDest = new GridData(GridData.FILL_HORIZONTAL);
		destText.setLayoutData(dataDest);
		destText.setFont(composite.getFont());

		this.browseBtn = new Button(composite, SWT.PUSH);
		this.browseBtn.setText("Browse");
		this.browseBtn.setLayoutData(new GridData());
		this.browseBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				handleLocationDirectoryButtonPressed(getShell(), destText);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {

			}
		});
	}

	/**
	 * Initialize the page content
	 */
	private void initialize() {

		/** Update the project table */
		this.tableProject.removeAll();
		for (IProject libProject : LibraryPlugin.getOpenedLibraryIProjects()) {

			TableItem tabItem = new TableItem(this.tableProject, SWT.NONE);
			tabItem.setText(libProject.getName());
			// The project name is used both as the row label and as the data key. Readers rely on
			// getText() to recover the key, so the two must stay identical.
			tabItem.setData(libProject.getName(), libProject);
		}
	}

	/**
	 * Update informations concerning a project
	 * 
	 * @param libProj
	 *            The library project selected
	 */
	private void updateInfo(LibraryProject libProj) {

		// Null fields are skipped, not cleared. Selecting a project with a missing version
		// therefore keeps the version shown for the previous selection.
		if (libProj != null) {
			if (libProj.getName() != null) {
				this.nameText.setText(libProj.getName());
			}
			if (libProj.getVersion() != null) {
				this.versionText.setText(libProj.getVersion());
			}
			if (libProj.getProvider() != null) {
				this.providerText.setText(libProj.getProvider());
			}
		}
	}

	/**
	 * Propose destination directory preview
	 * 
	 * @param parent
	 *            The parent shell
	 * @param textWidget
	 *            The destination item
	 */
	protected void handleLocationDirectoryButtonPressed(Shell parent, Text textWidget) {

		DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
		dialog.setText("Select destination directory...");

		String dirName = textWidget.getText().trim();
		// An empty or blank field opens the dialog at the workspace root on disk.
		if (dirName.length() == 0) {
			dialog.setFilterPath(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
		} else {
			File path = new File(dirName);
			// A typed path that does not exist sets no filter path, so the dialog falls back to
			// its own default location.
			if (path.exists()) {
				dialog.setFilterPath(new Path(dirName).toOSString());
			}
		}

		String selectedDirectory = dialog.open();
		// A null result means the dialog was cancelled, and the current text is kept.
		if (selectedDirectory != null) {
			textWidget.setText(selectedDirectory);
		}
	}

	/**
	 * Return the map of data specified in the page
	 * 
	 * @return Map<String, Object> The map contain page's data
	 */
	public Map<String, Object> getPageData() {

		Map<String, Object> mapInfo = new HashMap<String, Object>();
		/** The project selected */
		String selectedProj = this.tableProject.getSelection()[0].getText();
		IProject proj = (IProject) this.tableProject.getSelection()[0].getData(selectedProj);
		// The key says "name", but the value stored is the IProject itself, not its name.
		// Consumers must cast it to IProject.
		mapInfo.put(LibraryWizardConstants.EXPORT_WIZARD_LIB_IPROJECT, proj);
		/** The destination path */
		mapInfo.put(LibraryWizardConstants.EXPORT_WIZARD_OUTPUT_PATH, destText.getText());

		return mapInfo;
	}
}
