package net.telverel.GeorgieLibrary;

/**
 * A utility class used in buttons.
 * 
 */
public class ALSButton {

}
