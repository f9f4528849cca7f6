/*
 * Shows a paged list of entertainment apps (the books, podcasts, radio and YouTube entries found
 * among ALSGeorgieApps) as large text buttons and launches the one the user picks. Layout,
 * colours, brightness, volume and feedback style come from ALSPreferences and ALSSettings:
 * setPhone applies them, loadTextButtons fills the parallel button arrays, and setButtons paints
 * the seven slots for the current page. In accessibility mode the views get ordinary click
 * listeners. Otherwise a touch listener hit-tests raw coordinates against each slot, speaks the
 * button under the finger through TextToSpeech, and buttonUp activates it once the speech and the
 * activation period have passed. All fields except the press timer are static, and onCreate must
 * run before setPhone or the touch handler, because they use the views and services it stores.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

/**
 * Implements the TTS init and utterance-completed callbacks itself: onInit speaks the page
 * announcement, and onUtteranceCompleted starts the press timer that follows a spoken button name.
 */
public class ALSEntertainmentActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener
{
	/**
	 * Request code that onActivityResult treats as a voice-data check result; any other request
	 * code is handled as a return from a launched screen.
	 */
	private static final int RESULT_TTS_TEST = 1;
	static private ContentResolver contentResolver = null;
	static private Context context = null;
	static private Window window = null;
	static private Resources resources = null;

	/**
	 * Screen name put in front of each page announcement, e.g. the name followed by "2 of 3";
	 * loadTextButtons sets it.
	 */
	static private String screenNameSpoken = "";
	/**
	 * pageNumber is zero-based and is spoken as pageNumber + 1. lastPageNumber keeps the page set
	 * by previousPage or nextPage so that onActivityResult can restore it.
	 */
	static private int pageNumber = 0, lastPageNumber = 0;
	static private ImageView imageView = null;
	/**
	 * Text and speech for whatever lies under the finger, recomputed on every touch event. They
	 * default to the no-button strings when nothing is hit; buttonDown speaks thisButtonSpeech and
	 * buttonUp launches by thisButtonDisplay.
	 */
	static private String thisButtonDisplay = "";
	static private String thisButtonSpeech = "";
	/**
	 * Non-button view that setButtons gives focus to after each repaint, so no app button starts
	 * out focused.
	 */
	static private TextView btnNoFocus = null;
	static private TextView btn1 = null;
	static private TextView btn2 = null;
	static private TextView btn3 = null;
	static private TextView btn4 = null;
	static private TextView btn5 = null;
	static private TextView btn6 = null;
	static private TextView btn7 = null;
	static private ImageButton btnHome = null;
	static private ImageButton btnClose = null;
	static private ImageButton btnPrevious = null;
	static private ImageButton btnNext = null;
	/**
	 * Number of distinct buttons the finger has entered in the current one-finger gesture: 1 on
	 * ACTION_DOWN, plus 1 for each slide onto another button, 0 on ACTION_UP. The press timer
	 * counts it down.
	 */
	static private int buttonCount = 0;
	/**
	 * Equals the seven layout slots btn1 to btn7. The touch handler computes the seventh slot's
	 * index as pageNumber * maxButtonsPerPage + 6, while the other slots use noOfButtonsPerPage.
	 */
	static private int maxButtonsPerPage = 7;
	/**
	 * Slots shown per page, reloaded from preferences in onCreate and setPhone. It is the divisor
	 * in every page calculation, so a value of 0 would throw ArithmeticException in setNextButton
	 * and in the page announcements.
	 */
	static private int noOfButtonsPerPage = 5;
	/**
	 * -1 means nothing is under the finger, 0 and up are indices into the button arrays, and 1000
	 * to 1003 stand for home, previous, next and close. currentButtonNo holds the button last
	 * entered, so ACTION_MOVE can tell when the finger reaches a different one.
	 */
	static private int currentButtonNo = -1, thisButtonNo = -1;
	static private Typeface typeFace = null;
	static private int fontSize = 0;
	static private int iconSize = 0;
	static private Boolean showIcons = true;
	/**
	 * Raw screen position where the current gesture started; downY is the origin for the
	 * two-finger swipe test.
	 */
	static private float downX = (float) 0.0, downY = (float) 0.0;
	static private float upX = (float) 0.0, upY = (float) 0.0;
	/**
	 * speechFinishedTime gates activation. buttonDown clears it, it is set when the spoken name
	 * finishes (or at once when there is no speech), and buttonUp acts only while it is non-null
	 * and then clears it again.
	 */
	static private Calendar buttonDownTime = null, speechFinishedTime = null,
			twoFingerDownTime = null, twoFingerUpTime = null, buttonUpTime;
	/**
	 * noOfFingers counts the pointers currently down. twoFinger stays true from the first
	 * ACTION_POINTER_DOWN until the next ACTION_DOWN, which stops buttonUp from launching anything
	 * at the end of a multi-finger gesture.
	 */
	static private int noOfFingers = 0;
	static private Boolean oneFinger = false, twoFinger = false;
	static private int resumeCount = 0;

