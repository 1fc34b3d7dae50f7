/*
 * Plain unit tests of LibraryProject that need no Eclipse runtime: which targets match a map of
 * target properties, how libraries sort, and how the id is built.
 */
package fr.ac6.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class LibraryProjectTest {

	private static LibraryProject library(String name, String version, String targetType, String targetValue) {
		LibraryProject library = new LibraryProject();
		library.setName(name);
		library.setVersion(version);
		library.setTargetType(targetType);
		library.setTargetValue(targetValue);
		return library;
	}

	private static LibraryProject target(String type, String value) {
		return library("lib", "1.0", type, value);
	}

	@Test
	public void targetCompatibility() {
		// A null or empty type matches nothing. native and linux with no value match any map.
		// Other types match only when the map holds that key with an equal value, ignoring case:
		// arch arm matches ARM, x86 does not, and cpu, absent from the map, fails.
		Map<String, String> arm = Map.of("arch", "ARM");
		assertFalse(target(null, null).isTargetCompatible(arm));
		assertFalse(target("", null).isTargetCompatible(arm));
		assertTrue(target("native", null).isTargetCompatible(arm));
		assertTrue(target("linux", null).isTargetCompatible(arm));
		// A linux target with a value needs a linux key in the map; debian against Debian matches,
		// so case is ignored here too.
		assertFalse(target("linux", "debian").isTargetCompatible(Map.of("native", "yes")));
		assertTrue(target("linux", "debian").isTargetCompatible(Map.of("native", "yes", "linux", "Debian")));
		assertTrue(target("arch", "arm").isTargetCompatible(arm));
		assertFalse(target("arch", "x86").isTargetCompatible(arm));
		assertFalse(target("cpu", "arm").isTargetCompatible(arm));
	}

	@Test
	public void targetCompatibilityWithARequestedType() {
		// With a requested type, the library's own type must equal it as well as match: native
		// asked as linux gives false, and arch ARM still matches arm.
		Map<String, String> arm = Map.of("arch", "arm");
		assertFalse(target(null, null).isTargetCompatible(arm, "native"));
		assertTrue(target("native", null).isTargetCompatible(arm, "native"));
		assertFalse(target("native", null).isTargetCompatible(arm, "linux"));
		assertTrue(target("linux", null).isTargetCompatible(arm, "linux"));
		assertTrue(target("arch", "ARM").isTargetCompatible(arm, "arch"));
		assertFalse(target("arch", "arm").isTargetCompatible(arm, "cpu"));
	}

	@Test
	public void orderByVersionThenByTargetSpecificity() {
		// Same name: the newer version first
		assertTrue(library("a", "1.0", null, null).compareTo(library("a", "2.0", null, null)) > 0);
		// Other names: the more specific target first
		assertTrue(library("a", "1.0", "native", null).compareTo(library("b", "1.0", "machine", null)) > 0);
		// soc sorts before arch, and cpu against cpu gives 0 although the names differ, so for
		// different names target specificity alone decides.
		assertTrue(library("a", "1.0", "soc", null).compareTo(library("b", "1.0", "arch", null)) < 0);
		assertEquals(0, library("a", "1.0", "cpu", null).compareTo(library("b", "1.0", "cpu", null)));
	}

	@Test
	public void idJoinsNameAndVersion() {
		// The name is trimmed, inner spaces become underscores, and the version is appended after
		// an underscore: " My Lib " with 1.0 gives My_Lib_1.0.
		assertEquals("My_Lib_1.0", library(" My Lib ", "1.0", null, null).getId());
	}
}
