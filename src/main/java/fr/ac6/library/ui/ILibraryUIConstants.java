/*
 * An empty interface; it declares no constants and no methods.
 */
package fr.ac6.library.ui;

public interface ILibraryUIConstants {

}
