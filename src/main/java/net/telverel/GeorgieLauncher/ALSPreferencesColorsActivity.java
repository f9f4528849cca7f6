/*
 * Shows the 24 colour schemes as pages of large text buttons, marks the saved scheme with a
 * checked icon, and saves whichever scheme the user picks while speaking a confirmation.
 * loadTextButtons fills parallel static arrays indexed by scheme number. setPhone copies
 * preferences into shared colour, volume and brightness fields, and setButtons draws the current
 * page from the arrays. Input takes one of two paths, chosen once in onCreate: plain click
 * listeners when the feedback type is "Accessibility", otherwise a touch listener on the image
 * view. That listener hit-tests raw coordinates, speaks or clicks as the finger enters a button,
 * and activates the button on lift through buttonUp. A choice on either path goes through
 * setColorScheme, which saves the scheme and rebuilds page 0 through refreshPage.
 */
package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

public class ALSPreferencesColorsActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener
{
	/**
	 * Request code that onActivityResult compares against, to tell the voice-data check result
	 * apart from any other activity that returns.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;

	private static ContentResolver contentResolver = null;
	/**
	 * Static handles set at the start of onCreate; setPhone is static and reaches the window,
	 * resources and views only through fields like these.
	 */
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;
	
	/**
	 * Screen name spoken before the page position in every page announcement; loadTextButtons
	 * fills it.
	 */
	private static String screenNameSpoken = "";
	/**
	 * Zero-based index of the page on screen; slot k (0 to 6) on this page shows item pageNumber *
	 * noOfButtonsPerPage + k.
	 */
	private static int pageNumber = 0;
	/**
	 * Page saved by previousPage and nextPage and restored in onActivityResult when another
	 * activity returns.
	 */
	private static int lastPageNumber = 0;
	/**
	 * Full-screen view; its touch listener handles gesture input and its background shows either
	 * black or the user's background image.
	 */
	private static ImageView imageView = null;
	/**
	 * Label and spoken text of whatever lies under the finger in the latest touch event; buttonUp
	 * passes this label to georgieButtonPressed.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	/**
	 * Focus sink: setButtons gives it focus after each redraw.
	 */
	private static TextView btnNoFocus = null;
	private static TextView btn1 = null;
	private static TextView btn2 = null;
	private static TextView btn3 = null;
	private static TextView btn4 = null;
	private static TextView btn5 = null;
	private static TextView btn6 = null;
	private static TextView btn7 = null;
	private static TextView btn8 = null;
	private static TextView btn9 = null;
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;
	/**
	 * Number of distinct buttons entered since the finger went down; while it is above 1, the hold
	 * timer decrements it instead of sounding the tone.
	 */
	private static int buttonCount = 0;
	/**
	 * Fixed slot count of the layout, btn1 to btn7; noOfButtonsPerPage is the count actually used,
	 * taken from preferences.
	 */
	private static int maxButtonsPerPage = 7;
	/**
	 * Items per page, re-read from preferences in onCreate and setPhone. The page formulas divide
	 * by it, so it must be at least 1.
	 */
	private static int noOfButtonsPerPage = 5;
	/**
	 * Button the finger was last known to be on; a move event counts as entering a new button only
	 * when thisButtonNo differs from this.
	 */
	private static int currentButtonNo = -1;
	/**
	 * Hit-test result of the latest touch: -1 for nothing, an item index for a text button, or
	 * 1000 to 1003 for home, previous, next and close.
	 */
	private static int thisButtonNo = -1;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
// for setting single and double line font sizes
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;

	/**
	 * Start point of the gesture, later moved to the latest button entry point by buttonDown; the
	 * two-finger swipe measures vertical travel from downY.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	/**
	 * Time the last button was entered; page changes also reset it.
	 */
	private static Calendar buttonDownTime = null;
	/**
	 * When the spoken label finished, or the entry time when feedback is not speech. Null means a
	 * lift must not press anything.
	 */
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * Fingers on screen, counted by down and pointer events; movement tracking, the hold timer and
	 * the lift action all need it to equal 1.
	 */
	private static int noOfFingers = 0;

	private static Boolean oneFinger = false;
	/**
	 * Set when a second finger touches and cleared only by the next first-finger down, so that
	 * whole gesture cannot press a button on lift.
	 */
	private static Boolean twoFinger = false;

	private static int resumeCount = 0;
	
	/**
	 * Blend mode for the colour filter on plain buttons. setTextButtonDeselected switches this
	 * shared field to DST when it draws index 0, 5 or 15 to 19, and it stays DST for later buttons
	 * and for setTextButtonSelected.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
	
	private static Boolean optionsMenuDisplayed = false;
	
	/**
	 * Helpers built in onCreate; the code after that calls their static methods.
	 */
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;

	/**
	 * Active scheme index, re-read from preferences by setPhone and used to pick the four colours
	 * below.
	 */
	private static int colorScheme = 0;
	/**
	 * Colours set by setPhone: taken from the ALSColors tables at colorScheme, or all opaque black
	 * when brightness is Off.
	 */
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	/**
	 * Music-stream volume from the volume preference; it is applied whenever the stream differs
	 * and reused by the hold-timer tone.
	 */
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	/**
	 * Feedback preference: "Accessibility" selects click listeners, "Speech" speaks labels and
	 * waits for the utterance callback, "Click" plays earcons, and "None" presses on lift straight
	 * away.
	 */
	private static String feedbackType = null;
	/**
	 * Engine shared across the screen; onActivityResult replaces it and onDestroy shuts it down.
	 */
	public static TextToSpeech textToSpeech = null;
	private static AudioManager audioManager = null;
	public static Vibrator vibrator = null;
	/**
	 * Value of the secure setting ACCESSIBILITY_ENABLED read in onCreate; 0 means accessibility is
	 * switched off.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";

	/**
	 * Capacity of the item arrays; loadTextButtons fills indices 0 to 23.
	 */
	private static int maxButtons = 99;
	/**
	 * Current hold timer; a new one replaces it each time an utterance completes.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;

	/**
	 * Parallel arrays indexed by item number, which on this screen equals the colour scheme
	 * number.
	 */
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];


	/**
	 * Number of items filled by loadTextButtons, 24 after each call; it is the upper bound for
	 * every index check and page formula.
	 */
	private static int noOfButtons = 0;

	/**
	 * Rebuilds all 24 scheme entries from scratch, so it must run again after the scheme changes
	 * for the checked icon to move. Entry i holds scheme i's display label, spoken label and an
	 * icon: ic_checked when i equals the saved scheme, ic_blank otherwise. Example: with scheme 3
	 * saved, only buttonIcon[3] is the checked icon.
	 */
	private void loadTextButtons()
	{
		// Icon and font sizes are re-read on each call so they follow the current preferences.
		iconSize = ALSHelper.getButtonIconSize();
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());

		// Replaces the shared typeface with the one named in preferences, loaded from the app's
		// assets.
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

		screenNameSpoken = getString(R.string.colorsScreenSpoken);
		
		// Reset so that a reload overwrites entries from index 0 up instead of appending past the
		// previous 24.
		noOfButtons = 0;
		buttonDisplay[noOfButtons] = getString(R.string.normalDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.normalSpoken);
