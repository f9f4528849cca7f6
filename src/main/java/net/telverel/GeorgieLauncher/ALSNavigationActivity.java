/*
 * Shows a full-screen, paged menu of up to three apps, picked from ALSGeorgieApps by matching
 * labels. Each app is announced by text-to-speech and launched when chosen; the menu also has
 * Home, Previous, Next and Close controls. With accessibility on, each view gets its own click
 * listener. Otherwise one touch listener on the image view hit-tests raw touch points against
 * every button's on-screen rectangle, speaks the button under the finger, and acts on lift only
 * after the speech has ended and the activation period has passed; two-finger vertical swipes
 * change page. setPhone applies colours, brightness, volume and background from preferences,
 * loadTextButtons fills the item arrays and setButtons draws the current page, and onCreate,
 * onResume and onActivityResult run them in that order. buttonDown, onUtteranceCompleted, buttonUp
 * and ALSButtonPressTimer coordinate through static fields: the page number, the hit button number
 * and the timing values.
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
 * Implements both TextToSpeech listener interfaces so the activity itself receives engine
 * initialisation and utterance completion; it passes itself as both context and listener whenever
 * it creates an engine.
 */
public class ALSNavigationActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener
{   
    /**
     * Request code that onActivityResult treats as the answer to a voice-data check; every other
     * request code is handled as a return from a launched screen and restores the saved page.
     */
    private static final int RESULT_CHECK_TTS_DATA = 1;   
    
    /**
     * Static handles assigned in onCreate. setPhone is static and reads window, resources,
     * imageView and audioManager, so it must not run before onCreate has assigned them.
     */
    private static ContentResolver   contentResolver     = null;
    private static Context           context             = null;
    private static Window            window              = null;
    private static Resources         resources           = null;

    /**
     * Spoken screen name, set by loadTextButtons and put before every page announcement, which
     * takes the form name, one-based page, the "of" word, then total pages.
     */
    private static String   screenNameSpoken             = "";
    /**
     * Zero-based page index; slot k of the page shows item pageNumber * noOfButtonsPerPage + k.
     * lastPageNumber is updated on every page change and restored when a launched screen returns
     * through onActivityResult.
     */
    private static int      pageNumber                   = 0;
    private static int      lastPageNumber               = 0;
    
    /**
     * Receives all touches in non-accessibility mode and carries the screen background that
     * setPhone chooses.
     */
    private static ImageView imageView             = null;
    
    /**
     * Label and speech of whatever the latest touch event hit. The touch listener resets them to
     * the no-button strings on every event before hit-testing, so they describe only the current
     * point.
     */
    private static String thisButtonDisplay       = "";
    private static String thisButtonSpeech        = "";
    
    /**
     * Takes focus at the end of setButtons so that no item slot holds focus and gets read out.
     */
    private static TextView   btnNoFocus            = null;
    
    /**
     * The seven fixed item slots; setButtons shows as many as noOfButtonsPerPage allows and hides
     * or removes the others.
     */
    private static TextView   btn1                   = null;
    private static TextView   btn2                   = null;
    private static TextView   btn3                   = null;
    private static TextView   btn4                   = null;
    private static TextView   btn5                   = null;
    private static TextView   btn6                   = null;
    private static TextView   btn7                   = null;
    
    private static ImageButton    btnHome            = null;
    private static ImageButton    btnClose           = null;
    private static ImageButton    btnPrevious        = null;
    private static ImageButton    btnNext            = null;
    
    /**
     * Number of buttons entered during the current one-finger gesture: set to 1 on touch down,
     * raised on each move onto a new button, reset to 0 on lift, and lowered by
     * ALSButtonPressTimer before it plays its sound.
     */
    private static int              buttonCount                 = 0;
    /**
     * Matches the seven slots btn1 to btn7.
     */
    private static int              maxButtonsPerPage           = 7;
    /**
     * Default only; onCreate and setPhone overwrite it from preferences. It is the divisor in all
     * page arithmetic, so 3 items at 2 per page give (3 + 1) / 2 = 2 pages.
     */
    private static int              noOfButtonsPerPage          = 5;
    
    /**
     * Button the finger was last announced on. A move event calls buttonDown only when the hit
     * number differs from this one, so sliding within one button does not repeat its speech.
     */
    private static int    currentButtonNo            = -1;
    /**
     * Hit of the latest touch event: an item index, -1 for nothing, or 1000 to 1003 for Home,
     * Previous, Next and Close.
     */
    private static int    thisButtonNo               = -1;
    
    /**
     * Set by loadTextButtons and applied by both styling methods, so loadTextButtons must run
     * before any slot is styled.
     */
    private static Typeface   typeFace               = null;
    private static int        fontSize               = 0;
    private static int        iconSize               = 0;
    private static Boolean    showIcons              = true;
    
    /**
     * downY is the vertical origin for the two-finger swipe test; buttonDown and the ACTION_DOWN
     * branch both write it, and buttonUp clears it.
     */
    private static float         downX               = 0;
    private static float         downY               = 0;
    private static float         upX                 = 0;
    private static float         upY                 = 0;
    /**
     * speechFinishedTime stays null until the current button's speech has ended, or is set at once
     * in non-speech modes; buttonUp and the timer act only when it is not null.
     */
    private static Calendar   buttonDownTime         = null;
    private static Calendar   speechFinishedTime     = null;
    private static Calendar   twoFingerDownTime      = null;
    private static Calendar   twoFingerUpTime        = null;
    private static Calendar   buttonUpTime           = null;
    /**
     * Pointers currently down in the gesture: 1 on ACTION_DOWN, raised and lowered by pointer
     * events, 0 after ACTION_UP. The timer acts only while it is exactly 1.
     */
    private static int        noOfFingers            = 0;

    /**
     * twoFinger is set when a second pointer lands and is cleared only by the next ACTION_DOWN, so
     * the final lift of a two-finger swipe never activates a button even after noOfFingers drops
     * back to 1.
     */
    private static Boolean    oneFinger              = false;
    private static Boolean    twoFinger              = false;
    private static int        resumeCount            = 0;
    
    /**
     * Blend mode for the background filter on schemes without a matte drawable. It starts as
     * DST_ATOP; setTextButtonDeselected switches it to DST whenever it draws a matte scheme, and
     * DST leaves the background unchanged.
     */
    private static PorterDuff.Mode porterDuffMode    = PorterDuff.Mode.DST_ATOP;
    
