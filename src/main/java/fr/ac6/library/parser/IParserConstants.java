/*
 * Titles and messages for the error dialogs shown when reading or writing a library manifest
 * fails; LibraryParser picks one according to the exception type.
 */
package fr.ac6.library.parser;

public interface IParserConstants
{
	String LIBRARY_PARSE_ERROR_TITLE = "Parsing library project definition error";
	
	String LIBRARY_PARSE_ERROR_PARSECFG_MSG = "Cannot parse xml file";

	String LIBRARY_PARSE_ERROR_SAX_MSG = "Cannot open xml file";

	String LIBRARY_PARSE_ERROR_IO_MSG = "Cannot open description file";
	
	String LIBRARY_WRITE_ERROR_TITLE = "Writing library definition error";
	
	String LIBRARY_WRITE_ERROR_PARSECFG_MSG = "Cannot write xml file";

	String LIBRARY_WRITE_ERROR_SAX_MSG = "Cannot open xml file";

	String LIBRARY_WRITE_ERROR_IO_MSG = "Cannot open description file";
}