	/**
	 * Mode for the colour filter in the fallback (non-matte) border branch of both button
	 * painters. setTextButtonDeselected switches it to DST whenever it paints a matte scheme, and
	 * because the field is static it keeps that value afterwards.
	 */
	static private PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	// Options variables
	static private Boolean optionsMenuDisplayed = false;

	/**
	 * Created in onCreate around the shared preferences; the rest of the class reads them through
	 * their static getters.
	 */
	static public ALSSettings alsSettings = null;
	static public ALSPreferences alsPreferences = null;
	static public ALSHelper alsHelper = null;
	static public ALSColors alsColors = null;
	/**
	 * Scheme index into the ALSColors arrays and the four colours that setPhone derives from it;
	 * with brightness "Off" all four colours are black.
	 */
	static private int colorScheme = 0, selectedTextColor = 0, selectedBackground = 0, deselectedTextColor = 0,
			deselectedBackground = 0;
	/**
	 * Music-stream volume chosen by preferences. setPhone applies it, and the press timer sets it
	 * again with a sound as a cue.
	 */
	static private int volume = 0;
	static private String mode = null, userLevel = null, feedbackType =
	null;

	/**
	 * Replaced on every onResume and after a voice-data check that passes; the previous engine is
	 * shut down first.
	 */
	static public TextToSpeech textToSpeech = null;
	static private AudioManager audioManager = null;
	static public Vibrator vibrator = null;

	/**
	 * Secure setting ACCESSIBILITY_ENABLED read in onCreate, 0 when absent; it selects the
	 * accessibility level passed to ALSHelper.
	 */
	static private int isAccessibilityEnabled = 0;
	static private String enabledAccessibilityProviders = "";

	/**
	 * Capacity of the parallel button arrays; loadTextButtons fills at most four entries.
	 */
	static private int maxButtons = 20;
	/**
	 * Parallel arrays indexed by button number: display text (also the lookup key for launching),
	 * spoken text, and an icon whose bounds are already set.
	 */
	static private String buttonDisplay[] = new String[maxButtons];
	static private String buttonSpoken[] = new String[maxButtons];
	static private String buttonData[] = new String[maxButtons];
	static private Drawable buttonIcon[] = new Drawable[maxButtons];
	/**
	 * Number of filled entries; indices at or above it are empty slots on the last page.
	 */
	static private int noOfButtons = 0;

	static private ArrayList<ALSGeorgieApp> alsGeorgieApps = null;
	/**
	 * Delay started after a spoken name. Only one runs at a time, because startButtonPressTimer
	 * cancels the previous one.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;

	/**
	 * Rebuilds the button arrays from scratch in a fixed order: books, podcasts, radio, YouTube.
	 * An entry is added only if some ALSGeorgieApp's display name equals the matching label string
	 * minus its first eight characters, so a missing app leaves no gap: without podcasts, radio
	 * takes index 1. A label shorter than eight characters makes substring throw. Font and icon
	 * sizes are also recomputed on every call.
	 */
	@SuppressWarnings("deprecation")
	private void loadTextButtons()
	{
		Bitmap _bitmap;
		iconSize = ALSHelper.getButtonIconSize();
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
		screenNameSpoken = getString(R.string.entertainmentCategoryScreenSpoken);

		noOfButtons = 0;

		// Only the first matching app is taken for each category, so duplicate names in the
		// registry still produce a single button.
		for (ALSGeorgieApp georgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
			if (georgieApp.getDisplayName().equals(getString(R.string.booksAppLabel).substring(8)))
			{
				buttonDisplay[noOfButtons] = georgieApp.getDisplayName();
				buttonSpoken[noOfButtons] = georgieApp.getSpokenName();
				// A mutable ARGB_8888 copy gives each button its own bitmap. setBounds is needed
				// because setCompoundDrawables draws a drawable at the bounds it already has.
				_bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_books).copy(
						Bitmap.Config.ARGB_8888, true);
				buttonIcon[noOfButtons] = new BitmapDrawable(resources, _bitmap);
				buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
				noOfButtons++;
				break;  // Exit the for loop when a match is found.
			}
		}

