package fr.ac6.library.ui.preferences;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.preference.PathEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * Checked Path editor.
 *
 */
public class CheckedPathEditor  extends PathEditor
{
	/**
	 * Last computed validity, compared in refreshValidState to fire change events only on
	 * transitions.
	 */
	private boolean isValid;
	private boolean isEmptyListAllowed = false;
	private boolean isDuplicatedItemsListAllowed = false; 
	private String errorMessage = JFaceResources.getString("StringFieldEditor.errorMessage");
	
	public CheckedPathEditor(String aName, String aLabelText, String aDirChooserLabelText, Composite aParent)
	{
		super(aName, aLabelText, aDirChooserLabelText, aParent);
		// Validity is checked at construction, when the list is still empty.
		this.isValid = this.doCheckState();
	}

	/**
	 * Override to check duplicates values
	 */
	@Override
	protected String getNewInputObject(){
		String inputObject = super.getNewInputObject();
		// Returning null makes the parent editor add nothing, so the duplicate is dropped
		// silently.
		if (this.isDuplicatedItemsListAllowed == false){
			// Check for duplicate entries
			for (String item : this.getList().getItems()){
				if (item.equals(inputObject)){
					return null;
				}
			}
		}
		return inputObject;
	}
	
	/**
	 * @return Flag for valid state
	 *
	 */
	public boolean isValid()
	{
		// Recomputes each call, which also shows or clears the error message as a side effect.
		return this.doCheckState();
	}

	
	
	
	/**
	 * Recheck validity and refresh display.
	 * To be called from external
	 */
	protected void refreshValidState()
	{
		boolean oldState = this.isValid;
		this.isValid = this.doCheckState();

		// IS_VALID is fired only when the state flips, so listeners see transitions, not every
		// check.
		if(this.isValid != oldState) {
			fireStateChanged(IS_VALID, oldState, this.isValid);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.ListEditor#selectionChanged()
	 * Overriden to call refreshValidState() 
	 */
	@Override
	protected void selectionChanged()
	{
		super.selectionChanged();
		// Revalidates after every list change the parent reports through selectionChanged.
		this.refreshValidState();
	}

	

	/**
	 * @return <code>true</code> if the field value is valid;
	 *   <code>false</code> otherwise
	 */
	private boolean doCheckState() {
		// The empty-list check takes precedence; both failures show the same error message.
		boolean result = true;
		
		// Check empty list
		if (this.getList().getItemCount()==0  &&  !this.isEmptyListAllowed){
			result = false;
		}
		// Check duplicate items in list
		else if (this.isSomeDuplicatedItems() &&  !this.isDuplicatedItemsListAllowed){
			result = false;
		}

		if (result == true){
			this.clearErrorMessage();
		}
		else {
			this.showErrorMessage(this.errorMessage);
		}
		return result;
	}

	/**
	 * Check if one or more double items in list
	 */
	private boolean isSomeDuplicatedItems() {
		// Duplicates are detected by a set holding fewer items than the list.
		if (this.getList().getItemCount()>0){
			Set<String> currentItemSet = new HashSet<String>();
			for (String item : this.getList().getItems()){
				currentItemSet.add(item);
			}	
			if (currentItemSet.size() < this.getList().getItems().length) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	
	
	/**
	 * Set isEmptyListAllowed flag.
	 * <p>
	 *
	 * @param isAllowed true to allow empty list, false to manage it as an error
	 */
	public void setEmptyListAllowed(boolean isAllowed) {
		this.isEmptyListAllowed = isAllowed;
	}

	/**
	 * Set isDuplicatedItemsListAllowed flag.
	 * <p>
	 *
	 * @param isAllowed true to allow double items, false to manage it as an error
	 */
	public void setDuplicatedItemsListAllowed(boolean isAllowed) {
		this.isDuplicatedItemsListAllowed = isAllowed;
	}
	
	
	/**
	 * @return the isEmptyListAllowed
	 */
	public boolean isEmptyListAllowed() {
		return this.isEmptyListAllowed;
	}

	
	/**
	 * @return the isDuplicatedItemsListAllowed
	 */
	public boolean isDuplicatedItemsListAllowed() {
		return this.isDuplicatedItemsListAllowed;
	}

	
	public void setErrorMessage(String aString) {
		this.errorMessage = aString;
	}
	
	public void loadStoredPreferences(){
		super.doLoad();
	}

	/* (non-Javadoc)
	 * Expose parent
	 */
	@Override
	public List getList(){
		return super.getList();
	}

	/* (non-Javadoc)
	 * Expose parent
	 */
	@Override
	public Button getRemoveButton(){
		return super.getRemoveButton();
	}
	
	/**
	 * Guards against calls before the list control exists.
	 */
	public void refreshState(){
		if (this.getList() != null){
			this.refreshValidState();
		}
	}

	
	public void addSelectionListener(SelectionListener aSelectionListener){
		this.getList().addSelectionListener(aSelectionListener);
	}
	
	public int getListSelectionIndex(){
		return this.getList().getSelectionIndex();
	}

	public String[] getListItems(){
		return this.getList().getItems();
	}
	

	/**
	 * These mutators call selectionChanged so button state and validity stay in step with the
	 * list.
	 */
	public void removeAllListItems (){
		this.getList().removeAll();
		this.selectionChanged();
	}
	
	public void add (String anItem){
		this.getList().add(anItem);
		this.selectionChanged();
	}
	
	public void select (int anIndex){
		this.getList().select(anIndex);
		this.selectionChanged();
	}
	
	public int getListItemsSelectionCount(){
		return this.getList().getSelectionCount();
	}
	
	public String[] getSelection(){
		return this.getList().getSelection();
	}
	
}
