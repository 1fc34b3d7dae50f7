/*
 * Stand-in for the platform plug-in's manifest parser. It reads an ac6_platform_manifest.xml:
 * <platform><id/><name/><version/><package>pre-installed id</package>...</platform>
 */
package fr.ac6.platform.parsers;

import fr.ac6.platform.core.PlatformProject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PlatformDefinitionParser
{
	public static final String PLATFORM_ELEMENT = "platform";

	public static PlatformProject parse(File manifestFile) throws ParserConfigurationException, SAXException,
			IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are never resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(manifestFile);
		document.getDocumentElement().normalize();

		Element ePlatform = (Element) document.getElementsByTagName(PLATFORM_ELEMENT).item(0);
		if (ePlatform == null)
		{
			throw new SAXException("No " + PLATFORM_ELEMENT + " element in " + manifestFile);
		}

		Set<String> listPackages = new LinkedHashSet<String>();
		NodeList nodePackages = ePlatform.getElementsByTagName("package");
		for (int i = 0; i < nodePackages.getLength(); i++)
		{
			listPackages.add(nodePackages.item(i).getTextContent().trim());
		}
		return new PlatformProject(getText(ePlatform, "id"), getText(ePlatform, "name"), getText(ePlatform, "version"),
				listPackages);
	}

	private static String getText(Element parent, String tagName)
	{
		Element element = (Element) parent.getElementsByTagName(tagName).item(0);
		return element == null ? null : element.getTextContent().trim();
	}
}
