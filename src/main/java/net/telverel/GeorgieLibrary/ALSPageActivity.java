/*
 * Declares an empty class with no fields or methods.
 */
package net.telverel.GeorgieLibrary;

public class ALSPageActivity
{
}
