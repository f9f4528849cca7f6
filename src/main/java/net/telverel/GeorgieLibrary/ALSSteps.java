/*
 * Static parallel arrays for up to 500 steps. One index holds a step's display and spoken names,
 * duration, distance and manoeuvre as strings. noOfSteps counts the filled slots.
 */
package net.telverel.GeorgieLibrary;

public class ALSSteps
{
	/**
	 * Array lengths are fixed from this value when the class loads; changing it later doesn't
	 * resize them.
	 */
	public static int maximumSteps = 500;
	public static int noOfSteps = 0;
	
	public static String[] stepDisplayName = new String[maximumSteps];
	public static String[] stepSpokenName = new String[maximumSteps];
	public static String[] stepDuration = new String[maximumSteps];
	public static String[] stepDistance = new String[maximumSteps];
	public static String[] stepManeuver = new String[maximumSteps];
}
