package net.telverel.GeorgieLauncher;

import static android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
import static android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
import static android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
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
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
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

/**
 * The activity is its own text-to-speech listener: onInit announces the page once the engine is
 * ready, and onUtteranceCompleted starts the hold timer that governs activation in touch mode.
 */
public class ALSPreferencesOutputActivity extends Activity implements OnInitListener, OnUtteranceCompletedListener {

    /**
     * Request code tested in onActivityResult. A result with this code is treated as a voice-data
     * check; a result with any other code leads to a new speech engine and a redraw of the saved
     * page.
     */
    private static final int RESULT_CHECK_TTS_DATA = 1;
    private static ContentResolver contentResolver = null;
    private static Context context = null;
    private static Window window = null;
    private static Resources resources = null;
    /**
     * Spoken name of this screen, set in loadTextButtons and used as the first part of every page
     * announcement.
     */
    private static String screenNameSpoken = "";
    /**
     * Zero-based page on view. A page covers noOfButtonsPerPage consecutive option indexes, so
     * slot s on page p shows option p * noOfButtonsPerPage + s; for example, slot 0 on page 1 with
     * 2 per page shows option 2.
     */
    private static int pageNumber = 0;
    /**
     * Copy of pageNumber written by previousPage and nextPage, and read back in onActivityResult
     * for results with request codes other than RESULT_CHECK_TTS_DATA.
     */
    private static int lastPageNumber = 0;
    private static ImageView imageView = null;
    /**
     * Display and spoken text of whatever the current touch event hit. Every event first resets
     * both to the no-button strings; buttonDown speaks the spoken text and buttonUp passes the
     * display text on.
     */
    private static String thisButtonDisplay = "";
    private static String thisButtonSpeech = "";
    /**
     * Given focus at the end of every setButtons call, after all the option buttons have been
     * painted.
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
     * Number of distinct buttons entered during the current gesture: 1 on ACTION_DOWN, plus one
     * for each new button reached while moving, and 0 again on ACTION_UP. While it is above 1, the
     * hold timer counts it down instead of playing its tone.
     */
    private static int buttonCount = 0;
    private static int maxButtonsPerPage = 7;
    /**
     * Slots per page. The value here is replaced in onCreate by the stored preference, and it
     * decides which of btn1 to btn7 exist on screen. It is also the divisor in every page
     * calculation, so it must not be 0.
     */
    private static int noOfButtonsPerPage = 5;
    /**
     * Button codes shared by the touch code: -1 means no button, 0 up to noOfButtons - 1 an
     * option, and 1000, 1001, 1002 and 1003 home, previous, next and close. thisButtonNo is what
     * the current event hit, and currentButtonNo is the button last announced, so a move
     * re-announces only when the two differ.
     */
    private static int currentButtonNo = -1;
    private static int thisButtonNo = -1;
    private static Typeface typeFace = null;
    private static int fontSize = 0;
    private static int singleFontSize = 0;
    private static int doubleFontSize = 0;
    /**
     * Edge length in pixels given to each icon's bounds, which setCompoundDrawables draws at.
     */
    private static int iconSize = 0;
    private static Boolean showIcons = true;
    /**
     * Raw screen coordinates of the gesture. ACTION_DOWN sets downX and downY, and so does every
     * later buttonDown call; buttonUp zeroes all four after a lift.
     */
    private static float downX = 0.0f, downY = 0.0f, upX = 0.0f, upY = 0.0f;
    /**
     * buttonDownTime is stamped by buttonDown, and speechFinishedTime when the button's speech
     * ends, or at once for non-speech feedback. buttonUp measures its lift against
     * speechFinishedTime, and a null value blocks activation.
     */
    private static Calendar buttonDownTime = null;
    private static Calendar speechFinishedTime = null;
    private static Calendar twoFingerDownTime = null;
    private static Calendar twoFingerUpTime = null;
    private static Calendar buttonUpTime = null;
    /**
     * Finger bookkeeping for touch mode: noOfFingers counts pointers down. twoFinger stays true
     * from the first extra finger until the next ACTION_DOWN, which makes the final lift of that
     * gesture skip buttonUp.
     */
    private static int noOfFingers = 0;
    private static Boolean oneFinger = false;
    private static Boolean twoFinger = false;
    private static int resumeCount = 0;
    /**
     * Blend mode for the colour filter in the branch for colour schemes without a matte drawable.
     * It starts as DST_ATOP, and setTextButtonDeselected switches it to DST whenever it draws a
     * matte scheme; being static, it keeps that value for all later drawing.
     */
    private static Mode porterDuffMode = Mode.DST_ATOP;
    private static Boolean optionsMenuDisplayed = false;
    public static ALSSettings alsSettings = null;
    public static ALSPreferences alsPreferences = null;
    public static ALSHelper alsHelper = null;
    public static ALSColors alsColors = null;
    /**
     * Scheme index and the four colours that setPhone copies from the ALSColors arrays at that
     * index; all four colours become black while brightness is "Off".
     */
    private static int colorScheme = 0;
    private static int selectedTextColor = 0;
    private static int selectedBackground = 0;
    private static int deselectedTextColor = 0;
    private static int deselectedBackground = 0;
    /**
     * Music stream level derived from the stored volume preference; it is written to the stream
     * only when the stream's current level differs.
     */
    private static int volume = 0;
    private static String mode = null;
    private static String userLevel = null;
    /**
     * Stored feedback type, compared in this class with "Speech", "Click", "None" and
     * "Accessibility"; setPhone refreshes it from the preferences.
     */
    private static String feedbackType = null;
    /**
     * Speech engine used by every speaking path here. onActivityResult shuts it down and replaces
     * it, and onDestroy shuts it down.
     */
    public static TextToSpeech textToSpeech = null;
    private static AudioManager audioManager = null;
    public static Vibrator vibrator = null;
    /**
     * Platform accessibility switch read in onCreate, with 0 meaning off; it picks the
     * accessibility level set there.
     */
    private static int isAccessibilityEnabled = 0;
    private static String enabledAccessibilityProviders = "";
    /**
     * The only instance field: the hold timer most recently started by startButtonPressTimer.
     */
    private ALSButtonPressTimer alsButtonPressTimer = null;
    /**
     * Parallel arrays holding one entry per option, sized by maxButtons. loadTextButtons fills
     * indexes 0 to 2, so options at index 5 or above would not fit.
     */
    private static int maxButtons = 5;
    private static String[] buttonDisplay = new String[maxButtons];
    private static String[] buttonSpoken = new String[maxButtons];
    private static String[] buttonData = new String[maxButtons];
    private static Drawable[] buttonIcon = new Drawable[maxButtons];
    /**
     * Number of options loaded, reset and rebuilt by each loadTextButtons call; every index check
     * in this class compares against it.
     */
    private static int noOfButtons = 0;