		for (ALSGeorgieApp georgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
			if (georgieApp.getDisplayName().equals(getString(R.string.podcastsAppLabel).substring(8)))
			{
				buttonDisplay[noOfButtons] = georgieApp.getDisplayName();
				buttonSpoken[noOfButtons] = georgieApp.getSpokenName();
				_bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_podcasts).copy(
						Bitmap.Config.ARGB_8888, true);
				buttonIcon[noOfButtons] = new BitmapDrawable(resources, _bitmap);
				buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
				noOfButtons++;
				break;
			}
		}

		for (ALSGeorgieApp georgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
			if (georgieApp.getDisplayName().equals(getString(R.string.radioAppLabel).substring(8)))
			{
				buttonDisplay[noOfButtons] = georgieApp.getDisplayName();
				buttonSpoken[noOfButtons] = georgieApp.getSpokenName();
				_bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_radio).copy(
						Bitmap.Config.ARGB_8888, true);
				buttonIcon[noOfButtons] = new BitmapDrawable(resources, _bitmap);
				buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
				noOfButtons++;
				break;
			}
		}

		for (ALSGeorgieApp georgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
			if (georgieApp.getDisplayName().equals(getString(R.string.youtubeAppLabel).substring(8)))
			{
				buttonDisplay[noOfButtons] = georgieApp.getDisplayName();
				buttonSpoken[noOfButtons] = georgieApp.getSpokenName();
				_bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_youtube).copy(
						Bitmap.Config.ARGB_8888, true);
				buttonIcon[noOfButtons] = new BitmapDrawable(resources, _bitmap);
				buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
				noOfButtons++;
				break;
			}
		}
	}

	/**
	 * Launches the first registered app whose display name equals the given text; text that
	 * matches no app does nothing.
	 */
	private void buttonPressed(String displayName)
	{
		for (ALSGeorgieApp georgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
			if (displayName.equals(georgieApp.getDisplayName()))
			{
				launchApp(georgieApp); // Launch the app.
				break;  // Exit the for loop when a match is found.
			}
		}
	}

	/**
	 * Accessibility path: the slot's current text is the display name written by the button
	 * painters, so the click resolves to the app painted in that slot.
	 */
	private void accessibilityButtonPressed(TextView button)
	{
		buttonPressed(button.getText().toString());
	}

	private void georgieButtonPressed(String display)
	{
		buttonPressed(display);
	}

	/**
	 * Started with startActivity rather than for a result, so the launched app returns no result
	 * to this activity.
	 */
	private void launchApp(ALSGeorgieApp app)
	{
		startActivity(app.getIntent());
	}

	/**
	 * Empty hook run at the end of onActivityResult for request codes other than the voice-data
	 * check.
	 */
	private void onActivityResultCallback(int requestCode, int resultCode, Intent data)
	{
	}

	// Activity methods
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); // Pass the event to the superclass.

		setContentView(R.layout.alsbuttons); // Set the GUI layout.

		// Static references used by setPhone and the button painters; each new instance overwrites
		// them.
		context = this;
		window = getWindow();
		resources = getResources();
		alsHelper = new ALSHelper(this);

		// Get the screen resolution
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Screen size is stored before anything reads it; the swipe thresholds in the touch
		// handler read it back through getScreenHeight.
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ALSHelper.setScreenResolution(displayMetrics.heightPixels, displayMetrics.widthPixels);

		// ALSPreferences and ALSSettings are both built over this one preferences file, opened
		// under a fixed name.
		SharedPreferences applicationPreferences = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);

		alsPreferences = new ALSPreferences(applicationPreferences);
		alsSettings = new ALSSettings(applicationPreferences);

		alsColors = new ALSColors();
		colorScheme = ALSPreferences.getColorScheme();

		// Set brightness
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The brightness level is divided by 255 to give the window's brightness fraction; a level
		// of 51 gives 0.2.
		params.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255.0f;
		getWindow().setAttributes(params);

		// Unlock the phone
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		// Disables the keyguard, and the window flags below show this screen over the lock screen
		// and turn the display on, so the buttons can be reached without unlocking.
		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();

		// Full screen, shown over and dismissing the lock screen, turning the screen on
		int windowFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		getWindow().setFlags(windowFlags, windowFlags);

		// Set volume
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Volume is written only when it differs from the current stream volume, with flags 0 so
		// no volume UI or sound goes with it.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// Set vibrator object
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Load text to speech engine
		textToSpeech = new TextToSpeech(this, this);

		resources = getResources();

		// Get buttons
		imageView = (ImageView) findViewById(R.id.alsbuttons);
		btnNoFocus = (TextView) findViewById(R.id.btnNoFocus);
		btn1 = (TextView) findViewById(R.id.btn1);
		btn2 = (TextView) findViewById(R.id.btn2);
		btn3 = (TextView) findViewById(R.id.btn3);
		btn4 = (TextView) findViewById(R.id.btn4);
		btn5 = (TextView) findViewById(R.id.btn5);
		btn6 = (TextView) findViewById(R.id.btn6);
		btn7 = (TextView) findViewById(R.id.btn7);

		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(getString(R.string.nextButtonSpoken));
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(),
				Settings.Secure.ACCESSIBILITY_ENABLED, 0);

		// Accessibility level: 1 when the system setting is off. Otherwise it is 3 on Ice Cream
		// Sandwich and later, which also forces the Accessibility feedback type and saves it, and
		// 2 on older releases.
		if (isAccessibilityEnabled == 0)
		{
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		}
		else
		{
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				ALSHelper.setAccessibilityLevel(3);
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			}
			else
			{
				ALSHelper.setAccessibilityLevel(2);
			}
		}

		pageNumber = 0;
		// setPhone re-reads feedbackType from ALSPreferences after the block above may have
		// changed it, and the listener choice below tests that refreshed value. loadTextButtons
		// must come before setButtons, which reads the filled arrays.
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);

		// Set Accessibility button pressed handlers
		if (feedbackType.equals("Accessibility"))
		{
			// Accessibility mode uses ordinary view clicks, with one listener for each slot and
			// each navigation button.
			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn1);
				}
			});

			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn2);
				}
			});

			btn3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn3);
				}
			});

			btn4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn4);
				}
			});

			btn5.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn5);
				}
			});

			btn6.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn6);
				}
			});

			btn7.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn7);
				}
			});

			btnHome.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					homePage();
				}
			});

			btnPrevious.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					previousPage();
				}
			});

			btnNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					nextPage();
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					closePage();
				}
			});
		}
		else
		{
			// Disable Accessibility button pressed handlers
			btn1.setClickable(false);
			// The views no longer take clicks; input arrives only through the imageView touch
			// listener below.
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

			// Set touch listener for gesture based input
			imageView.setOnTouchListener(new View.OnTouchListener()
			{
				// Every event hit-tests the raw position against the slots and the navigation
				// buttons, then updates the gesture state according to the action. Later tests
				// overwrite earlier ones, so where two areas overlap the last match wins.
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					int action = event.getAction();
					int xpos = (int) event.getRawX();
					int ypos = (int) event.getRawY();
					int x1, x2, y1, y2;
					int[] screenPos = new int[2];
					// ACTION_MASK strips the pointer index, so ACTION_POINTER_DOWN and
					// ACTION_POINTER_UP compare equal whichever finger moved.
					int motionEvent = action & MotionEvent.ACTION_MASK;

					// Reset on every event, so a position that matches no area counts as being
					// over no button.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);

					// Test if in area of button 1
					btn1.getLocationOnScreen(screenPos);
					// Each button slot shrinks by the settings margin on both left and right,
					// leaving a dead strip at its edges; the vertical extent is the full view
					// height.
					x1 = screenPos[0] + ALSSettings.getMargin();
					x2 = screenPos[0] + btn1.getWidth() - ALSSettings.getMargin();
					y1 = screenPos[1];
					y2 = screenPos[1] + btn1.getHeight();

					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						// The slot maps to a button number by page: with 5 per page on page 1,
						// this first slot is button 5. The number is assigned before the range
						// check, so an empty slot leaves thisButtonNo at an out-of-range index
						// while display and speech keep the no-button strings.
						thisButtonNo = pageNumber * noOfButtonsPerPage + 0;
						if (thisButtonNo < noOfButtons)
						{
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}

					// Slots beyond the per-page count are not tested; setButtons makes them GONE.
					if (noOfButtonsPerPage > 1)
					{
						// Test if in area of button 2
						btn2.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn2.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn2.getHeight();

						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 1;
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
						// Test if in area of button 3
						btn3.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn3.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn3.getHeight();

						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 2;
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
						// Test if in area of button 4
						btn4.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn4.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn4.getHeight();

						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 3;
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
						// Test if in area of button 5
						btn5.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn5.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn5.getHeight();

						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 4;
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
						// Test if in area of button 6
						btn6.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn6.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn6.getHeight();

						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * noOfButtonsPerPage + 5;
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
						// Test if in area of button 7
						btn7.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn7.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn7.getHeight();

						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = pageNumber * maxButtonsPerPage + 6;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}

					// Test if in area of home button
					btnHome.getLocationOnScreen(screenPos);
					// Home and close are tested over their full width, with no margin.
					x1 = screenPos[0];
					x2 = screenPos[0] + btnHome.getWidth();
					y1 = screenPos[1];
					y2 = screenPos[1] + btnHome.getHeight();

					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					// Previous is hit-tested only when a previous page exists, matching the
					// visibility that setPreviousButton gives it.
					if (pageNumber > 0)
					{
						// Test if in area of previous button
						btnPrevious.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btnPrevious.getHeight();

						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// (noOfButtons - 1) / noOfButtonsPerPage is the last page index by integer
					// division: 4 buttons at 3 per page give 1, and with no buttons Java's
					// truncation gives (-1) / 3 = 0.
					if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage)
					{
						// Test if in area of next button
						btnNext.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btnNext.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btnNext.getHeight();

						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// Test if in area of close button
					btnClose.getLocationOnScreen(screenPos);
					x1 = screenPos[0];
					x2 = screenPos[0] + btnClose.getWidth();
					y1 = screenPos[1];
					y2 = screenPos[1] + btnClose.getHeight();

					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					if (motionEvent == MotionEvent.ACTION_DOWN)
					{ // First finger on the screen
						// A new gesture starts: the two-finger mark is cleared and the start point
						// recorded; buttonDown then stamps the times and speaks the name.
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;

						if (thisButtonNo > -1)
						{
							buttonDown(xpos, ypos); // Finger went down on a button

							// Click feedback plays an earcon that flushes any queued speech; the
							// earcon is registered again each time it is used.
							if (ALSPreferences.getFeedbackType().equals("Click"))
							{
								textToSpeech.addEarcon("clickdown",
										ALS.getPackageName(), R.raw.clickdown);
								textToSpeech
										.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}

					if (motionEvent == MotionEvent.ACTION_POINTER_DOWN)
					{
						noOfFingers = noOfFingers + 1; // Increment number of fingers on the screen
						twoFinger = true;
					}

					// Fires only while exactly one finger is down and that finger reaches a
					// different button, navigation codes included; moving within one button or
					// over empty space does nothing.
					if (motionEvent == MotionEvent.ACTION_MOVE && noOfFingers == 1 && thisButtonNo > -1
							&& thisButtonNo != currentButtonNo)
					{
						currentButtonNo = thisButtonNo;
						buttonCount = buttonCount + 1;

						buttonDown(xpos, ypos); // Finger slid onto another button

						if (ALSPreferences.getFeedbackType().equals("Click")
								&& thisButtonNo > -1)
						{
							textToSpeech.addEarcon("clickdown", ALS.getPackageName(),
									R.raw.clickdown);
							// QUEUE_ADD here, unlike the flush on first touch, so quick slides
							// queue their clicks one after another.
							textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
						}
					}

					if (motionEvent == MotionEvent.ACTION_UP)
					{
						if (ALSPreferences.getFeedbackType().equals("Click")
								&& thisButtonNo > -1)
						{
							textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
							textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
						}

						setAllButtonsDeselected();  // Turn off all highlighted buttons

						// Launches only for a gesture that never had a second finger, so swipes
						// end here without activating anything.
						if (noOfFingers == 1 && !twoFinger)
						{
							buttonUp(xpos, ypos); // Last finger lifted while only one finger was on the screen
						}

						// Gesture counters are reset so the next ACTION_DOWN starts from a clean
						// state.
						buttonCount = 0;
						noOfFingers = 0;
					}

					if (motionEvent == MotionEvent.ACTION_POINTER_UP)
					{
						noOfFingers = noOfFingers - 1; // Decrement number of fingers on the screen

						// Swipes are measured from downY, recorded where the first finger lands and buttonUp
						// resets to 0. If the percentage is 0.25 on an 800-pixel screen, the
						// vertical travel must exceed 200 pixels; downward goes back a page and
						// upward goes forward.
						if (ypos - downY > ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())
						{
							previousPage(); // User swiped down the screen
						}
						else if (downY - ypos > ALSHelper.getScreenHeight()
								* ALSSettings.getUpSwipePercentage())
						{
							nextPage(); // User swiped up the screen
						}
					}

					// Clears any highlight when the position matches no area at all.
					if (thisButtonNo == -1) setAllButtonsDeselected();

					return true; // indicate event was handled
				}
			});
		}
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		// Report the event as populated without adding any text.
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The superclass still routes the key to onKeyDown and onKeyLongPress below; only its
		// return value is ignored.
		super.dispatchKeyEvent(event); // Pass the event to the superclass.

		// Always report the key event as handled.
		return true;
	}

	// Consume the long home key press.
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			// Event was consumed.
			return true;
		}

		// Pass the event to the superclass.
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Search and volume keys are swallowed on their first press only; repeats (getRepeatCount()
	 * above 0) fall through to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// If the search key is pressed then consume it.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
		{
			// Event was consumed.
			return true;
		}

		// If the volume up key is pressed then consume it.
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0)
		{
			// Event was consumed.
			return true;
		}

		// If the volume down key is pressed then consume it.
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0)
		{
			// Event was consumed.
			return true;
		}

		// Pass the event to the superclass to be processed in the normal
		// Android way.
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Applies preference-driven appearance and audio through the static window, audio manager and
	 * background view, so onCreate must have stored them first. It recomputes the four colours,
	 * brightness, volume, mode, feedback type and slots per page. The background is a file under
	 * Georgie/etc on external storage when the deselected background is transparent, and black
	 * otherwise. It is called from onCreate, onResume, focus changes and activity results.
	 */
	@SuppressWarnings("deprecation")
	static private void setPhone()
	{
		colorScheme = ALSPreferences.getColorScheme();

		// Brightness "Off" paints everything black, and setButtons also hides every button in that
		// case.
		if (ALSPreferences.getBrightness().equals("Off"))
		{
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		}
		else
		{
			// colorScheme indexes the ALSColors arrays directly, so a scheme beyond their length
			// throws ArrayIndexOutOfBoundsException.
			selectedTextColor = ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}

		// Set brightness
		WindowManager.LayoutParams layoutParameters = window.getAttributes();
		layoutParameters.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255.0f;

		window.setAttributes(layoutParameters);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// Only a transparent deselected background loads the image; when no image name is set, the
		// background is left as it was.
		if (deselectedBackground == Color.TRANSPARENT)
		{
			String backgroundImage = ALSPreferences.getBackgroundImage();
			Bitmap backgroundBitmap;
			Drawable backgroundDrawable;

			if (backgroundImage != null)
			{
				// decodeFile returns null for a missing or unreadable file.
				backgroundBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
						+ "/Georgie/etc/" + backgroundImage);
				backgroundDrawable = new BitmapDrawable(resources, backgroundBitmap);
				imageView.setBackgroundDrawable(backgroundDrawable);
			}
		}
		else
		{
			imageView.setBackgroundColor(Color.BLACK);
		}

	}

	/**
	 * Paints the seven slots for page pageNo, with slot k showing button pageNo *
	 * noOfButtonsPerPage + k. A slot is GONE when k is not below the per-page count, INVISIBLE
	 * when that button doesn't exist or brightness is "Off", and drawn deselected otherwise. With
	 * 5 per page and 4 apps on page 0, slots 1 to 4 show, slot 5 is invisible and slots 6 and 7
	 * are gone. The navigation buttons follow, then focus moves to btnNoFocus.
	 */
	private void setButtons(int pageNo)
	{
		if (noOfButtonsPerPage > 0)
		{
			if (noOfButtonsPerPage * pageNo + 0 < noOfButtons
					&& !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn1, noOfButtonsPerPage * pageNo
						+ 0);
				btn1.setVisibility(View.VISIBLE);
			}
			else btn1.setVisibility(View.INVISIBLE);
		}
		else btn1.setVisibility(View.GONE);

		if (noOfButtonsPerPage > 1)
		{
			if (noOfButtonsPerPage * pageNo + 1 < noOfButtons
					&& !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn2, noOfButtonsPerPage * pageNo
						+ 1);
				btn2.setVisibility(View.VISIBLE);
			}
			else btn2.setVisibility(View.INVISIBLE);
		}
		else btn2.setVisibility(View.GONE);

		if (noOfButtonsPerPage > 2)
		{
			if (noOfButtonsPerPage * pageNo + 2 < noOfButtons
					&& !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn3, noOfButtonsPerPage * pageNo
						+ 2);
				btn3.setVisibility(View.VISIBLE);
			}
			else btn3.setVisibility(View.INVISIBLE);
		}
		else btn3.setVisibility(View.GONE);

		if (noOfButtonsPerPage > 3)
		{
			if (noOfButtonsPerPage * pageNo + 3 < noOfButtons
					&& !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn4, noOfButtonsPerPage * pageNo
						+ 3);
				btn4.setVisibility(View.VISIBLE);
			}
			else btn4.setVisibility(View.INVISIBLE);
		}
		else btn4.setVisibility(View.GONE);

		if (noOfButtonsPerPage > 4)
		{
			if (noOfButtonsPerPage * pageNo + 4 < noOfButtons
					&& !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn5, noOfButtonsPerPage * pageNo
						+ 4);
				btn5.setVisibility(View.VISIBLE);
			}
			else btn5.setVisibility(View.INVISIBLE);
		}
		else btn5.setVisibility(View.GONE);

		if (noOfButtonsPerPage > 5)
		{
			if (noOfButtonsPerPage * pageNo + 5 < noOfButtons
					&& !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn6, noOfButtonsPerPage * pageNo
						+ 5);
				btn6.setVisibility(View.VISIBLE);
			}
			else btn6.setVisibility(View.INVISIBLE);
		}
		else btn6.setVisibility(View.GONE);

		if (noOfButtonsPerPage > 6)
		{
			if (noOfButtonsPerPage * pageNo + 6 < noOfButtons
					&& !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn7, noOfButtonsPerPage * pageNo
						+ 6);
				btn7.setVisibility(View.VISIBLE);
			}
			else btn7.setVisibility(View.INVISIBLE);
		}
		else btn7.setVisibility(View.GONE);

		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();

		btnNoFocus.requestFocus();
	}

	/**
	 * Draws a slot in the selected colours for button buttonNo; numbers at or above noOfButtons
	 * leave the view untouched. Icons are tinted with the text colour by MULTIPLY. They sit above
	 * the text when fewer than three buttons fit a page, on the right for country "AE", and on the
	 * left otherwise. Schemes 0, 5 and 15 to 19 swap in a matte drawable tinted with the selected
	 * background; other schemes keep the plain colour set earlier and filter it with
	 * porterDuffMode.
	 */
	@SuppressWarnings("deprecation")
	private void setTextButtonSelected(TextView btnText, int buttonNo)
	{
		if (buttonNo < noOfButtons)
		{
			btnText.setText(buttonDisplay[buttonNo]);
			btnText.setContentDescription(buttonSpoken[buttonNo]);
			btnText.setTypeface(typeFace);
			btnText.setTextSize(fontSize);
			btnText.setTextColor(selectedTextColor);
			btnText.setBackgroundColor(selectedBackground);

			if (ALSPreferences.getShowIcons())
			{
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);

				if (ALSPreferences.getNoOfButtons() < 3)
				{
					btnText.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					btnText.setGravity(Gravity.CENTER);
				}
				else if (GeorgieMainActivity.configuredForCountry.equals("AE"))
				{
					btnText.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
					btnText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}
				else
				{
					btnText.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
					btnText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			}
			else btnText.setGravity(Gravity.CENTER);

			// Draw border for button
			if (colorScheme == 0)
			{
				// setBackgroundDrawable replaces the ColorDrawable set by setBackgroundColor
				// above, so in these branches only the tint carries the selected colour.
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				btnText.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 5)
			{
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				btnText.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 15)
			{
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				btnText.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 16)
			{
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				btnText.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 17)
			{
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				btnText.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 18)
			{
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				btnText.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 19)
			{
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				btnText.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else
			{
				// Draw border for button
				btnText.setPadding(2, 0, 0, 0);
				// In this branch getBackground is still the ColorDrawable from setBackgroundColor.
				btnText.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			}
		}
	}

	/**
	 * Mirror of setTextButtonSelected using the deselected colours. Matte schemes get the untinted
	 * drawable, because no filter is applied to it. They also set the shared porterDuffMode to
	 * DST, which the fallback branch of either method reads on later calls.
	 */
	@SuppressWarnings("deprecation")
	private void setTextButtonDeselected(TextView btnText, int buttonNo)
	{
		if (buttonNo < noOfButtons)
		{
			btnText.setText(buttonDisplay[buttonNo]);
			btnText.setContentDescription(buttonSpoken[buttonNo]);
			btnText.setTypeface(typeFace);
			btnText.setTextSize(fontSize);
			btnText.setTextColor(deselectedTextColor);
			btnText.setBackgroundColor(deselectedBackground);

			if (ALSPreferences.getShowIcons())
			{
				// Both painters share the icon drawables, so this filter replaces the one that a
				// previous selection applied.
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);

				if (ALSPreferences.getNoOfButtons() < 3)
				{
					btnText.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					btnText.setGravity(Gravity.CENTER);
				}
				else if (GeorgieMainActivity.configuredForCountry.equals("AE"))
				{
					btnText.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
					btnText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}
				else
				{
					btnText.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
					btnText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			}
			else btnText.setGravity(Gravity.CENTER);

			// Draw border for button
			if (colorScheme == 0)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme == 5)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			}
			else if (colorScheme == 15)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			}
			else if (colorScheme == 16)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			}
			else if (colorScheme == 17)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme == 18)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			}
			else if (colorScheme == 19)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				btnText.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			}
			else
			{
				// Draw border for button
				btnText.setPadding(2, 0, 0, 0);
				btnText.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
			}
		}
	}

	/**
	 * Repaints all seven slots for the current page, whatever the per-page count. The painters
	 * skip numbers beyond noOfButtons, and slots that setButtons made GONE are repainted but stay
	 * hidden: with 2 per page on page 0, btn3 is painted as button 2 without being visible.
	 */
	private void setAllButtonsDeselected()
	{
		setTextButtonDeselected(btn1, pageNumber * noOfButtonsPerPage
				+ 0);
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
		else btnHome.setVisibility(View.VISIBLE);
	}

	/**
	 * Hidden on the first page or when brightness is "Off"; the parameter shadows the field of the
	 * same name.
	 */
	private void setPreviousButton(ImageButton btnPrevious, int pageNo)
	{
		if (pageNo == 0 || ALSPreferences.getBrightness().equals("Off"))
			btnPrevious.setVisibility(View.INVISIBLE);
		else btnPrevious.setVisibility(View.VISIBLE);
	}

	/**
	 * Hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage; with 4 apps at 2 per page
	 * that is page 1.
	 */
	private void setNextButton(ImageButton btnNext, int pageNo)
	{
		if (pageNo == (noOfButtons - 1) / noOfButtonsPerPage
				|| ALSPreferences.getBrightness().equals("Off"))
			btnNext.setVisibility(View.INVISIBLE);
		else btnNext.setVisibility(View.VISIBLE);
	}

	private void setCloseButton()
	{
		if (ALSPreferences.getBrightness().equals("Off"))
			btnClose.setVisibility(View.INVISIBLE);
		else btnClose.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a press on thisButtonNo. In Speech mode it speaks the button's name with the text
	 * itself as the utterance id, and speechFinishedTime stays null until onUtteranceCompleted;
	 * with no engine it stays null and buttonUp ignores the release. Other feedback types mark the
	 * speech as finished at once, so a release can act straight away.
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
				HashMap<String, String> textToSpeechHashMap = new HashMap<String, String>();
				// QUEUE_FLUSH drops the previous button's name when the finger moves on quickly.
				textToSpeechHashMap.put("utteranceId", thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, textToSpeechHashMap);
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		}
		else
		{
			speechFinishedTime = Calendar.getInstance();
		}
	}

	/**
	 * Stamps the end of speech, which starts the activation period that buttonUp measures from,
	 * and starts the delay whose completion can play the volume sound.
	 */
	@Override
	public void onUtteranceCompleted(String uttId)
	{
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}

	/**
	 * Waits one activation period off the main thread, then in onPostExecute checks that speech is
	 * in use and one finger still rests on a button. If buttonCount is above 1 it only decrements
	 * it; at 1 or below it sets the music volume again with FLAG_PLAY_SOUND, which plays the
	 * system volume tone. A cancelled task gets no onPostExecute call.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected void onPostExecute(Integer result)
		{
			if (speechFinishedTime != null)
			{
				Calendar now = Calendar.getInstance();

				if (thisButtonNo != -1 && result == 1 && noOfFingers == 1)
				{
					// Example: with a 1000 ms period and speech ending at t = 0, the test passes
					// once the timer returns at t = 1000 ms or later.
					if (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >=
							ALSSettings.getActivationPeriod(
									ALSPreferences.getSpeed()) && feedbackType.equals("Speech"))
					{
						if (buttonCount > 1)
						{
							buttonCount = buttonCount - 1;
						}
						else
						{
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
									AudioManager.FLAG_PLAY_SOUND);
						}
					}
				}
			}
		}

		@Override
		protected Integer doInBackground(String... text)
		{
			try
			{
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			}
			catch (InterruptedException e)
			{
				// cancel(true) interrupts the sleep; 0 marks an interrupted wait, which
				// onPostExecute treats as no press.
				return 0;
			}

			return 1;
		}
	}

	/**
	 * Restarts the delay: a running timer is cancelled with interruption before a new one starts,
	 * so only the newest spoken button can trigger the tone.
	 */
	private void startButtonPressTimer()
	{
		if (alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)
			alsButtonPressTimer.cancel(true);

		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}

	/**
	 * Activates thisButtonNo on release, but only when a press has been marked finished
	 * (speechFinishedTime non-null). Click and None act at once. Speech requires the release to
	 * come strictly more than one activation period after the name finished: with a 1500 ms
	 * period, lifting 1600 ms after speech ended activates, while lifting at 1000 ms does nothing.
	 * Either way, clearing speechFinishedTime uses up the press.
	 */
	private void buttonUp(float X, float Y)
	{
		buttonUpTime = Calendar.getInstance();

		if (speechFinishedTime != null)
		{
			if (feedbackType.equals("Click")
					|| feedbackType.equals("None")
					|| (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >
							ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))
			{
				if (thisButtonNo == 1000)
				{
					homePage();
				}

				else if (thisButtonNo == 1001)
				{
					previousPage();
				}
				else if (thisButtonNo == 1002)
				{
					nextPage();
				}
				else if (thisButtonNo == 1003)
				{
					closePage();
				}
				else
				{
					// Any other number, including an empty slot's index, goes by
					// thisButtonDisplay, which holds the no-button string for an empty slot.
					georgieButtonPressed(thisButtonDisplay); // User Georgie button
				}
			}

			upX = (float) 0.0;
			downX = (float) 0.0;
			upY = (float) 0.0;
			downY = (float) 0.0;
			speechFinishedTime = null;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing GeorgieMainActivity by clearing the
	 * activities above it, and finish removes this screen as well.
	 */
	private void homePage()
	{
		Intent georgieLauncher = new Intent(this, GeorgieMainActivity.class);
		georgieLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(georgieLauncher);
		finish();
	}

	/**
	 * Steps back one page unless already on the first, announces the new position and repaints.
	 * The total is a ceiling division: 4 apps at 3 per page give (4 + 2) / 3 = 2, so moving back
	 * to page index 0 speaks "1 of 2".
	 */
	public void previousPage()
	{
		if (pageNumber > 0)
		{
			lastPageNumber = --pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();

			ALSHelper.addSpeech(textToSpeech, screenNameSpoken
					+ " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken)
					+ " " + (noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage);
			setButtons(pageNumber);
		}
	}

	/**
	 * Advances only while below the last page index (noOfButtons - 1) / noOfButtonsPerPage; with 4
	 * apps at 3 per page, page 1 is the last.
	 */
	public void nextPage()
	{
		if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage)
		{
			lastPageNumber = ++pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();

			ALSHelper.addSpeech(textToSpeech, screenNameSpoken
					+ " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken)
					+ " " + (noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage);
			setButtons(pageNumber);
		}
	}

	/**
	 * Finishes without starting any activity, returning to whatever lies below this one in the
	 * back stack.
	 */
	private void closePage()
	{
		this.finish();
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
	 * Runs on every return to the screen: replaces the speech engine, whose onInit then announces
	 * the page, and rebuilds from page 0 with freshly loaded preferences and apps. The engine
	 * created in onCreate is therefore shut down on the first resume.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (textToSpeech != null)
		{
			textToSpeech.shutdown();
		}
		textToSpeech = new TextToSpeech(this, this);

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

	/**
	 * Releases the engine before the activity goes; the static reference still points at the
	 * shut-down object afterwards.
	 */
	@Override
	public void onDestroy()
	{
		if (textToSpeech != null)
		{
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * A voice-data check that passes restarts the engine, and a failing one opens the platform
	 * installer for TTS data. Other results restore the last page and rebuild the screen.
	 * onActivityResult runs just before onResume, which then resets pageNumber to 0 and rebuilds
	 * again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RESULT_TTS_TEST)
		{
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);
			}
			else
			{
				Intent install = new Intent();
				install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(install);
			}
		}
		else
		{
			// Set text on screen
			pageNumber = lastPageNumber;
			setPhone();
			loadTextButtons();
			setButtons(pageNumber);
			setAllButtonsDeselected();
			onActivityResultCallback(requestCode, resultCode, data);
		}
	}

	// Text-to-Speech implemented initialisation method
	@Override
	public void onInit(int status)
	{
		// Announces the screen and page once the engine starts, whatever the status, e.g. the
		// screen name with "1 of 1" for 4 apps at 5 per page on page 0.
		ALSHelper.addSpeech(textToSpeech,
				screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken)
						+ " " + (noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage);
	}

	/**
	 * Repaints on every focus change, gained or lost, and setPhone re-reads preferences each time;
	 * unlike onResume it keeps the current page and does not reload the app list.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		setPhone();
		setButtons(pageNumber);
	}
}
