/*
 * Collects the files that plug-ins contribute through the library distribution extension point.
 * loadExtensions hands off to a synchronized static method that walks each extension's
 * configuration elements and keeps those named library. For each one it resolves the resource
 * attribute inside the contributing bundle with getResource. getResource turns a bundle-relative
 * path into a file-system File through FileLocator, logging and returning null when the bundle or
 * the path is missing. Null results are dropped from the set. IO and URI errors are printed per
 * library, so one bad entry does not stop the scan of the others.
 */
package fr.ac6.library.engine;

import fr.ac6.library.LibraryPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class LibraryDistributionExtensionEngine
{
	/**
	 * Name of the library element
	 */
	final static public String ELEMENT_LIBRARY = "library"; //$NON-NLS-1$
	
    /**
     * Path property of the library element
     */
    final static public String LIBRARY_RESOURCE = "resource"; //$NON-NLS-1$

    /**
     * Name label of the library element
     */
    final static public String LIBRARY_NAME = "name"; //$NON-NLS-1$


    /**
     * Extension point looked up in the platform registry; contributions declare library elements
     * carrying resource and name attributes.
     */
    private final static String LIBRARY_EXTENSION_POINT_ID = "fr.ac6.library.distribution";

    /**
     * Load all registered library extensions.
     *
     * @return the set of library files contributed through the extension point,
     *         or null if the extension point is not available
     */
    static public Set<File> loadExtensions() throws BuildException
    {
        return loadExtensionsSynchronized();
    }

    /**
     * Being static and synchronized, it locks on the class, so concurrent callers run the scan one
     * at a time. It returns null only when the extension point is not registered, and an empty set
     * when nothing resolves.
     */
    static private synchronized Set<File> loadExtensionsSynchronized() throws BuildException
    {
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(LIBRARY_EXTENSION_POINT_ID);
		if (extensionPoint != null)
		{
	        IExtension[] extensions = extensionPoint.getExtensions();
	        Set<File> listLibFiles = new HashSet<File>();
	        if (extensions != null)
	        {
		        /** We iterate through all extensions */
		        for (int extensionIndex = 0; extensionIndex < extensions.length; extensionIndex++)
		        {
		            IExtension extension = extensions[extensionIndex];
		            IConfigurationElement[] elements = extension.getConfigurationElements();
		            /** We iterate through all elements contained in a given extension */
		            for (int elementIndex = 0; elementIndex < elements.length; elementIndex++)
		            {
		                IConfigurationElement element = elements[elementIndex];
		                // Configuration elements with any other name are ignored.
		                if (element.getName().equals(ELEMENT_LIBRARY))
		                {
		                    // Namespace identifier of the contributing plug-in, used by
		                    // getResource as the bundle symbolic name to search.
		                    String contributor = element.getNamespaceIdentifier();
		                    String resource = element.getAttribute(LIBRARY_RESOURCE);
		                    String name = element.getAttribute(LIBRARY_NAME);
		                    try
		                    {
		                    	File libFile = getResource(contributor, resource);
		                    	if (libFile != null)
		                    	{
		                    		// Being a HashSet, two elements that resolve to the same path
		                    		// add a single File.
		                    		listLibFiles.add(libFile);
		                    	}
		                    }
		                    catch (IOException ioe)
		                    {
		                    	// The name is only used in this message and is null when the
		                    	// element has no name attribute.
		                    	System.err.println("Cannot load library: " + name);
		                    	ioe.printStackTrace();
		                    }
		                    catch (URISyntaxException use)
		                    {
		                    	System.err.println("Cannot load library: " + name);
		                    	use.printStackTrace();		                    	
		                    }
		                }
		            }
		        }
		        return listLibFiles;
	        }
	        return listLibFiles;
        }
		return null;
    }

    /**
     * A missing bundle or path is logged and yields null rather than an exception; only URL
     * conversion failures are thrown to the caller.
     */
    static public File getResource(String contributor, String path) throws IOException, URISyntaxException
    {
        /** We look for the contributing bundle */
        Bundle bundle = Platform.getBundle(contributor);
        if (bundle == null)
        {
            LibraryPlugin.logErrorMessage("Unable to find contributor bundle: " + contributor);
            return null;
        }
        /** We search for the resource in that bundle */
        URL url = bundle.getResource(path);
        if (url == null)
        {
            LibraryPlugin.logErrorMessage(String.format("The provided path does not exist [%s]", path));
            return null;
        }
        // For a packaged bundle, FileLocator extracts the entry to a local cache so that a file:
        // URL can be returned.
        URL resolvedFileURL = FileLocator.toFileURL(url);

        // Rebuilding through the multi-argument URI constructor quotes characters such as spaces
        // that the file URL leaves raw, which new File(URI) would otherwise reject.
        URI resolvedURI = new URI(resolvedFileURL.getProtocol(), resolvedFileURL.getPath(), null);
        return new File(resolvedURI);
    }

}
