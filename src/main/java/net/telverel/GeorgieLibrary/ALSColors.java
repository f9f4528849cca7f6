/*
 * Builds a shared table of colour schemes as parallel static arrays, where the same index in every
 * array describes one scheme and the COLOR_* constants name those indexes. Constructing an
 * instance clears noOfColors and writes the entries in constant order, so the tables hold data
 * only after the constructor has run once; before that the int arrays read as 0 and the String
 * arrays as null. Because every array is static, all instances and callers see the same values,
 * and a later construction rewrites them in place.
 */
package net.telverel.GeorgieLibrary;

import android.graphics.Color;

/**
 * Georgie background colours and text colours for Georgie Features.
 * 
 * 
 */
public class ALSColors {

	/*
	 * Georgie default colors
	 */
	public static final int COLOR_NORMAL = 0;
	/**
	 * Each constant is both a scheme's identity and its slot in the arrays, so the values must
	 * stay consecutive from 0 and match the order in which the constructor writes its entries.
	 */
	public static final int COLOR_WHITE_ON_BLACK = 1;
	public static final int COLOR_BLACK_ON_WHITE = 2;
	/** yellow text on black background  */
	public static final int COLOR_YELLOW_ON_BLACK = 3;
	public static final int COLOR_BLACK_ON_YELLOW = 4;
	public static final int COLOR_DARK = 5;
	public static final int COLOR_YELLOW_ON_BLUE = 6;
	public static final int COLOR_BLUE_ON_YELLOW = 7;
	public static final int COLOR_YELLOW_ON_BROWN = 8;
	public static final int COLOR_BROWN_ON_YELLOW = 9;
	/**
	 * The _1 and _2 schemes of one colour hold identical colours and differ only in styledButtons,
	 * which is N here and Y in the matching _2 slot; for example, slot 10 and slot 15 both use
	 * white and red.
	 */
	public static final int COLOR_WHITE_ON_RED_1 = 10;
	public static final int COLOR_WHITE_ON_GREEN_1 = 11;
	public static final int COLOR_WHITE_ON_BLUE_1 = 12;
	public static final int COLOR_WHITE_ON_ORANGE_1 = 13;
	public static final int COLOR_WHITE_ON_PINK_1 = 14;
	public static final int COLOR_WHITE_ON_RED_2 = 15;
	public static final int COLOR_WHITE_ON_GREEN_2 = 16;
	public static final int COLOR_WHITE_ON_BLUE_2 = 17;
	public static final int COLOR_WHITE_ON_ORANGE_2 = 18;
	public static final int COLOR_WHITE_ON_PINK_2 = 19;
	/**
	 * The CLEAR schemes set both backgrounds and the selected text colour to 0, an ARGB value with
	 * zero alpha, so only the deselected text colour tells them apart.
	 */
	public static final int COLOR_WHITE_ON_CLEAR =20;
	public static final int COLOR_GREEN_ON_CLEAR =21;
	public static final int COLOR_BLACK_ON_CLEAR = 22;
	/**
	 * Every colour of this scheme except the navigation pair is 0, so text and background are both
	 * fully transparent.
	 */
	public static final int COLOR_TRANSPARENT = 23;
	/**
	 * Uses a transparent background in both states and changes only the text shade between
	 * selected and deselected.
	 */
	public static final int COLOR_GREY_ON_SILVER = 24;
	/**
	 * Equals the number of schemes the constructor fills, since the last slot it writes is 24. It
	 * is not derived from noOfColors, so adding a scheme means changing both.
	 */
	public static final int COLOR_COLORS = 25;

	/**
	 * Fixed length of every array. The constructor writes 25 slots, so at most five more schemes
	 * fit before an index reaches 30 and throws ArrayIndexOutOfBoundsException.
	 */
	final public static int maxColors = 30;
	
	/** description of this color */
	static public String colorNameDisplay[] = new String[ALSColors.maxColors];
	
	/** description of this color */
	static public String colorNameSpoken[] = new String[ALSColors.maxColors];
	
	/** selected text color */
	static public int selectedTextColor[] = new int[ALSColors.maxColors];
	
	/** selected background color */
	static public int selectedBackground[] = new int[ALSColors.maxColors];
	
