/*
 * Declares an empty class with no fields, constructors or methods.
 */
package net.telverel.GeorgieLibrary;

public class ALSColor {

}