    private static Boolean optionsMenuDisplayed      = false;      // the options menu is currently displayed
    
    // ALSSettings and Preferences
    public static ALSSettings      alsSettings    = null;
    /**
     * Built in onCreate from the shared preferences file; the rest of the class reads and saves
     * preferences through ALSPreferences' static methods.
     */
    public static ALSPreferences   alsPreferences = null;
    
    public static ALSHelper    alsHelper    = null;
    public static ALSColors    alsColors    = null;
        
    // Settings and preferences applied to this screen
    
    private static int           colorScheme        = 0;
    /**
     * Colours chosen by setPhone, either from the ALSColors arrays indexed by colorScheme or all
     * black when brightness is Off.
     */
    private static int           selectedTextColor   = 0;
    private static int           selectedBackground= 0;
    private static int           deselectedTextColor = 0;
    private static int           deselectedBackground = 0;
    /**
     * Music stream level from ALSSettings.getVolumeLevel, reapplied by setPhone and used again by
     * the timer's volume call.
     */
    private static int           volume             = 0;
    private static String        mode               = null;
    private static String        userLevel          = null;
    /**
     * Read from preferences; "Speech", "Click", "None" and "Accessibility" are the values the code
     * tests for.
     */
    private static String        feedbackType       = null;   
    
    // text-to-speech
    public static TextToSpeech textToSpeech = null;
    
    // Audio Manager for controlling volume
    private static AudioManager audioManager = null;
    public static Vibrator      vibrator = null;
    
    // Accessibility
    private static int isAccessibilityEnabled = 0;
    /**
     * Holds the enabled-services setting read in onCreate when accessibility is on.
     */
    private static String enabledAccessibilityProviders = "";
    
    /**
     * Capacity of the parallel item arrays; loadTextButtons fills at most three entries.
     */
    private static int maxButtons = 20;
    /**
     * Parallel arrays indexed by item number, holding the visible label, spoken name and icon.
     * Only the first noOfButtons entries are filled by the current load.
     */
    private static String[] buttonDisplay = new String[maxButtons];
    private static String[] buttonSpoken  = new String[maxButtons];
    private static String[] buttonData    = new String[maxButtons];
    private static Drawable[] buttonIcon =  new Drawable[maxButtons];
    
    /**
     * Count of items found by loadTextButtons; every index check and all page arithmetic are
     * bounded by it.
     */
    private static int noOfButtons = 0;
    
    /**
     * Declared here; item lookups go through ALSGeorgieApps.getALSGeorgieApps() instead.
     */
    private static ArrayList<ALSGeorgieApp> alsGeorgieApps = null;
    
    // Timer for initiating callback after hit activation period has elapsed
    private ALSButtonPressTimer alsButtonPressTimer = null;
    
    /**
     * Rebuilds the item arrays from scratch. Resetting noOfButtons to 0 makes repeated calls from
     * onCreate, onResume and onActivityResult overwrite the same slots rather than append. Three
     * passes look for apps in a fixed order, and an app that is not found is skipped so later
     * items move up; if only the second and third match, they land at indexes 0 and 1.
     */
    private void loadTextButtons()
    {
        // Determine optimum icon size for the screen
        iconSize = ALSHelper.getButtonIconSize();
        
        // Determine optimum font size for the screen
        fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());

        // create a Typeface from the selected Asset
        typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

        // load the text button array - easier to manage later when reformatting
        screenNameSpoken = getString(R.string.navigationCategoryScreenSpoken);
        
        // Starting from 0 keeps noOfButtons equal to the number of matches from this run only.
        noOfButtons = 0;
        
        Bitmap source;
        
        // Each app's display name is compared with the resource label after its first eight
        // characters are dropped; the break keeps only the first matching app.
        for (ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
        {
            if (alsGeorgieApp.getDisplayName().equals(getString(R.string.placesAppLabel).substring(8)))
            {
                buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
                buttonSpoken[noOfButtons]  = alsGeorgieApp.getSpokenName();

                // The decoded bitmap is copied into a mutable ARGB_8888 bitmap, so each item gets
                // its own BitmapDrawable whose colour filter the styling methods can change.
                source =     BitmapFactory.decodeResource(resources,R.drawable.ic_places).copy(Bitmap.Config.ARGB_8888,true);

                buttonIcon[noOfButtons]    = new BitmapDrawable(resources, source);

                // setCompoundDrawables draws with the drawable's current bounds, so the icon is
                // given an iconSize square here.
                buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
                
                noOfButtons++;
                
                break;
            }
        }
        
        // Second item, matched and built the same way as the first.
        for (ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
        {
            // Same eight-character drop as the first pass, against a different label resource.
            if (alsGeorgieApp.getDisplayName().equals(getString(R.string.nearmeAppLabel).substring(8)))
            {
                buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
                buttonSpoken[noOfButtons]  = alsGeorgieApp.getSpokenName();

                source = BitmapFactory.decodeResource(resources,R.drawable.ic_near_me).copy(Bitmap.Config.ARGB_8888,true);
               
                buttonIcon[noOfButtons]    = new BitmapDrawable(resources, source);

                buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);

                noOfButtons++;
                
                break;
            }
        }
        
        // Third item, matched and built the same way as the first.
        for (ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
        {
            if (alsGeorgieApp.getDisplayName().equals(getString(R.string.directionsAppLabel).substring(8)))
            {
                buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
                buttonSpoken[noOfButtons]  = alsGeorgieApp.getSpokenName();

                source = BitmapFactory.decodeResource(resources,R.drawable.ic_directions).copy(Bitmap.Config.ARGB_8888,true);

                buttonIcon[noOfButtons]    = new BitmapDrawable(resources, source);

                buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
                
                noOfButtons++;
                
                break;
            }
        }
    }

    /**
     * Launches the first app whose display name equals the given label. The no-button label, or
     * any label missing from the list, launches nothing.
     */
    private void buttonPressed(String buttonDisplay)
    {
        for (ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
        {
            if (buttonDisplay.equals(alsGeorgieApp.getDisplayName()))
            {
                launchApp(alsGeorgieApp);
                
                break;
            }
        }
    }
    
    /**
     * Uses the text the view currently shows, which the styling methods set to the item label for
     * the current page, so one slot launches different apps on different pages.
     */
    private void accessibilityButtonPressed(TextView button)
    {
        buttonPressed(button.getText().toString());
    }
    
    private void georgieButtonPressed(String button)
    {
    	buttonPressed(button);
    }
    
    /**
     * Starts the app's stored intent without finishing this activity.
     */
    private void launchApp(ALSGeorgieApp alsGeorgieApp)
    {
        startActivity(alsGeorgieApp.getIntent());
    }
    
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Order matters here. The preferences and settings objects are built before the first static
     * getter below, the static view and service handles are assigned before setPhone, and
     * loadTextButtons fills the arrays before setButtons styles slots from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alsbuttons);
        
        // Kept in static fields because the static setPhone and the anonymous listeners use them.
        context = this;
        window = getWindow();
        resources = getResources();
        
        alsHelper = new ALSHelper(this);
        
        // Get Screen Resolution
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Screen size is passed to ALSHelper before anything further down asks ALSHelper for
        // sizes.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        // Set in alsHelper class for use by all other classes
        ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
        
        // The same SharedPreferences instance backs both the preferences and the settings objects.
        SharedPreferences sharedPreferences = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);

