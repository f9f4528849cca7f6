/*
 * Shows every launcher-visible app as paged text buttons and starts the chosen one, reading
 * layout, colours, brightness, volume and feedback mode from the shared preferences.
 * loadTextButtons fills parallel static arrays (label, spoken text, icon, launch intent) and
 * setButtons maps the current page onto seven fixed button slots. With accessibility feedback,
 * ordinary click listeners launch apps by matching the clicked label. Otherwise one touch listener
 * on the full-screen image view hit-tests each event against the buttons' screen rectangles and
 * speaks the label under the finger. A lift then activates that target once the activation period
 * has passed since the speech ended. Setup order matters: onCreate stores the context, window and
 * views before setPhone, loadTextButtons and setButtons run, and onResume repeats that rebuild on
 * page 0.
 */
package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.view.Display;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

/**
 * Implements the speech listeners so it can announce the page once the engine is ready and learn
 * when a spoken button label has finished.
 */
public class ALSOtherAppsActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {
	/**
	 * Request code handled in onActivityResult: a passing voice-data check recreates the speech
	 * engine, and any other result opens the TTS data installer.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;
	/**
	 * Request code used for every app launch; when the app returns, onActivityResult takes its
	 * other branch and rebuilds the page from lastPageNumber.
	 */
	private static final int RESULT_OTHER_APP = 2;
	
	private static ContentResolver contentResolver						= null;
	/**
	 * Set in onCreate; the static methods here (loadTextButtons, refreshPage) use it and the other
	 * static views, so they must not run before onCreate.
	 */
	private static Context context										= null;
	private static Window window										= null;
	private static Resources resources									= null;
	/**
	 * Prefix of the page announcement, spoken as "<name> N of M" by onInit, previousPage and
	 * nextPage.
	 */
	private static String screenNameSpoken								= "";
	/**
	 * Zero-based page index; slot k of page p shows entry p * noOfButtonsPerPage + k.
	 */
	private static int pageNumber										= 0;
	/**
	 * Page to restore after a launched app returns; only previousPage and nextPage update it.
	 */
	private static int lastPageNumber									= 0;

	/**
	 * Full-screen view that carries the background and, outside accessibility mode, receives every
	 * touch for hit-testing.
	 */
	private static ImageView imageView									= null;
	
	/**
	 * Label and speech of the target under the finger in the latest touch event; buttonUp passes
	 * the label to georgieButtonPressed, which finds the app by matching it.
	 */
	private static String thisButtonDisplay								= "";
	private static String thisButtonSpeech								= "";
	
	/**
	 * Takes focus at the end of each setButtons so no visible button is drawn focused.
	 */
	private static TextView btnNoFocus									= null;
	private static TextView btn1										= null;
	private static TextView btn2										= null;
	private static TextView btn3										= null;
	private static TextView btn4										= null;
	private static TextView btn5										= null;
	private static TextView btn6										= null;
	private static TextView btn7										= null;
	private static ImageButton btnHome									= null;
	private static ImageButton btnClose									= null;
	private static ImageButton btnPrevious								= null;
	private static ImageButton btnNext									= null;

	/**
	 * Number of distinct buttons entered during one touch; ACTION_DOWN sets 1, each move onto a
	 * new button adds 1, ACTION_UP resets it, and the press timer counts it down.
	 */
	private static int buttonCount										= 0;
	/**
	 * Number of slots in the layout, btn1 to btn7.
	 */
	private static int maxButtonsPerPage								= 7;
	/**
	 * Slots in use per page, re-read from preferences in onCreate and setPhone; the page
	 * arithmetic divides by it, so it must be positive before paging or announcing.
	 */
	private static int noOfButtonsPerPage								= 5;
	/**
	 * Target under the finger at the last down or accepted move; ACTION_MOVE compares the new hit
	 * with it to detect entering another button.
	 */
	private static int currentButtonNo									= -1;
	/**
	 * Hit-test result: -1 for nothing, an entry index for app buttons, and 1000 to 1003 for home,
	 * previous, next and close.
	 */
	private static int thisButtonNo										= -1;
	
	private static Typeface typeFace									= null;
	private static int fontSize											= 0;
	/**
	 * Text size for labels of 13 or more characters; singleFontSize is used for shorter ones.
	 */
	private static int doubleFontSize									= 0;
	private static int singleFontSize									= 0;
	private static int iconSize											= 0;
	private static Boolean showIcons									= true;

	private static float downX											= 0;
	private static float downY											= 0;
	private static float upX											= 0;
	private static float upY											= 0;
	/**
	 * Touch timestamps; only speechFinishedTime and buttonUpTime feed decisions, in buttonUp and
	 * the press timer.
	 */
	private static Calendar buttonDownTime								= null;
	private static Calendar speechFinishedTime							= null;
	private static Calendar twoFingerDownTime							= null;
	private static Calendar twoFingerUpTime								= null;
	private static Calendar buttonUpTime								= null;
	/**
	 * Pointers currently down in the gesture, raised by ACTION_POINTER_DOWN and lowered by
	 * ACTION_POINTER_UP.
	 */
	private static int noOfFingers										= 0;
	private static Boolean oneFinger									= false;
	/**
	 * Set when a second pointer lands and cleared only by the next ACTION_DOWN, so a gesture that
	 * ever had two fingers never activates on lift.
	 */
	private static Boolean twoFinger									= false;
	private static int resumeCount										= 0;
	/**
	 * Filter mode for colour schemes without a matte drawable; it starts as DST_ATOP, but
	 * deselecting under any matte scheme sets it to DST and nothing resets it.
	 */
	private static PorterDuff.Mode porterDuffMode						= PorterDuff.Mode.DST_ATOP;

	private static Boolean optionsMenuDisplayed							= false;
	
