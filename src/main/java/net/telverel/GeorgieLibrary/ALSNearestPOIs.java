/*
 * Shared static storage for places lookup results: parallel arrays where one index holds one
 * place. noOfPOIs counts the filled slots, up to maximumPOIs.
 */
package net.telverel.GeorgieLibrary;

public class ALSNearestPOIs
{
	/**
	 * Array lengths are fixed from this value when the class loads; changing it later doesn't
	 * resize them.
	 */
	public static int maximumPOIs = 99;
	public static int noOfPOIs = 0;
	
	public static String[] poiDisplayName = new String[maximumPOIs];
	public static String[] poiSpokenName = new String[maximumPOIs];
	public static double[] poiLatitude = new double[maximumPOIs];
	public static String[] poiAddress = new String[maximumPOIs];
	public static String[] poiType = new String[maximumPOIs];
	public static double[] poiLongitude = new double[maximumPOIs];
	public static float[] poiDistance = new float[maximumPOIs];
	public static float[] poiBearing = new float[maximumPOIs];
}
