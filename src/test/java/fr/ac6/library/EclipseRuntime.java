/*
 * Boots an OSGi framework obtained through ServiceLoader, installs each class-path entry whose
 * manifest names a bundle, then starts a fixed list of bundles in order so that the workspace and
 * the plug-in's activator come up. The static framework field guards start, so the first call does
 * the work and later calls return at once. getBundle answers FrameworkUtil look-ups by building
 * the same "reference:" plus location string that the install step used, so the two must keep
 * producing matching strings.
 */
package fr.ac6.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Starts Equinox in the test JVM with every bundle of the class path (the plug-in, the stand-ins
 * of stubs/, the test bundle and the platform), so that the tests use the real workspace,
 * extension registry, preferences and the plug-in's activator. One runtime per JVM.
 */
public class EclipseRuntime implements FrameworkUtilHelper {

	/**
	 * Bundles start in this order, each after the ones it needs; a name that matches no installed
	 * bundle is passed over, and a bundle not named here is not started by the loop in start.
	 */
	private static final String[] START_ORDER = { "org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.core.jobs", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
			"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
			"org.eclipse.core.resources", LibraryPlugin.PLUGIN_ID };

	/**
	 * Stays null until start has run; it serves as the once-per-JVM guard and is read by
	 * getBundle.
	 */
	private static Framework framework;

	/**
	 * synchronized so that two callers cannot both see null and create two frameworks.
	 */
	public static synchronized void start() throws Exception {
		if (framework != null) {
			return;
		}
		// Each run gets a fresh folder under target/ in the working directory, so the workspace
		// and configuration areas start empty; createTempDirectory fails if target/ does not
		// exist.
		File area = Files.createTempDirectory(new File("target").toPath(), "eclipse-runtime").toFile();
		Map<String, String> properties = new HashMap<String, String>();
		// Bundles and tests then share one copy of each class.
		properties.put("org.osgi.framework.bootdelegation", "*");
		// Bundle class loaders fall back to the application class loader, the one that loaded the
		// tests.
		properties.put("osgi.parentClassloader", "app");
		properties.put("osgi.instance.area", new File(area, "workspace").toURI().toString());
		properties.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		properties.put("eclipse.consoleLog", "true");
		// Extra packages exported by the system bundle, so that bundles importing them resolve
		// against the class path.
		properties.put("org.osgi.framework.system.packages.extra", "org.w3c.css.sac;org.w3c.css.sac.helpers;version=1.3.0,"
				+ "javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input");
		// Uses the first FrameworkFactory found on the class path; if there is none, next() throws
		// NoSuchElementException.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
		framework.start();

		BundleContext context = framework.getBundleContext();
		// Every class-path entry, whether a folder or a jar, is installed by reference so that it
		// is used where it lies.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry);
			Manifest manifest = readManifest(file);
			String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			// The symbolic name may carry directives after a semicolon; for example
			// "org.eclipse.osgi; singleton:=true" reduces to org.eclipse.osgi. That entry is the
			// framework itself, which already runs as the system bundle, so it is skipped.
			if (name != null && !name.split(";")[0].trim().equals("org.eclipse.osgi")) {
				context.installBundle("reference:" + file.toURI());
			}
		}
		// org.eclipse.ui requires this bundle, which Maven Central serves as a plain jar.
		context.installBundle("org.apache.batik.css", emptyBundle("org.apache.batik.css"));
		// Passing null resolves every unresolved bundle before any is started, so START_ORDER only
		// governs activation.
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		for (String name : START_ORDER) {
			for (Bundle bundle : context.getBundles()) {
				if (bundle.getSymbolicName().equals(name)) {
					bundle.start();
				}
			}
		}
	}

	/**
	 * Reads META-INF/MANIFEST.MF for a class folder, or the jar's manifest otherwise; a folder
	 * without one or a path that does not exist gives null.
	 */
	private static Manifest readManifest(File file) throws IOException {
		if (file.isDirectory()) {
			File manifestFile = new File(file, JarFile.MANIFEST_NAME);
			if (!manifestFile.exists()) {
				return null;
			}
			try (InputStream in = new FileInputStream(manifestFile)) {
				return new Manifest(in);
			}
		}
		// Class-path entries that do not exist are skipped here instead of letting JarFile throw.
		if (!file.exists()) {
			return null;
		}
		try (JarFile jar = new JarFile(file)) {
			return jar.getManifest();
		}
	}

	/**
	 * Builds in memory a jar that holds only a manifest: enough for the framework to install and
	 * resolve a bundle with this name and a fixed version.
	 */
	private static InputStream emptyBundle(String symbolicName) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", symbolicName);
		manifest.getMainAttributes().putValue("Bundle-Version", "1.17.0");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream writes the manifest entry and ends the archive inside bytes.
		new JarOutputStream(bytes, manifest).close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	/**
	 * FrameworkUtil.getBundle for classes of the class path: the bundle installed from their
	 * class path entry.
	 */
	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		// Classes loaded by the boot loader can have a null code source.
		CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
		if (framework == null || source == null) {
			return Optional.empty();
		}
		// A match exists only when the code source URL prints the same as the URI used at install;
		// getBundle(String) returns null for an unknown location, which is why ofNullable is used.
		return Optional.ofNullable(framework.getBundleContext().getBundle("reference:" + source.getLocation()));
	}
}