        // Store preferences as an object
        alsPreferences = new ALSPreferences(sharedPreferences);
        
        // Store settings as an object
        alsSettings = new ALSSettings(sharedPreferences);
        
        alsColors = new ALSColors();
        
        // Read early so that colour choices made during setup already have a scheme.
        colorScheme = ALSPreferences.getColorScheme();   // temporarily set this as it is used to set the button colours when the screens are created
        
        // Force brightness to that specified for this activity
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // The brightness level is divided by 255 to fit the window's 0 to 1 brightness range; a
        // level of 128 gives about 0.50.
        layout.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness())/255f;
        getWindow().setAttributes(layout);
        
        // Disable key guard
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
        // A keyguard lock with a fixed tag is created and disabled so the screen opens without the
        // lock screen.
        KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();

        // Full screen, shown over the lock screen and turning the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        // These reads are repeated in setPhone, which runs later in onCreate and on every resume
        // and focus change.
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
        
        // The music stream is changed only when its level differs from the configured volume, and
        // the change is made with no flags, so no sound or UI is shown.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        
        // set the volume
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
        
        // vibrator object
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // create a new TTS engine
        textToSpeech = new TextToSpeech(this, this);

        // Assign variables to on screen layout components
        resources = getResources();
        
        // The image view and slots are looked up once here and kept in static fields for all later
        // styling and hit tests.
        imageView = (ImageView) findViewById(R.id.alsbuttons);

        btnNoFocus       = (TextView) findViewById(R.id.btnNoFocus);
        btn1             = (TextView) findViewById(R.id.btn1);
        btn2             = (TextView) findViewById(R.id.btn2);
        btn3             = (TextView) findViewById(R.id.btn3);
        btn4             = (TextView) findViewById(R.id.btn4);
        btn5             = (TextView) findViewById(R.id.btn5);
        btn6             = (TextView) findViewById(R.id.btn6);
        btn7             = (TextView) findViewById(R.id.btn7);
        
        btnHome          = (ImageButton) findViewById(R.id.btnHome);
        // Each navigation button gets a white icon and a spoken content description for
        // accessibility services.
        btnHome.setImageResource(R.drawable.ic_home_white);
        btnHome.setContentDescription(getString(R.string.homeButtonSpoken));

        btnPrevious      = (ImageButton) findViewById(R.id.btnPrevious);
        btnPrevious.setImageResource(R.drawable.ic_previous_white);
        btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));

        btnNext          = (ImageButton) findViewById(R.id.btnNext);
        btnNext.setImageResource(R.drawable.ic_next_white);
        btnNext.setContentDescription(getString(R.string.nextButtonSpoken));

        btnClose         = (ImageButton) findViewById(R.id.btnClose);
        btnClose.setImageResource(R.drawable.ic_close_white);
        btnClose.setContentDescription(getString(R.string.closeButtonSpoken));
 
        // Determine if they are using accessibility and therefore not worry about onTouch i.e. one finger swipe
        isAccessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
     
        // Accessibility level 1 is used when accessibility is off. When it is on, level 3 is used
        // on Ice Cream Sandwich or later, where the feedback type is also forced to Accessibility
        // and saved; level 2 is used on older versions.
        if (isAccessibilityEnabled == 0)
        {
            ALSHelper.setAccessibilityLevel(1);
            
            ALSPreferences.savePreferences();
        }
        else
        {
            enabledAccessibilityProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                ALSHelper.setAccessibilityLevel(3);
                
                // setPhone below reads feedbackType again, so the listener choice further down
                // sees the value this block leaves.
                ALSPreferences.setFeedbackType("Accessibility");
                ALSPreferences.savePreferences();
            }
            else
                ALSHelper.setAccessibilityLevel(2);
        }
        
        // Every fresh screen opens on the first page.
        pageNumber = 0;
        
        // Set phone based on required settings or defaults
        setPhone();
        
        // loads text or icon buttons depending on user level
        loadTextButtons();

        // Set these buttons based on the screen settings
        setButtons(pageNumber);
        
        // Setup individual button onClickListeners if accessibility is being used
        //     automatically selects and runs the button when clicked
        // else setup for no onClickListeners
        //     runs button down and button up events etc when the onTouch event is triggered
        if (feedbackType.equals("Accessibility"))
        {
            // Each item slot passes its own view, so the action follows the label it shows rather
            // than a fixed index.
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
            
            // Navigation buttons run their page actions at once on click, with no activation
            // delay.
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
            // Touches are handled by the image view, so the buttons themselves take no clicks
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
            
            // Every event is hit-tested first. Each item slot within the page size and each
            // navigation button is checked against the raw touch point, and a later match
            // overwrites an earlier one, so the navigation buttons win where rectangles overlap.
            // The motion type then decides whether to announce, activate or change page.
            imageView.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    int x1,x2,y1,y2;
                    // xpos and ypos are raw screen coordinates, the same space getLocationOnScreen
                    // reports button positions in.
                    int action = event.getAction();
                    int xpos = (int)event.getRawX();
                    int ypos = (int)event.getRawY();
                    

                    // Masking strips the pointer index that POINTER_DOWN and POINTER_UP events
                    // carry in the upper bits, so they match the plain constants.
                    int motion = action & MotionEvent.ACTION_MASK;
                    
                    // Check each button and reset accordingly until we find the button being touched
                    thisButtonNo = -1;      // set default to not match a button
                    
                    thisButtonDisplay = getString(R.string.noButtonDisplay);
                    thisButtonSpeech  = getString(R.string.noButtonSpoken);

                    int screenpos[]= new int[2];
                    
                    btn1.getLocationOnScreen(screenpos);
                    
                    // The horizontal margin shrinks the hit zone on both sides while the full
                    // height counts; a slot at x=100 and 400 wide with margin 20 accepts x from
                    // 120 to 480.
                    x1 = screenpos[0] + ALSSettings.getMargin();
                    x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
                    
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn1.getHeight();
                    
                    if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                    {
                        // Slot k on page p maps to item p * noOfButtonsPerPage + k, so slot 0 on
                        // page 1 with 5 per page is item 5. thisButtonNo keeps this number even
                        // when no item exists there, while label and speech stay at the no-button
                        // strings.
                        thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
                        
                        if (thisButtonNo < noOfButtons)
                        {
                            thisButtonDisplay = buttonDisplay[thisButtonNo];
                            thisButtonSpeech  = buttonSpoken[thisButtonNo];
                            
                            // All slots are restyled as deselected first so that only the hit slot
                            // ends up highlighted.
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn1, thisButtonNo);
                        }
                    }
                    
                    // Slots at or past the page size are skipped; setButtons has made them GONE.
                    if (noOfButtonsPerPage > 1)
                    {
                        btn2.getLocationOnScreen(screenpos);
                        
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
                        
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn2.getHeight();
                        
                        if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                        {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;
                            
                            if (thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech  = buttonSpoken[thisButtonNo];
                                
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn2, thisButtonNo);
                            }
                        }
                    }
                    
                    if (noOfButtonsPerPage > 2)
                    {
                        btn3.getLocationOnScreen(screenpos);
                        
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = screenpos[0] + btn3.getWidth() - ALSSettings.getMargin();
                        
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn3.getHeight();
                        
                        if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                        {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
                            
                            if (thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech  = buttonSpoken[thisButtonNo];
                                
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn3, thisButtonNo);
                            }
                        }
                    }
                    
                    if (noOfButtonsPerPage > 3)
                    {
                        btn4.getLocationOnScreen(screenpos);
                        
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = screenpos[0] + btn4.getWidth() - ALSSettings.getMargin();
                        
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn4.getHeight();
                        
                        if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                        {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
                            
                            if (thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech  = buttonSpoken[thisButtonNo];
                                
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn4, thisButtonNo);
                            }
                        }
                    }
                    
                    if (noOfButtonsPerPage > 4)
                    {
                        btn5.getLocationOnScreen(screenpos);
                        
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = screenpos[0] + btn5.getWidth() - ALSSettings.getMargin();
                        
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn5.getHeight();
                        
                        if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                        {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
                            
                            if (thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech  = buttonSpoken[thisButtonNo];
                                
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn5, thisButtonNo);
                            }
                        }
                    }
                    
                    if (noOfButtonsPerPage > 5)
                    {
                        btn6.getLocationOnScreen(screenpos);
                        
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = screenpos[0] + btn6.getWidth() - ALSSettings.getMargin();
                        
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn6.getHeight();
                        
                        if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                        {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
                            
                            if (thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech  = buttonSpoken[thisButtonNo];
                                
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn6, thisButtonNo);
                            }
                        }
                    }
                    
                    if (noOfButtonsPerPage > 6)
                    {
                        btn7.getLocationOnScreen(screenpos);
                        
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = screenpos[0] + btn7.getWidth() - ALSSettings.getMargin();
                        
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn7.getHeight();
                        
                        if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                        {
                            thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
                            
                            if (thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech  = buttonSpoken[thisButtonNo];
                                
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn7, thisButtonNo);
                            }
                        }
                    }
                    
                    // Home
                    
                    btnHome.getLocationOnScreen(screenpos);
                    
                    // Home and Close use their full rectangles with no margin.
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnHome.getWidth();
                    
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnHome.getHeight();
                    
                    if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                    {
                    	// 1000 to 1003 sit far above any item index, and buttonUp dispatches on
                    	// these numbers.
                    	thisButtonNo = 1000;       // this is the Home button
                    	thisButtonDisplay = getString(R.string.homeButtonDisplay);
                    	thisButtonSpeech  = getString(R.string.homeButtonSpoken);
                        
                        setAllButtonsDeselected();
                    }
                    
                    // Target is previous
                    
                    if (pageNumber > 0)
                    {
                        // Previous is tested only when a previous page exists, the same condition
                        // under which setPreviousButton shows it.
                        btnPrevious.getLocationOnScreen(screenpos);
                        
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
                        
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btnPrevious.getHeight();
                        
                        if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                        {
                        	thisButtonNo = 1001;       // this is the Previous button
                        	thisButtonDisplay = getString(R.string.previousButtonDisplay);
                        	thisButtonSpeech  = getString(R.string.previousButtonSpoken);
                            
                            setAllButtonsDeselected();
                        }
                    }
                    
                    // Target is next
                    
                    if (pageNumber < (((noOfButtons - 1) / noOfButtonsPerPage)))
                    {
                        // Next is tested only while pageNumber is below the last page index
                        // (noOfButtons - 1) / noOfButtonsPerPage; with 3 items at 2 per page that
                        // index is 1.
                        btnNext.getLocationOnScreen(screenpos);
                        
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
                        
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btnNext.getHeight();
                        
                        if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                        {
                        	thisButtonNo = 1002;       // this is the Next button
                        	thisButtonDisplay = getString(R.string.nextButtonDisplay);
                        	thisButtonSpeech  = getString(R.string.nextButtonSpoken);
                            
                            setAllButtonsDeselected();
                        }
                    }
                    
                    // Target is close
                    
                    btnClose.getLocationOnScreen(screenpos);
                    
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnClose.getWidth();
                    
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnClose.getHeight();
                    
                    if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
                    {
                    	thisButtonNo = 1003;       // this is the Close button
                    	thisButtonDisplay = getString(R.string.closeButtonDisplay);
                        thisButtonSpeech  = getString(R.string.closeButtonSpoken);
                        
                        setAllButtonsDeselected();
                    }
                    
                    // motion based code
                    
                    if ((motion == MotionEvent.ACTION_DOWN))
                    {
                        // A new gesture resets the finger count, the two-finger flag and the
                        // button count, and records the start point for the swipe test, even when
                        // the touch lands on no button.
                        currentButtonNo = thisButtonNo;
                        noOfFingers = 1;
                        twoFinger = false;
                        downX = xpos;
                        downY = ypos;
                        buttonCount = 1;
                        
                        // button down actions
                        if (thisButtonNo > -1)
                        {
                            // Over any button, including an empty slot, buttonDown starts the
                            // announcement; in Click mode the click earcon uses QUEUE_FLUSH, which
                            // drops whatever was still queued.
                            buttonDown((int)xpos, (int)ypos);
                            
                            if (ALSPreferences.getFeedbackType().equals("Click"))
                            {
                            	// The raw clickdown resource is registered under its earcon name
                            	// before each play.
                            	textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                            	textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);	
                            }
                        }
                    }
                    
                    if (motion == MotionEvent.ACTION_POINTER_DOWN)
                    {
                        // Any second pointer marks the whole gesture as two-finger; that blocks
                        // activation on lift and enables the swipe test.
                        noOfFingers++;
                        twoFinger = true;
                    }
                    
                    // A one-finger move onto a different button announces it again. Moving into
                    // empty space leaves currentButtonNo unchanged, so coming back to the same
                    // button is not announced twice; the earcon here is queued with QUEUE_ADD.
                    if ((motion == MotionEvent.ACTION_MOVE) && (noOfFingers == 1) && (thisButtonNo > -1) && (thisButtonNo != currentButtonNo))
                    {
                        currentButtonNo = thisButtonNo;
                        buttonCount = buttonCount + 1;
                        buttonDown((int)xpos,(int)ypos);
                        
                        if (ALSPreferences.getFeedbackType().equals("Click"))
                        {
                        	if (thisButtonNo > -1)
                            {
	                        	textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
	                        	textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);	
                            }
                        }
                    }
                    
                    if (motion == MotionEvent.ACTION_UP)
                    {
                    	// The click-up earcon flushes the queue so it plays at once, but only when
                    	// the lift point is over a button.
                    	if (ALSPreferences.getFeedbackType().equals("Click"))
                        {
                        	if (thisButtonNo > -1)
                            {
	                        	textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
	                        	textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    	
                        // The highlight is cleared on every lift; buttonUp runs only when the
                        // gesture never had a second finger.
                        setAllButtonsDeselected();
                        
                        // button up actions if single finger
                        if ((noOfFingers == 1) && !twoFinger)
                        {
                            buttonUp((int)xpos,(int)ypos);
                        }
                        
                        // Counters return to 0, so a timer finishing after the lift sees
                        // noOfFingers 0 and does nothing.
                        buttonCount = 0;
                        noOfFingers = 0;
                    }
                    
                    if (motion == MotionEvent.ACTION_POINTER_UP)   // also add more than 2 fingers code to cancel any action?
                    {                        
                    	// When an extra finger lifts, vertical travel since touch down decides a
                    	// page change. Downward travel above screen height times the down
                    	// percentage goes back a page, and upward travel above height times the up
                    	// percentage goes forward; with an 800-pixel screen and a factor of 0.25,
                    	// more than 200 pixels is needed.
                    	noOfFingers--;
                    	
                    	if (ypos - downY > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage()))
                    	{
                    		previousPage();
                    	}
                    	else
                    	{ 
                    		if (downY - ypos > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()))
                    		{
                    			nextPage();
                    		}
                    	}
                    }
                    
                    if (thisButtonNo == -1)
                    {
                        // force all buttons to be deselected if not over any button
                        setAllButtonsDeselected();
                    }
                    
                    // Every event is consumed, so the view keeps receiving the MOVE and UP events
                    // of the gesture.
                    return true;
                }
            });
        }
    }
    
    // swallows accessibility events for this activity
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
    {
    	// Returning true without calling super skips the default step in which the window's views
    	// add their text to the event.
    	return true;
    }
    
    // catches key press events so we can turn them off if necessary
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
	    // Keys still reach the normal handlers through super, but its result is dropped and true
	    // is always reported.
	    super.dispatchKeyEvent(event);
	
	    return true;
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
           // A long press on Home is consumed; all other keys go to the default handling.
           switch (keyCode) {
           case KeyEvent.KEYCODE_HOME:
                   return true;   // swallow key events

           }
           return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
             // Only the first press, with repeat count 0, of Search or either volume key is
             // consumed; auto-repeat events and all other keys go to super.
             if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    return true;
             }
             else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0) {
               return true;   // swallow key events
             }
             else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) {
               return true;   // swallow key events
             }

             return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so it depends on window, audioManager, imageView and resources being assigned in
     * onCreate. Each call rereads colours, brightness, volume, mode, feedback type and per-page
     * count from preferences and resets the view background, which is why focus changes and
     * resumes call it.
     */
    private static void setPhone()
    {
        colorScheme = ALSPreferences.getColorScheme();
        
        // With brightness Off, text and backgrounds all become black, and setButtons hides every
        // slot and navigation button as well.
        if (ALSPreferences.getBrightness().equals("Off"))
        {
            selectedTextColor      = Color.BLACK;
            deselectedTextColor    = Color.BLACK;
            selectedBackground     = Color.BLACK;
            deselectedBackground   = Color.BLACK;
        }
        else
        {
        	// colorScheme indexes the ALSColors arrays directly, so it must be a valid index into
        	// each of them.
        	selectedTextColor      = ALSColors.selectedTextColor[colorScheme];
        	deselectedTextColor    = ALSColors.deselectedTextColor[colorScheme];
    		selectedBackground     = ALSColors.selectedBackground[colorScheme];
    		deselectedBackground   = ALSColors.deselectedBackground[colorScheme];
    		
        }
        
        // Force brightness to that specified for this activity
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness())/255f;
        window.setAttributes(layout);
        
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
        
        // set the volume
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
        
        // Only a transparent deselected background shows the stored image, loaded from the
        // Georgie/etc folder under external storage by the file name in preferences. Any other
        // scheme gets a black view background.
        if (deselectedBackground == Color.TRANSPARENT)
        {
        	// Transparent buttons show the background image
            String backgroundImage = ALSPreferences.getBackgroundImage();

            if (backgroundImage != null)
            {
                Bitmap bitmap  = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(resources,bitmap);

                imageView.setBackgroundDrawable(bitmapDrawable);
            }
        }
        else
        {
            imageView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Each slot gets one of three states. It is GONE when its index is at or past
     * noOfButtonsPerPage, INVISIBLE when it is within the page but has no item or brightness is
     * Off, and VISIBLE with deselected styling otherwise. With 3 items at 5 per page on page 0,
     * btn1 to btn3 are visible, btn4 and btn5 invisible, and btn6 and btn7 gone.
     */
    private void setButtons(int pageNo)
    {
    	// Assign TextViews and ImageViews with values
    	
    	if (noOfButtonsPerPage > 0)
    	{
    		if (((pageNo * noOfButtonsPerPage) + 0 < noOfButtons) && ! ALSPreferences.getBrightness().equals("Off"))
    		{
    		    setTextButtonDeselected(btn1, ((pageNo * noOfButtonsPerPage) + 0));
    			btn1.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			btn1.setVisibility(View.INVISIBLE);
    		}
    	}
    	else
    	{
    		btn1.setVisibility(View.GONE);
    	}
    	
    	if (noOfButtonsPerPage > 1)
    	{
    		if (((pageNo * noOfButtonsPerPage) + 1 < noOfButtons) && ! ALSPreferences.getBrightness().equals("Off"))
    		{
    		    setTextButtonDeselected(btn2, ((pageNo * noOfButtonsPerPage) + 1));
    			btn2.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			btn2.setVisibility(View.INVISIBLE);
    		}
    	}
    	else
    	{
    		btn2.setVisibility(View.GONE);
    	}
    	
    	if (noOfButtonsPerPage > 2)
    	{
    		if (((pageNo * noOfButtonsPerPage) + 2 < noOfButtons) && ! ALSPreferences.getBrightness().equals("Off"))
    		{
    		    setTextButtonDeselected(btn3, ((pageNo * noOfButtonsPerPage) + 2));
    			btn3.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			btn3.setVisibility(View.INVISIBLE);
    		}
    	}
    	else
    	{
    		btn3.setVisibility(View.GONE);
    	}
    	
    	if (noOfButtonsPerPage > 3)
    	{
    		if (((pageNo * noOfButtonsPerPage) + 3 < noOfButtons) && ! ALSPreferences.getBrightness().equals("Off"))
    		{
    		    setTextButtonDeselected(btn4, ((pageNo * noOfButtonsPerPage) + 3));
    			btn4.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			btn4.setVisibility(View.INVISIBLE);
    		}
    	}
    	else
    	{
    		btn4.setVisibility(View.GONE);
    	}
    	
    	if (noOfButtonsPerPage > 4)
    	{
    		if (((pageNo * noOfButtonsPerPage) + 4 < noOfButtons) && ! ALSPreferences.getBrightness().equals("Off"))
    		{
    		    setTextButtonDeselected(btn5, ((pageNo * noOfButtonsPerPage) + 4));
    			btn5.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			btn5.setVisibility(View.INVISIBLE);
    		}
    	}
    	else
    	{
    		btn5.setVisibility(View.GONE);
    	}
    	
    	if (noOfButtonsPerPage > 5)
    	{
    		if (((pageNo * noOfButtonsPerPage) + 5 < noOfButtons) && ! ALSPreferences.getBrightness().equals("Off"))
    		{
    		    setTextButtonDeselected(btn6, ((pageNo * noOfButtonsPerPage) + 5));
    			btn6.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			btn6.setVisibility(View.INVISIBLE);
    		}
    	}
    	else
    	{
    		btn6.setVisibility(View.GONE);
    	}
    	
    	if (noOfButtonsPerPage > 6)
    	{
    		if (((pageNo * noOfButtonsPerPage) + 6 < noOfButtons) && ! ALSPreferences.getBrightness().equals("Off"))
    		{
    		    setTextButtonDeselected(btn7, ((pageNo * noOfButtonsPerPage) + 6));
    			btn7.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			btn7.setVisibility(View.INVISIBLE);
    		}
    	}
    	else
    	{
    		btn7.setVisibility(View.GONE);
    	}
    	
        // Set Home button
        setHomeButton();
    	
    	// Set Previous button
    	setPreviousButton(btnPrevious, pageNo);
    	
    	// Set Next button
    	setNextButton(btnNext, pageNo);
    	
    	// Set Close button
    	setCloseButton();
    	
    	// so this doesn't get focus and try to read it out
    	btnNoFocus.requestFocus();
    }
    
    /**
     * Indexes at or past noOfButtons are ignored, leaving the view as it was. Otherwise text,
     * speech, typeface, size and selected colours are applied, then the icon layout and the
     * background.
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
            
            if (ALSPreferences.getShowIcons())
            {
                // MULTIPLY with the text colour tints the icon to match the label.
                buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);      // set to selected colour
                
                // The layout follows the per-page preference, not the field. Under three per page
                // the icon sits above centred text; otherwise it sits left with left-aligned text,
                // or right with right alignment when configuredForCountry is "AE".
                if (ALSPreferences.getNoOfButtons() < 3)     // fewer than 3 buttons per screen, so centre the icon above the text
                {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER);
                }
                else
                {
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
            }
            else
            {
                button.setGravity(Gravity.CENTER);
            }
            
            // Scheme numbers 0, 5 and 15 to 19 replace the plain colour with a matte drawable
            // tinted by multiplying with selectedBackground. Every other scheme keeps the colour
            // from setBackgroundColor and filters it with porterDuffMode.
            if (colorScheme == 0)
            {
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 5)
            {
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 15)
            {
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 16)
            {
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 17)
            {
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 18)
            {
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 19)
            {
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
            }
            else
            {
        		// Padding of 2 pixels on the left only, applied just for schemes without a matte
        		// drawable.
        		button.setPadding(2, 0, 0, 0);
        		button.getBackground().setColorFilter(selectedBackground,porterDuffMode);
            }
        }
    }

    /**
     * Mirrors setTextButtonSelected with the deselected colours. For the matte schemes, the
     * drawable is left untinted and porterDuffMode is switched to DST for later calls.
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
                buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);    // set to deselected colour
                
                if (ALSPreferences.getNoOfButtons() < 3)     // fewer than 3 buttons per screen, so centre the icon above the text
                {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER);
                }
                else
                {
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
            }
            else
            {
                button.setGravity(Gravity.CENTER);
            }
 
            if (colorScheme == 0)
            {
            	// The stored DST mode is what later calls pass in the final branch of both styling
            	// methods.
            	porterDuffMode = PorterDuff.Mode.DST;
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            }
            else if (colorScheme == 5)
            {
            	porterDuffMode = PorterDuff.Mode.DST;
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
            }
            else if (colorScheme == 15)
            {
            	porterDuffMode = PorterDuff.Mode.DST;
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
            }
            else if (colorScheme == 16)
            {
            	porterDuffMode = PorterDuff.Mode.DST;
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
            }
            else if (colorScheme == 17)
            {
            	porterDuffMode = PorterDuff.Mode.DST;
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            }
            else if (colorScheme == 18)
            {
            	porterDuffMode = PorterDuff.Mode.DST;
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
            }
            else if (colorScheme == 19)
            {
            	porterDuffMode = PorterDuff.Mode.DST;
            	button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
            }
            else
            {
        		button.setPadding(2, 0, 0, 0);
        		button.getBackground().setColorFilter(deselectedBackground,porterDuffMode);
            }
        }
    }
    
    /**
     * Styles all seven slots by their index on the current page without checking
     * noOfButtonsPerPage; setTextButtonDeselected skips indexes at or past noOfButtons.
     */
    private void setAllButtonsDeselected()
    {
        setTextButtonDeselected(btn1, ((pageNumber * noOfButtonsPerPage) + 0));
        setTextButtonDeselected(btn2, ((pageNumber * noOfButtonsPerPage) + 1));
        setTextButtonDeselected(btn3, ((pageNumber * noOfButtonsPerPage) + 2));
        setTextButtonDeselected(btn4, ((pageNumber * noOfButtonsPerPage) + 3));
        setTextButtonDeselected(btn5, ((pageNumber * noOfButtonsPerPage) + 4));
        setTextButtonDeselected(btn6, ((pageNumber * noOfButtonsPerPage) + 5));
        setTextButtonDeselected(btn7, ((pageNumber * noOfButtonsPerPage) + 6));
    }
    
    /**
     * Home depends only on the brightness preference, not on the page.
     */
    private void setHomeButton()
    {
    	// Home     // always visible unless the brightness is off
    	
    	if (ALSPreferences.getBrightness().equals("Off"))
    		btnHome.setVisibility(View.INVISIBLE);
    	else
    		btnHome.setVisibility(View.VISIBLE);
    }

    /**
     * Hidden on page 0 or when brightness is Off, which matches the page guard in previousPage.
     */
    private void setPreviousButton(ImageButton imageButton, int pageNo)
    {
    	// Previous
    	
    	// if we are on the first page then the previous button is inactive, otherwise it's active
    	if ((pageNo == 0) || ALSPreferences.getBrightness().equals("Off"))
    	{
    		btnPrevious.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		btnPrevious.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage, or when brightness is Off;
     * with 7 items at 5 per page the last page is 1, so Next shows only on page 0. Java division
     * truncates toward zero, so with no items and more than one per page, page 0 counts as the
     * last.
     */
    private void setNextButton(ImageButton imageButton, int pageNo)
    {
    	// Next
    	
    	// if we are on the last page then the next button is inactive, otherwise it's active
    	if ((pageNo == ((noOfButtons - 1) / noOfButtonsPerPage)) || ALSPreferences.getBrightness().equals("Off"))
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
    	// Close   // always visible unless the brightness is off

    	if (ALSPreferences.getBrightness().equals("Off"))
    		btnClose.setVisibility(View.INVISIBLE);
    	else
    		btnClose.setVisibility(View.VISIBLE);
    }
    
    /**
     * Starts an activation cycle. It records the down time and clears speechFinishedTime, so
     * buttonUp cannot act until this button's announcement completes. In Speech mode the label is
     * spoken with QUEUE_FLUSH, which cuts off earlier speech; in other modes speechFinishedTime is
     * set at once so that a lift acts immediately.
     */
    public void buttonDown(float X, float Y)
    {       
    	// Time right now
    	buttonDownTime = Calendar.getInstance();
    	speechFinishedTime = null;
    	
    	downX = X;
    	downY = Y;
    	
    	if (feedbackType.equals("Speech"))
    	{
    		// Speak button
    		if (textToSpeech != null)
    		{
                HashMap<String, String> params = new HashMap<String, String>();
    			// TextToSpeech reports completion only for utterances that carry an ID, so the
    			// spoken text itself serves as the ID to get onUtteranceCompleted.
    			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,thisButtonSpeech);
    			textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);	
    			textToSpeech.setOnUtteranceCompletedListener(this);
    		}
    	}
    	else
    	{
    		speechFinishedTime = Calendar.getInstance();
    	}
    }
    
    // called when the spoken button name has finished
    public void onUtteranceCompleted(String utteranceId)
    {
    	// Marks the moment speech ended, which both buttonUp and the timer measure the activation
    	// period from, then starts a fresh timer.
    	speechFinishedTime = Calendar.getInstance();
    	
    	startButtonPressTimer();
    }
    
    /**
     * At most one timer runs at a time. A running one is cancelled with interruption, which ends
     * its sleep, and a cancelled AsyncTask does not reach onPostExecute.
     */
    private void startButtonPressTimer()
    {
	    // Cancel any running ALSButtonPressTimer processes
	    if ((alsButtonPressTimer != null) && (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING))
	    {
	          alsButtonPressTimer.cancel(true);
	    }
	    
	    // Now fire up a new Timer Process that checks once the activation period is up
	    alsButtonPressTimer = new ALSButtonPressTimer();
	    alsButtonPressTimer.execute();
    }
    
    // after speech has finished (ie onUtteranceCompleted is followed by a button up, then we can do the action associated with the button
    // as it will have crossed the activation period threshold. Otherwise this is just a quick swipe past the button we need to prevent.
    
    private void buttonUp(float X, float Y)
    {
    	// In Click or None mode the action runs whenever speechFinishedTime is set. In Speech mode
    	// the time from speech end to lift must also exceed the activation period: with 500 ms,
    	// speech ending at 1000 ms and a lift at 1600 ms gives 600 ms and acts, while a lift at
    	// 1400 ms does nothing. A lift before the speech ends finds speechFinishedTime null and
    	// does nothing.
    	buttonUpTime = Calendar.getInstance();
    	
    	if (speechFinishedTime != null)     // catches potential NullPointerExceptions
    	{
    		if (feedbackType.equals("Click") || feedbackType.equals("None") || ((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())))
	    	{
	    		// The navigation numbers from the hit test are dispatched first; anything else is
	    		// treated as an item.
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
	    			// Launch the app for this button
	    			georgieButtonPressed(thisButtonDisplay);
	    		}
	    	}
	    	
	    	// Coordinates are cleared whether or not an action ran.
	    	upX=0;
	    	downX=0; 
	        upY=0;
	    	downY=0;
	    	
	    	// Cleared so that a later lift without a fresh buttonDown cannot act again.
	    	speechFinishedTime = null;
    	}
    }
    
    private void homePage()
    {                        
        // With CLEAR_TOP, if the main activity is already in the task, the activities above it are
        // finished; this screen is finished either way.
        Intent ALSReturnHomeActivity = new Intent(this, GeorgieMainActivity.class);
        ALSReturnHomeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(ALSReturnHomeActivity);
        finish(); 
    }
    
    public void previousPage()
    {
        // The guard keeps the page from going below 0.
        if (pageNumber > 0)
    	{
    		pageNumber = pageNumber - 1;
            // Saved so a return through onActivityResult reopens this page.
            lastPageNumber  = pageNumber;
    		
            buttonDownTime = buttonUpTime = Calendar.getInstance();
    		// The announcement uses the one-based page and the total (noOfButtons + perPage - 1) /
    		// perPage; moving back to page 0 with 3 items at 2 per page says name, 1, the "of"
    		// word, 2.
    		ALSHelper.addSpeech(textToSpeech,screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
    		
    		setButtons(pageNumber);
    	}
    }
    
    public void nextPage()
    {
        // The guard stops at the last page index (noOfButtons - 1) / noOfButtonsPerPage.
        if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage))
        {
        	pageNumber = pageNumber + 1;
            lastPageNumber  = pageNumber;
        	
            // Both times are set to now, as in previousPage.
            buttonDownTime = buttonUpTime = Calendar.getInstance();
        	ALSHelper.addSpeech(textToSpeech,screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
    		
    		setButtons(pageNumber);
        }
    }
    
    private void closePage()
    {
    	// Ends only this screen.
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
        // onResume also runs right after onCreate, so the engine made there is shut down and
        // replaced here; the new engine's onInit makes the page announcement.
        super.onResume();
        if (textToSpeech != null)
            textToSpeech.shutdown();
        textToSpeech = new TextToSpeech(this, this);
        
        // The page returns to 0, and the screen is rebuilt with setPhone, loadTextButtons and
        // setButtons in the same order as onCreate.
        pageNumber = 0;
        
        setPhone();
        
        // loads text or icon buttons depending on user level
        loadTextButtons();

        // Set these buttons based on the screen settings
        setButtons(pageNumber);
        
        // force all buttons to be deselected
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
        // The engine is released before the activity is torn down.
        if (textToSpeech != null)
            textToSpeech.shutdown();
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On a voice-data check, a pass shuts down and recreates the engine, and any other result
        // opens the engine's install-data screen.
        if (requestCode == RESULT_CHECK_TTS_DATA) 
        {
            // test again for TTS data
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
            {
    			// text to speech is installed
            	if (textToSpeech != null) textToSpeech.shutdown();
            	textToSpeech = new TextToSpeech(this, this);
            } 
            else 
            {
    			// If there are no voice data on the phone, start the install activity for the text to speech engine
            	Intent installTTSIntent = new Intent();
            	installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            	startActivity(installTTSIntent); 
            } 
        }
        else
        {
            // Any other result restores the page saved by the last page change, rebuilds the
            // screen in the usual order, then passes the result to onActivityResultCallback.
            pageNumber = lastPageNumber;
            
            // set the buttons based on the settings and preferences
            setPhone();
            
            // loads text or icon buttons depending on user level
            loadTextButtons();
            
            // Set these buttons based on the screen settings
            setButtons(pageNumber);
            
            // force all buttons to be deselected
            setAllButtonsDeselected();
            
            // Call back in case they get something back from this activity
            onActivityResultCallback(requestCode, resultCode, data);
        }
    }
    
	// if we are waiting for text to speech to initialise, this will get called
    @Override
	public void onInit(int status)
	{
    	// Say where we are on initialisation
    	ALSHelper.addSpeech(textToSpeech,screenNameSpoken + " " + (pageNumber + 1)  + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
	}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs on both focus gain and focus loss; settings and the current page are reapplied each
        // time, but the item arrays are not reloaded.
        super.onWindowFocusChanged(hasFocus);
        
        // Set phone based on required settings or defaults
        setPhone();
        
        // Set these buttons based on the screen settings
        setButtons(pageNumber);
    }

    //  Inner class performs processing after press activity period is exceeded
    //      ie doesn't roll past a button unintentionally
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected Integer doInBackground(String... strings)
        {
            // Runs off the main thread and sleeps for the activation period from the speed
            // preference. An interrupt from cancellation returns 0, and a full sleep returns 1.
            try
            {
                // Long sleep
                Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
            }
            catch (InterruptedException ie)
            {
                return 0;
            }
        
            return 1;     // Successful response
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Runs on the main thread and acts only if one finger is still down on a button,
            // speech has ended, and at least the activation period has passed since then.
            Calendar    now = Calendar.getInstance();

            if ((speechFinishedTime != null) && (thisButtonNo != -1) && (result == 1) && (noOfFingers == 1) && ((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())))
            {
            	if (feedbackType.equals("Speech"))
            	{
            		// In Speech mode, each qualifying run lowers a count above 1 by one, and only
            		// a run that finds it at 1 sets the volume. FLAG_PLAY_SOUND makes the device
            		// play its volume sound at the configured level.
            		if (buttonCount > 1)
                    {
                    	buttonCount = buttonCount - 1;
                    }
            		else
            		{
                        // reset the volume
                    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,AudioManager.FLAG_PLAY_SOUND);
            		}
            	}
            }
        }
    }
}
