/*
 * Supplies name text for PlatformProject rows in a viewer, with no image; any other element, null
 * included, gets null text instead of a StyledString.
 */
package fr.ac6.library.ui.viewer;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class PlatformViewLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public Image getImage(Object element) {
		return null;
	}
	
	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof PlatformProject) {
			PlatformProject proj = (PlatformProject) element;
			return new StyledString(proj.getName());
		}
		return null;
	}

}
