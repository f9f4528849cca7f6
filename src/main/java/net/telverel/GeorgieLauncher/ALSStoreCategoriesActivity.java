/*
 * Shows a paged list of store categories as large text buttons, each with a display label, a
 * spoken label and a tinted icon, and opens an item list for the category the user picks. There
 * are two input paths. When the feedback type is "Accessibility", ordinary click listeners on the
 * button views are used. Otherwise the views are made unclickable, and one touch listener on the
 * background image hit-tests raw touch coordinates against each button's screen rectangle: it
 * announces a button on press and activates it on release once speech has finished and an
 * activation period has passed. All screen state lives in static fields shared by the lifecycle
 * methods, the touch listener and the timer task. onCreate, onResume and onActivityResult each
 * call setPhone, then loadTextButtons, then setButtons; onWindowFocusChanged calls setPhone and
 * then setButtons.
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
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

public class ALSStoreCategoriesActivity extends Activity implements OnUtteranceCompletedListener, OnInitListener
{
	/**
	 * Request code compared in onActivityResult to pick the text-to-speech data branch; every
	 * other request code, including the one used for the item list, takes the refresh branch.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;
	private static final int RESULT_USER_LEVEL = 2;
	private static final int RESULT_COLORS = 3;
	private static final int RESULT_VOLUME = 4;
	private static final int RESULT_BRIGHTNESS = 5;
	private static final int RESULT_BUTTONS = 6;
	private static final int RESULT_FEEDBACK = 7;
	private static final int RESULT_INPUT = 8;
	private static final int RESULT_OUTPUT = 9;
	private static final int RESULT_FONTS = 10;
	private static final int RESULT_UNITS = 11;
	private static final int RESULT_HEARTBEAT = 12;
	/**
	 * Static fields keep their values across instances of this class within the process, and both
	 * input paths and the timer task read them directly.
	 */
	private static ContentResolver contentResolver = null;
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;
	/**
	 * Prefix of the page announcement "name N of total", set in loadTextButtons and spoken by
	 * onInit, previousPage and nextPage.
	 */
	private static String screenNameSpoken = "";
	/**
	 * Zero-based index of the page on screen; lastPageNumber keeps the page reached by paging so
	 * onActivityResult can restore it.
	 */
	private static int pageNumber = 0;
	private static int lastPageNumber = 0;
	private static ImageView imageView = null;
	/**
	 * Labels of whatever lies under the current touch, reset to the "no button" strings at the
	 * start of every touch event.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	/**
	 * Receives focus at the end of each setButtons call.
	 */
	private static TextView btnNoFocus = null;
	private static TextView btn1 = null;
	private static TextView btn2 = null;
	private static TextView btn3 = null;
	private static TextView btn4 = null;
	private static TextView btn5 = null;
	private static TextView btn6 = null;
	private static TextView btn7 = null;
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;
	/**
	 * Number of distinct buttons entered during one touch gesture: set to 1 on the first press,
	 * raised on each move onto a new button, and lowered by the timer task.
	 */
	private static int buttonCount = 0;
	/**
	 * maxButtonsPerPage is the number of text button views in the layout; noOfButtonsPerPage is
	 * the count the preferences ask to use on each page.
	 */
	private static int maxButtonsPerPage = 7;
	private static int noOfButtonsPerPage = 5;
	/**
	 * Button codes: -1 means nothing, 0 to noOfButtons-1 is a category index, and 1000 to 1003
	 * stand for home, previous, next and close. currentButtonNo is the button last announced in
	 * this gesture, and thisButtonNo is the hit-test result for the current event.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;
	/**
	 * Where the first finger landed; the pointer-up swipe test measures vertical travel from
	 * downY.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	private static Calendar buttonDownTime = null;
	/**
	 * Null until the spoken label finishes (or at once when the feedback type is not "Speech");
	 * buttonUp will not activate anything while it is null.
	 */
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * noOfFingers counts fingers down in the current gesture; twoFinger stays true from the first
	 * extra finger until the next ACTION_DOWN, which blocks activation on release.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;
	private static int resumeCount = 0;
	/**
	 * Blend mode applied to a button's plain background for colour schemes that have no matte
	 * drawable. It starts as DST_ATOP and is set to DST only in setTextButtonDeselected.
	 */
	private static Mode porterDuffMode = Mode.DST_ATOP;
	private static Boolean optionsMenuDisplayed = false;
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	/**
	 * Colour scheme index and the four colours derived from it by setPhone.
	 */
	private static int colorScheme = 0;
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;
	public static TextToSpeech textToSpeech = null;
	private static AudioManager audioManager = null;
	public static Vibrator vibrator = null;
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	/**
	 * Capacity of the parallel button arrays; loadTextButtons fills only the first seven entries.
	 */
	private static int maxButtons = 20;
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	/**
	 * Number of filled entries in the parallel arrays; every index check in the hit test,
	 * setButtons and buttonUp compares against it.
	 */
	private static int noOfButtons = 0;
	/**
	 * The pending wait started after an utterance completes; startButtonPressTimer keeps at most
	 * one running.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;
	
	/**
	 * Rebuilds the seven category entries in fixed order. noOfButtons is reset to 0 first, so
	 * repeated calls from onCreate, onResume and onActivityResult overwrite the entries rather
	 * than append, and the method always ends with noOfButtons at 7.
	 */
	private void loadTextButtons()
	{
		iconSize = ALSHelper.getButtonIconSize();
		// Font size from the helper, given 1 and the buttons-per-page preference.
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		// The typeface file name comes from preferences and is loaded from the app's assets.
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
		screenNameSpoken = getString(R.string.storeCategoriesScreenSpoken);
		
		noOfButtons = 0;

		buttonDisplay[noOfButtons] = getString(R.string.internetCategoryDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.internetCategorySpoken);		
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_internet_category);
		// Each icon is decoded, copied to an ARGB_8888 bitmap and wrapped in its own drawable. The
		// colour filter set later then acts on that drawable alone.
		Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutable);
		// setCompoundDrawables draws a drawable at its existing bounds, so without this square of
		// iconSize the icon would have no size.
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons += 1;
		
		buttonDisplay[noOfButtons] = getString(R.string.travelCategoryDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.travelCategorySpoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_travel_category);
		mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutable);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons += 1;

		buttonDisplay[noOfButtons] = getString(R.string.navigationCategoryDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.navigationCategorySpoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_navigation_category);
		mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutable);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons += 1;

		buttonDisplay[noOfButtons] = getString(R.string.entertainmentCategoryDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.entertainmentCategorySpoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_entertainment_category);
		mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutable);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons += 1;

		buttonDisplay[noOfButtons] = getString(R.string.informationCategoryDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.informationCategorySpoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_information_category);
		mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutable);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons += 1;

		buttonDisplay[noOfButtons] = getString(R.string.utilitiesCategoryDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.utilitiesCategorySpoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_utilities_category);
		mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutable);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons += 1;

		buttonDisplay[noOfButtons] = getString(R.string.miscellaneousCategoryDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.miscellaneousCategorySpoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_miscellaneous_category);
		mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutable);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons += 1;
	}
	
	/**
	 * Uses the view's current text as the category, which is the display label setButtons placed
	 * in that slot for the current page.
	 */
	private void accessibilityButtonPressed(TextView button)
	{
		storeItems(button.getText().toString());
	}

	/**
	 * Receives thisButtonDisplay from buttonUp, so both input paths pass the same display label as
	 * the category.
	 */
	private void georgieButtonPressed(String button)
	{		
		storeItems(button);
	}

	/**
	 * Opens the item list for the category under the "category" extra. Its request code does not
	 * match RESULT_CHECK_TTS_DATA, so the result is handled by the refresh branch of
	 * onActivityResult.
	 */
	private void storeItems(String category)
	{
		Intent intent = new Intent(this, ALSStoreItemsActivity.class);
		intent.putExtra("category", category);
		startActivityForResult(intent, 999);  
	}

    private void onActivityResultCallback(int requestCode, int resultCode, Intent data)
    {
    	
    }
    
	/**
	 * Builds the screen in dependency order. The helper, preferences, settings, audio manager,
	 * window and views are all set before setPhone, loadTextButtons and setButtons use them, and
	 * the input path is chosen last.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alsbuttons);
		context = this;
		window = getWindow();
		resources  = getResources();
		alsHelper = new ALSHelper(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		// Stores the pixel size in the helper; the swipe thresholds later read the height back
		// through getScreenHeight.
		alsHelper.setScreenResolution(height, width);
		// A single private preference file backs both the preferences and the settings objects.
		SharedPreferences sharedPreferences = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);
		alsPreferences = new ALSPreferences(sharedPreferences);
		alsSettings = new ALSSettings(sharedPreferences);
		alsColors = new ALSColors();
		colorScheme = ALSPreferences.getColorScheme();
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// The brightness level is divided by 255 into the 0 to 1 range of screenBrightness; a
		// level of 128 gives about 0.502.
		float brightness = alsSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255.0f;
		layout.screenBrightness = brightness;
		getWindow().setAttributes(layout);
		// Disables the keyguard and sets the window to dismiss it, show over the lock screen and
		// turn the screen on. The setFlags mask equals the value, so exactly these three flags are
		// set.
		KeyguardManager keyManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		keyManager.newKeyguardLock("keyguard").disableKeyguard();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
				             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, 
				             WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
				             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		volume = alsSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The music stream is written only when its volume differs from the preferred level; a
		// flag of 0 shows no volume UI and plays no sound.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);		
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// This activity is both the init and the utterance listener; onInit speaks the page
		// announcement once the engine is ready.
		textToSpeech = new TextToSpeech(this, this);
		resources = getResources();
		imageView = (ImageView)findViewById(R.id.alsbuttons);
		btnNoFocus = (TextView)findViewById(R.id.btnNoFocus);
		btn1 = (TextView)findViewById(R.id.btn1);
		btn2 = (TextView)findViewById(R.id.btn2);
		btn3 = (TextView)findViewById(R.id.btn3);
		btn4 = (TextView)findViewById(R.id.btn4);
		btn5 = (TextView)findViewById(R.id.btn5);
		btn6 = (TextView)findViewById(R.id.btn6);
		btn7 = (TextView)findViewById(R.id.btn7);
		btnHome = (ImageButton)findViewById(R.id.btnHome);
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
		// With accessibility off, the helper level is set to 1. With it on, API 14 and above sets
		// level 3 and forces the "Accessibility" feedback type, while older versions set level 2.
		// setPhone re-reads feedbackType just below, so a forced type decides which input path is
		// wired.
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		if (isAccessibilityEnabled == 0)
		{
			alsHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		}
		else
		{
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				alsHelper.setAccessibilityLevel(3);
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			}
			else
				alsHelper.setAccessibilityLevel(2);
		}
		// Order matters: setPhone sets the colours and the per-page count, loadTextButtons fills
		// the arrays, and setButtons needs both.
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);

		if (feedbackType.equals("Accessibility"))
		{			
			// Each listener passes its own view, so the category sent is whatever label that slot
			// shows on the current page.
			btn1.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn1);
					}
				});
			btn2.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn2);
					}
				});
			btn3.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn3);
					}
				});
			btn4.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn4);
					}
				});
			btn5.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn5);
					}
				});
			btn6.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn6);
					}
				});
			btn7.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn7);
					}
				});
			btnHome.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						homePage();
					}
				});
			btnPrevious.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{						
						previousPage();
					}
				});
			btnNext.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						nextPage();
					}
				});
			btnClose.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						closePage();
					}
				});
		}
		else
		{
			// In touch mode the views are made non-clickable and non-long-clickable so they do not
			// consume touches themselves; all selection is decided by the hit test on the image
			// view.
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
			// Hit-test the touch position against every button on the screen
			imageView.setOnTouchListener(new OnTouchListener()
			{
				// Every event recomputes the button under the finger from raw screen coordinates,
				// which share a coordinate system with getLocationOnScreen. The tests run in a
				// fixed order and a later match overwrites an earlier one, and then the action
				// type decides what to do with the result.
				public boolean onTouch(View view, MotionEvent motionEvent)
				{
					int action = motionEvent.getAction();
					int xpos = (int)motionEvent.getRawX();
					int ypos = (int)motionEvent.getRawY();
					int[] screenpos = new int[2];
					int x1, y1;
					int x2, y2;
					int motion = action & MotionEvent.ACTION_MASK;
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);
					btn1.getLocationOnScreen(screenpos);
					// Text buttons, and the previous and next buttons, accept touches only inside
					// a horizontal inset of the margin on each side, while home and close use
					// their full bounds. For a button at x=0, 400 pixels wide, with a margin of
					// 20, touches from 20 to 380 count.
					x1 = screenpos[0] + alsSettings.getMargin();
					x2 = screenpos[0] + btn1.getWidth() - alsSettings.getMargin();
					y1 = screenpos[1];
					y2 = screenpos[1] + btn1.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						// Category index is page times buttons per page plus slot; on page 1 with
						// 5 per page, slot 0 is entry 5. A slot past the last entry still sets
						// thisButtonNo, but the labels stay at the "no button" strings and
						// buttonUp will not activate it.
						thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
						if (thisButtonNo < noOfButtons)
						{
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();							
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}
					// A slot is tested only when the page shows at least that many buttons,
					// matching the slots setButtons leaves visible.
					if (noOfButtonsPerPage > 1)
					{
						btn2.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn2.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn2.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();							
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 2)
					{
						btn3.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn3.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn3.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();							
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 3)
					{
						btn4.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn4.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn4.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();							
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 4)
					{
						btn5.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn5.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn5.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();							
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 5)
					{
						btn6.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn6.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn6.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();							
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 6)
					{
						btn7.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn7.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn7.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();							
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}
					btnHome.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnHome.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnHome.getHeight();						
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						// Navigation codes start at 1000, above any category index the 20-entry
						// arrays allow, so buttonUp can tell them apart.
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();							
					}
					// Previous can be hit only from page 1 onward, matching setPreviousButton,
					// which hides it on page 0.
					if (pageNumber > 0)
					{
						btnPrevious.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btnPrevious.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnPrevious.getHeight();						
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();							
						}
					}
					// The last page index is (noOfButtons - 1) / noOfButtonsPerPage, which is 1
					// with 7 buttons at 5 per page, so next can be hit only from page 0.
					if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage)
					{
						btnNext.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btnNext.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnNext.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();							
						}
					}
					btnClose.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnClose.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnClose.getHeight();						
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();							
					}
					// A fresh gesture: one finger, count of buttons entered set to 1, swipe origin
					// recorded. A button is announced only when the press lands on something.
					if (motion == MotionEvent.ACTION_DOWN)
					{					
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;
						if (thisButtonNo > -1)
						{
							buttonDown(xpos, ypos);
							if (ALSPreferences.getFeedbackType().equals("Click"))
							{
								// The click earcon is registered from a raw resource each time and
								// played with QUEUE_FLUSH, cutting off any earlier sound.
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}
					// Any extra finger marks the gesture as multi-finger, and it stays marked
					// until the next ACTION_DOWN.
					if (motion == MotionEvent.ACTION_POINTER_DOWN)
					{
						noOfFingers += 1;
						twoFinger = true;
					}
					if (motion == MotionEvent.ACTION_MOVE)
					{
						// While one finger slides, entering a different button announces it and
						// raises buttonCount. Sliding onto empty space leaves currentButtonNo
						// unchanged, so coming back to the same button is not announced again.
						// Clicks here use QUEUE_ADD so quick moves do not cut each other off.
						if (noOfFingers == 1)
						{
							if (thisButtonNo > -1 && thisButtonNo != currentButtonNo)
							{
								currentButtonNo = thisButtonNo;
								buttonCount += 1;
								buttonDown(xpos, ypos);
								if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1)
								{
									textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
									textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
								}
							}
						}
					}
					// Release clears highlighting, and activation is tried only if the whole
					// gesture stayed single-finger. The counters are reset either way.
					if (motion == MotionEvent.ACTION_UP)
					{
						if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1)
						{
							textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
							textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
						}
						setAllButtonsDeselected();
						if (noOfFingers == 1 && !twoFinger)
						{
							buttonUp(xpos, ypos);							
						}
						buttonCount = 0;
						noOfFingers = 0;
					}
					// A lifted extra finger is read as a vertical swipe. It is measured from
					// downY, recorded where the first finger landed.
					// Downward beyond the fraction of screen height goes back a page, upward goes
					// forward. With an 800-pixel screen and a setting of 0.25, the move must
					// exceed 200 pixels.
					if (motion == MotionEvent.ACTION_POINTER_UP)
					{
						noOfFingers -= 1;
						if (ypos - downY > alsHelper.getScreenHeight() * alsSettings.getDownSwipePercentage())
							previousPage();
						else if (downY - ypos > alsHelper.getScreenHeight() * alsSettings.getUpSwipePercentage())
							nextPage();
					}
					// A touch over no button removes any highlight left from earlier events.
					if (thisButtonNo == -1)
						setAllButtonsDeselected();
					// Consuming every event, including ACTION_DOWN, keeps the rest of the gesture
					// coming to this listener.
					return true;
				}
			});
		}
	}
	
	// Disable Accessibility Events
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		// Returns true without calling super, so the event carries no text from the view
		// hierarchy.
		return true;
	}

	// Consume every key event after normal dispatch
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		super.dispatchKeyEvent(event);
		return true;
	}

	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		// A long press of the home key is consumed here; other long presses go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_HOME)
			return true;
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first press of search, volume up and volume down is consumed, so these keys do not
		// change the volume set from preferences. Repeats of a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
			return true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0)
			return true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0)
			return true;
		return (super.onKeyDown(keyCode, event));
	}

    /**
     * Reloads the preference-driven state into the static fields and applies the brightness,
     * volume and background. It needs window, alsSettings, audioManager, resources and imageView,
     * all set by onCreate. With brightness "Off" every colour becomes black; otherwise each colour
     * is read from the tables at the scheme index.
     */
    private static void setPhone()
    {
		colorScheme = ALSPreferences.getColorScheme();
		if (ALSPreferences.getBrightness().equals("Off"))
		{
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		}
		else
		{
			selectedTextColor =  ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor =  ALSColors.deselectedTextColor[colorScheme];
			selectedBackground =  ALSColors.selectedBackground[colorScheme];
			deselectedBackground =  ALSColors.deselectedBackground[colorScheme];
		}
		WindowManager.LayoutParams layout = window.getAttributes();
		// Brightness and volume are reapplied on every call, so changes saved elsewhere take
		// effect when this screen refreshes.
		float brightness = alsSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255.0f;
		layout.screenBrightness = brightness;
		window.setAttributes(layout);		
		volume = alsSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);		
		// A deselected background of 0 (a fully transparent colour value) shows the image named in
		// preferences from external storage. Any other colour, including the all-black "Off" case,
		// gives a plain black background.
		if (deselectedBackground == 0)
		{
			String backgroundImage = ALSPreferences.getBackgroundImage();
			if (backgroundImage != null)
			{
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);                
				BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
				imageView.setBackgroundDrawable(bitmapDrawable);
			}
		}
		else
			imageView.setBackgroundColor(Color.BLACK);
    }

    /**
     * For each of the seven slots: a slot below the per-page count is visible only when its entry
     * exists and brightness is not "Off", and otherwise invisible but still taking space. Slots at
     * or above the count are GONE. With 7 entries, 5 per page, on page 1: slots 0 and 1 show
     * entries 5 and 6, slots 2 to 4 are invisible, and slots 5 and 6 are gone.
     */
    private void setButtons(int pageNo)
    {
    	if (noOfButtonsPerPage > 0)
    	{
			if (noOfButtonsPerPage * pageNo + 0 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn1, noOfButtonsPerPage * pageNo + 0);
				btn1.setVisibility(View.VISIBLE);
			}
			else
				btn1.setVisibility(View.INVISIBLE);
    	}		
    	else
    		btn1.setVisibility(View.GONE);
    	if (noOfButtonsPerPage > 1)
    	{
			if (noOfButtonsPerPage * pageNo + 1 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn2, noOfButtonsPerPage * pageNo + 1);
				btn2.setVisibility(View.VISIBLE);
			}
			else
				btn2.setVisibility(View.INVISIBLE);
    	}		
    	else
    		btn2.setVisibility(View.GONE);
    	if (noOfButtonsPerPage > 2)
    	{
			if (noOfButtonsPerPage * pageNo + 2 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn3, noOfButtonsPerPage * pageNo + 2);
				btn3.setVisibility(View.VISIBLE);
			}
			else
				btn3.setVisibility(View.INVISIBLE);
    	}		
    	else
    		btn3.setVisibility(View.GONE);
    	if (noOfButtonsPerPage > 3)
    	{
			if (noOfButtonsPerPage * pageNo + 3 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn4, noOfButtonsPerPage * pageNo + 3);
				btn4.setVisibility(View.VISIBLE);
			}
			else
				btn4.setVisibility(View.INVISIBLE);
    	}		
    	else
    		btn4.setVisibility(View.GONE);
    	if (noOfButtonsPerPage > 4)
    	{
			if (noOfButtonsPerPage * pageNo + 4 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn5, noOfButtonsPerPage * pageNo + 4);
				btn5.setVisibility(View.VISIBLE);
			}
			else
				btn5.setVisibility(View.INVISIBLE);
    	}		
    	else
    		btn5.setVisibility(View.GONE);
    	if (noOfButtonsPerPage > 5)
    	{
			if (noOfButtonsPerPage * pageNo + 5 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn6, noOfButtonsPerPage * pageNo + 5);
				btn6.setVisibility(View.VISIBLE);
			}
			else
				btn6.setVisibility(View.INVISIBLE);
    	}		
    	else
    		btn6.setVisibility(View.GONE);
    	if (noOfButtonsPerPage > 6)
    	{
			if (noOfButtonsPerPage * pageNo + 6 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn7, noOfButtonsPerPage * pageNo + 6);
				btn7.setVisibility(View.VISIBLE);
			}
			else
				btn7.setVisibility(View.INVISIBLE);
    	}		
    	else
    		btn7.setVisibility(View.GONE);
    	// Navigation buttons follow the same "Off" rule, and previous and next also depend on the
    	// page position.
    	setHomeButton();
    	setPreviousButton(btnPrevious, pageNo);
    	setNextButton(btnNext, pageNo);
    	setCloseButton();
    	// Moving focus to this view after each redraw means no category button holds focus.
    	btnNoFocus.requestFocus();
    }

    /**
     * Draws one slot in the selected colours, doing nothing when the index is past the last entry.
     * Text, spoken description, typeface and size are set each time, because one view shows
     * different entries as pages change.
     */
    private void setTextButtonSelected(TextView button, int buttonNo)
    {
    	if (buttonNo < noOfButtons)
    	{
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
			// Icons are tinted by multiplying with the text colour. With fewer than 3 buttons per
			// page the icon sits above centred text; otherwise it sits beside the text, on the
			// right when configuredForCountry in the main activity class is "AE" and on the left
			// in every other case.
			if (ALSPreferences.getShowIcons())
			{
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, Mode.MULTIPLY);
				if (ALSPreferences.getNoOfButtons() < 3)
				{
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else
					if (GeorgieMainActivity.configuredForCountry.equals("AE"))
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
			else
				button.setGravity(Gravity.CENTER);
	    	// The listed scheme numbers replace the background with a matte drawable tinted by the
	    	// selected colour. Any other scheme keeps the colour background set above, adds 2
	    	// pixels of left padding and applies porterDuffMode.
	    	if (colorScheme == 0)
	    	{	    		
	    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	    		button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
	    	}
	    	else
	    		if (colorScheme == 5)
		    	{		    		
		    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
		    		button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
		    	}
		    	else
		    		if (colorScheme == 15)
			    	{			    	
			    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			    		button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
			    	}
			    	else
			    		if (colorScheme == 16)
				    	{				    		
				    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				    		button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
				    	}
				    	else
				    		if (colorScheme == 17)
					    	{					    		
					    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
					    		button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
					    	}
					    	else	    		
					    		if (colorScheme == 18)
						    	{						    		
						    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
						    		button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
						    	}
						    	else
						    		if (colorScheme == 19)
							    	{							    	
							    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
							    		button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
							    	}
							    	else
							    	{
										button.setPadding(2, 0, 0, 0);
										button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
							    	}
    	}
    }

    /**
     * Same layout work as setTextButtonSelected, with the deselected colours. For the listed
     * schemes the matte drawable is set with no colour filter and porterDuffMode becomes DST, a
     * mode that leaves the destination as it is.
     */
    private void setTextButtonDeselected(TextView button, int buttonNo)
    {
    	if (buttonNo < noOfButtons)
    	{
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(deselectedTextColor);
			button.setBackgroundColor(deselectedBackground);
			if (ALSPreferences.getShowIcons())
			{
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor, Mode.MULTIPLY);
				if (ALSPreferences.getNoOfButtons() < 3)
				{
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else
					if (GeorgieMainActivity.configuredForCountry.equals("AE"))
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
			else
				button.setGravity(Gravity.CENTER);
	    	if (colorScheme == 0)
	    	{
	    		porterDuffMode = Mode.DST;
	    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	    	}
	    	else
	    		if (colorScheme == 5)
		    	{
		    		porterDuffMode = Mode.DST;
		    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
		    	}
		    	else
		    		if (colorScheme == 15)
			    	{
			    		porterDuffMode = Mode.DST;
			    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			    	}
			    	else
			    		if (colorScheme == 16)
				    	{
				    		porterDuffMode = Mode.DST;
				    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				    	}
				    	else
				    		if (colorScheme == 17)
					    	{
					    		porterDuffMode = Mode.DST;
					    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
					    	}
					    	else	    		
					    		if (colorScheme == 18)
						    	{
						    		porterDuffMode = Mode.DST;
						    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
						    	}
						    	else
						    		if (colorScheme == 19)
							    	{
							    		porterDuffMode = Mode.DST;
							    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
							    	}
							    	else
								    {
										button.setPadding(2, 0, 0, 0);
										button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
								    }
    	}
    }

    /**
     * Redraws all seven slots of the current page as deselected. Indices past the last entry are
     * skipped by the guard inside, and visibility is left as setButtons set it.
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

    private void setHomeButton()
    {
		if (ALSPreferences.getBrightness().equals("Off"))
			btnHome.setVisibility(View.INVISIBLE);
		else
			btnHome.setVisibility(View.VISIBLE);		
    }

    /**
     * Hidden on the first page and whenever brightness is "Off".
     */
    private void setPreviousButton(ImageButton imageButton, int pageNo)
    {
		if ((pageNo == 0) || (ALSPreferences.getBrightness().equals("Off")))
			btnPrevious.setVisibility(View.INVISIBLE);
		else
			btnPrevious.setVisibility(View.VISIBLE);
    }

    private void setNextButton(ImageButton imageButton, int pageNo)
    {
		// Hidden on the last page, whose index is (noOfButtons - 1) / noOfButtonsPerPage. With 7
		// entries and 7 per page that is 0, so a single page hides both previous and next.
		if ((pageNo == (noOfButtons - 1) / noOfButtonsPerPage) || (ALSPreferences.getBrightness().equals("Off")))
			btnNext.setVisibility(View.INVISIBLE);
		else
			btnNext.setVisibility(View.VISIBLE);
    }

    private void setCloseButton()
    {
		if (ALSPreferences.getBrightness().equals("Off"))
			btnClose.setVisibility(View.INVISIBLE);
		else
			btnClose.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the announcement for thisButtonSpeech and clears the speech-finished time, so a
     * release before the speech ends does nothing. With "Speech" feedback, the utterance ID lets
     * onUtteranceCompleted record the end time. Any other feedback type records it at once, so
     * release can act immediately.
     */
    public void buttonDown(float X, float Y)
	{
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = X;
		downY = Y;
		if (feedbackType.equals("Speech"))
		{
			if (textToSpeech != null)
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		}
		else
			speechFinishedTime = Calendar.getInstance();
	}
	
	/**
	 * Marks the end of the spoken label and starts the wait handled by the timer task.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId)
	{
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}
	
	/**
	 * Cancels a running wait before starting a new one, so only the latest utterance's wait is
	 * pending. cancel(true) interrupts the sleep and doInBackground returns 0.
	 */
	private void startButtonPressTimer()
	{
		if (alsButtonPressTimer != null)
		{
			if (alsButtonPressTimer.getStatus() == Status.RUNNING)
				alsButtonPressTimer.cancel(true);
		}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}

	/**
	 * Acts only if the label has finished, or the feedback is not speech. "Click" and "None"
	 * activate at once. Otherwise the finger must stay down longer than the activation period
	 * after speech ends: with a 1000 ms period, a lift 1200 ms after the end activates, and a lift
	 * at 800 ms is dropped. Either way the press state is cleared.
	 */
	private void buttonUp(float X, float Y)
	{
		buttonUpTime = Calendar.getInstance();
		if (speechFinishedTime != null)
		{
			if (feedbackType.equals("Click") || feedbackType.equals("None") || (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > alsSettings.getActivationPeriod(ALSPreferences.getSpeed())))
			{
				if (thisButtonNo == 1000)
					homePage();
				else if (thisButtonNo == 1001)
					previousPage();
				else 
					if (thisButtonNo == 1002)
						nextPage();
				    else 
				    	if (thisButtonNo == 1003)
				    		closePage();
				        else if (thisButtonNo >= 0 && thisButtonNo < noOfButtons)
				        	georgieButtonPressed(thisButtonDisplay);
			}
			upX = 0; downX = 0; upY = 0; downY = 0;
			speechFinishedTime = null;
		}
	}

	private void homePage()
	{
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity to the front and removes the
		// activities above it; this screen then finishes itself.
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void previousPage()
	{
		if (pageNumber > 0)
		{
			pageNumber -= 1;
			lastPageNumber = pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			// The total page count is a ceiling done in integers, (n + per - 1) / per: with 7
			// entries at 5 per page, 11 / 5 gives 2, so page 0 is announced as "1 of 2".
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (int)(((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
			setButtons(pageNumber);
		}
	}

	public void nextPage()
	{
		// Upper bound is the last page index, so the button and the swipe both stop at the final
		// page.
		if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage)
		{
			pageNumber += 1;
			lastPageNumber = pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (int)(((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
			setButtons(pageNumber);
		}
	}

	private void closePage()
	{
		// Returns to the activity that started this screen.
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
	
	@Override
	public void onResume()
	{
		// Every resume rebuilds the entries and shows page 0; this also runs right after onCreate,
		// so the first display is built twice.
		super.onResume();
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
		setAllButtonsDeselected();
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
		super.onDestroy();
		// The engine in the static field is shut down, whichever instance it holds at that point.
		if (textToSpeech != null) textToSpeech.shutdown();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		// The text-to-speech data-check code creates the engine when data passes and otherwise
		// opens the system installer. Any other code replaces the engine with a new one, returns
		// to the last page reached by paging, reloads preferences and redraws.
		if (requestCode == RESULT_CHECK_TTS_DATA)
		{
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
				textToSpeech = new TextToSpeech(this, this);
	         else
	         {
	             Intent installTTSIntent = new Intent();
	             installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	             startActivity(installTTSIntent);
	         }
		}
		else
		{
			if (textToSpeech != null) textToSpeech.shutdown();
			textToSpeech = new TextToSpeech(this, this);
			pageNumber = lastPageNumber;
			setPhone();
			loadTextButtons();
			setButtons(pageNumber);
			setAllButtonsDeselected();
	        onActivityResultCallback(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onInit(int status)
	{
        // Speaks the page announcement for any status value the engine reports.
        ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (int)(((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
	}
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs on both gaining and losing focus, reapplying preferences and redrawing the current
        // page without rebuilding the entries.
        super.onWindowFocusChanged(hasFocus);
        setPhone();
        setButtons(pageNumber);
    }
	/**
	 * Waits for one activation period off the UI thread and then reports whether the wait
	 * completed (1) or was interrupted (0). The result is handled on the UI thread in
	 * onPostExecute.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected void onPostExecute(Integer result)
	    {
			Calendar calendarNow = Calendar.getInstance();
			// Acts only when the wait completed, the label has finished, a button is still under a
			// single finger, the period has elapsed and feedback is "Speech". While buttonCount is
			// above 1, each such wait lowers it by one; when it is 1, the music volume is set
			// again with FLAG_PLAY_SOUND, which plays the system sound cue.
			if (speechFinishedTime != null && thisButtonNo != -1 && result == 1)
			{
				if (noOfFingers == 1)
				{
					if (calendarNow.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= alsSettings.getActivationPeriod(ALSPreferences.getSpeed()))
					{
						if (feedbackType.equals("Speech"))
						{
							if (buttonCount > 1)
							{
								buttonCount -= 1;
							}
							else
							{
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
							}
						}
					}
				}
			}
		}
		
		@Override
		protected Integer doInBackground(String... strings)
		{
			try
			{
				// The sleep lasts the activation period for the current speed preference, the same
				// limit buttonUp compares against.
				Thread.sleep(alsSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			}
			catch (InterruptedException e)
			{
				return 0;
			}
			return 1;
		}
	}
}