    /**
     * Rebuilds the three options in the fixed order Spoken, Visual, Braille. The one matching the
     * stored output gets the checked icon and the others the blank icon. Each entry decodes its
     * own mutable copy of the bitmap and wraps it in a new drawable, so a colour filter later set
     * on one button's icon leaves the other icons as they were.
     */
    private void loadTextButtons() {

        Bitmap bitmap = null;
        iconSize = ALSHelper.getButtonIconSize();
        fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
        typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

        screenNameSpoken = getString(R.string.outputScreenSpoken);

        // Starting again from 0 makes repeated calls, from refreshPage and onResume, overwrite the
        // same three slots; afterwards noOfButtons is 3.
        noOfButtons = 0;
        buttonDisplay[noOfButtons] = getString(R.string.outputSpokenDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.outputSpokenSpoken);
        // Example: with the stored output "Visual", indexes 0 and 2 get ic_blank and index 1 gets
        // ic_checked.
        if (ALSPreferences.getOutput().equals("Spoken")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Config.ARGB_8888, true);
        } else {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Config.ARGB_8888, true);
        }
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
        // Bounds must be set here, because setCompoundDrawables uses each drawable's existing
        // bounds and a drawable without bounds is not sized.
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;
        buttonDisplay[noOfButtons] = getString(R.string.outputVisualDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.outputVisualSpoken);
        if (ALSPreferences.getOutput().equals("Visual")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Config.ARGB_8888, true);
        } else {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Config.ARGB_8888, true);
        }
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;
        buttonDisplay[noOfButtons] = getString(R.string.outputBrailleDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.outputBrailleSpoken);
        if (ALSPreferences.getOutput().equals("Braille")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Config.ARGB_8888, true);
        } else {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Config.ARGB_8888, true);
        }
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;
    }

    /**
     * Click handler for accessibility mode. It maps the text now shown on the clicked view, set by
     * setButtons for the current page, to an output by comparing it with the three display
     * strings; a view showing any other text changes nothing.
     */
    private void accessibilityButtonPressed(TextView button) {

        if (button.getText().toString().equals(getString(R.string.outputSpokenDisplay))) {
            setOutput("Spoken");
        }
        if (button.getText().toString().equals(getString(R.string.outputVisualDisplay))) {
            setOutput("Visual");
        }
        if (button.getText().toString().equals(getString(R.string.outputBrailleDisplay))) {
            setOutput("Braille");
        }
    }

    /**
     * Touch-mode counterpart, called from buttonUp with thisButtonDisplay. The no-button display
     * text matches none of the three strings, so a lift over an empty slot changes nothing.
     */
    private void georgieButtonPressed(String button) {

        if (button.equals(getString(R.string.outputSpokenDisplay))) {
            setOutput("Spoken");
        }
        if (button.equals(getString(R.string.outputVisualDisplay))) {
            setOutput("Visual");
        }
        if (button.equals(getString(R.string.outputBrailleDisplay))) {
            setOutput("Braille");
        }
    }

    /**
     * Queues the matching announcement, then stores and saves the new output, and calls
     * refreshPage so loadTextButtons moves the check icon. For example, choosing Braille leaves
     * indexes 0 and 1 blank and index 2 checked. A value other than the three names is still
     * stored and saved, but nothing is announced.
     */
    private void setOutput(String output) {
        // announce the new output setting

        if (output.equals("Spoken")) {
            ALSHelper.addSpeech(ALSPreferencesOutputActivity.textToSpeech, getString(R.string.outputSetToSpokenSpoken));
        }

        if (output.equals("Visual")) {
            ALSHelper.addSpeech(ALSPreferencesOutputActivity.textToSpeech, getString(R.string.outputSetToVisualSpoken));
        }

        if (output.equals("Braille")) {
            ALSHelper.addSpeech(ALSPreferencesOutputActivity.textToSpeech, getString(R.string.outputSetToBrailleDeviceSpoken));
        }

        ALSPreferences.setOutput(output);
        ALSPreferences.savePreferences();

        // refresh options
        refreshPage();
    }

    /**
     * Called from onActivityResult for request codes other than RESULT_CHECK_TTS_DATA, after the
     * engine has been replaced and the page redrawn.
     */
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instantiate layout
        setContentView(R.layout.alsbuttons);
        // instantiate variables
        context = this;
        window = getWindow();
        resources = getResources();
        alsHelper = new ALSHelper(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Passes the display's pixel height and width, in that order, to ALSHelper.
        ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
        // ALSPreferences and ALSSettings are both built on this one private preference store.
        SharedPreferences sharedPreferences = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);
        alsPreferences = new ALSPreferences(sharedPreferences);
        alsSettings = new ALSSettings(sharedPreferences);
        alsColors = new ALSColors();
        colorScheme = ALSPreferences.getColorScheme();

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // The brightness level is divided by 255 to give the 0 to 1 fraction that screenBrightness
        // takes; the float cast keeps the division from being done in integers. Example: a level
        // of 128 gives about 0.5.
        layout.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255;
        getWindow().setAttributes(layout);
        KeyguardManager keyguardManager = (KeyguardManager) (getSystemService(Context.KEYGUARD_SERVICE));
        // The keyguard is disabled, and the window flags dismiss it, show this window over the
        // lock screen and turn the screen on.
        KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();
        getWindow().setFlags(FLAG_DISMISS_KEYGUARD
                        | FLAG_SHOW_WHEN_LOCKED
                        | FLAG_TURN_SCREEN_ON,
                FLAG_DISMISS_KEYGUARD
                        | FLAG_SHOW_WHEN_LOCKED
                        | FLAG_TURN_SCREEN_ON);
        // These reads fill the same fields that setPhone fills again before anything is drawn.
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume is written only when it differs, with flags 0, so no sound or volume panel
        // accompanies the change.
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The engine starts asynchronously; onInit gives the first page announcement once it is
        // ready.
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

        // Reads the platform accessibility switch, with 0 as the default if the setting is absent.
        // Off sets level 1. On sets level 3 and forces the stored feedback type to "Accessibility"
        // on ICE_CREAM_SANDWICH or later, or sets level 2 on older releases.
        isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (isAccessibilityEnabled == 0) {
            ALSHelper.setAccessibilityLevel(1);
            ALSPreferences.savePreferences();
        } else {
            enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ALSHelper.setAccessibilityLevel(3);
                ALSPreferences.setFeedbackType("Accessibility");
                ALSPreferences.savePreferences();
            } else {
                ALSHelper.setAccessibilityLevel(2);
            }
        }

        // Order matters here. setPhone re-reads feedbackType, so the check below sees any type
        // forced just above, and it sets the colours that setButtons paints with. loadTextButtons
        // must fill the arrays before setButtons reads them.
        pageNumber = 0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);

        // The input mode is fixed here, once per creation: either click listeners on every button,
        // or, for any other feedback type, buttons that take no clicks and one touch listener on
        // the image view.
        if (feedbackType.equals("Accessibility")) {
            btn1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    accessibilityButtonPressed(btn1);
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    accessibilityButtonPressed(btn2);
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    accessibilityButtonPressed(btn3);
                }
            });
            btn4.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    accessibilityButtonPressed(btn4);
                }
            });
            btn5.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    accessibilityButtonPressed(btn5);
                }
            });
            btn6.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    accessibilityButtonPressed(btn6);
                }
            });
            btn7.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    accessibilityButtonPressed(btn7);
                }
            });
            btnHome.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    homePage();
                }
            });
            btnPrevious.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    previousPage();
                }
            });
            btnNext.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    nextPage();
                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    closePage();
                }
            });
        } else {
            // Making the buttons neither clickable nor long-clickable leaves all input in this
            // mode to the touch listener set below.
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

            imageView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // Raw coordinates are absolute on the screen, the same frame
                    // getLocationOnScreen reports, so no view offset is subtracted.
                    int action = event.getAction();
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int xpos = 0;
                    int[] screenpos = new int[2];
                    int motion = action & MotionEvent.ACTION_MASK;
                    // Each event starts from no button and runs the whole hit test again; where
                    // areas overlap, the last match in the order below wins.
                    thisButtonNo = -1;
                    thisButtonDisplay = getString(R.string.noButtonDisplay);
                    thisButtonSpeech = getString(R.string.noButtonSpoken);

                    // The hit box is the button's screen rectangle narrowed by the settings margin
                    // on the left and right. Example: a button at x 100 with width 300 and a
                    // margin of 20 accepts x from 120 to 380, over its full height. A hit on an
                    // empty slot still sets thisButtonNo but keeps the no-button texts, which
                    // buttonDown then speaks.
                    btn1.getLocationOnScreen(screenpos);
                    xpos = screenpos[0] + ALSSettings.getMargin();
                    int xpos1 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
                    int ypos1 = screenpos[1];
                    int ypos2 = screenpos[1] + btn1.getHeight();
                    if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                        // check if button exists
                        thisButtonNo = (pageNumber * noOfButtonsPerPage + 0);
                        if (thisButtonNo < noOfButtons) {
                            thisButtonDisplay = buttonDisplay[thisButtonNo];
                            thisButtonSpeech = buttonSpoken[thisButtonNo];

                            setAllButtonsDeselected();
                            setTextButtonSelected(btn1, thisButtonNo);
                        }
                    }
                    // Slots past the per-page count are not tested, matching setButtons, which
                    // makes them GONE.
                    if (noOfButtonsPerPage > 1) {
                        btn2.getLocationOnScreen(screenpos);
                        xpos = screenpos[0] + ALSSettings.getMargin();
                        xpos1 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
                        ypos1 = screenpos[1];
                        ypos2 = screenpos[1] + btn2.getHeight();
                        if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                            // check if button exists
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 1);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
                                setTextButtonSelected(btn2, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 2) {
                        btn3.getLocationOnScreen(screenpos);
                        xpos = screenpos[0] + ALSSettings.getMargin();
                        xpos1 = screenpos[0] + btn3.getWidth() - ALSSettings.getMargin();
                        ypos1 = screenpos[1];
                        ypos2 = screenpos[1] + btn3.getHeight();
                        if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                            // check if button exists
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 2);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
                                setTextButtonSelected(btn3, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 3) {
                        btn4.getLocationOnScreen(screenpos);
                        xpos = screenpos[0] + ALSSettings.getMargin();
                        xpos1 = screenpos[0] + btn4.getWidth() - ALSSettings.getMargin();
                        ypos1 = screenpos[1];
                        ypos2 = screenpos[1] + btn4.getHeight();
                        if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                            // check if button exists
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 3);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
                                setTextButtonSelected(btn4, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 4) {
                        btn5.getLocationOnScreen(screenpos);
                        xpos = screenpos[0] + ALSSettings.getMargin();
                        xpos1 = screenpos[0] + btn5.getWidth() - ALSSettings.getMargin();
                        ypos1 = screenpos[1];
                        ypos2 = screenpos[1] + btn5.getHeight();
                        if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 4);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
                                setTextButtonSelected(btn5, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 5) {
                        btn6.getLocationOnScreen(screenpos);
                        xpos = screenpos[0] + ALSSettings.getMargin();
                        xpos1 = screenpos[0] + btn6.getWidth() - ALSSettings.getMargin();
                        ypos1 = screenpos[1];
                        ypos2 = screenpos[1] + btn6.getHeight();
                        if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 5);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
                                setTextButtonSelected(btn6, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 6) {
                        btn7.getLocationOnScreen(screenpos);
                        xpos = screenpos[0] + ALSSettings.getMargin();
                        xpos1 = screenpos[0] + btn7.getWidth() - ALSSettings.getMargin();
                        ypos1 = screenpos[1];
                        ypos2 = screenpos[1] + btn7.getHeight();
                        if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                            thisButtonNo = (pageNumber * maxButtonsPerPage + 6);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
                                setTextButtonSelected(btn7, thisButtonNo);
                            }
                        }
                    }
                    // Home and close use their full rectangles with no margin. They select no
                    // option, so every option button is drawn deselected.
                    btnHome.getLocationOnScreen(screenpos);
                    xpos = screenpos[0];
                    xpos1 = screenpos[0] + btnHome.getWidth();
                    ypos1 = screenpos[1];
                    ypos2 = screenpos[1] + btnHome.getHeight();
                    if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                        thisButtonNo = 1000;
                        thisButtonDisplay = getString(R.string.homeButtonDisplay);
                        thisButtonSpeech = getString(R.string.homeButtonSpoken);
                        setAllButtonsDeselected();
                    }
                    // Previous is tested only off page 0, and next only before the last page, the
                    // same conditions under which setPreviousButton and setNextButton show them.
                    if (pageNumber > 0) {
                        btnPrevious.getLocationOnScreen(screenpos);
                        xpos = screenpos[0] + ALSSettings.getMargin();
                        xpos1 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
                        ypos1 = screenpos[1];
                        ypos2 = screenpos[1] + btnPrevious.getHeight();
                        if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                            thisButtonNo = 1001;
                            thisButtonDisplay = getString(R.string.previousButtonDisplay);
                            thisButtonSpeech = getString(R.string.previousButtonSpoken);
                            setAllButtonsDeselected();
                        }
                    }
                    // The last page index is (noOfButtons - 1) / noOfButtonsPerPage: with 3
                    // options and 2 per page it is 1, and with 5 per page it is 0.
                    if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
                        btnNext.getLocationOnScreen(screenpos);
                        xpos = screenpos[0] + ALSSettings.getMargin();
                        xpos1 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
                        ypos1 = screenpos[1];
                        ypos2 = screenpos[1] + btnNext.getHeight();
                        if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                            thisButtonNo = 1002;
                            thisButtonDisplay = getString(R.string.nextButtonDisplay);
                            thisButtonSpeech = getString(R.string.nextButtonSpoken);
                            setAllButtonsDeselected();
                        }
                    }
                    btnClose.getLocationOnScreen(screenpos);
                    xpos = screenpos[0];
                    xpos1 = screenpos[0] + btnClose.getWidth();
                    ypos1 = screenpos[1];
                    ypos2 = screenpos[1] + btnClose.getHeight();
                    if (xpos <= x && x <= xpos1 && ypos1 <= y && y <= ypos2) {
                        thisButtonNo = 1003;
                        thisButtonDisplay = getString(R.string.closeButtonDisplay);
                        thisButtonSpeech = getString(R.string.closeButtonSpoken);
                        setAllButtonsDeselected();
                    }

                    // First finger down starts a new gesture and resets the finger and button
                    // counts; when it lands on a button, buttonDown announces it.
                    if (motion == MotionEvent.ACTION_DOWN) {
                        currentButtonNo = thisButtonNo;
                        noOfFingers = 1;
                        twoFinger = false;
                        downX = x;
                        downY = y;
                        buttonCount = 1;
                        if (thisButtonNo > -1) {
                            buttonDown(x, y);
                            if (ALSPreferences.getFeedbackType().equals("Click")) {
                                // In Click feedback the click earcon is registered and played with
                                // QUEUE_FLUSH, replacing anything queued; the move case below uses
                                // QUEUE_ADD, so its click plays after whatever is already queued.
                                textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                                textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }

                    // Any extra finger marks the gesture as multi-finger for the rest of it.
                    if (motion == MotionEvent.ACTION_POINTER_DOWN) {
                        noOfFingers++;
                        twoFinger = true;
                    }
                    if (motion == MotionEvent.ACTION_MOVE) {
                        // With one finger down, sliding onto a different button counts it and
                        // announces it. Moving within the same button or over no button does
                        // nothing here.
                        if (noOfFingers == 1 && thisButtonNo > -1 && thisButtonNo != currentButtonNo) {
                            currentButtonNo = thisButtonNo;
                            buttonCount = buttonCount + 1;
                            buttonDown(x, y);
                            if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
                                textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                                textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
                            }
                        }
                    }

                    // When the last finger lifts: the click-up earcon plays in Click feedback, all
                    // buttons are redrawn deselected, and buttonUp runs only if the gesture never
                    // had a second finger. The counters then reset for the next gesture.
                    if (motion == MotionEvent.ACTION_UP) {
                        if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
                            textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
                            textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
                        }
                        setAllButtonsDeselected();
                        if (noOfFingers == 1 && !twoFinger) {
                            buttonUp(x, y);
                        }
                        buttonCount = 0;
                        noOfFingers = 0;
                    }
                    // A lifted extra finger ends a swipe. The vertical distance from where
                    // the first finger landed is compared with a share of the screen
                    // height: moving down goes to the previous page, moving up goes to the next.
                    // downY is set wherever the first finger landed.
                    if (motion == MotionEvent.ACTION_POINTER_UP) {
                        // After the extra finger lifts, noOfFingers is back to 1 but twoFinger
                        // stays set, so the ACTION_UP that follows still skips buttonUp.
                        noOfFingers--;
                        // vertical multi-finger swipe changes page
                        if ((y - downY) > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) {
                            // Example: on a screen 800 pixels high with a down share of 0.25, the
                            // finger must end more than 200 pixels below downY.
                            previousPage();
                        } else if (downY - y > ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()) {
                            nextPage();
                        }
                    }

                    // A touch that hits nothing clears every highlight, so nothing stays selected
                    // while the finger is off the buttons.
                    if (thisButtonNo == -1) {
                        setAllButtonsDeselected();
                    }

                    // Returning true for ACTION_DOWN is what lets this view go on receiving the
                    // move and up events of the same gesture.
                    return true; // indicate event was handled
                }
            });
        }
    }

    /**
     * Returns true without filling in the event, so the platform treats it as complete and adds no
     * view text of its own.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * Lets normal key handling run, including onKeyDown and onKeyLongPress below, but reports
     * every key event as handled, whatever super returned.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);

        return true;
    }

    /**
     * Consumes a long press of the home key when it reaches this method; every other key gets the
     * default handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // do nothing - disable this function
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * The first press (repeat count 0) of search, volume up or volume down is consumed. Repeat
     * events from holding the key go on to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0)) {
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws the current page after a change. Options and icons are rebuilt first, then colours
     * and device settings are re-read, then the buttons are painted, and finally all are forced to
     * the deselected look. pageNumber is kept.
     */
    private void refreshPage() {
        loadTextButtons();
        setPhone();
        setButtons(pageNumber);
        setAllButtonsDeselected();
    }

    /**
     * Re-reads the colour scheme, brightness, volume, mode, user level and feedback type, and
     * applies them to the window, the music stream and the image view's background. Being static,
     * it reaches the screen only through the static window, audioManager, resources and imageView
     * fields, which onCreate must set first.
     */
    private static void setPhone() {

        colorScheme = ALSPreferences.getColorScheme();
        // Brightness "Off" makes every colour black. setButtons and the home, previous, next and
        // close setters hide their buttons for the same value.
        if (ALSPreferences.getBrightness().equals("Off")) {
            selectedTextColor = Color.BLACK;
            deselectedTextColor = Color.BLACK;
            selectedBackground = Color.BLACK;
            deselectedBackground = Color.BLACK;
        } else {
            selectedTextColor = ALSColors.selectedTextColor[colorScheme];
            deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
            selectedBackground = ALSColors.selectedBackground[colorScheme];
            deselectedBackground = ALSColors.deselectedBackground[colorScheme];
        }

        WindowManager.LayoutParams layout = window.getAttributes();
        layout.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255;
        window.setAttributes(layout);
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        // As in onCreate, the stream is written only on a difference and with flags 0.
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        // set background colour
        if (deselectedBackground == 0) {
            String backgroundImage = ALSPreferences.getBackgroundImage();
            if (backgroundImage != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
                imageView.setBackgroundDrawable(bitmapDrawable);
            }
        } else {
            // Any non-zero deselected background gives a plain black image view; the colour itself
            // goes onto the buttons.
            imageView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Shows page pageNo, with slot s displaying option pageNo * noOfButtonsPerPage + s. A slot
     * past the per-page count is GONE. A slot whose option does not exist, or any slot while
     * brightness is "Off", is INVISIBLE; the rest are painted deselected and made VISIBLE.
     * Example: 3 options, 2 per page, page 1: btn1 shows option 2, btn2 is INVISIBLE, and btn3 to
     * btn7 are GONE.
     */
    private void setButtons(int pageNo) {
        if (noOfButtonsPerPage > 0) {
            if (((pageNo * noOfButtonsPerPage + 0) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
                setTextButtonDeselected(btn1, pageNo * noOfButtonsPerPage + 0);
                btn1.setVisibility(View.VISIBLE);
            } else {
                btn1.setVisibility(View.INVISIBLE);
            }
        } else {
            btn1.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 1) {
            if (((pageNo * noOfButtonsPerPage + 1) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
                setTextButtonDeselected(btn2, pageNo * noOfButtonsPerPage + 1);
                btn2.setVisibility(View.VISIBLE);
            } else {
                btn2.setVisibility(View.INVISIBLE);
            }
        } else {
            btn2.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 2) {
            if (((pageNo * noOfButtonsPerPage + 2) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
                setTextButtonDeselected(btn3, pageNo * noOfButtonsPerPage + 2);
                btn3.setVisibility(View.VISIBLE);
            } else {
                btn3.setVisibility(View.INVISIBLE);
            }
        } else {
            btn3.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 3) {
            if (((pageNo * noOfButtonsPerPage + 3) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
                setTextButtonDeselected(btn4, pageNo * noOfButtonsPerPage + 3);
                btn4.setVisibility(View.VISIBLE);
            } else {
                btn4.setVisibility(View.INVISIBLE);
            }
        } else {
            btn4.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 4) {
            if (((pageNo * noOfButtonsPerPage + 4) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
                setTextButtonDeselected(btn5, pageNo * noOfButtonsPerPage + 4);
                btn5.setVisibility(View.VISIBLE);
            } else {
                btn5.setVisibility(View.INVISIBLE);
            }
        } else {
            btn5.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 5) {
            if (((pageNo * noOfButtonsPerPage + 5) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
                setTextButtonDeselected(btn6, pageNo * noOfButtonsPerPage + 5);
                btn6.setVisibility(View.VISIBLE);
            } else {
                btn6.setVisibility(View.INVISIBLE);
            }
        } else {
            btn6.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 6) {
            if (((pageNo * noOfButtonsPerPage + 6) < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
                setTextButtonDeselected(btn7, pageNo * noOfButtonsPerPage + 6);
                btn7.setVisibility(View.VISIBLE);
            } else {
                btn7.setVisibility(View.INVISIBLE);
            }
        } else {
            btn7.setVisibility(View.GONE);
        }
        // The navigation buttons are set for the same page, then focus is moved to btnNoFocus.
        setHomeButton();
        setPreviousButton(btnPrevious, pageNo);
        setNextButton(btnNext, pageNo);
        setCloseButton();

        btnNoFocus.requestFocus();
    }

    /**
     * Paints one slot as highlighted, with its option's text, spoken description, font and
     * selected colours; an index not below noOfButtons leaves the view unchanged. With icons on,
     * the icon is tinted by multiplying with the text colour. It sits above centred text when
     * fewer than 3 buttons per page are set; otherwise it goes on the right when the configured
     * country is "AE" and on the left for all others.
     */
    private void setTextButtonSelected(TextView button, int buttonNo) {
        if (buttonNo < noOfButtons) {
            button.setText(buttonDisplay[buttonNo]);
            button.setContentDescription(buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(selectedTextColor);
            button.setBackgroundColor(selectedBackground);
            if (ALSPreferences.getShowIcons()) {
                buttonIcon[buttonNo].setColorFilter(selectedTextColor, Mode.MULTIPLY);
                if (ALSPreferences.getNoOfButtons() < 3) {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                } else {
                    if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
                        button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                }
            } else {
                button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
            // Schemes 0, 5, 15, 16, 17, 18 and 19 replace the background with a matte drawable
            // tinted by the selected background colour. Every other scheme keeps the colour
            // background set above, with left padding and a filter in porterDuffMode.
            if (colorScheme == 0) {
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
            } else {
                if (colorScheme == 5) {
                    button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
                    button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
                } else {
                    if (colorScheme == 15) {
                        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
                        button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
                    } else {
                        if (colorScheme == 16) {
                            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
                            button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
                        } else {
                            if (colorScheme == 17) {
                                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                                button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
                            } else {
                                if (colorScheme == 18) {
                                    button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
                                    button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
                                } else {
                                    if (colorScheme == 19) {
                                        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
                                        button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
                                    } else {
                                        button.setPadding(2, 0, 0, 0);
                                        button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of setTextButtonSelected using the deselected colours. For the matte schemes it sets
     * the drawable without a tint and switches the shared porterDuffMode to DST; the other-scheme
     * branch of both methods reads that mode.
     */
    private void setTextButtonDeselected(TextView button, int buttonNo) {
        if (buttonNo < noOfButtons) {
            button.setText(buttonDisplay[buttonNo]);
            button.setContentDescription(buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(deselectedTextColor);
            button.setBackgroundColor(deselectedBackground);
            if (ALSPreferences.getShowIcons()) {
                buttonIcon[buttonNo].setColorFilter(deselectedTextColor, Mode.MULTIPLY);
                if (ALSPreferences.getNoOfButtons() < 3) {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                } else {
                    if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
                        button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                }
            } else {
                button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
            if (colorScheme == 0) {
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            } else {
                if (colorScheme == 5) {
                    porterDuffMode = Mode.DST;
                    button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
                } else {
                    if (colorScheme == 15) {
                        porterDuffMode = Mode.DST;
                        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
                    } else {
                        if (colorScheme == 16) {
                            porterDuffMode = Mode.DST;
                            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
                        } else {
                            if (colorScheme == 17) {
                                porterDuffMode = Mode.DST;
                                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                            } else {
                                if (colorScheme == 18) {
                                    porterDuffMode = Mode.DST;
                                    button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
                                } else {
                                    if (colorScheme == 19) {
                                        porterDuffMode = Mode.DST;
                                        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
                                    } else {
                                        button.setPadding(2, 0, 0, 0);
                                        button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the deselected look to all seven slots of the current page, whatever the per-page
     * count. The index guard skips slots not below noOfButtons, and slots past the per-page count
     * keep the GONE set by setButtons.
     */
    private void setAllButtonsDeselected() {
        setTextButtonDeselected(btn1, pageNumber * noOfButtonsPerPage + 0);
        setTextButtonDeselected(btn2, pageNumber * noOfButtonsPerPage + 1);
        setTextButtonDeselected(btn3, pageNumber * noOfButtonsPerPage + 2);
        setTextButtonDeselected(btn4, pageNumber * noOfButtonsPerPage + 3);
        setTextButtonDeselected(btn5, pageNumber * noOfButtonsPerPage + 4);
        setTextButtonDeselected(btn6, pageNumber * noOfButtonsPerPage + 5);
        setTextButtonDeselected(btn7, pageNumber * noOfButtonsPerPage + 6);
    }

    /**
     * Home is hidden only while brightness is "Off".
     */
    private void setHomeButton() {
        if (ALSPreferences.getBrightness().equals("Off")) {
            btnHome.setVisibility(View.INVISIBLE);
        } else {
            btnHome.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Previous is hidden on page 0 and while brightness is "Off".
     */
    private void setPreviousButton(ImageButton imageButton, int pageNo) {
        if ((pageNo == 0) || (ALSPreferences.getBrightness().equals("Off"))) {
            btnPrevious.setVisibility(View.INVISIBLE);
        } else {
            btnPrevious.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Next is hidden on the last page, index (noOfButtons - 1) / noOfButtonsPerPage, and while
     * brightness is "Off". With 3 options and 5 per page that is page 0, so next never shows.
     */
    private void setNextButton(ImageButton imageButton, int pageNo) {
        if ((pageNo == ((noOfButtons - 1) / noOfButtonsPerPage) || (ALSPreferences.getBrightness().equals("Off")))) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Close is hidden only while brightness is "Off".
     */
    private void setCloseButton() {
        if (ALSPreferences.getBrightness().equals("Off")) {
            btnClose.setVisibility(View.INVISIBLE);
        } else {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the wait for the button just touched. speechFinishedTime is cleared first, so a lift
     * before the new speech ends does nothing. In "Speech" feedback the button text is spoken,
     * with itself as the utterance id, flushing earlier speech, and this activity becomes the
     * completion listener; every other type stamps speechFinishedTime at once. In speech mode with
     * no engine, speechFinishedTime stays null and the lift is ignored.
     */
    public void buttonDown(float X, float Y) {
        buttonDownTime = Calendar.getInstance();
        speechFinishedTime = null;
        downX = X;
        downY = Y;

        if (feedbackType.equals("Speech")) {
            // speak button text
            if (textToSpeech != null) {
                // add speech with utterance
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
                textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
                textToSpeech.setOnUtteranceCompletedListener(this);
            }
        } else {
            speechFinishedTime = Calendar.getInstance();
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Stamping the end of speech is what lets buttonUp act; the hold timer then starts from
        // this moment.
        speechFinishedTime = Calendar.getInstance();
        // finished speaking, start the timer
        startButtonPressTimer();
    }

    /**
     * A timer still running is cancelled with interruption, so its sleep returns 0; AsyncTask does
     * not call onPostExecute for a cancelled task. A fresh timer is then started.
     */
    private void startButtonPressTimer() {
        if ((alsButtonPressTimer != null) &&
                (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)) {
            alsButtonPressTimer.cancel(true);
        }

        alsButtonPressTimer = new ALSButtonPressTimer();
        alsButtonPressTimer.execute();
    }

    /**
     * Sleeps one activation period off the UI thread, then checks on the UI thread whether the
     * finger is still held on a button.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            Calendar now = Calendar.getInstance();
            // Acts only if the end of speech was recorded, a button is under the finger, the sleep
            // was not interrupted and exactly one finger is down. Example: with a 1500 ms period,
            // a timer that starts as speech ends meets the period when it fires. In "Speech"
            // feedback it then lowers buttonCount by one, or, when buttonCount is 1, sets the
            // music volume to its current value with FLAG_PLAY_SOUND, which plays the platform's
            // volume tone.
            if ((speechFinishedTime != null) && (thisButtonNo != -1) && (result == 1) && (noOfFingers == 1)) {
                if ((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
                    if (feedbackType.equals("Speech")) {
                        // activation period has expired
                        if (buttonCount > 1) {
                            buttonCount = buttonCount - 1;
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                        }
                    }
                }
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // The period is read from the stored speed each time, so a speed change takes
                // effect from the next timer.
                Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
            } catch (InterruptedException e) {
                return 0;
            }

            return 1;
        }
    }

    /**
     * Acts on a lift only once speechFinishedTime is set. "Click" and "None" feedback act at once;
     * any other type needs the lift to come more than the activation period after speech ended.
     * Example: with a 1000 ms period and speech ending at 2000 ms, a lift at 2500 ms does nothing,
     * while a lift at 3200 ms acts. Codes 1000 to 1003 go to home, previous, next and close, and
     * any other code passes the display text to georgieButtonPressed.
     */
    private void buttonUp(float X, float Y) {
        buttonUpTime = Calendar.getInstance();

        if (speechFinishedTime != null) {
            if (feedbackType.equals("Click") ||
                    feedbackType.equals("None") ||
                    (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
                if (thisButtonNo == 1000) {
                    homePage();
                }
                else if (thisButtonNo == 1001) {
                    previousPage();
                } else {
                    if (thisButtonNo == 1002) {
                        nextPage();
                    } else {
                        if (thisButtonNo == 1003) {
                            closePage();
                        } else {
                            georgieButtonPressed(thisButtonDisplay);
                        }
                    }
                }
            }
            // This reset happens whether or not the lift acted, so the next lift needs a new
            // buttonDown before it can act.
            upX = 0;
            downX = 0;
            upY = 0;
            downY = 0;
            speechFinishedTime = null;
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing GeorgieMainActivity in the
     * task and brings it forward; finish also closes this screen.
     */
    private void homePage() {
        // return to main screen
        Intent intent = new Intent(this, GeorgieMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Moves back one page unless already on page 0, records the new page in lastPageNumber, resets
     * both press times, announces the screen name with the page and total, and redraws. The total
     * is a ceiling division: with 3 options and 2 per page it is (3 + 1) / 2 = 2, so moving to
     * page index 0 speaks 1 of 2.
     */
    public void previousPage() {
        if (pageNumber > 0) {
            lastPageNumber = --pageNumber;
            buttonDownTime = buttonUpTime = Calendar.getInstance();
            ALSHelper.addSpeech(textToSpeech,
                    screenNameSpoken + " " +
                            (pageNumber + 1) + " " +
                            getString(R.string.ofSpoken) + " " +
                            ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    /**
     * Moves forward only while before the last page index, (noOfButtons - 1) / noOfButtonsPerPage,
     * and otherwise does the same as previousPage. With 3 options and 2 per page, page 0 moves to
     * 1 and says 2 of 2, while page 1 stays where it is.
     */
    public void nextPage() {
        if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
            lastPageNumber = ++pageNumber;
            buttonDownTime = buttonUpTime = Calendar.getInstance();
            ALSHelper.addSpeech(textToSpeech,
                    screenNameSpoken + " " +
                            (pageNumber + 1) + " " +
                            getString(R.string.ofSpoken) + " " +
                            ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    /**
     * Finishes only this screen, so the activity beneath it in the back stack shows again.
     */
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
     * Every resume starts again at page 0 and rebuilds colours, options and buttons from the
     * stored preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageNumber = 0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);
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
        // Shutting the engine down here releases it when the activity is destroyed.
        if (textToSpeech != null) textToSpeech.shutdown();
    }

    /**
     * For RESULT_CHECK_TTS_DATA, a passing voice-data check replaces the engine with a new one,
     * and a failing check opens the platform's voice-data installer. Any other request code also
     * replaces the engine, restores lastPageNumber, redraws the page and passes the result on to
     * onActivityResultCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_CHECK_TTS_DATA) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, create the TTS instance
                if (textToSpeech != null) textToSpeech.shutdown();
                textToSpeech = new TextToSpeech(this, this);
            } else {
                // missing data, install it
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        } else {
            if (textToSpeech != null) textToSpeech.shutdown();
            textToSpeech = new TextToSpeech(this, this);
            pageNumber = lastPageNumber;
            setPhone();
            setButtons(pageNumber);
            onActivityResultCallback(requestCode, resultCode, data);
        }
    }

    /**
     * Runs when a new engine has finished starting, including the engines made in
     * onActivityResult, and queues the page announcement. For example, with the three options at 5
     * per page it speaks the screen name followed by 1 of 1.
     */
    @Override
    public void onInit(int status) {
        ALSHelper.addSpeech(textToSpeech,
                screenNameSpoken + " " +
                        (pageNumber + 1) + " " +
                        getString(R.string.ofSpoken) + " " +
                        ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
    }

    /**
     * Runs both when the window gains focus and when it loses it. It re-applies the settings and
     * repaints the page in the deselected look, which clears any highlight left from a touch.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setPhone();
        setButtons(pageNumber);
    }
}
