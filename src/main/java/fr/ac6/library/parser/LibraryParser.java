/*
 * Reads and updates the ac6_library_manifest.xml file that marks a folder or workspace project as
 * a library. Both parse variants build a LibraryProject from the manifest's first library element
 * through parseManifest. They then attach where the library lives: the folder variant records a
 * root folder plus the entry names under packages, kernels and rootfs, and the project variant
 * records the workspace project and its location. write edits an existing manifest in place and
 * re-serializes it indented. XML and IO failures are reported in an error dialog built from the
 * IParserConstants texts, after which parse returns null and write returns nothing.
 */
package fr.ac6.library.parser;

import fr.ac6.library.LibraryPlugin;
import fr.ac6.library.core.LibraryProject;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class LibraryParser
{
	public static final String LIBRARY_MANIFEST_FILE = "ac6_library_manifest.xml";
	
	public static final String LIBRARY_ELEMENT = "library";
	
	public static final String LIBRARY_NAME_ELEMENT = "name";

	public static final String LIBRARY_VERSION_ELEMENT = "version";

	public static final String LIBRARY_LABEL_ELEMENT = "label";

	public static final String LIBRARY_PROVIDER_ELEMENT = "provider";

	public static final String LIBRARY_DESC_ELEMENT = "description";
	
	public static final String LIBRARY_TARGET_ELEMENT = "target";

	public static final String LIBRARY_TARGET_TYPE_ATTR = "type";

	/**
	 * Only the presence of the manifest is checked; its content is not read or validated.
	 */
	public static boolean isLibraryFolder(File libRootFolder)
	{
		// check for the existence of the manifest file in the folder
		File manifest = new File(libRootFolder, LIBRARY_MANIFEST_FILE);
		return manifest.exists();
	}
	
	/**
	 * Returns null when the manifest is absent, when parsing fails, or when it has no library
	 * element. Only this variant fills the package set.
	 */
	public static LibraryProject parse(File libRootFolder)
	{
		File manifest = new File(libRootFolder, LIBRARY_MANIFEST_FILE);
		if (manifest.exists())
		{
			try
			{
				LibraryProject libProject = parseManifest(manifest);
				if (libProject != null)
				{
					// The root folder and package names are attached only once a library element
					// was found.
					libProject.setRootDir(libRootFolder);
					
					libProject.setListPackages(getListPackages(libRootFolder));
				}
				
				return libProject;

			} catch (ParserConfigurationException e)
			{
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_PARSE_ERROR_TITLE,
						IParserConstants.LIBRARY_PARSE_ERROR_PARSECFG_MSG, e);
				e.printStackTrace();
			} catch (SAXException e)
			{
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_PARSE_ERROR_TITLE,
						IParserConstants.LIBRARY_PARSE_ERROR_SAX_MSG, e);
				e.printStackTrace();
			} catch (IOException e)
			{
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_PARSE_ERROR_TITLE,
						IParserConstants.LIBRARY_PARSE_ERROR_IO_MSG, e);
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Unlike the folder variant, this one records the workspace project, which write later needs
	 * to find the manifest, and it sets no package list.
	 */
	public static LibraryProject parse(IProject project)
	{
		File manifest = new File(project.getFile(LIBRARY_MANIFEST_FILE).getLocation().toOSString());
		if (manifest.exists())
		{
			try
			{
				LibraryProject libProject = parseManifest(manifest);
				if (libProject != null)
				{
					libProject.setProject(project);
					// The root folder comes from the project's location URI rather than from the
					// manifest path.
					libProject.setRootDir(new File(project.getLocationURI()));
				}

				return libProject;

			} catch (ParserConfigurationException e)
			{
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_PARSE_ERROR_TITLE,
						IParserConstants.LIBRARY_PARSE_ERROR_PARSECFG_MSG, e);
				e.printStackTrace();
			} catch (SAXException e)
			{
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_PARSE_ERROR_TITLE,
						IParserConstants.LIBRARY_PARSE_ERROR_SAX_MSG, e);
				e.printStackTrace();
			} catch (IOException e)
			{
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_PARSE_ERROR_TITLE,
						IParserConstants.LIBRARY_PARSE_ERROR_IO_MSG, e);
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Gathers the entry names under the packages, kernels and rootfs subfolders. Files count as
	 * well as folders. A name found in more than one subfolder is kept once, and missing
	 * subfolders, or plain files of those names, are skipped.
	 */
	private static Set<String> getListPackages(File libRootFolder)
	{
		Set<String> setPackages = new HashSet<String>();
		// Example: packages/a, kernels/a and rootfs/b give the set {a, b}.
		File packagesFolder = new File(libRootFolder, "packages");
		if (packagesFolder.isDirectory())
		{
			// list() still returns null for a directory that cannot be read. The loop would then
			// throw.
			for (String folderName : packagesFolder.list())
			{
				setPackages.add(folderName);
			}
		}
		File kernelsFolder = new File(libRootFolder, "kernels");
		if (kernelsFolder.isDirectory())
		{
			for (String folderName : kernelsFolder.list())
			{
				setPackages.add(folderName);
			}
		}
		File rootfsFolder = new File(libRootFolder, "rootfs");
		if (rootfsFolder.isDirectory())
		{
			for (String folderName : rootfsFolder.list())
			{
				setPackages.add(folderName);
			}
		}

		return setPackages;
	}
	
	/**
	 * Requires a LibraryProject that carries a workspace project, as parse(IProject) sets. When
	 * the manifest file does not exist nothing is written; a new manifest is never created here.
	 */
	public static void write(LibraryProject libProject)
	{
		File manifestFile = new File(libProject.getProject().getFile(LIBRARY_MANIFEST_FILE).getLocation().toOSString());
		if (manifestFile.exists())
		{
			try
			{
				write(manifestFile, libProject);
			} catch (ParserConfigurationException e)
			{
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_WRITE_ERROR_TITLE,
						IParserConstants.LIBRARY_WRITE_ERROR_PARSECFG_MSG, e);
				e.printStackTrace();
			} catch (SAXException e)
			{
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_WRITE_ERROR_TITLE,
						IParserConstants.LIBRARY_WRITE_ERROR_SAX_MSG, e);
				e.printStackTrace();
			} catch (IOException e)
			{
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_WRITE_ERROR_TITLE,
						IParserConstants.LIBRARY_WRITE_ERROR_IO_MSG, e);
				e.printStackTrace();
			} catch (TransformerException e)
			{
				// A transformer failure is reported with the same "Cannot write xml file" text as
				// a parser configuration failure.
				LibraryPlugin.errorDialog(IParserConstants.LIBRARY_WRITE_ERROR_TITLE,
						IParserConstants.LIBRARY_WRITE_ERROR_PARSECFG_MSG, e);
				e.printStackTrace();
			}
		}
	}


	
	/**
	 * Parse generic library description file
	 * 
	 * @param manifestFile the manifest file to read
	 * @return the described library project, or null if the file has no library element
	 * @throws ParserConfigurationException if no XML parser can be created
	 * @throws SAXException if the file is not valid XML
	 * @throws IOException if the file cannot be read
	 */
	public static LibraryProject parseManifest(File manifestFile) throws ParserConfigurationException, SAXException,
			IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are never resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Entity references are kept as nodes instead of being replaced by their expansion.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(manifestFile);
		// Normalizing merges adjacent text nodes, so the getTextContent calls below read each
		// value as one string.
		document.getDocumentElement().normalize();

		// retrieving library element
		Node nodeLibrary = document.getElementsByTagName(LIBRARY_ELEMENT).item(0);

		// The tag search covers the whole document in order, so the first library element anywhere
		// is used, not only a root one. When there is none, item(0) is null and the method returns
		// null.
		if (nodeLibrary != null && nodeLibrary.getNodeType() == Node.ELEMENT_NODE)
		{
			Element eLibrary = (Element) nodeLibrary;
			LibraryProject libProject = new LibraryProject();
			
			// Each lookup searches all descendants, so a nested element of the same name can
			// match; the first in document order wins. An absent element leaves the field unset.
			Node nodeName = eLibrary.getElementsByTagName(LIBRARY_NAME_ELEMENT).item(0);
			if (nodeName != null)
			{
				libProject.setName(nodeName.getTextContent());
			}
			
			Node nodeVersion = eLibrary.getElementsByTagName(LIBRARY_VERSION_ELEMENT).item(0);
			if (nodeVersion != null)
			{
				libProject.setVersion(nodeVersion.getTextContent());
			}

			Node nodeLabel = eLibrary.getElementsByTagName(LIBRARY_LABEL_ELEMENT).item(0);
			if (nodeLabel != null)
			{
				libProject.setLabel(nodeLabel.getTextContent());
			}
			
			Node nodeProvider = eLibrary.getElementsByTagName(LIBRARY_PROVIDER_ELEMENT).item(0);
			if (nodeProvider != null)
			{
				libProject.setProvider(nodeProvider.getTextContent());
			}
			
			Node nodeDesc = eLibrary.getElementsByTagName(LIBRARY_DESC_ELEMENT).item(0);
			if (nodeDesc != null)
			{
				libProject.setDescription(nodeDesc.getTextContent());
			}

			Node nodeTarget = eLibrary.getElementsByTagName(LIBRARY_TARGET_ELEMENT).item(0);
			if (nodeTarget != null)
			{
				// getElementsByTagName yields only element nodes, so this cast holds.
				Element eTarget = (Element) nodeTarget;
				libProject.setTargetValue(eTarget.getTextContent());
				// The text and the type attribute are both taken from the first target element.
				libProject.setTargetType(eTarget.getAttribute(LIBRARY_TARGET_TYPE_ATTR));
			}

			return libProject;
		}
	
		return null;
	}
	
	
	/**
	 * Updates the manifest in place. Only fields that are non-null in the project are overwritten,
	 * and all other content is kept. An element that the file lacks is added for a non-null field.
	 */
	private static void write(File manifestFile, LibraryProject libProject) throws ParserConfigurationException, SAXException,
			IOException, TransformerException
	{
		// A null file makes the call do nothing.
		if (manifestFile != null)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(manifestFile);
			document.getDocumentElement().normalize();

			// retrieving library element
			Node nodeLibrary = document.getElementsByTagName(LIBRARY_ELEMENT).item(0);

			// When there is no library element, no field is changed, but the document is still
			// written back below.
			if (nodeLibrary != null && nodeLibrary.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eLibrary = (Element) nodeLibrary;

				// Each existing node is looked up before the null check. orNewElement appends a
				// new element only when the project field is set and the file lacks one.
				Node nodeName = eLibrary.getElementsByTagName(LIBRARY_NAME_ELEMENT).item(0);
				if (libProject.getName() != null)
				{
					orNewElement(nodeName, eLibrary, LIBRARY_NAME_ELEMENT).setTextContent(libProject.getName());
				}

				Node nodeVersion = eLibrary.getElementsByTagName(LIBRARY_VERSION_ELEMENT).item(0);
				if (libProject.getVersion() != null)
				{
					orNewElement(nodeVersion, eLibrary, LIBRARY_VERSION_ELEMENT).setTextContent(libProject.getVersion());
				}

				Node nodeLabel = eLibrary.getElementsByTagName(LIBRARY_LABEL_ELEMENT).item(0);
				if (libProject.getLabel() != null)
				{
					orNewElement(nodeLabel, eLibrary, LIBRARY_LABEL_ELEMENT).setTextContent(libProject.getLabel());
				}

				Node nodeProvider = eLibrary.getElementsByTagName(LIBRARY_PROVIDER_ELEMENT).item(0);
				if (libProject.getProvider() != null)
				{
					orNewElement(nodeProvider, eLibrary, LIBRARY_PROVIDER_ELEMENT).setTextContent(libProject.getProvider());
				}

				Node nodeDesc = eLibrary.getElementsByTagName(LIBRARY_DESC_ELEMENT).item(0);
				if (libProject.getDescription() != null)
				{
					orNewElement(nodeDesc, eLibrary, LIBRARY_DESC_ELEMENT).setTextContent(libProject.getDescription());
				}

				Node nodeTarget = eLibrary.getElementsByTagName(LIBRARY_TARGET_ELEMENT).item(0);
				// Its attribute and text are written through this one node, added when missing.
				if (libProject.getTargetType() != null || libProject.getTargetValue() != null)
				{
					nodeTarget = orNewElement(nodeTarget, eLibrary, LIBRARY_TARGET_ELEMENT);
				}
				// When neither target field is set and the file has no target element, eTarget is
				// null, but both branches below are then skipped, so it is never dereferenced.
				Element eTarget = (Element)nodeTarget;
				if (libProject.getTargetType() != null)
				{
					eTarget.setAttribute(LIBRARY_TARGET_TYPE_ATTR, libProject.getTargetType());
				}
				if (libProject.getTargetValue() != null)
				{
					nodeTarget.setTextContent(libProject.getTargetValue());
				}			
				
			}

			// pretty format
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Indentation alone gives line breaks; the following Apache-specific output property
			// sets two spaces per nesting level.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			DOMSource source = new DOMSource(document);
			// The result overwrites the same manifest file that was parsed.
			StreamResult result = new StreamResult(manifestFile);
			transformer.transform(source, result);
		}
	}

	/**
	 * Returns the node found, or a new element of that name appended to the library element when
	 * the manifest has none.
	 */
	private static Node orNewElement(Node node, Element eLibrary, String name)
	{
		// appendChild returns the node it appended, so callers set text or attributes directly on
		// the new last child of the library element.
		return node != null ? node : eLibrary.appendChild(eLibrary.getOwnerDocument().createElement(name));
	}

}