// the current colour scheme gets a checked icon, all others a blank one
		Bitmap bitmap = null;
		// The decoded resource is copied into a new mutable ARGB_8888 bitmap, so each entry gets
		// its own bitmap.
		if(ALSPreferences.getColorScheme() == 0)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		// Bounds are set by hand because setCompoundDrawables, used when the buttons are drawn,
		// uses the drawable's existing bounds rather than its intrinsic size.
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		// noOfButtons also serves as the next free index; each block below repeats this pattern
		// for the next scheme number.
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.whiteBlackDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.whiteBlackSpoken);
		if(ALSPreferences.getColorScheme() == 1)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.blackWhiteDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.blackWhiteSpoken);
		if(ALSPreferences.getColorScheme() == 2)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.yellowBlackDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.yellowBlackSpoken);
		if(ALSPreferences.getColorScheme() == 3)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.blackYellowDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.blackYellowSpoken);
		if(ALSPreferences.getColorScheme() == 4)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.darkDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.darkSpoken);
		if(ALSPreferences.getColorScheme() == 5)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.yellowBlueDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.yellowBlueSpoken);
		if(ALSPreferences.getColorScheme() == 6)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.blueYellowDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.blueYellowSpoken);
		if(ALSPreferences.getColorScheme() == 7)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.yellowBrownDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.yellowBrownSpoken);
		if(ALSPreferences.getColorScheme() == 8)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.brownYellowDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.brownYellowSpoken);
		if(ALSPreferences.getColorScheme() == 9)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		// Indices 10 to 14 and 15 to 19 are two sets of the same five colours; of all items, only
		// 0, 5 and 15 to 19 get matte drawables when styled.
		buttonDisplay[noOfButtons] = getString(R.string.redOneDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.redOneSpoken);
		if(ALSPreferences.getColorScheme() == 10)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.greenOneDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.greenOneSpoken);
		if(ALSPreferences.getColorScheme() == 11)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.blueOneDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.blueOneSpoken);
		if(ALSPreferences.getColorScheme() == 12)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.orangeOneDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.orangeOneSpoken);
		if(ALSPreferences.getColorScheme() == 13)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.pinkOneDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.pinkOneSpoken);
		if(ALSPreferences.getColorScheme() == 14)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.redTwoDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.redTwoSpoken);
		if(ALSPreferences.getColorScheme() == 15)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.greenTwoDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.greenTwoSpoken);
		if(ALSPreferences.getColorScheme() == 16)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.blueTwoDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.blueTwoSpoken);
		if(ALSPreferences.getColorScheme() == 17)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.orangeTwoDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.orangeTwoSpoken);
		if(ALSPreferences.getColorScheme() == 18)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.pinkTwoDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.pinkTwoSpoken);
		if(ALSPreferences.getColorScheme() == 19)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.whiteClearDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.whiteClearSpoken);
		if(ALSPreferences.getColorScheme() == 20)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.greenClearDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.greenClearSpoken);
		if(ALSPreferences.getColorScheme() == 21)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.blackClearDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.blackClearSpoken);
		if(ALSPreferences.getColorScheme() == 22)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		// Last entry, index 23; noOfButtons ends at 24, so at five per page there are five pages
		// and the last one holds indices 20 to 23.
		buttonDisplay[noOfButtons] = getString(R.string.transparentDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.transparentSpoken);
		if(ALSPreferences.getColorScheme() == 23)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
	}
	
	/**
	 * Click path, used when the feedback type is "Accessibility". It compares the tapped view's
	 * current text with each display label in turn and applies the scheme that label names.
	 * Matching on text keeps the mapping independent of page and slot, because a view shows
	 * whatever item setButtons last put in it. Each match queues a confirmation through
	 * ALSHelper.addSpeech before setColorScheme redraws.
	 */
	private void accessibilityButtonPressed(TextView button)
	{
		if(button.getText().toString().equals(getString(R.string.normalDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorNormalSpoken));
			setColorScheme(0);
		}
		if(button.getText().toString().equals(getString(R.string.whiteBlackDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteBlackSpoken));
			setColorScheme(1);
		}
		if(button.getText().toString().equals(getString(R.string.blackWhiteDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBlackWhiteSpoken));
			setColorScheme(2);
		}
		if(button.getText().toString().equals(getString(R.string.yellowBlackDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorYellowBlackSpoken));
			setColorScheme(3);
		}
		if(button.getText().toString().equals(getString(R.string.blackYellowDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBlackYellowSpoken));
			setColorScheme(4);
		}
		if(button.getText().toString().equals(getString(R.string.darkDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorDarkSpoken));
			setColorScheme(5);
		}
		if(button.getText().toString().equals(getString(R.string.yellowBlueDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorYellowBlueSpoken));
			setColorScheme(6);
		}
		if(button.getText().toString().equals(getString(R.string.blueYellowDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBlueYellowSpoken));
			setColorScheme(7);
		}
		if(button.getText().toString().equals(getString(R.string.yellowBrownDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorYellowBrownSpoken));
			setColorScheme(8);
		}
		if(button.getText().toString().equals(getString(R.string.brownYellowDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBrownYellowSpoken));
			setColorScheme(9);
		}
		// The two numbered sets reuse the same spoken confirmations, so schemes 10 and 15 both
		// speak the white-red phrase.
		if(button.getText().toString().equals(getString(R.string.redOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteRedSpoken));
			setColorScheme(10);
		}
		// Blue is tested before green here, but each still maps to its index from loadTextButtons:
		// blueOne to 12, greenOne to 11.
		if(button.getText().toString().equals(getString(R.string.blueOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWHiteBlueSpoken));
			setColorScheme(12);
		}
		if(button.getText().toString().equals(getString(R.string.greenOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteGreenSpoken));
			setColorScheme(11);
		}
		if(button.getText().toString().equals(getString(R.string.orangeOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteOrangeSpoken));
			setColorScheme(13);
		}
		if(button.getText().toString().equals(getString(R.string.pinkOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhitePinkSpoken));
			setColorScheme(14);
		}
		if(button.getText().toString().equals(getString(R.string.redTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteRedSpoken));
			setColorScheme(15);
		}
		if(button.getText().toString().equals(getString(R.string.greenTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteGreenSpoken));
			setColorScheme(16);
		}
		if(button.getText().toString().equals(getString(R.string.blueTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWHiteBlueSpoken));
			setColorScheme(17);
		}
		if(button.getText().toString().equals(getString(R.string.orangeTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteOrangeSpoken));
			setColorScheme(18);
		}
		if(button.getText().toString().equals(getString(R.string.pinkTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhitePinkSpoken));
			setColorScheme(19);
		}
		if(button.getText().toString().equals(getString(R.string.whiteClearDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteTransparentSpoken));
			setColorScheme(20);
		}
		if(button.getText().toString().equals(getString(R.string.greenClearDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorGreenTransparentSpoken));
			setColorScheme(21);
		}
		if(button.getText().toString().equals(getString(R.string.blackClearDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBlackTransparentSpoken));
			setColorScheme(22);
		}
		if(button.getText().toString().equals(getString(R.string.transparentDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorTransparentTransparentSpoken));
			setColorScheme(23);
		}
	}

	/**
	 * Gesture-path counterpart of accessibilityButtonPressed. buttonUp calls it with
	 * thisButtonDisplay, the label found by hit-testing against the item arrays. It uses the same
	 * label-to-scheme mapping and spoken confirmations, and a label that matches none of them
	 * changes nothing.
	 */
	private void georgieButtonPressed(String button)
	{
		if(button.equals(getString(R.string.normalDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorNormalSpoken));
			setColorScheme(0);
		}
		if(button.equals(getString(R.string.whiteBlackDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteBlackSpoken));
			setColorScheme(1);
		}
		if(button.equals(getString(R.string.blackWhiteDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBlackWhiteSpoken));
			setColorScheme(2);
		}
		if(button.equals(getString(R.string.yellowBlackDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorYellowBlackSpoken));
			setColorScheme(3);
		}
		if(button.equals(getString(R.string.blackYellowDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBlackYellowSpoken));
			setColorScheme(4);
		}
		if(button.equals(getString(R.string.darkDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorDarkSpoken));
			setColorScheme(5);
		}
		if(button.equals(getString(R.string.yellowBlueDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorYellowBlueSpoken));
			setColorScheme(6);
		}
		if(button.equals(getString(R.string.blueYellowDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBlueYellowSpoken));
			setColorScheme(7);
		}
		if(button.equals(getString(R.string.yellowBrownDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorYellowBrownSpoken));
			setColorScheme(8);
		}
		if(button.equals(getString(R.string.brownYellowDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBrownYellowSpoken));
			setColorScheme(9);
		}
		if(button.equals(getString(R.string.redOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteRedSpoken));
			setColorScheme(10);
		}
		if(button.equals(getString(R.string.blueOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWHiteBlueSpoken));
			setColorScheme(12);
		}
		if(button.equals(getString(R.string.greenOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteGreenSpoken));
			setColorScheme(11);
		}
		if(button.equals(getString(R.string.orangeOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteOrangeSpoken));
			setColorScheme(13);
		}
		if(button.equals(getString(R.string.pinkOneDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhitePinkSpoken));
			setColorScheme(14);
		}
		if(button.equals(getString(R.string.redTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteRedSpoken));
			setColorScheme(15);
		}
		if(button.equals(getString(R.string.greenTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteGreenSpoken));
			setColorScheme(16);
		}
		if(button.equals(getString(R.string.blueTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWHiteBlueSpoken));
			setColorScheme(17);
		}
		if(button.equals(getString(R.string.orangeTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteOrangeSpoken));
			setColorScheme(18);
		}
		if(button.equals(getString(R.string.pinkTwoDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhitePinkSpoken));
			setColorScheme(19);
		}
		if(button.equals(getString(R.string.whiteClearDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorWhiteTransparentSpoken));
			setColorScheme(20);
		}
		if(button.equals(getString(R.string.greenClearDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorGreenTransparentSpoken));
			setColorScheme(21);
		}
		if(button.equals(getString(R.string.blackClearDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorBlackTransparentSpoken));
			setColorScheme(22);
		}
		if(button.equals(getString(R.string.transparentDisplay)))
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.colorTransparentTransparentSpoken));
			setColorScheme(23);
		}
	}
	
	/**
	 * Saves the chosen scheme and redraws from page 0, because the checked icon and the colours
	 * change on every page. The parameter shadows the colorScheme field; setPhone, called inside
	 * refreshPage, then reads the field back from preferences.
	 */
	private void setColorScheme(int colorScheme)
	{
		// savePreferences runs straight away so the choice persists after the screen closes.
		ALSPreferences.setColorScheme(colorScheme);
		ALSPreferences.savePreferences();
		pageNumber = 0;
		// refreshPage re-runs loadTextButtons, which moves the checked icon to the new scheme.
		refreshPage();
	}

	/**
	 * Empty hook called at the end of onActivityResult's branch for activities other than the
	 * voice check.
	 */
	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) { }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout supplies the image view, seven text slots, four navigation image buttons and
		// btnNoFocus.
		setContentView(R.layout.alsbuttons);
		
		// The statics that setPhone and the helpers depend on are set before anything else.
		context = this;
		window = getWindow();
		resources = getResources();
		alsHelper = new ALSHelper(this);

		// Screen size is passed to ALSHelper before any of its size queries below; the swipe
		// thresholds also read the screen height from it.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

		// Both wrappers are built from one preferences file before any of their static getters is
		// read below.
		SharedPreferences prefs = getSharedPreferences("GEORGIE_PREFERENCES", MODE_WORLD_READABLE);
		alsPreferences = new ALSPreferences(prefs);
		alsSettings = new ALSSettings(prefs);
		alsColors = new ALSColors();

		colorScheme = ALSPreferences.getColorScheme();

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// The brightness level is scaled to the window's 0 to 1 range by dividing by 255, so level
		// 255 gives full brightness and level 128 gives about 0.5.
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255F;
		getWindow().setAttributes(layout);
		
		// Disables the keyguard and sets window flags so the screen turns on and this window shows
		// above the lock screen.
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
		kl.disableKeyguard();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The music stream is set only when it differs from the preference, and flag 0 changes it
		// without a sound or the volume panel.
		if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// The engine starts asynchronously; onInit announces the page once it is ready.
		textToSpeech = new TextToSpeech(this, this);

		resources = getResources();
		// This typeface and the single-line size are applied to all seven text slots below.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/TiresiasBold.ttf");
		singleFontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		doubleFontSize = ALSHelper.getOptimumFontSize(2, ALSPreferences.getNoOfButtons());

		iconSize = ALSHelper.getButtonIconSize();

		imageView = (ImageView)findViewById(R.id.alsbuttons);
		
		// btnNoFocus takes focus after each redraw, so it gets no text styling.
		btnNoFocus = (TextView)findViewById(R.id.btnNoFocus);
		btn1 = (TextView)findViewById(R.id.btn1);
		btn1.setTypeface(typeFace);
		btn1.setTextSize(singleFontSize);

		btn2 = (TextView)findViewById(R.id.btn2);
		btn2.setTypeface(typeFace);
		btn2.setTextSize(singleFontSize);

		btn3 = (TextView)findViewById(R.id.btn3);
		btn3.setTypeface(typeFace);
		btn3.setTextSize(singleFontSize);

		btn4 = (TextView)findViewById(R.id.btn4);
		btn4.setTypeface(typeFace);
		btn4.setTextSize(singleFontSize);

		btn5 = (TextView)findViewById(R.id.btn5);
		btn5.setTypeface(typeFace);
		btn5.setTextSize(singleFontSize);

		btn6 = (TextView)findViewById(R.id.btn6);
		btn6.setTypeface(typeFace);
		btn6.setTextSize(singleFontSize);

		btn7 = (TextView)findViewById(R.id.btn7);
		btn7.setTypeface(typeFace);
		btn7.setTextSize(singleFontSize);

		btnHome = (ImageButton)findViewById(R.id.btnHome);
		// Image buttons get content descriptions so accessibility services can announce them.
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));

		btnPrevious = (ImageButton)findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));

		btnNext = (ImageButton)findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(getString(R.string.nextButtonSpoken));

		btnClose = (ImageButton)findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

		// With accessibility off, the helper level is 1. With it on, Ice Cream Sandwich and later
		// get level 3 and the feedback type is forced to Accessibility; older releases get level 2
		// and keep their feedback type.
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		if (isAccessibilityEnabled == 0)
		{
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		}
		else
		{
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				ALSHelper.setAccessibilityLevel(3);
				// The feedbackType field was read above, before this change. setPhone below
				// re-reads it, so the listener choice further down sees the forced value.
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			}
			else
			{
				ALSHelper.setAccessibilityLevel(2);
			}
		}
		
		// First draw: setPhone runs first so noOfButtonsPerPage and the colours are current, then
		// the items are loaded, then the page is drawn.
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
		
		// The input wiring is chosen only here, so a change of feedback type takes effect only
		// when the activity is created again.
		if(feedbackType.equals("Accessibility"))
		{
			// Each slot passes its own view, because matching uses the text currently shown in it.
			btn1.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn1);
		        }
		    });
				
			btn2.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn2);
		        }
		    });

			btn3.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn3);
		        }
		    });

			btn4.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn4);
		        }
		    });

			btn5.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn5);
		        }
		    });

			btn6.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn6);
		        }
		    });

			btn7.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn7);
		        }
		    });

			btnHome.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					homePage();
		        }
		    });
				
			btnPrevious.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					previousPage();
		        }
		    });
				
			btnNext.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					nextPage();
		        }
		    });
				
			btnClose.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v)
				{
					closePage();
		        }
		    });
		}
		else
		{
			// In gesture mode the views are made non-clickable so they do not consume touches,
			// which leaves hit-testing to the listener on imageView.
			btn1.setClickable(false);
			btn1.setLongClickable(false);

			btn2.setClickable(false);
			btn2.setLongClickable(false);

			btn3.setClickable(false);
			btn3.setLongClickable(false);

			btn4.setClickable(false);
			btn4.setLongClickable(false);

			btn5.setClickable(false);
			btn5.setLongClickable(false);

			btn6.setClickable(false);
			btn6.setLongClickable(false);

			btn7.setClickable(false);
			btn7.setLongClickable(false);

			btnHome.setClickable(false);
			btnHome.setLongClickable(false);

			btnPrevious.setClickable(false);
			btnPrevious.setLongClickable(false);

			btnNext.setClickable(false);
			btnNext.setLongClickable(false);

			btnClose.setClickable(false);
			btnClose.setLongClickable(false);
				
			// Gesture handler: every event first works out which control is under the finger, then
			// acts on the event type. Hit tests run in order, text slots first and navigation
			// buttons after, and each hit overwrites the one before.
			imageView.setOnTouchListener(new View.OnTouchListener()
			{
		        public boolean onTouch(View v, MotionEvent event)
		        {
					int action = event.getAction();
					int xpos = (int)event.getRawX();
					// Raw coordinates are screen-absolute, which matches the getLocationOnScreen
					// rectangles below.
					int ypos = (int)event.getRawY();

		        	int x1 = 0;
		        	int x2 = 0;
		        	int y1 = 0;
		        	int y2 = 0;
		        	int screenpos[] = new int[2];
					// Masking removes the pointer-index bits, so pointer down and pointer up
					// compare equal whichever finger caused them.
					int motion = action & MotionEvent.ACTION_MASK;

					// Each event starts as "no button", so a finger between controls reports -1.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);

					// The hit box is the view's screen rectangle, narrowed on the left and right
					// by the settings margin, so touches close to a side edge count as nothing.
					btn1.getLocationOnScreen(screenpos);
					x1 = screenpos[0] + ALSSettings.getMargin();
					x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
					y1 = screenpos[1];
					y2 = screenpos[1] + btn1.getHeight();
// only change the button numbers if finger is in button
					if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						// Item index for slot 1 on this page; for example, page 2 at five per page
						// gives 10.
						thisButtonNo = pageNumber * noOfButtonsPerPage + 0;
// only display buttons if actually in use 
						if(thisButtonNo < noOfButtons)
						{
							// set button display and speech values
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							// set all buttons deselected
							setAllButtonsDeselected();
							// set button selected
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}

					// Slots beyond the per-page count are GONE, so they are tested only when the
					// count reaches them.
					if(noOfButtonsPerPage > 1)
					{
						btn2.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn2.getHeight();
						// only change the button numbers if finger is in button
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 1;
	// only display buttons if actually in use 
							if(thisButtonNo < noOfButtons)
							{
								// set button display and speech values
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								// set all buttons deselected
								setAllButtonsDeselected();
								// set button selected
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}
					if(noOfButtonsPerPage > 2)
					{
						btn3.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn3.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn3.getHeight();
						// only change the button numbers if finger is in button
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 2;
	// only display buttons if actually in use 
							if(thisButtonNo < noOfButtons)
							{
								// set button display and speech values
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								// set all buttons deselected
								setAllButtonsDeselected();
								// set button selected
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}
					if(noOfButtonsPerPage > 3)
					{
						btn4.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn4.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn4.getHeight();
						// only change the button numbers if finger is in button
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 3;
	// only display buttons if actually in use 
							if(thisButtonNo < noOfButtons)
							{
								// set button display and speech values
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								// set all buttons deselected
								setAllButtonsDeselected();
								// set button selected
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}
					if(noOfButtonsPerPage > 4)
					{
						btn5.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn5.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn5.getHeight();
						// only change the button numbers if finger is in button
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 4;
	// only display buttons if actually in use 
							if(thisButtonNo < noOfButtons)
							{
								// set button display and speech values
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								// set all buttons deselected
								setAllButtonsDeselected();
								// set button selected
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}
					if(noOfButtonsPerPage > 5)
					{
						btn6.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn6.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn6.getHeight();
						// only change the button numbers if finger is in button
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 5;
	// only display buttons if actually in use 
							if(thisButtonNo < noOfButtons)
							{
								// set button display and speech values
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								// set all buttons deselected
								setAllButtonsDeselected();
								// set button selected
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}
					if(noOfButtonsPerPage > 6)
					{
						btn7.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn7.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn7.getHeight();
						// only change the button numbers if finger is in button
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * maxButtonsPerPage + 6;
	// only display buttons if actually in use 
							if(thisButtonNo < noOfButtons)
							{
								// set button display and speech values
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								// set all buttons deselected
								setAllButtonsDeselected();
								// set button selected
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}
					// Home and close use the full view width, with no margin.
					btnHome.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnHome.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnHome.getHeight();
					if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						// These codes sit above any item index, so buttonUp can tell navigation
						// apart from scheme items.
						thisButtonNo = 1000;
						// Navigation targets take their label and speech from fixed resources, not
						// from the item arrays.
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						// set all buttons deselected
						setAllButtonsDeselected();
					}
					// Previous responds only after page 0 and next only before the last page,
					// matching setPreviousButton and setNextButton.
					if(pageNumber > 0)
					{
						btnPrevious.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnPrevious.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							// set all buttons deselected
							setAllButtonsDeselected();
						}
					}
					// The last page index is (noOfButtons - 1) / noOfButtonsPerPage with integer
					// division; 24 items at five per page gives 4.
					if(pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage))
					{
						btnNext.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnNext.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							// set all buttons deselected
							setAllButtonsDeselected();
						}
					}
					btnClose.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnClose.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnClose.getHeight();
					if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						// set all buttons deselected
						setAllButtonsDeselected();
					}
// if onTouchListener -> action down
					if(motion == MotionEvent.ACTION_DOWN)
					{
						// set current button to button we are now on - MUST do this first
						currentButtonNo = thisButtonNo;
						// reset number of fingers
						noOfFingers = 1;
						// A fresh gesture clears the two-finger bar and records its start point
						// for measuring swipes.
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						// reset button count
						buttonCount = 1;
						// Landing on a control starts its feedback at once; landing on nothing
						// does nothing until a move enters a control.
						if(thisButtonNo > -1)
						{
							// do button action
							buttonDown(xpos, ypos);
							// The feedback type is read fresh from preferences here, not from the
							// feedbackType field.
							if(ALSPreferences.getFeedbackType().equals("Click"))
							{
								// The earcon name is mapped to the raw resource before each play.
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								// flush the queue so the click plays at once
								textToSpeech.playEarcon("clickdown" , 0, null);
							}
						}
					}
// another finger down
					if(motion == MotionEvent.ACTION_POINTER_DOWN)
					{
						// Any second finger marks the gesture so that the lift will not press.
						noOfFingers = noOfFingers + 1;
						twoFinger = true;
					}
// if move and button1 down and we move to new button
					if(motion == MotionEvent.ACTION_MOVE && noOfFingers == 1 && thisButtonNo > -1 && thisButtonNo != currentButtonNo)
					{
						// set current button to button we are now on	- MUST do this first
						currentButtonNo = thisButtonNo;
						// increment button count
						buttonCount = buttonCount + 1;
						// do button action
						buttonDown(xpos, ypos);
						if(ALSPreferences.getFeedbackType().equals("Click"))
						{
							if(thisButtonNo > -1)
							{
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								// queue the click after anything already playing
								textToSpeech.playEarcon("clickdown", 1, null);
							}
						}
					}
// if ACTION_UP button press finished - play wav
					if(motion == MotionEvent.ACTION_UP)
					{
						// The release click plays before buttonUp runs, so it sounds even when the
						// lift presses nothing.
						if(ALSPreferences.getFeedbackType().equals("Click"))
						{
							if(thisButtonNo > -1)
							{
								textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
								textToSpeech.playEarcon("clickup", 0, null);
							}
						}
// set all buttons deselected - even if we moved off the button and no other event will occur
						setAllButtonsDeselected();
						// Only a single-finger gesture that never had a second finger can press on
						// lift; the counters are then cleared for the next gesture.
						if(noOfFingers == 1 && !twoFinger)
							buttonUp(xpos, ypos);
// remove button count
						buttonCount = 0;
// remove all fingers
						noOfFingers = 0;
					}
					// Two-finger swipe: when one finger lifts, vertical travel of more than a
					// share of the screen height turns the page, downward going back and upward
					// going forward.
					if(motion == MotionEvent.ACTION_POINTER_UP)
					{
						noOfFingers = noOfFingers - 1;
						// downY is where the gesture started, or the last button entry point,
						// since buttonDown also sets it. For example, with a screen height of 800
						// px and a share of 0.25, the travel must exceed 200 px.
						if(ypos - downY > ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())
						{
							previousPage();
						}
						else if(downY - ypos > ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())
						{
							nextPage();
						}
					}
					// Clears the highlight once the finger is off every control, so no button
					// stays selected.
					if(thisButtonNo == -1)
					{
						setAllButtonsDeselected();
					}
					// Returning true consumes the event, so the view keeps receiving the rest of
					// the gesture.
					return true;
		        }
			});
		}
	}
	
	/**
	 * Skips the default filling of this window's accessibility events and reports them as
	 * complete.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
        return true;
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
		// Keys still go through normal dispatch, but every key is reported as handled, so it goes
		// no further.
		super.dispatchKeyEvent(event);
        return true;
    }
   
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		// A long press on Home is swallowed; other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_HOME)
			return true;
		else
			return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
	    // The first press of Search, Volume Up or Volume Down is swallowed; auto-repeat events
	    // fall through to the default handling.
	    if((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
	        return true;
	    if((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0))
	        return true;
	    else if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0))
	        return true;
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Redraws after a scheme change: items first so the icons reflect the new scheme, then
	 * colours, then the page, then a full deselect pass.
	 */
	private void refreshPage()
	{
	    loadTextButtons();
	    setPhone();
		setButtons(pageNumber);
		setAllButtonsDeselected();	
	}

	/**
	 * Loads scheme colours and device settings from preferences into the shared fields and applies
	 * brightness, volume and the background. Brightness Off forces all four colours to opaque
	 * black, and setButtons hides every control in that state.
	 */
	private static void setPhone()
	{
		colorScheme = ALSPreferences.getColorScheme();

		if(ALSPreferences.getBrightness().equals("Off"))
		{
			selectedTextColor = 0xff000000;
			deselectedTextColor = 0xff000000;
			selectedBackground = 0xff000000;
			deselectedBackground = 0xff000000;
		}
		else
		{
			selectedTextColor = ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}

    	// Brightness is reapplied on every call, so changes made elsewhere take effect when this
    	// screen resumes or its focus changes.
    	WindowManager.LayoutParams layout = window.getAttributes();
    	layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255F;
    	window.setAttributes(layout);

    	// Volume is re-read on each call and applied only when it differs from the stream.
    	volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
    	mode = ALSPreferences.getMode();
    	userLevel = ALSPreferences.getUserLevel();
    	feedbackType = ALSPreferences.getFeedbackType();
    	// Refreshed here because setButtons and the touch listener read it straight after.
    	noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

    	if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		
		// A deselected background of 0 is fully transparent, so the image named in preferences is
		// loaded from Georgie/etc on external storage and set as the background. A null path
		// leaves the background as it was. Any other scheme paints it opaque black.
		if(deselectedBackground == 0)
		{
			String imagePath = null;
			imagePath = ALSPreferences.getBackgroundImage();
			if(imagePath != null)
			{
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + imagePath);
				BitmapDrawable bitmapValue= new BitmapDrawable(resources, bitmap);
				imageView.setBackgroundDrawable(bitmapValue);
			}
		}
		else
			imageView.setBackgroundColor(0xff000000);
	}

	/**
	 * Draws page pageNo into the seven slots. A slot beyond the per-page count is GONE; a slot
	 * whose item index is at or past noOfButtons, or any slot while brightness is Off, is
	 * INVISIBLE; the rest are VISIBLE and drawn deselected. For example, page 4 at five per page
	 * shows indices 20 to 23 in slots 1 to 4, leaves slot 5 INVISIBLE and makes slots 6 and 7
	 * GONE.
	 */
	private void setButtons(int pageNo)
	{
		if(noOfButtonsPerPage > 0)
		{
			// The brightness check is made for each slot, so brightness Off hides every item, even
			// items that exist.
			if((noOfButtonsPerPage * pageNo + 0) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn1, noOfButtonsPerPage * pageNo + 0);
				btn1.setVisibility(View.VISIBLE);
			}
			else
				btn1.setVisibility(View.INVISIBLE);
		}
		else
			btn1.setVisibility(View.GONE);

		if(noOfButtonsPerPage > 1)
		{
			if((noOfButtonsPerPage * pageNo + 1) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn2, noOfButtonsPerPage * pageNo + 1);
				btn2.setVisibility(View.VISIBLE);
			}
			else
				btn2.setVisibility(View.INVISIBLE);
		}
		else
			btn2.setVisibility(View.GONE);

		if(noOfButtonsPerPage > 2)
		{
			if((noOfButtonsPerPage * pageNo + 2) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn3, noOfButtonsPerPage * pageNo + 2);
				btn3.setVisibility(View.VISIBLE);
			}
			else
				btn3.setVisibility(View.INVISIBLE);
		}
		else
			btn3.setVisibility(View.GONE);

		if(noOfButtonsPerPage > 3)
		{
			if((noOfButtonsPerPage * pageNo + 3) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn4, noOfButtonsPerPage * pageNo + 3);
				btn4.setVisibility(View.VISIBLE);
			}
			else
				btn4.setVisibility(View.INVISIBLE);
		}
		else
			btn4.setVisibility(View.GONE);

		if(noOfButtonsPerPage > 4)
		{
			if((noOfButtonsPerPage * pageNo + 4) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn5, noOfButtonsPerPage * pageNo + 4);
				btn5.setVisibility(View.VISIBLE);
			}
			else
				btn5.setVisibility(View.INVISIBLE);
		}
		else
			btn5.setVisibility(View.GONE);

		if(noOfButtonsPerPage > 5)
		{
			if((noOfButtonsPerPage * pageNo + 5) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn6, noOfButtonsPerPage * pageNo + 5);
				btn6.setVisibility(View.VISIBLE);
			}
			else
				btn6.setVisibility(View.INVISIBLE);
		}
		else
			btn6.setVisibility(View.GONE);

		if(noOfButtonsPerPage > 6)
		{
			if((noOfButtonsPerPage * pageNo + 6) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn7, noOfButtonsPerPage * pageNo + 6);
				btn7.setVisibility(View.VISIBLE);
			}
			else
				btn7.setVisibility(View.INVISIBLE);
		}
		else
			btn7.setVisibility(View.GONE);
				
		// The navigation buttons come next, then focus moves to btnNoFocus so that no visible
		// button holds it.
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();

		btnNoFocus.requestFocus();
	}
	
	/**
	 * Highlights one slot with item buttonNo's label and colours. The colour tables are indexed by
	 * item number, which here is the scheme number, so each button is drawn in the scheme it names
	 * rather than the active one. Indices at or past noOfButtons are ignored.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo)
	{
		if(buttonNo < noOfButtons)
		{
			// The label and content description are rewritten at every highlight, because the same
			// view shows different items on different pages.
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTextColor(ALSColors.selectedTextColor[buttonNo]);
			button.setBackgroundColor(ALSColors.selectedBackground[buttonNo]);
			if(ALSPreferences.getShowIcons())
			{
				// The shared icon drawable is tinted by multiplying it with the text colour.
				buttonIcon[buttonNo].setColorFilter(ALSColors.selectedTextColor[buttonNo], PorterDuff.Mode.MULTIPLY);
// icon above the text if fewer than 3 buttons, otherwise beside it (right for AE, left elsewhere)
				if(ALSPreferences.getNoOfButtons() < 3)
				{
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else
				{
					// GeorgieMainActivity.configuredForCountry is a shared static, read on every
					// draw.
					if(GeorgieMainActivity.configuredForCountry.equals("AE"))
					{
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					else
					{
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			}
			else
				button.setGravity(Gravity.CENTER);
			// Indices 0, 5 and 15 to 19 get a matte drawable tinted by multiplying it with the
			// background colour; every other index keeps its colour background.
			if(buttonNo == 0)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(ALSColors.selectedBackground[buttonNo], PorterDuff.Mode.MULTIPLY);
			}
			else if(buttonNo == 5)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(ALSColors.selectedBackground[buttonNo], PorterDuff.Mode.MULTIPLY);
			}
			else if(buttonNo == 15)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(ALSColors.selectedBackground[buttonNo], PorterDuff.Mode.MULTIPLY);
			}
			else if(buttonNo == 16)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(ALSColors.selectedBackground[buttonNo], PorterDuff.Mode.MULTIPLY);
			}
			else if(buttonNo == 17)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(ALSColors.selectedBackground[buttonNo], PorterDuff.Mode.MULTIPLY);
			}
			else if(buttonNo == 18)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(ALSColors.selectedBackground[buttonNo], PorterDuff.Mode.MULTIPLY);
			}
			else if(buttonNo == 19)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(ALSColors.selectedBackground[buttonNo], PorterDuff.Mode.MULTIPLY);
			}
			else
			{	       
   	    		// Plain buttons set the text colour again and filter their current background, the
   	    		// colour drawable set above, with the shared porterDuffMode.
   	    		button.setTextColor(ALSColors.selectedTextColor[buttonNo]);
				button.getBackground().setColorFilter(ALSColors.selectedBackground[buttonNo], porterDuffMode);
			}
		}
	}
	
	/**
	 * Draws a slot in its resting state with the same label and icon layout rules as
	 * setTextButtonSelected, using the deselected colour tables at the item's index.
	 */
	private void setTextButtonDeselected(TextView button, int buttonNo)
	{
		if(buttonNo < noOfButtons)
		{
			button.setText(buttonDisplay[buttonNo]);
    		button.setTextColor(ALSColors.deselectedTextColor[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setBackgroundColor(ALSColors.deselectedBackground[buttonNo]);
			if(ALSPreferences.getShowIcons())
			{
				buttonIcon[buttonNo].setColorFilter(ALSColors.deselectedTextColor[buttonNo], PorterDuff.Mode.MULTIPLY);
// icon above the text if fewer than 3 buttons, otherwise beside it (right for AE, left elsewhere)
				if(ALSPreferences.getNoOfButtons() < 3)
				{
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else
				{
					if(GeorgieMainActivity.configuredForCountry.equals("AE"))
					{
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					else
					{
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			}
			else
				button.setGravity(Gravity.CENTER);
			// Matte indices get their drawable with no tint and set the shared blend mode to DST.
			if(buttonNo == 0)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if(buttonNo == 5)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			}
			else if(buttonNo == 15)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			}
			else if(buttonNo == 16)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			}
			else if(buttonNo == 17)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if(buttonNo == 18)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			}
			else if(buttonNo == 19)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			}
			else
			{
				// Plain buttons get a small left padding, and their colour background is filtered
				// with whatever porterDuffMode holds at that moment.
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(ALSColors.deselectedBackground[buttonNo], porterDuffMode);
			}
		}
	}
	
	/**
	 * Resets all seven slots for the current page. Slots past the per-page count are restyled too
	 * but keep the visibility setButtons gave them, and the guard skips indices at or past
	 * noOfButtons.
	 */
	private void setAllButtonsDeselected()
	{
		setTextButtonDeselected(btn1, pageNumber * noOfButtonsPerPage + 0);
		setTextButtonDeselected(btn2, pageNumber * noOfButtonsPerPage + 1);
		setTextButtonDeselected(btn3, pageNumber * noOfButtonsPerPage + 2);
		setTextButtonDeselected(btn4, pageNumber * noOfButtonsPerPage + 3);
		setTextButtonDeselected(btn5, pageNumber * noOfButtonsPerPage + 4);
		setTextButtonDeselected(btn6, pageNumber * noOfButtonsPerPage + 5);
		setTextButtonDeselected(btn7, pageNumber * noOfButtonsPerPage + 6);
	}

	/**
	 * Visible unless brightness is Off.
	 */
	private void setHomeButton()
	{
		// If brightness off, hide the button
		if(ALSPreferences.getBrightness().equals("Off"))
				btnHome.setVisibility(View.INVISIBLE);
		else
				btnHome.setVisibility(View.VISIBLE);
	}

	/**
	 * Hidden on the first page and whenever brightness is Off.
	 */
	private void setPreviousButton(ImageButton imageButton, int pageNo)
	{
		if(pageNo == 0 || ALSPreferences.getBrightness().equals("Off"))
		{
			btnPrevious.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnPrevious.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage, and whenever brightness is
	 * Off.
	 */
	private void setNextButton(ImageButton imageButton, int pageNo)
	{
		if(pageNo == ((noOfButtons - 1) / noOfButtonsPerPage) || ALSPreferences.getBrightness().equals("Off"))
		{
			btnNext.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnNext.setVisibility(View.VISIBLE);
		}
	}
	
	private void setCloseButton()
	{
		// If brightness off, hide the button
		if(ALSPreferences.getBrightness().equals("Off"))
			btnClose.setVisibility(View.INVISIBLE);
		else
			btnClose.setVisibility(View.VISIBLE);
	}
	
    /**
     * Starts feedback for the control just entered. In Speech mode it speaks thisButtonSpeech,
     * cutting off earlier speech, with the text as the utterance id so onUtteranceCompleted fires,
     * and leaves speechFinishedTime null until then. Other modes stamp speechFinishedTime at once,
     * so a lift can press straight away.
     */
    public void buttonDown(float X, float Y)
    {
// timestamp down time - if feedback option is click this is the time button pressed only
    	buttonDownTime = Calendar.getInstance();
// null here as we have not played speech so if finger moved off screen we have no button times
    	speechFinishedTime = null;
// remember downX and downY as we need to check for moving off screen
    	downX = X;
    	downY = Y;
// if feedback option is speech play speech 
    	if(feedbackType.equals("Speech"))
        {
            if(textToSpeech != null)
            {
    			HashMap<String, String> params = new HashMap<String, String>();
    			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
   	    		textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
   	    		// The listener is registered after speak on each entry; its completion callbacks
   	    		// drive the hold timer.
   	    		textToSpeech.setOnUtteranceCompletedListener(this);
            }
        }
    	else
    	{
// timestamp speech finished time here if we do not use speech, otherwise it is done when we get the callback
// from textToSpeech.setOnUtteranceCompletedListener()
    		speechFinishedTime = Calendar.getInstance();
    	}
    }
    
    /**
     * Marks when speech ended and starts the hold timer; buttonUp measures the hold from this
     * stamp.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId)
    {
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
    }
    
	/**
	 * Only one hold timer runs at a time: a running one is cancelled with interruption before a
	 * new one starts, and a cancelled AsyncTask never reaches onPostExecute.
	 */
	private void startButtonPressTimer()
    {
    	if(alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)
    		alsButtonPressTimer.cancel(true);
    	alsButtonPressTimer = new ALSButtonPressTimer();
    	alsButtonPressTimer.execute();
    }
    
    /**
     * Waits one activation period in the background, then, on the UI thread, checks whether the
     * same single-finger hold is still in progress and the period has fully passed since speech
     * ended.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>
    {
    	@Override
    	protected Integer doInBackground(String... params)
    	{
    	    try
    	    {
    	    	// The sleep length comes from the speed preference through ALSSettings.
    	    	Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
    	    }
    	    catch (InterruptedException e)
    	    {
				// An interrupted sleep, caused by cancel, ends early with 0.
				return 0;
    	    }
    	    return 1;
    	}
    
    	@Override
    	protected void onPostExecute(Integer result)
    	{
    		// The time check repeats the wait against speechFinishedTime, in case that stamp was
    		// cleared or restamped during the sleep.
    		Calendar now = Calendar.getInstance();
    		if(speechFinishedTime != null && thisButtonNo != -1 && result == 1 && noOfFingers == 1 && (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()) && feedbackType.equals("Speech"))
        	{
    			// While buttonCount is above 1, a qualifying timer only decrements it; at 1, it
    			// sets the music volume again with FLAG_PLAY_SOUND, which plays the system volume
    			// tone as an audible cue. Example: after crossing two buttons (count 2), the first
    			// qualifying timer drops the count to 1 and the next one sounds the tone.
    			if(buttonCount > 1)
        		{
    				// reduce button count
        			buttonCount = buttonCount - 1;
        		}
    			else
        			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume, AudioManager.FLAG_PLAY_SOUND);
        	}
    	}
    }

	/**
	 * Decides on lift whether to act. Click and None act whenever speechFinishedTime is set;
	 * Speech also needs more than one activation period between the end of speech and the lift.
	 * Codes 1000 to 1003 navigate, and anything else goes by label to georgieButtonPressed.
	 */
	private void buttonUp(float X, float Y)
	{
		buttonUpTime = Calendar.getInstance();
		// Null means speech is still playing or this entry has already been handled, so nothing
		// happens.
		if(speechFinishedTime != null)
		{
			// Example in Speech mode with an activation period of 1000 ms: if speech ends at 0 ms,
			// lifting at 1200 ms presses and lifting at 800 ms does not.
			if (feedbackType.equals("Click") || feedbackType.equals("None") || (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))
			{
				if(thisButtonNo == 1000)
					homePage();
				else if(thisButtonNo == 1001)
					previousPage();
				else if(thisButtonNo == 1002)
					nextPage();
				else if(thisButtonNo == 1003)
					closePage();
				else
					georgieButtonPressed(thisButtonDisplay);
			}

			// Positions and speechFinishedTime are cleared, so a later lift with no new entry
			// presses nothing.
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
// set speech finished time to null so that if we have a second finger we don't press this button
			speechFinishedTime = null;
		}
	}

	/**
	 * Returns to GeorgieMainActivity, clearing any activities above an existing instance of it in
	 * the task, then finishes this one.
	 */
	private void homePage()
	{
		Intent AIntent = new Intent(this, GeorgieMainActivity.class);
        AIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        startActivity(AIntent);
        finish();
	}
	
	/**
	 * Steps back one page, announces the screen name with page N of M, and redraws. For example,
	 * moving to page index 1 with 24 items at five per page speaks position 2 of 5. lastPageNumber
	 * keeps the page for onActivityResult.
	 */
	public void previousPage()
	{
		if(pageNumber > 0)
		{
			lastPageNumber = --pageNumber;
			// Both timestamps are reset to the current time when the page changes.
			buttonUpTime = buttonDownTime = Calendar.getInstance();
			// The page count is (noOfButtons + noOfButtonsPerPage - 1) / noOfButtonsPerPage, a
			// division rounded up.
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + noOfButtonsPerPage - 1) / noOfButtonsPerPage));
			setButtons(pageNumber);
		}
	}
	
	public void nextPage()
	{
		// Moves forward only before the last page index; the announcement and bookkeeping match
		// previousPage.
		if(pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage))
		{
			lastPageNumber = ++pageNumber;
			buttonUpTime = buttonDownTime = Calendar.getInstance();
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + noOfButtonsPerPage - 1) / noOfButtonsPerPage));
			setButtons(pageNumber);
		}
	}
	
	/**
	 * Finishes without opening another activity, returning to whatever lies beneath it.
	 */
	private void closePage()
	{
        finish();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
	}
	
	/**
	 * Each resume starts again at page 0 and rebuilds colours, items and the page, so preference
	 * changes made elsewhere appear on return.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
    public void onStop()
	{
		super.onStop();
    }
    
	@Override
	public void onDestroy()
	{
		// Shuts the engine down and clears the shared field, so nothing uses it after destruction.
		if(textToSpeech != null)
		{
			textToSpeech.shutdown();
			textToSpeech = null;
		}
		super.onDestroy();
	}
	  
	/**
	 * A voice-data check result either recreates the engine on success or opens the platform
	 * installer for voice data. For any other returning activity, a fresh engine is made and the
	 * page saved in lastPageNumber is redrawn.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RESULT_CHECK_TTS_DATA)
		{
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				if(textToSpeech != null)
					textToSpeech.shutdown();
				// The old engine is shut down before a replacement bound to this activity is
				// created.
				textToSpeech = new TextToSpeech(this, this);
			}
			else
			{
				// On a failed check, the platform's voice-data installer is opened.
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
		else
		{
    		if(textToSpeech != null)
    			textToSpeech.shutdown();
    		textToSpeech = new TextToSpeech(this, this);
    		pageNumber = lastPageNumber;
    		setPhone();
    		setButtons(pageNumber);
			onActivityResultCallback(requestCode, resultCode, data);
		}
	}

    @Override
    public void onInit(int status)
    {
		// Announces the screen name and page position once the engine calls back; the page count
		// rounds up, so 24 items at five per page gives 5.
		ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + noOfButtonsPerPage - 1) / noOfButtonsPerPage));
    }

  	/**
  	 * Runs when focus is both gained and lost, re-reading preferences and redrawing the current
  	 * page.
  	 */
  	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		setPhone();
		setButtons(pageNumber);
	}
}
