/*
 * Supplies version text for library rows: a String element is shown unchanged and a LibraryProject
 * by its getVersion value, with no image for either.
 */
package fr.ac6.library.ui.viewer;

import fr.ac6.library.core.LibraryProject;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class LibraryVersionProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public Image getImage(Object element) {
		return null;
	}
	
	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof String) {
			return new StyledString((String) element);
		} else if (element instanceof LibraryProject) {
			return new StyledString(((LibraryProject) element).getVersion());
		}
		// Any other element type, null included, yields null text.
		return null;
	}

}
