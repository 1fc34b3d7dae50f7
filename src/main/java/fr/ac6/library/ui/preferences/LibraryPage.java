/*
 * Builds the preference page for custom libraries. It holds a checked path list bound to the
 * scan-location preference and a table of imported libraries that can be deleted from disk. Values
 * go to the library plugin's preference store. The path editor is registered through addField, so
 * the field-editor page loads, validates and stores it. The table is filled once when the controls
 * are created, with one row per external library folder. Each row keeps its folder as data so the
 * Delete button can remove it.
 */
package fr.ac6.library.ui.preferences;

import fr.ac6.library.LibraryPlugin;
import fr.ac6.library.core.LibraryProject;
import fr.ac6.utils.FileUtils;
import fr.ac6.utils.swt.SortTableItemListener;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LibraryPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    public static final String PAGE_ID = "fr.ac6.library.loader.ui.preferences.LibraryPage";
    public static final String PAGE_DESCRIPTION = "System workbench for Linux - Libraries location";
	/**
	 * Preference key for the list of directories scanned for user libraries; the initializer gives
	 * it a default.
	 */
	public static final String PREF_USER_LIBRARIES_SCAN_DIR = "SystemWorkbench.userLibrariesScanLocation";

	private CheckedPathEditor libLocationListEditor;
	private Table libTable;
	
	public LibraryPage() {
        // GRID layout lets the page adjust the column count of the field editors it holds.
        super(GRID);
        setDescription(PAGE_DESCRIPTION);
        setPreferenceStore(LibraryPlugin.getDefault().getPreferenceStore());
    }

	public void init(IWorkbench workbench) {
	}

	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		
		//-- Add widget in FieldEditorPreferencePage
		Composite pageArea = new Composite(parent, SWT.FILL );
		// Two columns: the list or table on the left, and its buttons on the right.
		GridLayout layout = new GridLayout(2,false);
        pageArea.setLayout(layout);
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true));
        
        // The label is empty, so no caption is shown above the list; "Browse" titles the directory
        // chooser.
        libLocationListEditor = new CheckedPathEditor(PREF_USER_LIBRARIES_SCAN_DIR, 
        															"", 
        															"Browse",  
        															pageArea);
        this.addField(libLocationListEditor);
        // Fetching the list control with pageArea as parent places it in this composite, so its
        // layout data is set here so it fills the space.
        libLocationListEditor.getListControl(pageArea).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridData libLocationListEditorButtonBoxGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// The button column is at least 61 dialog units wide, or wider if the buttons need more
		// room.
		libLocationListEditorButtonBoxGridData.widthHint = Math.max(
				this.convertHorizontalDLUsToPixels(61),
				libLocationListEditor.getButtonBoxControl(pageArea).computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		libLocationListEditor.getButtonBoxControl(pageArea).setLayoutData(libLocationListEditorButtonBoxGridData);

        // Empty list not allowed, duplicates not allowed
        libLocationListEditor.setEmptyListAllowed(false);
        // With both flags false, an empty or duplicated list shows the error message and makes the
        // editor invalid.
        libLocationListEditor.setDuplicatedItemsListAllowed(false);

        Label emptySpace = new Label(pageArea, SWT.NULL);
        // Spacer spanning both columns to separate the path list from the library table.
        emptySpace.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true, 2, 0));

        
        Label delLibraryLabel = new Label(pageArea, SWT.NULL);
        delLibraryLabel.setText("Delete imported custom library:");
        delLibraryLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true, 2, 0));

        // MULTI allows several libraries to be selected and deleted in one click.
        libTable = new Table(pageArea, SWT.BORDER | SWT.MULTI);
        libTable.setHeaderVisible(true);
        libTable.setLinesVisible(true);
        libTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        TableColumn nameColumn = new TableColumn(libTable, SWT.LEFT, 0);
        nameColumn.setText("Name");
        nameColumn.setWidth(200);
        // Clicking a column header sorts rows by that column through the shared listener.
        nameColumn.addSelectionListener(new SortTableItemListener());
        
        TableColumn versionColumn = new TableColumn(libTable, SWT.LEFT, 1);
        versionColumn.setText("Version");
        versionColumn.setWidth(100);
        versionColumn.addSelectionListener(new SortTableItemListener());
        
        Button delBtn = new Button(pageArea, SWT.PUSH);
        delBtn.setText("Delete");
        delBtn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true));
        delBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean confirmed = MessageDialog.openConfirm(getShell(), "Confirm delete", "Confirm you want to remove the selected libraries");
				
				if(confirmed){
			        TableItem[] selectedItems = libTable.getSelection();

			        for (TableItem item : selectedItems) {
			        	// Each item's data is the library folder stored when the table was filled.
			        	File toDelFile = (File)item.getData();
						
			        	try {
							FileUtils.delete(toDelFile);
							// A row is removed only after its folder is deleted, so a failed
							// delete keeps the row visible.
							item.dispose();
						} catch (IOException e1) {
							// An error is reported for each library that fails; the loop goes on
							// with the remaining selected rows.
							LibraryPlugin.errorDialog("Error deleting library", "Cannot delete these libraries", e1);
							e1.printStackTrace();
						}
			        	
			        }
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				

			}
		});
        
        

        
    	// Rows reflect the folders present when the page opens; later imports appear only when the
    	// page is reopened.
    	for(File libFolder : LibraryPlugin.getDefault().getExternalLibrariesFolder()){
    		final LibraryProject libProj = LibraryPlugin.getLibProject(libFolder);
          
            final TableItem item = new TableItem(libTable, SWT.NONE);
            item.setText(0, libProj.getName());
            item.setText(1, libProj.getVersion());            
            item.setData(libFolder);
          }
        
        
	}
	
}
