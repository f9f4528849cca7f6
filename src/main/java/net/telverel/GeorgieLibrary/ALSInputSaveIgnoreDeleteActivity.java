/*
 * Shows a paged screen of large text buttons for choosing Yes or No and then Save, and returns the
 * choice to the caller as "YES" or "NO" under the "yesno" extra. When feedback is "Accessibility"
 * the views' own click listeners drive it. Otherwise one touch listener on the background image
 * hit-tests raw screen coordinates against each button's rectangle, speaks or marks the target on
 * press, and activates it on lift only after an activation period. All state lives in static
 * fields shared by every method: the button arrays filled by loadTextButtons, pageNumber, colours
 * from setPhone, and the press timing. onCreate must store context, window, resources, preferences
 * and views before setPhone, loadTextButtons and setButtons, which read them.
 */
package net.telverel.GeorgieLibrary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import java.util.List;

public class ALSInputSaveIgnoreDeleteActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

    /**
     * onActivityResult compares requestCode with this value; any other request code takes the
     * branch that re-creates text to speech and restores the page.
     */
    private static final int RESULT_CHECK_TTS_DATA = 1;
    private static ContentResolver contentResolver = null;
    /**
     * Assigned in onCreate; loadTextButtons reads assets and strings through it, so it must be set
     * before the first call.
     */
    private static Context context = null;
    /**
     * Held statically because setPhone is static and cannot call getWindow(); it applies the
     * brightness through this window.
     */
    private static Window window = null;
    private static Resources resources = null;

    /**
     * Set by loadTextButtons; onInit speaks it alone, and the page-change announcements use it as
     * their prefix.
     */
    private static String screenNameSpoken = "";
    /**
     * Zero-based page index; the first entry shown on a page is pageNumber * noOfButtonsPerPage.
     * onCreate and onResume reset it to 0.
     */
    private static int pageNumber = 0;
    /**
     * Copied on every page change so onActivityResult can put the same page back after another
     * activity returns.
     */
    private static int lastPageNumber = 0;

    /**
     * Background view; in non-accessibility mode it receives every touch, and setPhone gives it a
     * background image or black.
     */
    private static ImageView imageView = null;
    /**
     * Label and spoken text of the target under the finger, recomputed on every motion event;
     * buttonDown speaks the second and buttonUp passes the first on.
     */
    private static String thisButtonDisplay = "";
    private static String thisButtonSpeech = "";

    /**
     * setButtons ends by requesting focus on this view, which keeps focus off the option buttons.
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
     * Set to 1 on a press, raised by one each time a single finger slides onto a different target,
     * and reset to 0 on lift.
     */
    private static int buttonCount = 0;

    /**
     * Square edge length in pixels given to every icon's bounds; loadTextButtons reads it before
     * building the icons.
     */
    private static int iconSize = 0;
    private static Boolean showIcons = true;

    /**
     * noOfFingers counts fingers down in the current gesture; twoFinger latches true once a second
     * finger lands and clears only on the next ACTION_DOWN, so any gesture that ever used two
     * fingers never reaches buttonUp.
     */
    private static int noOfFingers = 0;
    private static Boolean twoFinger = false;

    private static Boolean optionsMenuDisplayed = false;

    // Inizilise buttons and icons
    private static int maxButtons = 99;
    /**
     * Parallel arrays indexed by button number, with room for 99 entries; loadTextButtons fills
     * only slots 0 to 2.
     */
    private static String[] buttonDisplay = new String[maxButtons];
    private static String[] buttonSpoken = new String[maxButtons];
    private static String[] buttonData = new String[maxButtons];
    private static Drawable[] buttonIcon = new Drawable[maxButtons];

    /**
     * Number of filled entries, 3 after loadTextButtons; every index check on the arrays compares
     * against it.
     */
    private static int noOfButtons = 0;
    /**
     * Display label of the chosen option. It starts as "NO", is replaced by the "yesno" extra in
     * onCreate and by Yes or No presses, and closePage turns it into the result.
     */
    private static String currentState = "NO";

    /**
     * Rebuilds three entries from slot 0: Yes, No and Save. Yes and No get a checked icon when
     * currentState equals their own display label and a blank icon otherwise, so calling this
     * after each press moves the check mark. Each icon is a mutable copy wrapped in a new
     * BitmapDrawable, so tinting one entry leaves the others as they were.
     */
    private void loadTextButtons() {

        Bitmap bitmap = null;

        iconSize = ALSHelper.getButtonIconSize();

        // Font size is computed from the per-page button count held in preferences, so fewer
        // buttons per page gives each button more room.
        fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());

        // The typeface is loaded from an asset path held in preferences, which needs context to be
        // set already.
        typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());


        screenNameSpoken = getString(R.string.inputYesNoScreenSpoken);

        // Resetting the counter makes repeated calls overwrite slots 0 to 2 instead of appending;
        // noOfButtons ends at 3 every time.
        noOfButtons = 0;

        buttonDisplay[noOfButtons] = getString(R.string.yesButtonDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.yesButtonSpoken);

        // Example: if currentState equals the Yes label, slot 0 gets ic_checked and the No test
        // below fails, so slot 1 gets ic_blank.
        if (currentState.equals(getString(R.string.yesButtonDisplay))) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
        }
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;

        buttonDisplay[noOfButtons] = getString(R.string.noButtonDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.noButtonSpoken);

        if (currentState.equals(getString(R.string.noButtonDisplay))) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
        }
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;


        // Save has a fixed icon and does not depend on currentState.
        buttonDisplay[noOfButtons] = context.getString(R.string.saveButtonDisplay);
        buttonSpoken[noOfButtons] = context.getString(R.string.saveButtonSpoken);

        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_save).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;

    }

    /**
     * Used on the accessibility path. The clicked view's visible text is compared with the option
     * labels: Yes or No sets currentState, and Save calls closePage, which sets the result and
     * finishes. refreshPage runs afterwards in every case, because finish() does not return early.
     */
    private void accessibilityButtonPressed(TextView thisButton){

        if(thisButton.getText().toString().equals(getString(R.string.yesButtonDisplay))) {
            ALSInputSaveIgnoreDeleteActivity.currentState = getString(R.string.yesButtonDisplay);
        }
        if(thisButton.getText().toString().equals(getString(R.string.noButtonDisplay))) {
            ALSInputSaveIgnoreDeleteActivity.currentState = getString(R.string.noButtonDisplay);
        }


        if (thisButton.getText().toString().equals(getString(R.string.saveButtonDisplay))) {
            closePage();
        }

        refreshPage();
    }

    /**
     * Same rules as accessibilityButtonPressed, but keyed by the label that buttonUp took from the
     * touch hit test instead of by a view's text.
     */
    private void georgieButtonPressed(String thisButtonDisplay) {

        if (thisButtonDisplay.equals(getString(R.string.yesButtonDisplay))) {
            ALSInputSaveIgnoreDeleteActivity.currentState = getString(R.string.yesButtonDisplay);
        }
        if (thisButtonDisplay.equals(getString(R.string.noButtonDisplay))) {
            ALSInputSaveIgnoreDeleteActivity.currentState = getString(R.string.noButtonDisplay);
        }


        if (thisButtonDisplay.equals(getString(R.string.saveButtonDisplay))) {
            closePage();
        }

        refreshPage();
    }

    /**
     * Empty hook, called last in the non-TTS branch of onActivityResult.
     */
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is started without extras, currentState keeps its static value, which
        // is "NO" on first load. Callers that do pass extras must include a "yesno" string:
        // without it getString returns null, and the later equals calls on currentState would
        // throw.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ALSInputSaveIgnoreDeleteActivity.currentState = extras.getString("yesno");
        }

        setContentView(R.layout.alsbuttons);

        context = this;

        window = getWindow();
        resources = getResources();

        alsHelper = new ALSHelper(ALSInputSaveIgnoreDeleteActivity.this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Stores height then width; the swipe test in the touch listener reads the height back
        // through getScreenHeight.
        ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);


        // ALSPreferences and ALSSettings are both built over the same preferences file, so a value
        // saved through one is read back through the other.
        SharedPreferences prefs = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);
        alsPreferences = new ALSPreferences(prefs);
        alsSettings = new ALSSettings(prefs);
        alsColors = new ALSColors();

        colorScheme = alsPreferences.getColorScheme();

        // Set Brightness
        android.view.WindowManager.LayoutParams layout = getWindow().getAttributes();
        // The brightness level runs 0 to 255, and dividing by 255F gives the 0.0 to 1.0 range
        // LayoutParams expect; for example 255 gives 1.0 and 51 gives 0.2.
        layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255F;
        getWindow().setAttributes(layout);

        // Turns off the keyguard and sets flags so this window shows over the lock screen, turns
        // the screen on and runs full screen.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
        );


        // feedbackType decides the input path below, but setPhone reads all four values again
        // before that test runs.
        volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
        mode = alsPreferences.getMode();
        userLevel = alsPreferences.getUserLevel();
        feedbackType = alsPreferences.getFeedbackType();

        // Page size used as a divisor in the page math of nextPage, previousPage and
        // setNextButton, so it must be at least 1.
        noOfButtonsPerPage = alsPreferences.getNoOfButtons();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Set volume
        if (!alsPreferences.getVolume().matches("Match Device")) {
            if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


        // Initilise Text To Speech
        textToSpeech = new TextToSpeech(this, this);


        // Assigned again with the same value it got above.
        resources = getResources();

        // The views must be looked up here, before setPhone and setButtons style them and the
        // listeners are attached.
        imageView = (ImageView) this.findViewById(R.id.alsbuttons);
        btnNoFocus = (TextView) this.findViewById(R.id.btnNoFocus);
        btn1 = (TextView) this.findViewById(R.id.btn1);
        btn2 = (TextView) this.findViewById(R.id.btn2);
        btn3 = (TextView) this.findViewById(R.id.btn3);
        btn4 = (TextView) this.findViewById(R.id.btn4);
        btn5 = (TextView) this.findViewById(R.id.btn5);
        btn6 = (TextView) this.findViewById(R.id.btn6);
        btn7 = (TextView) this.findViewById(R.id.btn7);

        btnHome = (ImageButton) this.findViewById(R.id.btnHome);
        btnHome.setImageResource(R.drawable.ic_home_white);
        // Content descriptions are what an accessibility service reads for these icon-only
        // buttons.
        btnHome.setContentDescription(getString(R.string.homeButtonSpoken));

        btnPrevious = (ImageButton) this.findViewById(R.id.btnPrevious);
        btnPrevious.setImageResource(R.drawable.ic_previous_white);
        btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));

        btnNext = (ImageButton) this.findViewById(R.id.btnNext);
        btnNext.setImageResource(R.drawable.ic_next_white);
        btnNext.setContentDescription(getString(R.string.nextButtonSpoken));


        btnClose = (ImageButton) this.findViewById(R.id.btnClose);
        btnClose.setImageResource(R.drawable.ic_close_white);
        btnClose.setContentDescription( getString(R.string.closeButtonSpoken) );

        // Determine accessibility level
        isAccessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        // ACCESSIBILITY_ENABLED defaults to 0 when unset. Disabled gives level 1. Enabled on API
        // 14 or later gives level 3 and saves feedback type "Accessibility", and earlier versions
        // give level 2.
        if (isAccessibilityEnabled == 0) {
            ALSHelper.setAccessibilityLevel(1);
            alsPreferences.savePreferences();
        } else {
            // Accessibility enabled otherwise it would be 0
            enabledAccessibilityProviders = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Android 4.0 or later then autoswitch to accessibility mode
                ALSHelper.setAccessibilityLevel(3);
                alsPreferences.setFeedbackType("Accessibility");
                alsPreferences.savePreferences();
            } else {
                // Other Android versions
                ALSHelper.setAccessibilityLevel(2);
            }
        }

        // Each creation starts on the first page.
        pageNumber = 0;

        // Set colours, brightness and volume
        setPhone();

        // Load Text Buttons
        loadTextButtons();

        // Set Buttons for current page
        setButtons(pageNumber);

        // Listen for Button Clicks for Accessibility Devices
        if (feedbackType.equals("Accessibility")) {
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn1);
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn2);
                }
            });

            btn3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn3);
                }
            });
            btn4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn4);
                }
            });
            btn5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn5);
                }
            });
            btn6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn6);
                }
            });
            btn7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn7);
                }
            });


            btnHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    homePage();

                }
            });

            btnPrevious.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    previousPage();

                }
            });

            btnNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    nextPage();

                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                  closePage();

                }
            });
        } else {
            // Do not listen for Button Clicks for none Accessibility Devices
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

            // listen for Button Clicks on Main Window for none Accessibility Devices
            imageView.setOnTouchListener(new View.OnTouchListener() {

                // Raw coordinates are in screen space, matching getLocationOnScreen, so one
                // listener can test every button wherever it sits in the layout.
                public boolean onTouch(View view, MotionEvent event) {

                    int action = event.getAction();
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    int[] position = new int[2];

                    int xx1, xx2, yy1, yy2;
                    // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP
                    // match whichever finger caused them.
                    int action2 = action & MotionEvent.ACTION_MASK;

                    // These are recomputed for each motion event. The -1 and the empty texts stand
                    // unless some region matches.
                    thisButtonNo = -1;
                    thisButtonDisplay = "";
                    thisButtonSpeech = "";

                    // Determine which button lies under the touch point

                    // Button1
                    btn1.getLocationOnScreen(position);
                    // Only the left and right edges are inset by the margin, and the bounds are
                    // inclusive. Example: at x 0 with width 400 and margin 10, x from 10 to 390
                    // counts as a hit.
                    xx1 = position[0] + ALSSettings.getMargin();
                    xx2 = position[0] + btn1.getWidth() - ALSSettings.getMargin();
                    yy1 = position[1];
                    yy2 = position[1] + btn1.getHeight();
                    if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                        // Example: on page 1 with 5 per page, this slot is entry 5; with 3 entries
                        // the check below fails and nothing is selected. Later regions are tested
                        // after earlier ones, so if regions overlap the last match wins.
                        thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
                        if (thisButtonNo < noOfButtons) {
                            thisButtonDisplay = buttonDisplay[thisButtonNo];
                            thisButtonSpeech = buttonSpoken[thisButtonNo];

                            // Clearing every slot first leaves only one highlighted button.
                            setAllButtonsDeselected();

                            setTextButtonSelected(btn1, thisButtonNo);
                        }
                    }


                    // Slots at or past the per-page count are GONE and are not tested.
                    if (noOfButtonsPerPage > 1) {
                        btn2.getLocationOnScreen(position);
                        xx1 = position[0] + ALSSettings.getMargin();
                        xx2 = position[0] + btn2.getWidth() - ALSSettings.getMargin();
                        yy1 = position[1];
                        yy2 = position[1] + btn2.getHeight();
                        if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {

                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;

                            if (thisButtonNo < noOfButtons) {

                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();

                                setTextButtonSelected(btn2, thisButtonNo);

                            }
                        }
                    }

                    if (noOfButtonsPerPage > 2) {
                        // Button3
                        btn3.getLocationOnScreen(position);
                        xx1 = position[0] + ALSSettings.getMargin();
                        xx2 = position[0] + btn3.getWidth() - ALSSettings.getMargin();
                        yy1 = position[1];
                        yy2 = position[1] + btn3.getHeight();
                        if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
                            if (thisButtonNo < noOfButtons) {

                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();

                                setTextButtonSelected(btn3, thisButtonNo);

                            }
                        }
                    }
                    if (noOfButtonsPerPage > 3) {
                        // Button4
                        btn4.getLocationOnScreen(position);
                        xx1 = position[0] + ALSSettings.getMargin();
                        xx2 = position[0] + btn4.getWidth() - ALSSettings.getMargin();
                        yy1 = position[1];
                        yy2 = position[1] + btn4.getHeight();
                        if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
                            if (thisButtonNo < noOfButtons) {

                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();

                                setTextButtonSelected(btn4, thisButtonNo);

                            }
                        }
                    }
                    if (noOfButtonsPerPage > 4) {
                        // Button5
                        btn5.getLocationOnScreen(position);
                        xx1 = position[0] + ALSSettings.getMargin();
                        xx2 = position[0] + btn5.getWidth() - ALSSettings.getMargin();
                        yy1 = position[1];
                        yy2 = position[1] + btn5.getHeight();
                        if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
                            if (thisButtonNo < noOfButtons) {

                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();

                                setTextButtonSelected(btn5, thisButtonNo);

                            }
                        }
                    }
                    if (noOfButtonsPerPage > 5) {
                        // Button6
                        btn6.getLocationOnScreen(position);
                        xx1 = position[0] + ALSSettings.getMargin();
                        xx2 = position[0] + btn6.getWidth() - ALSSettings.getMargin();
                        yy1 = position[1];
                        yy2 = position[1] + btn6.getHeight();
                        if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
                            if (thisButtonNo < noOfButtons) {

                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();

                                setTextButtonSelected(btn6, thisButtonNo);

                            }
                        }
                    }
                    if (noOfButtonsPerPage > 6) {
                        // Button7
                        btn7.getLocationOnScreen(position);
                        xx1 = position[0] + ALSSettings.getMargin();
                        xx2 = position[0] + btn7.getWidth() - ALSSettings.getMargin();
                        yy1 = position[1];
                        yy2 = position[1] + btn7.getHeight();
                        if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                            thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
                            if (thisButtonNo < noOfButtons) {

                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();

                                setTextButtonSelected(btn7, thisButtonNo);

                            }
                        }
                    }

                    // Home Button
                    btnHome.getLocationOnScreen(position);
                    // Home and Close are tested on every page, without the margin inset.
                    // Navigation targets use codes 1000 to 1003, which can never be an entry index
                    // because the arrays hold only 99.
                    xx1 = position[0];
                    xx2 = position[0] + btnHome.getWidth();
                    yy1 = position[1];
                    yy2 = position[1] + btnHome.getHeight();
                    if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                        thisButtonNo = 1000;
                        thisButtonDisplay = getString(R.string.homeButtonDisplay);
                        thisButtonSpeech = getString(R.string.homeButtonSpoken);

                        setAllButtonsDeselected();
                    }


                    // Previous Button
                    if (pageNumber > 0) {
                        btnPrevious.getLocationOnScreen(position);
                        xx1 = position[0] + ALSSettings.getMargin();
                        xx2 = position[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
                        yy1 = position[1];
                        yy2 = position[1] + btnPrevious.getHeight();
                        if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                            thisButtonNo = 1001;
                            thisButtonDisplay = getString(R.string.previousButtonDisplay);
                            thisButtonSpeech = getString(R.string.previousButtonSpoken);

                            setAllButtonsDeselected();
                        }
                    }

                    // Next Button
                    if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
                        btnNext.getLocationOnScreen(position);
                        xx1 = position[0] + ALSSettings.getMargin();
                        xx2 = position[0] + btnNext.getWidth() - ALSSettings.getMargin();
                        yy1 = position[1];
                        yy2 = position[1] + btnNext.getHeight();
                        if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                            thisButtonNo = 1002;
                            thisButtonDisplay = getString(R.string.nextButtonDisplay);
                            thisButtonSpeech = getString(R.string.nextButtonSpoken);

                            setAllButtonsDeselected();
                        }
                    }

                    // Close Page Button
                    btnClose.getLocationOnScreen(position);
                    xx1 = position[0];
                    xx2 = position[0] + btnClose.getWidth();
                    yy1 = position[1];
                    yy2 = position[1] + btnClose.getHeight();
                    if ((xx1 <= x && x <= xx2) && (yy1 <= y && y <= yy2)) {
                        thisButtonNo = 1003;
                        thisButtonDisplay = getString(R.string.closeButtonDisplay);
                        thisButtonSpeech = getString(R.string.closeButtonSpoken);

                        setAllButtonsDeselected();
                    }


                    // The press starts here. downY is recorded at once, and buttonDown records the
                    // press time only when a target lies under the finger.
                    if (action2 == event.ACTION_DOWN) {
                        // currentButtonNo records the target at the start of the gesture, so
                        // ACTION_MOVE can tell when the finger crosses onto a different target.
                        currentButtonNo = thisButtonNo;
                        noOfFingers = 1;
                        twoFinger = false;
                        downX = x;
                        downY = y;
                        buttonCount = 1;

                        if (thisButtonNo > -1) {
                            // Delegated to buttonDown Function
                            buttonDown(x, y);

                            if (alsPreferences.getFeedbackType().equals("Click")) {
                                // The earcon is registered from the raw resource before it is
                                // played, and QUEUE_FLUSH cuts off any speech or sound still
                                // playing.
                                textToSpeech.addEarcon("clickdown", alsSettings.getPackageName(), R.raw.clickdown);
                                textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }

                    if (action2 == MotionEvent.ACTION_POINTER_DOWN) {
                        // A second finger marks the whole gesture as two-finger; it no longer
                        // selects and only feeds the swipe test on POINTER_UP.
                        noOfFingers = noOfFingers + 1;
                        twoFinger = true;
                    }

                    if (action2 == event.ACTION_MOVE) {
                        // Only single-finger slides reselect, and only when the target changed, so
                        // sliding across buttons speaks each new one once. QUEUE_ADD queues the
                        // click behind any speech still playing.
                        if (noOfFingers == 1) {
                            if (thisButtonNo > -1) {
                                if (thisButtonNo != currentButtonNo) {
                                    currentButtonNo = thisButtonNo;

                                    buttonCount = buttonCount + 1;

                                    // Delegated to buttonDown Function
                                    buttonDown(x, y);

                                    if (alsPreferences.getFeedbackType().equals("Click")) {
                                        if (thisButtonNo > -1) {
                                            textToSpeech.addEarcon("clickdown", alsSettings.getPackageName(), R.raw.clickdown);
                                            textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
                                        }
                                    }

                                }
                            }
                        }
                    }

                    if (action2 == event.ACTION_UP) {
                        // The lift always clears the highlight, but only a gesture that stayed
                        // single-finger throughout goes on to buttonUp.
                        if (alsPreferences.getFeedbackType().equals("Click")) {
                            if (thisButtonNo > -1) {
                                textToSpeech.addEarcon("clickup", alsSettings.getPackageName(), R.raw.clickup);
                                textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }

                        setAllButtonsDeselected();

                        if (noOfFingers == 1 && !twoFinger) {
                            // Delegated to buttonUp Function
                            buttonUp(x, y);
                        }

                        // Counters are cleared so the next ACTION_DOWN starts a new gesture.
                        buttonCount = 0;
                        noOfFingers = 0;

                    }

                    if (action2 == MotionEvent.ACTION_POINTER_UP) {
                        noOfFingers = noOfFingers - 1;

                        // The vertical travel since ACTION_DOWN is compared with a fraction of the
                        // screen height. Example: on a 1000 px screen with a fraction of 0.2,
                        // moving down more than 200 px goes to the previous page and moving up
                        // more than 200 px goes to the next.
                        if (y - downY > (ALSHelper.getScreenHeight() * alsSettings.getDownSwipePercentage())) {
                            previousPage();
                        } else {
                            if (downY - y > (ALSHelper.getScreenHeight() * alsSettings.getUpSwipePercentage())) {
                                nextPage();
                            }
                        }
                    }

                    // A touch over no target drops any highlight left from an earlier event.
                    if (thisButtonNo == -1) {
                        setAllButtonsDeselected();
                    }


                    // Returning true keeps later events of this gesture coming to this listener.
                    return (true); // indicate event was handled
                }

            });
        }
    }

    /**
     * Returns true without adding anything, so the framework adds none of the views' text to
     * accessibility events dispatched from this window.
     */
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * The event still goes through normal dispatch, but true is returned for every key whatever
     * the outcome.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        return true;
    }

    /**
     * A long press of Home is consumed here and never reaches the default handling.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME: {
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * The first press (repeat count 0) of Search, Volume Up and Volume Down is consumed, so none
     * of these keys has its usual effect on a single press; repeats and all other keys go to
     * super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_SEARCH:
                // Consume the initial press
                if (event.getRepeatCount() == 0) {
                    return true;
                }

                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Consume the initial press
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Consume the initial press
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                break;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order: rebuild the entries so the check mark follows currentState, recompute colours and
     * settings, redraw the current page, then clear any highlight.
     */
    private void refreshPage() {

        loadTextButtons();

        setPhone();

        setButtons(pageNumber);

        setAllButtonsDeselected();

    }

    /**
     * Static, so it relies on window, resources, imageView, audioManager and the preference
     * objects being stored by onCreate first. Brightness "Off" makes all four colours black;
     * otherwise each colour is taken from the colour arrays at the colorScheme index.
     */
    private static void setPhone() {

        colorScheme = alsPreferences.getColorScheme();

        if (alsPreferences.getBrightness().equals("Off")) {
            selectedTextColor = Color.BLACK;
            deselectedTextColor = Color.BLACK;
            selectedBackground = Color.BLACK;
            deselectedBackground = Color.BLACK;
        } else {
            selectedTextColor = alsColors.selectedTextColor[colorScheme];
            deselectedTextColor = alsColors.deselectedTextColor[colorScheme];
            selectedBackground = alsColors.selectedBackground[colorScheme];
            deselectedBackground = alsColors.deselectedBackground[colorScheme];
        }

        // Brightness (0 to 255);
        // Set Brightness
        android.view.WindowManager.LayoutParams layout = window.getAttributes();
        layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255F;
        window.setAttributes(layout);


        volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
        mode = alsPreferences.getMode();
        userLevel = alsPreferences.getUserLevel();
        feedbackType = alsPreferences.getFeedbackType();

        // Set volume
        if (!alsPreferences.getVolume().matches("Match Device")) {
            if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        }

        // Color value 0 is fully transparent. A transparent deselected background shows the
        // preference's image file from a fixed folder on external storage; any other colour gives
        // a black background.
        if (deselectedBackground == 0) {
            String backgroundImage = alsPreferences.getBackgroundImage();
            if (backgroundImage != null) {
                Bitmap b = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
                BitmapDrawable bd = new BitmapDrawable(resources, b);
                imageView.setBackgroundDrawable(bd);
            }
        } else {
            imageView.setBackgroundColor(Color.BLACK);
        }


    }

    /**
     * For slot k: GONE when k is at or past the per-page count; INVISIBLE when the entry index is
     * past the end or brightness is "Off"; otherwise styled deselected and VISIBLE. INVISIBLE
     * keeps the slot's space so the other buttons stay in place. Example: 3 entries, 2 per page,
     * page 1 gives btn1 entry 2 visible, btn2 invisible and btn3 to btn7 gone. The parameter
     * shadows the pageNumber field.
     */
    private void setButtons(int pageNumber) {

        // Set Button 1
        if (noOfButtonsPerPage > 0) {
            if ((noOfButtonsPerPage * pageNumber) + 0 < noOfButtons) {
                if (!alsPreferences.getBrightness().equals("Off")) {
                    setTextButtonDeselected(btn1, (noOfButtonsPerPage * pageNumber) + 0);
                    btn1.setVisibility(View.VISIBLE);
                } else {
                    btn1.setVisibility(View.INVISIBLE);
                }
            } else {
                btn1.setVisibility(View.INVISIBLE);
            }
        } else {
            btn1.setVisibility(View.GONE);
        }

        // Set Button 2
        if (noOfButtonsPerPage > 1) {
            if ((noOfButtonsPerPage * pageNumber) + 1 < noOfButtons) {
                if (!alsPreferences.getBrightness().equals("Off")) {
                    setTextButtonDeselected(btn2, (noOfButtonsPerPage * pageNumber) + 1);
                    btn2.setVisibility(View.VISIBLE);
                } else {
                    btn2.setVisibility(View.INVISIBLE);
                }
            } else {
                btn2.setVisibility(View.INVISIBLE);
            }
        } else {
            btn2.setVisibility(View.GONE);
        }

        // Set Button 3
        if (noOfButtonsPerPage > 2) {
            if ((noOfButtonsPerPage * pageNumber) + 2 < noOfButtons) {
                if (!alsPreferences.getBrightness().equals("Off")) {
                    setTextButtonDeselected(btn3, (noOfButtonsPerPage * pageNumber) + 2);
                    btn3.setVisibility(View.VISIBLE);
                } else {
                    btn3.setVisibility(View.INVISIBLE);
                }
            } else {
                btn3.setVisibility(View.INVISIBLE);
            }
        } else {
            btn3.setVisibility(View.GONE);
        }

        // Set Button 4
        if (noOfButtonsPerPage > 3) {
            if ((noOfButtonsPerPage * pageNumber) + 3 < noOfButtons) {
                if (!alsPreferences.getBrightness().equals("Off")) {

                    setTextButtonDeselected(btn4, (noOfButtonsPerPage * pageNumber) + 3);
                    btn4.setVisibility(View.VISIBLE);
                } else {
                    btn4.setVisibility(View.INVISIBLE);
                }
            } else {
                btn4.setVisibility(View.INVISIBLE);
            }
        } else {
            btn4.setVisibility(View.GONE);
        }

        // Set Button 5
        if (noOfButtonsPerPage > 4) {
            if ((noOfButtonsPerPage * pageNumber) + 4 < noOfButtons) {
                if (!alsPreferences.getBrightness().equals("Off")) {
                    setTextButtonDeselected(btn5, (noOfButtonsPerPage * pageNumber) + 4);
                    btn5.setVisibility(View.VISIBLE);
                } else {
                    btn5.setVisibility(View.INVISIBLE);
                }
            } else {
                btn5.setVisibility(View.INVISIBLE);
            }
        } else {
            btn5.setVisibility(View.GONE);
        }

        // Set Button 6
        if (noOfButtonsPerPage > 5) {
            if ((noOfButtonsPerPage * pageNumber) + 5 < noOfButtons) {
                if (!alsPreferences.getBrightness().equals("Off")) {
                    setTextButtonDeselected(btn6, (noOfButtonsPerPage * pageNumber) + 5);
                    btn6.setVisibility(View.VISIBLE);
                } else {
                    btn6.setVisibility(View.INVISIBLE);
                }
            } else {
                btn6.setVisibility(View.INVISIBLE);
            }
        } else {
            btn6.setVisibility(View.GONE);
        }

        // Set Button 7
        if (noOfButtonsPerPage > 6) {
            if ((noOfButtonsPerPage * pageNumber) + 6 < noOfButtons) {
                if (!alsPreferences.getBrightness().equals("Off")) {
                    setTextButtonDeselected(btn7, (noOfButtonsPerPage * pageNumber) + 6);
                    btn7.setVisibility(View.VISIBLE);
                } else {
                    btn7.setVisibility(View.INVISIBLE);
                }
            } else {
                btn7.setVisibility(View.INVISIBLE);
            }
        } else {
            btn7.setVisibility(View.GONE);
        }

        // The navigation buttons are set last, after every text slot.
        setHomeButton();
        setPreviousButton(btnPrevious, pageNumber);
        setNextButton(btnNext, pageNumber);
        setCloseButton();

        btnNoFocus.requestFocus();

    }


    /**
     * Colours are set by setPhone, and typeFace and fontSize by loadTextButtons; both of those
     * must run before any button is styled.
     */
    private static int selectedTextColor = 0;
    private static int selectedBackground = 0;
    private static int deselectedTextColor = 0;
    private static int deselectedBackground = 0;
    private static int colorScheme = 0;
    private static Typeface typeFace = null;
    private static int fontSize = 0;


    /**
     * Indexes at or past noOfButtons are ignored. The icon is tinted with MULTIPLY in the text
     * colour. Fewer than 3 buttons per page puts it above the centred text; otherwise it sits at
     * the left, or at the right when the configured country code is "AE". Matte schemes 0, 5 and
     * 15 to 19 get their drawable tinted with MULTIPLY in the selected background, which is what
     * sets a selected button apart from a deselected one.
     */
    private void setTextButtonSelected(TextView button, int buttonNo) {

        if (buttonNo < noOfButtons) {

            button.setText(buttonDisplay[buttonNo]);
            button.setContentDescription(buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(selectedTextColor);
            button.setBackgroundColor(selectedBackground);

            if (alsPreferences.getShowIcons()) {
                // Icon drawables are shared between the selected and deselected styles, so each
                // call tints them again.
                buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
                if (alsPreferences.getNoOfButtons() < 3) {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                } else {
                    if (alsHelper.getConfiguredForCountry().equals("AE")) {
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
                // Blue Matte
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 5) {
                // Black Matte
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 15) {
                // Red Matte
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 16) {
                // Green Matte
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 17) {
                // Blue Matte
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 18) {
                // Orange Matte
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 19) {
                // Pink Matte
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else {
                // Other schemes keep the colour drawable set above. porterDuffMode is shared
                // static state: the deselected variant sets it to DST only in its matte branches,
                // so here it holds DST_ATOP unless a matte scheme ran earlier in the process.
                button.setPadding(2, 0, 0, 0);
                button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
            }
        }
    }

    /**
     * Same text, icon and layout rules as setTextButtonSelected, but with the deselected colours.
     * Matte schemes replace the background with an untinted drawable, which overrides the colour
     * set just above.
     */
    private void setTextButtonDeselected(TextView button, int buttonNo) {

        if (buttonNo < noOfButtons) {

            button.setText(buttonDisplay[buttonNo]);
            button.setContentDescription(buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(deselectedTextColor);
            button.setBackgroundColor(deselectedBackground);

            if (alsPreferences.getShowIcons()) {

                buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);

                if (alsPreferences.getNoOfButtons() < 3) {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                } else {
                    if (alsHelper.getConfiguredForCountry().equals("AE")) {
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
                // Blue Matte
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            } else if (colorScheme == 5) {
                // Black Matte
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
            } else if (colorScheme == 15) {
                // Red Matte
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
            } else if (colorScheme == 16) {
                // Green Matte
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
            } else if (colorScheme == 17) {
                // Blue Matte
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            } else if (colorScheme == 18) {
                // Orange Matte
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
            } else if (colorScheme == 19) {
                // Pink Matte
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
            } else {
                // Other schemes filter the colour drawable set above with the shared
                // porterDuffMode.
                button.setPadding(2, 0, 0, 0);
                button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
            }

        }

    }

    /**
     * Restyles all seven slots from the current page's first index; slots whose index is past
     * noOfButtons are skipped inside, and visibility is not changed.
     */
    private void setAllButtonsDeselected() {
        setTextButtonDeselected(btn1, (noOfButtonsPerPage * pageNumber) + 0);
        setTextButtonDeselected(btn2, (noOfButtonsPerPage * pageNumber) + 1);
        setTextButtonDeselected(btn3, (noOfButtonsPerPage * pageNumber) + 2);
        setTextButtonDeselected(btn4, (noOfButtonsPerPage * pageNumber) + 3);
        setTextButtonDeselected(btn5, (noOfButtonsPerPage * pageNumber) + 4);
        setTextButtonDeselected(btn6, (noOfButtonsPerPage * pageNumber) + 5);
        setTextButtonDeselected(btn7, (noOfButtonsPerPage * pageNumber) + 6);
    }

    /**
     * Hidden only when brightness is "Off"; every page shows it otherwise.
     */
    private void setHomeButton() {
        if (alsPreferences.getBrightness().equals("Off")) {
            btnHome.setVisibility(View.INVISIBLE);
        } else {
            btnHome.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden on the first page, and also hidden on any page when brightness is "Off".
     */
    private void setPreviousButton(ImageButton imageButton, int pageNumber) {
        if (pageNumber == 0) {
            btnPrevious.setVisibility(View.INVISIBLE);
        } else {
            if (!alsPreferences.getBrightness().equals("Off")) {
                btnPrevious.setVisibility(View.VISIBLE);
            } else {
                btnPrevious.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hidden on the last page, whose index is (noOfButtons - 1) / noOfButtonsPerPage; with 3
     * entries and 2 per page that is page 1.
     */
    private void setNextButton(ImageButton imageButton, int pageNumber) {
        if (pageNumber == (noOfButtons - 1) / noOfButtonsPerPage) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            if (!alsPreferences.getBrightness().equals("Off")) {
                btnNext.setVisibility(View.VISIBLE);
            } else {
                btnNext.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setCloseButton() {
        if (alsPreferences.getBrightness().equals("Off")) {
            btnClose.setVisibility(View.INVISIBLE);
        } else {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    private static float downX = 0;
    private static float downY = 0;
    private static float upX = 0;
    private static float upY = 0;
    /**
     * speechFinishedTime marks the start of the activation period; null means no press is waiting
     * to be activated.
     */
    private static Calendar buttonDownTime = null;
    private static Calendar speechFinishedTime = null;
    private static Calendar twoFingerDownTime = null;
    private static Calendar twoFingerUpTime = null;
    private static Calendar buttonUpTime = null;
    /**
     * -1 means no target, 0 and above are entry indexes, and 1000 to 1003 mean Home, Previous,
     * Next and Close.
     */
    private static int currentButtonNo = -1;
    private static int thisButtonNo = -1;
    /**
     * The latest timer started; startButtonPressTimer cancels it when a new one begins.
     */
    private ALSButtonPressTimer alsButtonPressTimer = null;

    /**
     * Records the press and clears any waiting activation. With "Speech" the period starts only
     * when the utterance ends, in onUtteranceCompleted. With "Accessibility" it starts now and no
     * timer runs. Every other type starts it now and starts the timer.
     */
    public void buttonDown(float X, float Y) {
        buttonDownTime = Calendar.getInstance();
        speechFinishedTime = null;

        downX = X;
        downY = Y;

        // Speak button description
        HashMap<String, String> myHashAlarm = new HashMap<String, String>();
        // Giving the utterance an ID is what makes the engine report its completion to
        // onUtteranceCompleted.
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);

        if (feedbackType.equals("Speech")) {
            if (textToSpeech != null) {
                textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                textToSpeech.setOnUtteranceCompletedListener(this);
            }
        } else {
            if (feedbackType.equals("Accessibility")) {
                speechFinishedTime = Calendar.getInstance();
            } else {
                speechFinishedTime = Calendar.getInstance();

                // Start timer to check if activation period has ended
                startButtonPressTimer();
            }
        }
    }

    /**
     * The activation period is counted from the end of the spoken description, so the user must
     * hold on past the speech before a lift activates.
     */
    public void onUtteranceCompleted(String lUtteranceId) {
        speechFinishedTime = Calendar.getInstance();

        // Start timer to check if activation period has ended
        startButtonPressTimer();


    }

    /**
     * A cancelled AsyncTask does not run onPostExecute, and cancel(true) interrupts its sleep, so
     * only the newest timer can give feedback.
     */
    private void startButtonPressTimer() {
        if (alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
            alsButtonPressTimer.cancel(true);
        }
        alsButtonPressTimer = new ALSButtonPressTimer();
        alsButtonPressTimer.execute();
    }


    /**
     * Does nothing while no activation is waiting. "Click" and "None" act at once; other types
     * need the time since speechFinishedTime to exceed the activation period. Example: with an 800
     * ms period and speech ending at 2000 ms, a lift at 2500 ms does nothing and one at 2900 ms
     * acts. Either way the waiting press is cleared, so one press acts at most once.
     */
    private void buttonUp(float X, float Y) {
        buttonUpTime = Calendar.getInstance();

        if (speechFinishedTime != null) {

            if (feedbackType.equals("Click") || feedbackType.equals("None") || (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > alsSettings.getActivationPeriod(alsPreferences.getSpeed())) {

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

            upX = 0;
            downX = 0;
            upY = 0;
            downY = 0;

            speechFinishedTime = null;

        }
    }

    /**
     * Looks through activities in the home category and takes the first whose package matches one
     * of three fixed package names, building an explicit launcher intent for it. If none matches,
     * nothing is started, and this activity finishes in either case.
     */
    private void homePage() {

        Intent i = null;

        // Look for an installed Georgie home app
        final PackageManager pkgManager = getPackageManager();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo[] homeArray = new ResolveInfo[0];

        List<ResolveInfo> homeList = pkgManager.queryIntentActivities(homeIntent, 0);
        homeArray = homeList.toArray(homeArray);

        for (int i1 = 0; i1 <= homeArray.length - 1; i1++) {
            ResolveInfo pkgInfo = (ResolveInfo) homeArray[i1];
            ActivityInfo activityInfo = pkgInfo.activityInfo;

            if (activityInfo.packageName.equals("net.telverel.GeorgiePhone")) {
                // Create Intent to start GeorgiePhone
                homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                homeIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                homeIntent.setFlags(0x10200000);
                i = homeIntent;
                break;
            } else if (activityInfo.packageName.equals("net.telverel.GeorgieLite")) {
                // Create Intent to start GeorgieLite
                homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                homeIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                homeIntent.setFlags(0x10200000);
                i = homeIntent;
                break;
            } else if (activityInfo.packageName.equals("net.telverel.GeorgieLauncher")) {
                // Create Intent to start GeorgieLauncher
                homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                homeIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                homeIntent.setFlags(0x10200000);
                i = homeIntent;
                break;
            }
        }

        if (i != null) {
            startActivity(i);
        }

        finish();
    }


    /**
     * The total page count is noOfButtons / noOfButtonsPerPage rounded up, as (n + per - 1) / per.
     * Example: 3 entries, 2 per page gives (3 + 1) / 2 = 2, so going back to index 0 announces the
     * screen name with "1", the of-word and "2".
     */
    public void previousPage() {
        if (pageNumber > 0) {
            pageNumber--;

            lastPageNumber = pageNumber;

            // Both press times are stamped with the page-change moment.
            buttonDownTime = buttonUpTime = Calendar.getInstance();
            ALSHelper.newSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    /**
     * Moves forward only while the current page is before the last, (noOfButtons - 1) /
     * noOfButtonsPerPage, then announces and redraws as previousPage does.
     */
    public void nextPage() {
        if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
            pageNumber++;

            lastPageNumber = pageNumber;

            buttonDownTime = buttonUpTime = Calendar.getInstance();
            ALSHelper.newSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    /**
     * "YES" is returned only when currentState equals the Yes label; anything else, the No label
     * included, returns "NO". The result code is RESULT_OK every time.
     */
    private void closePage() {

        Intent i = new Intent();

        if (ALSInputSaveIgnoreDeleteActivity.currentState.equals(getString(R.string.yesButtonDisplay))){
            i.putExtra("yesno", "YES");
        } else {
            i.putExtra("yesno", "NO");
        }

        setResult(RESULT_OK, i);

        finish();
    }


    /**
     * Public statics created in onCreate and shared by every method, including the static
     * setPhone.
     */
    public static ALSSettings alsSettings = null;
    public static ALSPreferences alsPreferences = null;
    public static ALSHelper alsHelper = null;
    public static ALSColors alsColors = null;

    private static int volume = 0;
    private static String mode = null;
    private static String userLevel = null;
    private static String feedbackType = null;
    /**
     * Static engine: re-created in onActivityResult and shut down in onDestroy.
     */
    public static TextToSpeech textToSpeech = null;
    private static AudioManager audioManager = null;
    public static Vibrator vibrator = null;

    /**
     * The default of 5 is replaced from preferences in onCreate. maxButtonsPerPage matches the
     * seven slots btn1 to btn7.
     */
    private static int noOfButtonsPerPage = 5;
    private static int maxButtonsPerPage = 7;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onActivityResult runs before onResume, so this reset to the first page also applies
        // after any page it restored.
        pageNumber = 0;

        // Set colours, brightness and volume
        setPhone();

        // Load Text Buttons
        loadTextButtons();

        // Set Buttons for current page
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
        // Releases the engine; the static field still refers to the closed instance afterwards.
        if (textToSpeech != null) textToSpeech.shutdown();
    }


    private static String enabledAccessibilityProviders = "";
    private static int isAccessibilityEnabled = 0;

    private static int resumeCount = 0;


    /**
     * Starts as DST_ATOP; the matte branches of setTextButtonDeselected set it to DST, and only
     * the non-matte branches use it.
     */
    private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the voice data check passes, the engine is re-created so onInit runs again; when it
        // fails, the platform's install-data activity is started.
        if (requestCode == RESULT_CHECK_TTS_DATA) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // can now instantiate textToSpeech

                if (textToSpeech != null) textToSpeech.shutdown();
                textToSpeech = new TextToSpeech(this, this);

            } else {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        } else {
            // Re-Initilise Text To Speech
            if (textToSpeech != null) textToSpeech.shutdown();
            textToSpeech = new TextToSpeech(this, this);

            pageNumber = lastPageNumber;

            setPhone();

            setButtons(pageNumber);

            onActivityResultCallback(requestCode, resultCode, data);

        }
    }

    /**
     * The init status is not checked; the screen name is spoken each time an engine finishes
     * starting.
     */
    public void onInit(int status) {
        ALSHelper.newSpeech(textToSpeech, screenNameSpoken);
    }

    /**
     * Colours and the current page are applied again on both gaining and losing focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        setPhone();

        setButtons(pageNumber);

    }


    /**
     * Waits one activation period off the UI thread, then checks on the UI thread whether the
     * finger is still held on a target and gives the confirmation cue.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

        protected Integer doInBackground(String... strings) {
            // 1 means the sleep ran its full length; an interrupt from cancel(true) gives 0.
            Integer result = 1;

            try {
                // Thread.sleep takes milliseconds, so the activation period from the speed
                // preference is in milliseconds.
                Thread.sleep(alsSettings.getActivationPeriod(alsPreferences.getSpeed()));
            } catch (InterruptedException e) {
                result = 0;
            }

            return result;
        }

        protected void onPostExecute(Integer result) {
            // In "Speech" mode a new press clears speechFinishedTime without cancelling a running
            // timer, so that older timer ends here with nothing to do.
            Calendar timeNow = Calendar.getInstance();

            // Feedback needs all of the following: a pending press (speechFinishedTime set and a
            // target under the finger), a sleep that ran its full length, one finger down, and the
            // activation period fully elapsed since speechFinishedTime.
            if (speechFinishedTime != null) {
                if (thisButtonNo != -1) {
                    if (result == 1) {
                        if (noOfFingers == 1) {
                            if ((timeNow.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= alsSettings.getActivationPeriod(alsPreferences.getSpeed())) {
                                if (!feedbackType.equals("None")) {
                                    // Only "Vibrate" vibrates, and only when a vibrator service
                                    // was obtained.
                                    if (feedbackType.equals("Vibrate") && vibrator != null) {
                                        vibrator.vibrate(alsSettings.getVibrationDuration());
                                    }
                                    // Set Speech Volume
                                    if (feedbackType.equals("Speech") || feedbackType.equals("Beep")) {
                                        // FLAG_PLAY_SOUND plays the system volume-change sound,
                                        // which serves as the cue for "Speech" and "Beep"; "Click"
                                        // gets no cue here.
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
