/*
 * Checks two viewer comparators directly, with null as the viewer. Platforms are ordered by name
 * and then newest version first, labels are ordered as strings, and a pair whose second element is
 * of another type compares as equal.
 */
package fr.ac6.library.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ac6.platform.core.PlatformProject;

import java.util.Set;

import org.junit.Test;

public class ViewerComparatorsTest {

	private static PlatformProject platform(String name, String version) {
		// The id is the name followed by the version, such as "a2.0", and the set of packages is
		// empty.
		return new PlatformProject(name + version, name, version, Set.of());
	}

	@Test
	public void platformsByNameThenNewestVersion() {
		PlatformViewContentComparator comparator = new PlatformViewContentComparator();
		assertTrue(comparator.compare(null, platform("a", "2.0"), platform("b", "1.0")) < 0);
		assertTrue(comparator.compare(null, platform("a", "2.0"), platform("a", "1.0")) < 0);
		assertTrue(comparator.compare(null, platform("a", "1.0"), platform("a", "2.0")) > 0);
		assertEquals(0, comparator.compare(null, platform("a", "1.0"), "a"));
	}

	@Test
	public void labelsByStringOrder() {
		LibraryLabelComparator comparator = new LibraryLabelComparator();
		assertTrue(comparator.compare(null, "alpha", "beta") < 0);
		assertTrue(comparator.compare(null, "beta", "alpha") > 0);
		assertEquals(0, comparator.compare(null, "alpha", 1));
	}
}