	/** deselected text color */
	static public int deselectedTextColor[] = new int[ALSColors.maxColors];
	
	/** deselected background color */
	static public int deselectedBackground[] = new int[ALSColors.maxColors];
	
	/** should we style this color */
	static public String styledButtons[] = new String[ALSColors.maxColors];
	
	/** number of colors that are currently defined in this class */
	static public int noOfColors = 0;

	/**
	 * Navigation button colour when selected. The constructor sets it to black for every scheme,
	 * so it does not vary with the chosen index.
	 */
	static public int navigationButtonsSelectedColor[] = new int[ALSColors.maxColors];
	
	/**
	 * Deselected counterpart, set to white for every scheme.
	 */
	static public int navigationButtonsDeselectedColor[] = new int[ALSColors.maxColors];
	
	
	/**
	 * Each block below writes one slot at the current noOfColors and then increments it, so the
	 * block order alone decides which constant maps to which colours. Moving a block shifts every
	 * later scheme to a different index.
	 */
	public ALSColors() {

		// Reset so that a second construction overwrites slots 0 to 24 again instead of appending
		// past them.
		noOfColors = 0;
//		COLOR_NORMAL
		selectedTextColor[noOfColors] = Color.YELLOW;
		// For this scheme the selected state is not the deselected colours swapped: the text is
		// yellow on dark grey when selected and white on light grey when not.
		selectedBackground[noOfColors] = Color.DKGRAY;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = Color.LTGRAY;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		// Stored as the one-letter strings Y or N rather than a boolean.
		styledButtons[noOfColors] = "Y";
		// After this increment noOfColors is 1, the slot for COLOR_WHITE_ON_BLACK.
		noOfColors++;
		
//		COLOR_WHITE_ON_BLACK
		selectedTextColor[noOfColors] = Color.BLACK;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		// Opaque ARGB literal: the top byte 0xff is full alpha, so this background is drawn solid,
		// unlike the 0 values used by the CLEAR schemes.
		deselectedBackground[noOfColors] = 0xff222222;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;
		
//		COLOR_BLACK_ON_WHITE
		selectedTextColor[noOfColors] = Color.WHITE;
		selectedBackground[noOfColors] = Color.BLACK;
		deselectedTextColor[noOfColors] = Color.BLACK;
		deselectedBackground[noOfColors] = Color.WHITE;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;
		
//		COLOR_YELLOW_ON_BLACK
		selectedTextColor[noOfColors] = Color.BLACK;
		selectedBackground[noOfColors] = Color.YELLOW;
		deselectedTextColor[noOfColors] = Color.YELLOW;
		deselectedBackground[noOfColors] = 0xff222222;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;
		
//		COLOR_BLACK_ON_YELLOW
		selectedTextColor[noOfColors] = Color.YELLOW;
		selectedBackground[noOfColors] = Color.BLACK;
		deselectedTextColor[noOfColors] = Color.BLACK;
		deselectedBackground[noOfColors] = Color.YELLOW;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;
		
//		COLOR_DARK
		selectedTextColor[noOfColors] = Color.YELLOW;
		// COLOR_DARK repeats every value of COLOR_NORMAL exactly, so both indexes render the same.
		selectedBackground[noOfColors] = Color.DKGRAY;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = Color.LTGRAY;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "Y";
		noOfColors++;
		
//		COLOR_YELLOW_ON_BLUE
		selectedTextColor[noOfColors] = Color.BLUE;
		// From here on most schemes form the selected state by swapping text and background; here,
		// deselected yellow on blue becomes blue on yellow when selected.
		selectedBackground[noOfColors] = Color.YELLOW;
		deselectedTextColor[noOfColors] = Color.YELLOW;
		deselectedBackground[noOfColors] = Color.BLUE;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;
		
//		COLOR_BLUE_ON_YELLOW
		selectedTextColor[noOfColors] = Color.YELLOW;
		selectedBackground[noOfColors] = Color.BLUE;
		deselectedTextColor[noOfColors] = Color.BLUE;
		deselectedBackground[noOfColors] = Color.YELLOW;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;
		
//		COLOR_YELLOW_ON_BROWN
		selectedTextColor[noOfColors] = 0xff998675;
		selectedBackground[noOfColors] = Color.YELLOW;
		deselectedTextColor[noOfColors] = Color.YELLOW;
		deselectedBackground[noOfColors] = 0xff998675;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;
		
//		COLOR_BROWN_ON_YELLOW
		selectedTextColor[noOfColors] = Color.YELLOW;
		selectedBackground[noOfColors] = 0xff998675;
		deselectedTextColor[noOfColors] = 0xff998675;
		deselectedBackground[noOfColors] = Color.YELLOW;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;
		
//		COLOR_WHITE_ON_RED_1
		selectedTextColor[noOfColors] = Color.RED;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = Color.RED;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;

//		COLOR_WHITE_ON_GREEN_1
		selectedTextColor[noOfColors] = Color.GREEN;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = Color.GREEN;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;

//		COLOR_WHITE_ON_BLUE_1
		selectedTextColor[noOfColors] = Color.BLUE;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = Color.BLUE;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;

//		COLOR_WHITE_ON_ORANGE_1
		selectedTextColor[noOfColors] = 0xfffe9700;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = 0xfffe9700;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;

//		COLOR_WHITE_ON_PINK_1
		selectedTextColor[noOfColors] = 0xfffc08d3;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = 0xfffc08d3;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;

//		COLOR_WHITE_ON_RED_2 
		selectedTextColor[noOfColors] = Color.RED;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = Color.RED;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "Y";
		noOfColors++;

//		COLOR_WHITE_ON_GREEN_2
		selectedTextColor[noOfColors] = Color.GREEN;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = Color.GREEN;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "Y";
		noOfColors++;

//		COLOR_WHITE_ON_BLUE_2
		selectedTextColor[noOfColors] = Color.BLUE;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = Color.BLUE;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "Y";
		noOfColors++;

//		COLOR_WHITE_ON_ORANGE_2
		selectedTextColor[noOfColors] = 0xfffe9700;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = 0xfffe9700;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "Y";
		noOfColors++;

//		COLOR_WHITE_ON_PINK_2
		selectedTextColor[noOfColors] = 0xfffc08d3;
		selectedBackground[noOfColors] = Color.WHITE;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = 0xfffc08d3;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "Y";
		noOfColors++;

//		COLOR_WHITE_ON_CLEAR
		selectedTextColor[noOfColors] = 0;
		// Zero here means fully transparent rather than black, because its alpha byte is 0; black
		// would need the 0xff alpha that Color.BLACK carries.
		selectedBackground[noOfColors] = 0;
		deselectedTextColor[noOfColors] = Color.WHITE;
		deselectedBackground[noOfColors] = 0;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;

//		COLOR_GREEN_ON_CLEAR
		selectedTextColor[noOfColors] = 0;
		selectedBackground[noOfColors] = 0;
		deselectedTextColor[noOfColors] = Color.GREEN;
		deselectedBackground[noOfColors] = 0;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;

//		COLOR_BLACK_ON_CLEAR
		selectedTextColor[noOfColors] = 0;
		selectedBackground[noOfColors] = 0;
		deselectedTextColor[noOfColors] = Color.BLACK;
		deselectedBackground[noOfColors] = 0;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;

//		COLOR_TRANSPARENT
		selectedTextColor[noOfColors] = 0;
		selectedBackground[noOfColors] = 0;
		deselectedTextColor[noOfColors] = 0;
		deselectedBackground[noOfColors] = 0;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "N";
		noOfColors++;

//		COLOR_GREY_ON_SILVER 
		selectedTextColor[noOfColors] = 0xffcccccc;
		selectedBackground[noOfColors] = 0;
		deselectedTextColor[noOfColors] = 0xff444444;
		deselectedBackground[noOfColors] = 0;
		navigationButtonsSelectedColor[noOfColors] = Color.BLACK;
		navigationButtonsDeselectedColor[noOfColors] = Color.WHITE;
		styledButtons[noOfColors] = "Y";
		// This final increment leaves noOfColors at 25, matching COLOR_COLORS; slots 25 to 29 keep
		// their default 0 and null values.
		noOfColors++;
		
	}


	
	public static void loadColors( ) {
	}

	public static void saveColors( ) {
	}

	
}
