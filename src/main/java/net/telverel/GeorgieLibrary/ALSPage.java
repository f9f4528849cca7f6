/*
 * Pairs a page name with a list of ALSButton objects; both fields are private and the class
 * declares no methods.
 */
package net.telverel.GeorgieLibrary;

import java.util.ArrayList;

public class ALSPage
{
	private String pageName;
	private ArrayList<ALSButton> pageButtons;
}