	/**
	 * Created in onCreate from the same preferences file; the rest of the class reads settings
	 * through the static getters of these classes.
	 */
	public static ALSSettings alsSettings								= null;	
	public static ALSPreferences alsPreferences							= null;
	public static ALSHelper alsHelper									= null;
	public static ALSColors alsColors									= null;
	/**
	 * Index into the ALSColors tables; colours 0, 5 and 15 to 19 also pick a matte button
	 * drawable.
	 */
	private static int colorScheme										= 0;
	/**
	 * Button colours set by setPhone, either from the scheme tables or all black when brightness
	 * is "Off".
	 */
	private static int selectedTextColor								= 0;
	private static int selectedBackground								= 0;
	private static int deselectedTextColor								= 0;
	private static int deselectedBackground								= 0;
	/**
	 * Music-stream level that setPhone and onCreate force whenever the current stream volume
	 * differs.
	 */
	private static int volume											= 0;
	private static String mode											= null;
	private static String userLevel										= null;
	private static String feedbackType									= null;
	
	/**
	 * Recreated in onActivityResult; each new engine calls onInit, which announces the current
	 * page.
	 */
	public static TextToSpeech textToSpeech								= null;
	private static AudioManager audioManager							= null;
	public static Vibrator vibrator										= null;

	/**
	 * Global accessibility switch from secure settings, 0 when off or unset.
	 */
	private static int isAccessibilityEnabled							= 0;
	private static String enabledAccessibilityProviders					= "";
	
	/**
	 * Capacity of the parallel arrays below; more launcher entries than this would throw
	 * ArrayIndexOutOfBoundsException inside loadTextButtons.
	 */
	private static int maxButtons										= 500;
	/**
	 * Entry i of these four arrays together describes one app button; entries at or past
	 * noOfButtons keep leftovers from earlier loads.
	 */
	private static String[] buttonDisplay								= new String[maxButtons];
	private static String[] buttonSpoken								= new String[maxButtons];
	private static String[] buttonData									= new String[maxButtons];
	private static Intent[] buttonAppIntent 							= new Intent[maxButtons];
	private static Drawable[] buttonIcon								= new Drawable[maxButtons];
	/**
	 * Count of valid entries, which drives the visibility, hit-testing and page-count arithmetic.
	 */
	private static int noOfButtons										= 0;
	
	/**
	 * The single pending press timer; startButtonPressTimer cancels a running one before starting
	 * a new one.
	 */
	private ALSButtonPressTimer alsButtonPressTimer						= null;
	
	/**
	 * Rebuilds the app list from a MAIN/LAUNCHER query sorted by label. Own-product entries are
	 * skipped, and the settings app is placed first above Standard level or left out at Basic and
	 * Standard. Existing array slots are overwritten in place rather than cleared.
	 */
	public static void loadTextButtons() {
		showIcons = ALSPreferences.getShowIcons();
		iconSize = ALSHelper.getButtonIconSize();
		// Font sizes for one-line and two-line labels given the configured number of buttons per
		// page.
		singleFontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		doubleFontSize = ALSHelper.getOptimumFontSize(2, ALSPreferences.getNoOfButtons());
		// Loads the font named in preferences from the assets, using the stored context.
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

		screenNameSpoken = context.getString(R.string.otherAppsScreenSpoken);

		// Reset first, so a null query result leaves the list empty.
		noOfButtons = 0;
		
		PackageManager packageManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgApps = packageManager.queryIntentActivities(mainIntent, 0);
		// Sorting by display label makes the pages alphabetical.
		Collections.sort(pkgApps, new ResolveInfo.DisplayNameComparator(packageManager));
		if (pkgApps != null) {
			int count = pkgApps.size();
			int applicationNo = 0;
			boolean settingsFound = false;
			// slot 0 is reserved for the settings app above the standard user level
			if (ALSPreferences.getUserLevel().equals("Basic") || ALSPreferences.getUserLevel().equals("Standard")) {
				applicationNo = 0;
			} else {
				// Ordinary apps start at index 1 so index 0 stays free; with three ordinary apps
				// they fill 1 to 3 and applicationNo ends at 4.
				applicationNo = 1;
			}
			
			for (int noOfOtherApps = 0; noOfOtherApps < count; noOfOtherApps++) {
				ResolveInfo info = pkgApps.get(noOfOtherApps);
				String appLabel = info.loadLabel(packageManager).toString();
				Drawable appIcon = info.loadIcon(packageManager);
				
				// Entries whose label starts with the product's own app label get no button.
				if (appLabel.startsWith(context.getString(R.string.productAppLabel))) {
					
				} else if (appLabel.equals(context.getString(R.string.settingsDisplay))) {
					if (ALSPreferences.getUserLevel().equals("Basic") || ALSPreferences.getUserLevel().equals("Standard")) {
						
					} else {					
						buttonDisplay[0] = info.loadLabel(packageManager).toString();					
						buttonSpoken[0] = info.loadLabel(packageManager).toString();
						buttonIcon[0] = appIcon;
						settingsFound = true;
						// setCompoundDrawables draws icons using their existing bounds, so each
						// icon is sized here to iconSize square.
						buttonIcon[0].setBounds(0,0, iconSize ,iconSize);
						
						// An explicit component intent with the usual launcher flags, so the app
						// starts in its own task or brings that task forward.
						buttonAppIntent[0] = new Intent(Intent.ACTION_MAIN);
						buttonAppIntent[0].addCategory(Intent.CATEGORY_LAUNCHER);
						buttonAppIntent[0].setComponent(
								new ComponentName(
										info.activityInfo.applicationInfo.packageName,
										info.activityInfo.name
										)
										);
						buttonAppIntent[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					}
				} else {
					
					buttonDisplay[applicationNo] = info.loadLabel(packageManager).toString();					
					buttonSpoken[applicationNo] = info.loadLabel(packageManager).toString();
					buttonIcon[applicationNo] = appIcon;
					buttonIcon[applicationNo].setBounds(0,0, iconSize ,iconSize);

					buttonAppIntent[applicationNo] = new Intent(Intent.ACTION_MAIN);
					buttonAppIntent[applicationNo].addCategory(Intent.CATEGORY_LAUNCHER);
					buttonAppIntent[applicationNo].setComponent(
							new ComponentName(
									info.activityInfo.applicationInfo.packageName,
									info.activityInfo.name
									)
									);
					buttonAppIntent[applicationNo].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					// Only ordinary apps advance the index, so skipped entries leave no gaps.
					applicationNo++;
				}
			}
			if (!settingsFound && !(ALSPreferences.getUserLevel().equals("Basic") || ALSPreferences.getUserLevel().equals("Standard"))) {
				// Slot 0 stayed empty, so everything shifts down one: with apps in 1 to 3,
				// applicationNo goes from 4 to 3 and indexes 1 to 3 are copied to 0 to 2
				// (arraycopy copes with overlapping ranges in one array).
				applicationNo--;
				System.arraycopy(buttonDisplay, 1, buttonDisplay, 0, applicationNo);
				System.arraycopy(buttonSpoken, 1, buttonSpoken, 0, applicationNo);
				System.arraycopy(buttonIcon, 1, buttonIcon, 0, applicationNo);
				System.arraycopy(buttonAppIntent, 1, buttonAppIntent, 0, applicationNo);
			}
			// applicationNo counts the reserved slot only when it was filled, so above Standard
			// level noOfButtons includes the settings entry when one was found.
			noOfButtons = applicationNo;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alsbuttons);
        
        context = this;
        window = getWindow();
        resources = getResources();

        alsHelper = new ALSHelper(this);
        Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		// Stored screen size; the swipe thresholds in the touch handler read the height back
		// through getScreenHeight.
		ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
        
        SharedPreferences sharedPreferences = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);
		alsPreferences = new ALSPreferences(sharedPreferences);
		alsSettings = new ALSSettings(sharedPreferences);
		alsColors = new ALSColors();
		
		colorScheme = ALSPreferences.getColorScheme();
		
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Brightness is held on a 0 to 255 scale; dividing by 255 gives the window's 0 to 1 range,
		// so 128 becomes about 0.5.
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness())/255f;
		getWindow().setAttributes(layout);
        
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
        // Together with the flags below, the activity shows and works over the lock screen without
        // unlocking.
        lock.disableKeyguard();
        
