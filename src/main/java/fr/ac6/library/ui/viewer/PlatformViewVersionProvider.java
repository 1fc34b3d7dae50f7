package fr.ac6.library.ui.viewer;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

/**
 * With no getImage override, images come from LabelProvider's default, which returns null.
 */
public class PlatformViewVersionProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof PlatformProject) {
			PlatformProject proj = (PlatformProject) element;
			return new StyledString(proj.getVersion());
		}
		// Any other element type, null included, yields null text.
		return null;
	}

}