        // Using the same value as the mask sets exactly these four flags and leaves the others
        // unchanged.
        getWindow().setFlags(
        		  WindowManager.LayoutParams.FLAG_FULLSCREEN |
        		  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        		  WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
        		  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
        		  WindowManager.LayoutParams.FLAG_FULLSCREEN |
        		  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        		  WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
        		  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
      		);
        
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only writes when the level differs; flag 0 shows no volume UI and plays no sound.
		if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
		    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        
     	// Creation is asynchronous; onInit announces the page once the engine is ready.
     	textToSpeech = new TextToSpeech(this, this);
     	
        resources = getResources();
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
        
        // Accessibility off gives level 1. On ICE_CREAM_SANDWICH or later it gives level 3 and
        // forces "Accessibility" feedback; older versions get level 2 without changing the
        // feedback type.
        isAccessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (isAccessibilityEnabled == 0) {
        	ALSHelper.setAccessibilityLevel(1);
        	ALSPreferences.savePreferences();
        } else {
			enabledAccessibilityProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ALSHelper.setAccessibilityLevel(3);
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			} else {
				ALSHelper.setAccessibilityLevel(2);
			}
        }
        
		// Always opens on the first page.
		pageNumber = 0;
	    resources = getResources();
	    
	    pageNumber = 0;

        // setPhone re-reads feedbackType, so the "Accessibility" value forced just above is the
        // one the branch below sees; it also sets the colours and per-page count that setButtons
        // needs.
        setPhone();
        loadTextButtons(); 
        setButtons(pageNumber);

        // Accessibility mode relies on normal clicks; each slot finds its app by the label it
        // currently shows, so one listener per slot works on every page.
        if (feedbackType.equals("Accessibility")) {
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	accessibilityButtonPressed(btn1);
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	accessibilityButtonPressed(btn2);
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	accessibilityButtonPressed(btn3);
                }
            });
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	accessibilityButtonPressed(btn4);
                }
            });
            btn5.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	accessibilityButtonPressed(btn5);
                }
            });
            btn6.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	accessibilityButtonPressed(btn6);
                }
            });
            btn7.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	accessibilityButtonPressed(btn7);
                }
            });
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	homePage();
                }
            });
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	previousPage();
                }
            });
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	nextPage();
                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) { 
                	closePage();
                }
            });
            
        } else {
            // In the other modes every control is made non-clickable, and selection comes only
            // from the touch listener below, which hit-tests raw screen coordinates against each
            // control's rectangle.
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
            // Each event repeats the whole hit-test, so down, move and up all act on whatever lies
            // under the finger at that moment.
            imageView.setOnTouchListener(new View.OnTouchListener() { 
                @Override
                public boolean onTouch(View v, MotionEvent event) { 
                	
                	final int  action = event.getAction();
                	// Raw coordinates are in screen space, matching getLocationOnScreen below.
                	int  xpos = (int) event.getRawX();
                	int  ypos = (int) event.getRawY();
                	int[] screenpos = new int[2];
                	// Masking the action separates extra fingers (POINTER_DOWN/UP) from the first
                	// finger's DOWN and UP.
                	int motion = action & MotionEvent.ACTION_MASK;

                	//
                	// find which button pressed
                	//
                	thisButtonNo = -1;
                	// Defaults for a touch that lands on nothing; any later hit overwrites them.
                	thisButtonDisplay = getString(R.string.noButtonDisplay);
                	thisButtonSpeech = getString(R.string.noButtonSpoken);
                	
                	int x1;
                	int x2;
                	int y1;
                	int y2;
                	
                	btn1.getLocationOnScreen(screenpos);
                	// The margin narrows the hit area on both sides; a button at x 0 that is 400
                	// wide with margin 10 accepts x 10 to 390.
                	x1 = screenpos[0] + ALSSettings.getMargin(); 
                	x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin(); 
                	y1 = screenpos[1];
                	y2 = screenpos[1] + btn1.getHeight();
                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
                		// Entry index for slot 1, e.g. page 2 with 5 per page gives 10. Past the
                		// last entry the texts stay at the no-button strings and nothing is
                		// highlighted, though thisButtonNo keeps the index.
                		thisButtonNo = pageNumber * noOfButtonsPerPage + 0;	 
                    	if (thisButtonNo  < noOfButtons) {
	                		thisButtonDisplay = buttonDisplay[thisButtonNo];
	                		thisButtonSpeech = buttonSpoken[thisButtonNo];
	                		setAllButtonsDeselected();
	                		setTextButtonSelected(btn1, thisButtonNo);
                    	}
                	}                			                		

                	// Slots beyond the configured per-page count are not tested at all.
                	if (noOfButtonsPerPage > 1) {
	                	btn2.getLocationOnScreen(screenpos);
	                	x1 = screenpos[0] + ALSSettings.getMargin(); 
	                	x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin(); 
	                	y1 = screenpos[1];
	                	y2 = screenpos[1] + btn2.getHeight();
	                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
	                		thisButtonNo = pageNumber * noOfButtonsPerPage + 1;	 
	                    	if (thisButtonNo  < noOfButtons) {
		                		thisButtonDisplay = buttonDisplay[thisButtonNo];
		                		thisButtonSpeech = buttonSpoken[thisButtonNo];
		                		setAllButtonsDeselected();
	                    		setTextButtonSelected(btn2, thisButtonNo);
	                    	}
	                	}                			                		
                	}
                	
                	if (noOfButtonsPerPage > 2) {
	                	btn3.getLocationOnScreen(screenpos);
	                	x1 = screenpos[0] + ALSSettings.getMargin(); 
	                	x2 = screenpos[0] + btn3.getWidth() - ALSSettings.getMargin(); 
	                	y1 = screenpos[1];
	                	y2 = screenpos[1] + btn3.getHeight();
	                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
	                		thisButtonNo = pageNumber * noOfButtonsPerPage + 2;            	
	                    	if (thisButtonNo  < noOfButtons) {
		                		thisButtonDisplay = buttonDisplay[thisButtonNo];
		                		thisButtonSpeech = buttonSpoken[thisButtonNo];
		                		setAllButtonsDeselected();
	                    		setTextButtonSelected(btn3, thisButtonNo);
	                    	}
	                	}                			                		
                	}
                	
                	if (noOfButtonsPerPage > 3) {
	                	btn4.getLocationOnScreen(screenpos);
	                	x1 = screenpos[0] + ALSSettings.getMargin(); 
	                	x2 = screenpos[0] + btn4.getWidth() - ALSSettings.getMargin(); 
	                	y1 = screenpos[1];
	                	y2 = screenpos[1] + btn4.getHeight();
	                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
	                		thisButtonNo = pageNumber * noOfButtonsPerPage + 3;            	
	                    	if (thisButtonNo  < noOfButtons) {
		                		thisButtonDisplay = buttonDisplay[thisButtonNo];
		                		thisButtonSpeech = buttonSpoken[thisButtonNo];
		                		setAllButtonsDeselected();
	                    		setTextButtonSelected(btn4, thisButtonNo);
	                    	}
	                	}                			                		
                	}
                	
                	if (noOfButtonsPerPage > 4) {
	                	btn5.getLocationOnScreen(screenpos);
	                	x1 = screenpos[0] + ALSSettings.getMargin(); 
	                	x2 = screenpos[0] + btn5.getWidth() - ALSSettings.getMargin(); 
	                	y1 = screenpos[1];
	                	y2 = screenpos[1] + btn5.getHeight();
	                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
	                		thisButtonNo = pageNumber * noOfButtonsPerPage + 4;            	
	                    	if (thisButtonNo  < noOfButtons) {
		                		thisButtonDisplay = buttonDisplay[thisButtonNo];
		                		thisButtonSpeech = buttonSpoken[thisButtonNo];
		                		setAllButtonsDeselected();
	                    		setTextButtonSelected(btn5, thisButtonNo);
	                    	}
	                	}                			                		
                	}
                	
                	
                	if (noOfButtonsPerPage > 5) {
	                	btn6.getLocationOnScreen(screenpos);
	                	x1 = screenpos[0] + ALSSettings.getMargin(); 
	                	x2 = screenpos[0] + btn6.getWidth() - ALSSettings.getMargin(); 
	                	y1 = screenpos[1];
	                	y2 = screenpos[1] + btn6.getHeight();
	                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
	                		thisButtonNo = pageNumber * noOfButtonsPerPage + 5;            	
	                    	if (thisButtonNo  < noOfButtons) {
		                		thisButtonDisplay = buttonDisplay[thisButtonNo];
		                		thisButtonSpeech = buttonSpoken[thisButtonNo];
		                		setAllButtonsDeselected();
	                    		setTextButtonSelected(btn6, thisButtonNo);
	                    	}
	                	}                			                		
                	}
                	
                	if (noOfButtonsPerPage > 6) {
	                	btn7.getLocationOnScreen(screenpos);
	                	x1 = screenpos[0] + ALSSettings.getMargin(); 
	                	x2 = screenpos[0] + btn7.getWidth() - ALSSettings.getMargin(); 
	                	y1 = screenpos[1];
	                	y2 = screenpos[1] + btn7.getHeight();
	                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
	                		thisButtonNo = pageNumber * maxButtonsPerPage + 6;            	
	                    	if (thisButtonNo  < noOfButtons) {
		                		thisButtonDisplay = buttonDisplay[thisButtonNo];
		                		thisButtonSpeech = buttonSpoken[thisButtonNo];
		                		setAllButtonsDeselected();
	                    		setTextButtonSelected(btn7, thisButtonNo);
	                    	}
	                	}                			                		
                	}
                	
                    // Home and close are tested without the margin and on every page.
                    btnHome.getLocationOnScreen(screenpos);
                	x1 = screenpos[0]; 
                	x2 = screenpos[0] + btnHome.getWidth(); 
                	y1 = screenpos[1];
                	y2 = screenpos[1] + btnHome.getHeight();
                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
                		// Codes at 1000 and above mark the controls; buttonUp dispatches on them,
                		// and entry indexes stay below because capacity is 500.
                		thisButtonNo = 1000;            	
                		thisButtonDisplay = getString(R.string.homeButtonDisplay);
                		thisButtonSpeech = getString(R.string.homeButtonSpoken);
                		setAllButtonsDeselected();
              		
                	} 
                		
                	// Previous and next are only tested when they are shown, matching
                	// setPreviousButton and setNextButton.
                	if (pageNumber > 0) {
                    	btnPrevious.getLocationOnScreen(screenpos);
                    	x1 = screenpos[0] + ALSSettings.getMargin(); 
                    	x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin(); 
                    	y1 = screenpos[1];
                    	y2 = screenpos[1] + btnPrevious.getHeight();
                    	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {	                		
	                		thisButtonNo = 1001;            	
	                		thisButtonDisplay = getString(R.string.previousButtonDisplay);
	                		thisButtonSpeech = getString(R.string.previousButtonSpoken);
	                		setAllButtonsDeselected();
              		
                    	}
                	} 
                		
                	// The last page index is (noOfButtons - 1) / noOfButtonsPerPage; with 12
                	// entries and 5 per page that is 11 / 5 = 2, so next is live on pages 0 and 1.
                	if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
	                	btnNext.getLocationOnScreen(screenpos);
	                	x1 = screenpos[0] + ALSSettings.getMargin(); 
	                	x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin(); 
	                	y1 = screenpos[1];
	                	y2 = screenpos[1] + btnNext.getHeight();
	                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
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
                	if (((x1 <= xpos) && (xpos <= x2)) && ((y1 <= ypos) && (ypos <= y2))) {
                		thisButtonNo = 1003;            	
                		thisButtonDisplay = getString(R.string.closeButtonDisplay);
                		thisButtonSpeech = getString(R.string.closeButtonSpoken);
                		setAllButtonsDeselected();
          		
                	} 
                	
                    switch (motion) { 
	                	case MotionEvent.ACTION_DOWN: 
	                 		// Starting target, used by ACTION_MOVE to tell when the finger enters
	                 		// another button.
	                 		currentButtonNo = thisButtonNo;
	                		noOfFingers = 1;
	                		twoFinger = false;
	                		downX = xpos;
	                		downY = ypos;
	                		buttonCount = 1;
	         	    		// Speech, timing and the click sound happen only when the touch starts
	         	    		// on a target.
	         	    		if (thisButtonNo > -1) {
	         	    			buttonDown(xpos, ypos);
	         	    			if (ALSPreferences.getFeedbackType().equals("Click")) {
			                 		// The earcon is registered from the raw resource before each
			                 		// play; QUEUE_FLUSH cuts off any sound still playing.
			                 		textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
			                 		textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
	         	    			}
	         	    		}
	         	    		break; 
	
	                 	case MotionEvent.ACTION_POINTER_DOWN:
	                 		// A second finger marks the gesture as multi-finger for the rest of
	                 		// its life.
	                 		noOfFingers++;
	                 		twoFinger = true;
	         	    		break;
	                 		
	                 	case MotionEvent.ACTION_UP: 
	         				if (ALSPreferences.getFeedbackType().equals("Click")) {
	 	                		if (thisButtonNo > -1) {
	                		 			textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
	                		 			textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
	 	                		}
	 		            	}
	 	                 	// Lifting always clears highlights; activation happens only for a
	 	                 	// single-finger gesture.
	 	                 	setAllButtonsDeselected();
	 	                 	if ((noOfFingers == 1) && !twoFinger) {
	 	                 		buttonUp(xpos, ypos); 
	                		}
	         	    		buttonCount = 0;
	                		noOfFingers = 0;
	         	    		break;      
	         	    		
	                 	case MotionEvent.ACTION_POINTER_UP:
	         				// downY is set where the first finger lands, on a button or not.
	         				// The thresholds are fractions of screen height: a value
	         				// of 0.25 on an 800-pixel-high screen needs a 200-pixel drag.
	         				noOfFingers--;
	         				// multi-finger swipe down goes back a page, swipe up goes forward
	         				if (ypos - downY > ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage()) {
	                 			previousPage();
	         				} else if (downY - ypos > ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()) {
	             	            nextPage();
	                 		} 
	         	    		break;
	                 		
	                 	case MotionEvent.ACTION_MOVE:
	                 		// Only single-finger drags onto a different, real target count as a
	                 		// new press; it re-announces the label and QUEUE_ADD lets click sounds
	                 		// queue up.
	                 		if ((noOfFingers == 1) && (thisButtonNo > -1) && (thisButtonNo != currentButtonNo)) {
		                 		currentButtonNo = thisButtonNo;
		                		buttonCount++;
		     	    			buttonDown(xpos, ypos);
		    	    			if (ALSPreferences.getFeedbackType().equals("Click")) {
		    							if (thisButtonNo > -1) {
				                 			textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
				                 			textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
		    							}
		    	    	    		}
	         	    		}
	                 		break;
                    } 

                	// Over nothing, so any highlight left from a previous event is cleared.
                	if (thisButtonNo == -1) {
                		setAllButtonsDeselected();
                	}
                	
                    // Every event is consumed so the view keeps receiving the rest of the gesture.
                    return true; 
               } 
            });        		
        }
    }
	
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event){
	    // report the event as handled without adding any text
	    return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Keys still go through normal dispatch, so onKeyDown below runs, but the caller is always
	    // told the event was handled.
	    super.dispatchKeyEvent(event);
	    return true;
	}
	
	@Override 
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		 // A long press on Home is swallowed; other long presses get the default handling.
		 if (keyCode == KeyEvent.KEYCODE_HOME) {		
			 return true; 
		 } else {
			 return super.onKeyLongPress(keyCode, event); 
		 }
	} 

	@Override 
	public boolean onKeyDown (int keyCode, KeyEvent event) { 
		// The first press of search, volume up or volume down is consumed; repeats while the key
		// is held (repeat count above 0) fall through to the default handling.
		if (((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) || 
				((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0)) || 
				((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0))) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Reloads the app list and preferences and redraws the current page, keeping the page number;
	 * it uses the statics set in onCreate.
	 */
	public static void refreshPage() {
        loadTextButtons();
        setPhone();
        setButtons(pageNumber);
		setAllButtonsDeselected();
	}

	/**
	 * Applies display and sound preferences: button colours, window brightness, volume, cached
	 * mode fields and the screen background.
	 */
	public static void setPhone() {
		
		colorScheme = ALSPreferences.getColorScheme();

		// With brightness "Off" everything is black, and setButtons and the control setters also
		// hide every button.
		if (ALSPreferences.getBrightness().equals("Off")) {
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		} else {
			// Colour tables indexed by scheme, so colorScheme must be a valid index into each of
			// them.
			selectedTextColor = ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}
		
		WindowManager.LayoutParams layout = window.getAttributes();
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness())/255f;
		window.setAttributes(layout);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		
		// Colour value 0 is fully transparent, so only then is an image from the Georgie/etc
		// folder in external storage shown behind the buttons. Color.BLACK is not 0 because of its
		// alpha, so "Off" brightness takes the black branch.
		if (deselectedBackground == 0) {
			String backgroundImage = ALSPreferences.getBackgroundImage();

			if (backgroundImage != null) {
				// decodeFile returns null when the file is missing or can't be decoded.
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
				imageView.setBackgroundDrawable(bitmapDrawable);
			}
		} else {
			imageView.setBackgroundColor(Color.BLACK);
		}	
		
	}

	/**
	 * For each of the seven slots: GONE when beyond the per-page count, INVISIBLE when there is no
	 * entry at that position or brightness is "Off", otherwise drawn deselected. With 12 entries,
	 * 5 per page and page 2, slots 1 and 2 show entries 10 and 11, slots 3 to 5 are invisible, and
	 * slots 6 and 7 are gone.
	 */
	private static void setButtons(int pageNo) {
		if (noOfButtonsPerPage > 0) {		
			if (((noOfButtonsPerPage * pageNo + 0) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {		
				setTextButtonDeselected(btn1, noOfButtonsPerPage * pageNo + 0);
				btn1.setVisibility(View.VISIBLE);
			} else {
				btn1.setVisibility(View.INVISIBLE);
			}
		} else {
			btn1.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 1) {		
			if (((noOfButtonsPerPage * pageNo + 1) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {		
				setTextButtonDeselected(btn2, noOfButtonsPerPage * pageNo + 1);
				btn2.setVisibility(View.VISIBLE);
			} else {
				btn2.setVisibility(View.INVISIBLE);
			}
		} else {
			btn2.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 2) {		
			if (((noOfButtonsPerPage * pageNo + 2) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {		
				setTextButtonDeselected(btn3, noOfButtonsPerPage * pageNo + 2);
				btn3.setVisibility(View.VISIBLE);
			} else {
				btn3.setVisibility(View.INVISIBLE);
			}
		} else {
			btn3.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 3) {		
			if (((noOfButtonsPerPage * pageNo + 3) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {		
				setTextButtonDeselected(btn4, noOfButtonsPerPage * pageNo + 3);
				btn4.setVisibility(View.VISIBLE);
			} else {
				btn4.setVisibility(View.INVISIBLE);
			}
		} else {
			btn4.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 4) {		
			if (((noOfButtonsPerPage * pageNo + 4) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {		
				setTextButtonDeselected(btn5, noOfButtonsPerPage * pageNo + 4);
				btn5.setVisibility(View.VISIBLE);
			} else {
				btn5.setVisibility(View.INVISIBLE);
			}
		} else {
			btn5.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 5) {		
			if (((noOfButtonsPerPage * pageNo + 5) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {		
				setTextButtonDeselected(btn6, noOfButtonsPerPage * pageNo + 5);
				btn6.setVisibility(View.VISIBLE);
			} else {
				btn6.setVisibility(View.INVISIBLE);
			}
		} else {
			btn6.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 6) {		
			if (((noOfButtonsPerPage * pageNo + 6) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {		
				setTextButtonDeselected(btn7, noOfButtonsPerPage * pageNo + 6);
				btn7.setVisibility(View.VISIBLE);
			} else {
				btn7.setVisibility(View.INVISIBLE);
			}
		} else {
			btn7.setVisibility(View.GONE);
		}

		// Controls follow the same rules: hidden when brightness is "Off", and previous and next
		// also hidden on the first and last page.
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();
		
		btnNoFocus.requestFocus();
	}
	
	/**
	 * Draws one slot as highlighted: label, spoken description, font size by label length,
	 * selected colours, icon placement and a tinted matte background. An index at or past
	 * noOfButtons leaves the view unchanged.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo) {
		if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]); 
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(singleFontSize);
			// Labels of 13 or more characters switch to the two-line font size.
			if (buttonDisplay[buttonNo].length() >= 13) {
				button.setTextSize(doubleFontSize);
			}
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
			
			if (showIcons && buttonIcon[buttonNo] != null) {
				// The icon is tinted with the text colour; the same drawable is shared with the
				// deselected drawing, so its filter lasts until the next redraw.
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
				// With fewer than three buttons per page the icon sits above the label; otherwise
				// it sits beside it, on the right when configuredForCountry is "AE" and on the
				// left otherwise.
				if(ALSPreferences.getNoOfButtons() < 3)
				{
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else
				{
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					}
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}		

			// Schemes 0, 5 and 15 to 19 replace the background with a matte drawable tinted by
			// MULTIPLY. Other schemes filter the plain colour background just set, using the
			// shared porterDuffMode.
			if (colorScheme == 0) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 5) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 15) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 16) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 17) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 18) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 19) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else {
				button.setPadding(2,0,0,0);
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			}
		}
	}

	/**
	 * Draws one slot unhighlighted in the same layout as setTextButtonSelected but with deselected
	 * colours. Matte schemes get their drawable untinted and switch the shared porterDuffMode to
	 * DST.
	 */
	private static void setTextButtonDeselected(TextView button, int buttonNo) {
		if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]); 
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(singleFontSize);
			if (buttonDisplay[buttonNo].length() >= 13) {
				button.setTextSize(doubleFontSize);
			}
			button.setTextColor(deselectedTextColor);
			button.setBackgroundColor(deselectedBackground);

			if (showIcons && buttonIcon[buttonNo] != null) {
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
				if(ALSPreferences.getNoOfButtons() < 3)
				{
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else
				{
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					}
				}					
			} else {
				button.setGravity(Gravity.CENTER);
			}

			if (colorScheme == 0) {
				// DST keeps the destination pixels, so a filter in that mode leaves the drawing
				// unchanged.
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			} else if (colorScheme == 5) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			} else if (colorScheme == 15) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			} else if (colorScheme == 16) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			} else if (colorScheme == 17) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			} else if (colorScheme == 18) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			} else if (colorScheme == 19) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			} else {
				// Schemes without a matte drawable filter the plain colour background with
				// whatever porterDuffMode currently holds.
				button.setPadding(2,0,0,0);
				button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
			}
		}
	}

	/**
	 * Resets all seven slots of the current page; positions past the last entry are skipped by the
	 * guard in setTextButtonDeselected.
	 */
	private static void setAllButtonsDeselected() {
		setTextButtonDeselected(btn1, pageNumber * noOfButtonsPerPage + 0);
		setTextButtonDeselected(btn2, pageNumber * noOfButtonsPerPage + 1);
		setTextButtonDeselected(btn3, pageNumber * noOfButtonsPerPage + 2);
		setTextButtonDeselected(btn4, pageNumber * noOfButtonsPerPage + 3);
		setTextButtonDeselected(btn5, pageNumber * noOfButtonsPerPage + 4);
		setTextButtonDeselected(btn6, pageNumber * noOfButtonsPerPage + 5);
		setTextButtonDeselected(btn7, pageNumber * noOfButtonsPerPage + 6);
	}

	private static void setHomeButton() {
		if (ALSPreferences.getBrightness().equals("Off")) {
			btnHome.setVisibility(View.INVISIBLE);
		} else {
			btnHome.setVisibility(View.VISIBLE);
		}
	}
	
	private static void setPreviousButton(ImageButton imageButton, int pageNo) {
		if ((pageNo == 0) || (ALSPreferences.getBrightness().equals("Off"))) {
			btnPrevious.setVisibility(View.INVISIBLE);
		} else {
			btnPrevious.setVisibility(View.VISIBLE);;
		}
	}
	
	private static void setNextButton(ImageButton imageButton, int pageNo) {
		// Hidden on the last page, e.g. page 2 when 12 entries are split 5 per page.
		if ((pageNo == (noOfButtons - 1) / noOfButtonsPerPage) || (ALSPreferences.getBrightness().equals("Off"))) {
			btnNext.setVisibility(View.INVISIBLE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}
	}
	
	private static void setCloseButton() {
		if (ALSPreferences.getBrightness().equals("Off")) {
			btnClose.setVisibility(View.INVISIBLE);
		} else {
			btnClose.setVisibility(View.VISIBLE);;
		}
	}
	
	/**
	 * Starts a press: notes the time and clears speechFinishedTime. In speech mode it speaks the
	 * label with an utterance id so onUtteranceCompleted fires later; in the other modes speech
	 * counts as finished at once, so the lift can activate straight away.
	 */
	public void buttonDown(float X, float Y) {
		HashMap<String, String> myHashAlarm;
	
		buttonDownTime = Calendar.getInstance();		
		speechFinishedTime = null;
		
		downX = X;
		downY = Y;
		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {
				myHashAlarm = new HashMap<String, String>();
			    // Using the spoken text as the utterance id gives the completion callback an id to
			    // report.
			    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
			    textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
			    textToSpeech.setOnUtteranceCompletedListener(this);
		    }	     
		} else {
			speechFinishedTime = Calendar.getInstance();
		}
	}
	
	/**
	 * Called when an utterance ends; the finish time starts the activation period checked by
	 * buttonUp and the press timer.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) { 
		speechFinishedTime = Calendar.getInstance();
		
		startButtonPressTimer();
	}
	
	/**
	 * At most one timer runs; cancel(true) interrupts the sleep, which makes that task return 0.
	 */
	private void startButtonPressTimer() {
		if ((alsButtonPressTimer != null) && (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)) { 
			alsButtonPressTimer.cancel(true);
		} 
		
       	alsButtonPressTimer = new ALSButtonPressTimer();
    	alsButtonPressTimer.execute();		
	}
	
	/**
	 * Sleeps for one activation period off the UI thread, then checks on the UI thread whether the
	 * press still qualifies.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) { 
			try { 
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
		    } catch (InterruptedException e) {
		        return 0;  
		    }
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Calendar now = Calendar.getInstance();
	    	if ((speechFinishedTime != null) && (thisButtonNo != -1) && (result == 1) && (noOfFingers == 1)) {
		    	// Fires only if a full period has passed since speech ended, e.g. 1500 ms; while
		    	// buttonCount is above 1 it only counts down, otherwise it resets the music volume
		    	// with FLAG_PLAY_SOUND so the system volume tone plays as a cue.
		    	if ((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) && (feedbackType.equals("Speech"))) {
						if (buttonCount > 1) {
							buttonCount--;
						} else {
						    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
						}						
		    	}
	    	}			
		}		
	} 
	
	/**
	 * Ends a press. Click and None modes act at once; speech mode acts only if the lift comes more
	 * than one activation period after speech ended, so with a 1000 ms period a lift 800 ms after
	 * speech does nothing and one at 1200 ms activates.
	 */
	private void buttonUp(float X, float Y) {		
		buttonUpTime = Calendar.getInstance();		
		if (speechFinishedTime != null) {
			if (feedbackType.equals("Click") || feedbackType.equals("None") || ((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
				// Control codes go to their page actions; any other target is looked up by its
				// label.
				if (thisButtonNo == 1000) {
					homePage();
				}
				else if (thisButtonNo == 1001) {
					previousPage();
				} else if (thisButtonNo == 1002) {
					nextPage();
				} else if (thisButtonNo == 1003) {
					closePage();
				} else {
					georgieButtonPressed(thisButtonDisplay);
				}
			}			

			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			// Clearing the finish time means a later lift with no new press on a target does
			// nothing.
			speechFinishedTime = null;
		}
	}	
	
	private void homePage() {
		// CLEAR_TOP returns to an existing main activity instance instead of stacking a new one,
		// and this screen then closes.
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Moves back one page, remembers it for return from launched apps and announces "N of M",
	 * where M rounds up, e.g. (12 + 4) / 5 = 3 pages for 12 entries at 5 per page.
	 */
	public void previousPage() {
		if (pageNumber > 0) {
			lastPageNumber = --pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)); 						
			setButtons(pageNumber);
		}
	}

	public void nextPage() {
		// No-op on the last page; the same bound hides the next button.
		if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
			lastPageNumber = ++pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)); 						
			setButtons(pageNumber);
		}
	}
	
	private void closePage() {
	 	finish();
	}

    @Override
    public void onStart() {
        super.onStart();
    }

	@Override
	public void onRestart() {
		super.onRestart();
	}
    
    /**
     * Each return to the foreground goes back to page 0 and reloads the app list, so installs and
     * removals show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        pageNumber = 0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);
		setAllButtonsDeselected();

    }

    @Override
    public void onPause() {
        super.onPause();
      
    }
 
    @Override
    public void onStop() {
        super.onStop();
      
    }

    @Override
    public void onDestroy() {   	
        super.onDestroy();
        // Releases the speech engine along with the activity.
        if (textToSpeech != null) {
        	textToSpeech.shutdown();
        }
      
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_CHECK_TTS_DATA) {
	        // A passing voice-data check gets a fresh engine, replacing any existing one.
	        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this,this);
	        } else {
	            Intent installTTSIntent = new Intent();                			
	            installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	            startActivity(installTTSIntent);
	        }

		} else {
			// Any other result comes back from a launched app: the speech engine is recreated, the
			// saved page restored and the list rebuilt.
			if (textToSpeech != null) {
				textToSpeech.shutdown();
			}
			textToSpeech = new TextToSpeech(this,this);
			pageNumber = lastPageNumber;
	        setPhone();
	        loadTextButtons();
	        setButtons(pageNumber);
			setAllButtonsDeselected();
			
			onActivityResultCallback(requestCode, resultCode, data);
		}
	}
    
	private void onActivityResultCallback( int requestCode, int resultCode, Intent data ) {
	}

	/**
	 * Announces the current page as "N of M" once the engine is ready; the status value is not
	 * checked.
	 */
	@Override
	public void onInit(int status) {
		ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)); 						
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies preferences and redraws the current page on every focus change, without
        // reloading the app list.
        super.onWindowFocusChanged(hasFocus);
        setPhone();
        setButtons(pageNumber);
    }
    
	/**
	 * Finds the app whose label matches the clicked slot's text and launches it for a result. The
	 * first match wins, so two apps with the same label both launch the earlier one.
	 */
	private void accessibilityButtonPressed(TextView button) {
		
		for (int buttonNo = 0; buttonNo < noOfButtons; buttonNo++) {
			if (button.getText().toString().equals(buttonDisplay[buttonNo])) {
				startActivityForResult(buttonAppIntent[buttonNo], RESULT_OTHER_APP);
				break;
			}
		}
		
	
	}

	/**
	 * Same label lookup for the touch path, using the label recorded by the hit-test; no match
	 * launches nothing.
	 */
	private void georgieButtonPressed(String button) {
		for (int buttonNo = 0; buttonNo < noOfButtons; buttonNo++) {
			if (button.equals(buttonDisplay[buttonNo])) {
				startActivityForResult(buttonAppIntent[buttonNo], RESULT_OTHER_APP);
				break;
			}
		}
	}
	
}
