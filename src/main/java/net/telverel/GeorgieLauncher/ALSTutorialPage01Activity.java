/*
 * Shows the first tutorial page as a paged set of large text buttons with three choices: go on to
 * the second tutorial page, postpone, or dismiss. Postponing or dismissing stores a tutorial
 * status in preferences and finishes with RESULT_CANCELED; a result coming back from page two
 * finishes this page with RESULT_OK. onCreate reads preferences, colours, volume and brightness
 * into static fields, fills the parallel button arrays with loadTextButtons, and draws the current
 * page with setButtons. In "Accessibility" feedback mode each view gets its own click listener. In
 * every other mode one touch listener on the full-screen image hit-tests each touch against the
 * button rectangles, speaks the target on press, and acts on release only once speech has
 * finished. Two-finger vertical swipes change page, and nearly all state lives in static fields
 * shared by every method and every instance.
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
 * Implements both speech listeners: onInit fires when the engine created in onCreate or
 * onActivityResult is ready and queues the spoken prompts, and onUtteranceCompleted fires after
 * each spoken button label and starts the activation timer.
 */
public class ALSTutorialPage01Activity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

    // Intent result codes.

    private static final int RESULT_CHECK_TTS_DATA          = 1;
    /**
     * Request code used by now() for page two. onActivityResultCallback finishes this page with
     * RESULT_OK for any result under this code, whatever result code page two returned.
     */
    private static final int RESULT_TUTORIAL                = 2;

    // Static class parameters.

    private static ContentResolver contentResolver        = null;
    /**
     * Static, so it outlives the instance that set it; loadTextButtons reads the font asset
     * through it, and each onCreate replaces it with the newest activity.
     */
    private static Context context                        = null;
    /**
     * Kept static because setPhone is static and needs the window to apply brightness.
     */
    private static Window  window                         = null;
    private static Resources resources                    = null;

    // Activity parameters.

    private static String screenNameSpoken                = "";

    /**
     * Zero-based page index into the button arrays: slot k on page p shows entry p *
     * noOfButtonsPerPage + k. lastPageNumber keeps the page reached by previousPage or nextPage so
     * onActivityResult can restore it.
     */
    private static int pageNumber                           = 0;
    private static int lastPageNumber                       = 0;

    private static ImageView imageView                    = null;

    // Current button values.

    private static String thisButtonDisplay               = "";
    private static String thisButtonSpeech                = "";

    // Activity layout - buttons.

    private static TextView btnNoFocus                    = null;
    private static TextView btn1                          = null;
    private static TextView btn2                          = null;
    private static TextView btn3                          = null;
    private static TextView btn4                          = null;
    private static TextView btn5                          = null;
    private static TextView btn6                          = null;
    private static TextView btn7                          = null;

    private static ImageButton btnHome                    = null;
    private static ImageButton btnClose                   = null;
    private static ImageButton btnPrevious                = null;
    private static ImageButton btnNext                    = null;

    // Current button parameters.

    private static int buttonCount                          = 0;

    /**
     * Matches the seven slot views btn1 to btn7.
     */
    private static int maxButtonsPerPage                    = 7;
    /**
     * Slots actually used per page. onCreate and setPhone both force it to 3, so setButtons hides
     * btn4 to btn7. It is also the divisor in all page arithmetic, so it must stay above zero.
     */
    private static int noOfButtonsPerPage                   = 5;
    /**
     * Target that was last announced during the current gesture; ACTION_MOVE compares it with
     * thisButtonNo so that each new target is announced once, on entry.
     */
    private static int currentButtonNo                      = -1;
    /**
     * Target under the latest touch point: -1 for nothing, 0 and up for a slot's array index, or
     * one of the sentinels 1000 to 1003 for home, previous, next and close.
     */
    private static int thisButtonNo                         = -1;

    /**
     * Set by loadTextButtons from the asset path in preferences, and applied to every text button
     * by the selected and deselected renderers.
     */
    private static Typeface typeFace                        = null;

    private static int fontSize                             = 0;
    private static int singleFontSize                       = 0;
    private static int doubleFontSize                       = 0;
    /**
     * Edge length given to each icon's square bounds in loadTextButtons.
     */
    private static int iconSize                             = 0;

    // Icon display flag.

    private static Boolean showIcons                      = true;

    // Swipe action parameters.

    private static float downX                            = 0;
    /**
     * downY is the start point for the two-finger swipe test. ACTION_DOWN writes it, and so does
     * buttonDown each time the finger slides onto a new target, so a swipe is measured from the
     * last target entered. buttonUp sets all four to 0 once it finds speechFinishedTime set.
     */
    private static float downY                            = 0;
    private static float upX                              = 0;
    private static float upY                              = 0;

    /**
     * buttonDownTime is stamped on each announcement and page change. speechFinishedTime is null
     * while a spoken label is still pending and holds the moment speech finished otherwise;
     * buttonUp and the timer both test it before acting.
     */
    private static Calendar buttonDownTime                = null;
    private static Calendar speechFinishedTime            = null;

    private static Calendar twoFingerDownTime             = null;
    private static Calendar twoFingerUpTime               = null;
    private static Calendar buttonUpTime                  = null;

    /**
     * Number of pointers currently down in the gesture. ACTION_DOWN sets it to 1, each extra
     * pointer adds one, each pointer lift subtracts one, and ACTION_UP clears it.
     */
    private static int noOfFingers                          = 0;

    private static Boolean oneFinger                      = false;
    /**
     * Latches true once a second finger touches and is cleared only by the next ACTION_DOWN, so a
     * gesture that used two fingers at any point never activates a target on release.
     */
    private static Boolean twoFinger                      = false;

    private static int resumeCount                          = 0;

    /**
     * Blend mode for the colour filter in the fallback branch of both renderers.
     * setTextButtonDeselected switches it to DST for the listed colour schemes, and because the
     * field is static that change carries into later calls and later instances.
     */
    private static PorterDuff.Mode porterDuffMode         = Mode.DST_ATOP;

    private static Boolean optionsMenuDisplayed           = false;

    // Preferences and setings.

    public static ALSSettings    alsSettings                = null;
    /**
     * Public statics recreated in every onCreate from the GEORGIE_PREFERENCES store. Some methods
     * also call ALSPreferences statically, for example getSpeed, getTypeFace and
     * setTutorialStatus.
     */
    public static ALSPreferences alsPreferences             = null;
    public static ALSHelper      alsHelper                  = null;
    public static ALSColors      alsColors                  = null;

    // User preference values.

    private static int      colorScheme                     = 0;

    /**
     * Resolved by setPhone from alsColors for the current colorScheme, or all set to black when
     * brightness is "Off".
     */
    private static int      selectedTextColor               = 0;
    private static int      selectedBackground              = 0;
    private static int      deselectedTextColor             = 0;
    private static int      deselectedBackground            = 0;

    /**
     * Target STREAM_MUSIC level taken from the stored preference. onCreate and setPhone apply it,
     * and the activation timer sets it again with FLAG_PLAY_SOUND.
     */
    private static int      volume                          = 0;

    private static String   mode                            = null;
    private static String   userLevel                       = null;
    /**
     * Picks the interaction path. "Accessibility" uses click listeners. "Speech" speaks labels and
     * waits for speech to end. "Click" plays earcons, and both "Click" and "None" activate on
     * release straight away.
     */
    private static String   feedbackType                    = null;

    // Text to speech parameters.

    public static TextToSpeech  textToSpeech                 = null;

    // Objects to manage audio and vibrate functions.

    private static AudioManager audioManager                 = null;

    // Current address variable.

    private static String currentAddress                     = null;

    // Vibrator to be used.

    public static Vibrator         vibrator                  = null;

    // Various accessibility parameters.

    private static int      isAccessibilityEnabled           = 0;
    private static String   enabledAccessibilityProviders    = "";

    // Button arrays.

    private static int maxButtons                             = 20;

    /**
     * Parallel arrays indexed by button number. Only entries 0 to noOfButtons - 1 are filled, and
     * every reader in this class checks that bound before indexing. Their capacity of 20 caps how
     * many entries loadTextButtons may add.
     */
    private static String buttonDisplay[]                     = new String[maxButtons];
    private static String buttonSpoken[]                      = new String[maxButtons];
    private static String buttonData[]                        = new String[maxButtons];
    private static Drawable buttonIcon[]                      = new Drawable[maxButtons];

    // Other static parameters.

    private static int noOfButtons                           = 0;

    // Activity timer.

    private ALSButtonPressTimer             alsButtonPressTimer = null;

    // Inner classes.

    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

        /**
         * Runs off the UI thread and waits one activation period for the current speed setting.
         * cancel(true) in startButtonPressTimer interrupts the sleep, giving 0, and a cancelled
         * AsyncTask has onCancelled called instead of onPostExecute.
         */
        protected Integer doInBackground(String... params) {
            try {
                Thread.sleep(alsSettings.getActivationPeriod(ALSPreferences.getSpeed()));
            }
            catch (InterruptedException e) {
                return 0;
            }
            return 1;
        }

        /**
         * Runs on the UI thread after the wait. It acts only when speech has finished, a target is
         * under the finger, exactly one finger is still down and the mode is "Speech". In that
         * case it either lowers buttonCount or, once buttonCount is 1, sets the music volume again
         * with FLAG_PLAY_SOUND, which plays the volume-change sound to mark that the activation
         * period has passed.
         */
        protected void onPostExecute(Integer result) {
            // Local timestamp that shadows the buttonUpTime field; the field is not changed here.
            Calendar buttonUpTime = Calendar.getInstance();
            if (speechFinishedTime != null && thisButtonNo != -1) {
                if (result == 1 && noOfFingers == 1) {
                    // Example: with a 1500 ms period, speech ending at t=10000 and this running at
                    // t=11520 give a gap of 1520, so the check passes. If buttonDown or buttonUp
                    // has cleared speechFinishedTime in the meantime, the outer test stops it
                    // first.
                    if (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= alsSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
                        if (feedbackType.equals("Speech")) {
                            // buttonCount starts at 1 on ACTION_DOWN and gains one for each new
                            // target entered while sliding. While it is above 1, each completed
                            // timer lowers it by one instead of playing the sound.
                            if (buttonCount > 1) {
                                buttonCount = buttonCount - 1;
                            } else {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                            }
                        }
                    }
                }
            }
        }
    }

    // Create button load function.

    private void loadTextButtons() {

        // Determine icon size.

        iconSize = ALSHelper.getButtonIconSize();

        // Set font size.

        fontSize = ALSHelper.getOptimumFontSize(1, 5);

        // Set the typeface.

        typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

        // With icons off, the renderers show centred text only; the icons below are still decoded
        // and sized.
        showIcons = false;
        screenNameSpoken = getString(R.string.tutorialScreen1Spoken);

        // Starting again at 0 lets this method run on every onCreate, onResume and
        // onActivityResult without growing the list. Afterwards noOfButtons is 3, with entries 0,
        // 1 and 2 being now, postpone and dismiss.
        noOfButtons = 0;

        buttonDisplay[noOfButtons] = getString(R.string.tutorialNowDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.tutorialNowSpoken);

        // copy(..., true) turns the decoded resource into a mutable ARGB_8888 bitmap. Bounds are
        // set right away because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // draws with the bounds the drawable already has.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_add).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);

        noOfButtons++;

        buttonDisplay[noOfButtons] = getString(R.string.tutorialPostponeDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.tutorialPostponeSpoken);

        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_2col).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);

        noOfButtons++;

        buttonDisplay[noOfButtons] = getString(R.string.tutorialDismissDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.tutorialDismissSpoken);

        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_1col).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);

        noOfButtons++;

    }

    // Accessibility button pressed function.

    private void accessibilityButtonPressed(TextView button) {

        // Compares the clicked view's current text with the three display strings in separate
        // tests; text that matches none of them does nothing.
        if (button.getText().toString().equals(getString(R.string.tutorialNowDisplay))) {
            now();
        }

        if (button.getText().toString().equals(getString(R.string.tutorialPostponeDisplay))) {
            postpone();
        }

        if (button.getText().toString().equals(getString(R.string.tutorialDismissDisplay))) {
            dismiss();
        }
    }

    // Georgie button pressed function.

    private void georgieButtonPressed(String button) {

        // Same matching as accessibilityButtonPressed, but on the display text stored by the touch
        // handler. For an empty slot that text is the no-button string, which matches none of the
        // three labels.
        if (button.equals(getString(R.string.tutorialNowDisplay))) {
            now();
        }

        if (button.equals(getString(R.string.tutorialPostponeDisplay))) {
            postpone();
        }

        if (button.equals(getString(R.string.tutorialDismissDisplay))) {
            dismiss();
        }
    }

    // Call the next tutorial screen activity.

    private void now() {
        // Opens page two for a result. When it returns, onActivityResult rebuilds this page and
        // onActivityResultCallback then finishes it with RESULT_OK.
        Intent i = new Intent(this, ALSTutorialPage02Activity.class);
        startActivityForResult(i, RESULT_TUTORIAL);
    }

    // Postpone tutorial screen, set RESULT_CANCEL and return.

    private void postpone() {

        // Save tutorial status.

        ALSPreferences.setTutorialStatus("Postponed");
        // The status is saved before finishing. onInit checks it the next time this page starts:
        // "Postponed" picks the postponed prompt, and "Dismissed" matches neither status prompt.
        ALSPreferences.savePreferences();

        Intent i = new Intent();
        // Postpone and dismiss both return RESULT_CANCELED with an empty intent, so the stored
        // tutorial status is the only thing that differs between them.
        setResult(RESULT_CANCELED, i);
        finish();
    }

    // Dismiss tutorial screen, set RESULT_CANCEL and return.

    private void dismiss() {

        // Save tutorial status.

        ALSPreferences.setTutorialStatus("Dismissed");
        // Same sequence as postpone, with the status set to "Dismissed".
        ALSPreferences.savePreferences();

        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
    }

    // Activity result callback.

    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {

        // Any result under RESULT_TUTORIAL finishes this page with RESULT_OK, including a
        // RESULT_CANCELED coming back from page two.
        if (requestCode == RESULT_TUTORIAL) {

            Intent i = new Intent();
            setResult(RESULT_OK, i);
            finish();

        }
    }

    // ********************************************************** Activity methods *************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alsbuttons layout supplies the full-screen image view, seven text slots and four
        // navigation image buttons that are looked up below.
        setContentView(R.layout.alsbuttons);

        // Set context and window parameters.

        context = this;
        // Stored statically because the static setPhone reads and writes window attributes through
        // it.
        window = getWindow();

        // Set resources parameters.

        resources = getResources();

        // Create helpers and determine the screen size.

        alsHelper = new ALSHelper(this);

        // Determine the current screen size.

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Passes height first and width second, in that order.
        ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

        // get preferences.

        SharedPreferences sharedPreferences = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);

        // The preference, settings and colour objects must exist before setPhone, setButtons or
        // the touch handler run, since all of them read these statics.
        alsPreferences = new ALSPreferences(sharedPreferences);
        alsSettings = new ALSSettings(sharedPreferences);
        alsColors = new ALSColors();

        colorScheme = alsPreferences.getColorScheme();

        // Set the screen brightness level.

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Divides the brightness level by 255 to give the window's 0 to 1 fraction; a level of 51,
        // for example, gives 0.2. setPhone repeats this on every redraw.
        layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255.00f;
        getWindow().setAttributes(layout);

        // Disable the keyguard.

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        // Turns off the lock screen through the KeyguardLock API while this activity runs. The
        // window flags below also keep the screen on, show the window over the lock screen, turn
        // the screen on and dismiss the keyguard.
        keyguardLock.disableKeyguard();

        // Set flags.

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // user preference values.

        volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
        // setPhone reads these values again later in onCreate, after the accessibility check may
        // have changed the stored feedback type.
        mode = alsPreferences.getMode();
        userLevel = alsPreferences.getUserLevel();
        feedbackType = alsPreferences.getFeedbackType();
        noOfButtonsPerPage = 3;

        // Needed before setPhone runs, because setPhone compares and sets the stream volume
        // through it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Set the system volume.

        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            // Flags 0 change the level without showing the volume panel or playing a sound, and
            // only when the level differs from the current one.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        // Initialise text to speech.

        textToSpeech = new TextToSpeech(this, this);

        // Set the resources context.

        resources = getResources();

        // Main screen layout.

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
        // Each navigation button gets its image and a spoken content description here; setButtons
        // decides later whether previous, next and close are visible.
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

        // Set accessibility levels.

        isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);

        // ACCESSIBILITY_ENABLED is read with a default of 0. When it is off, level 1 is used. When
        // it is on, Ice Cream Sandwich and later get level 3 and the feedback type is forced to
        // "Accessibility" and saved; earlier releases get level 2.
        if (isAccessibilityEnabled == 0) {
            alsHelper.setAccessibilityLevel(1);
            alsPreferences.savePreferences();
        }
        else {
            enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                alsHelper.setAccessibilityLevel(3);
                alsPreferences.setFeedbackType("Accessibility");
                alsPreferences.savePreferences();
            }
            else
               alsHelper.setAccessibilityLevel(2);
        }

        // Set the first page.

        pageNumber = 0;

        // Set the button display.

        setPhone();
        // The order matters: setPhone sets colours and noOfButtonsPerPage, loadTextButtons fills
        // the arrays and sets the typeface and font size, and setButtons reads both. Reordering
        // them would draw with stale or empty values.
        loadTextButtons();
        // Draws the page held in pageNumber, which is 0 at this point.
        setButtons(pageNumber);

        // Set the button event handlers.

        if (feedbackType.equals("Accessibility")) {

            // Each slot passes its own view, and accessibilityButtonPressed reads the label from
            // that view's text, so only the three tutorial labels trigger an action.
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

            // In accessibility mode the navigation buttons call the page actions directly, with no
            // speech wait or activation period.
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
        }
        else {

            // Disable accessibility events in this page.

            // Disable specific object events.

            btn1.setClickable(false);
            // Clicks and long clicks are turned off on every view so that no view acts on its own;
            // all actions in this mode come from the touch listener on imageView.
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

            // Add a touch listener to the whole screen.

            imageView.setOnTouchListener(new View.OnTouchListener() {

                // Called for every touch event. It first finds the target under the raw screen
                // point by testing each rectangle in turn, with later matches overwriting earlier
                // ones. It then updates the gesture state according to the event type. Returning
                // true keeps the rest of the gesture's events coming to this listener.
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    // Raw coordinates are screen-relative, matching getLocationOnScreen below;
                    // during multi-touch they belong to the first pointer.
                    int xpos = (int) event.getRawX();
                    int ypos = (int) event.getRawY();
                    int screenpos[] = new int[2];
                    int x1 = 0;
                    int x2 = 0;
                    int y1 = 0;
                    int y2 = 0;

                    // ACTION_MASK removes the pointer-index bits, so the comparisons with
                    // ACTION_POINTER_DOWN and ACTION_POINTER_UP hold whichever pointer changed.
                    int motion = action & MotionEvent.ACTION_MASK;

                    // Reset on every event; the no-button strings stay in place unless a rectangle
                    // below matches.
                    thisButtonNo = -1;
                    thisButtonDisplay = getString(R.string.noButtonDisplay);
                    thisButtonSpeech = getString(R.string.noButtonSpoken);

                    // Button 1.

                    btn1.getLocationOnScreen(screenpos);
                    // The left and right edges are pulled in by the settings margin, while the top
                    // and bottom are not. Example: a button at screen x 0 with width 480 and a 20
                    // px margin accepts x from 20 to 460 inclusive.
                    x1 = screenpos[0] + alsSettings.getMargin();
                    x2 = screenpos[0] + btn1.getWidth() - alsSettings.getMargin();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn1.getHeight();

                    if ((x1 <= xpos) && (xpos <= x2)) {
                        if ((y1 <= ypos) && (ypos <= y2)) {
                            // Slot index plus page offset: with 3 per page, btn1 on page 1 maps to
                            // entry 3.
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 0;
                            // When the entry is past noOfButtons, thisButtonNo keeps that
                            // out-of-range value while the display and speech stay at the
                            // no-button strings. ACTION_DOWN then announces it as no button, and
                            // its release matches no label.
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
                                setTextButtonSelected(btn1, thisButtonNo);
                            }
                        }
                    }

                    // Button 2.

                    if (noOfButtonsPerPage > 1) {
                        btn2.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btn2.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn2.getHeight();

                        if ((x1 <= xpos) && (xpos <= x2)) {
                            if ((y1 <= ypos) && (ypos <= y2)) {
                                thisButtonNo = pageNumber * noOfButtonsPerPage + 1;
                                if (thisButtonNo < noOfButtons) {
                                    thisButtonDisplay = buttonDisplay[thisButtonNo];
                                    thisButtonSpeech = buttonSpoken[thisButtonNo];
                                    setAllButtonsDeselected();
                                    setTextButtonSelected(btn2, thisButtonNo);
                                }
                            }
                        }
                    }

                    // Button 3.

                    if (noOfButtonsPerPage > 2) {
                        btn3.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btn3.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn3.getHeight();

                        if ((x1 <= xpos) && (xpos <= x2)) {
                            if ((y1 <= ypos) && (ypos <= y2)) {
                                thisButtonNo = pageNumber * noOfButtonsPerPage + 2;
                                if (thisButtonNo < noOfButtons) {
                                    thisButtonDisplay = buttonDisplay[thisButtonNo];
                                    thisButtonSpeech = buttonSpoken[thisButtonNo];
                                    setAllButtonsDeselected();
                                    setTextButtonSelected(btn3, thisButtonNo);
                                }
                            }
                        }
                    }

                    // Button 4.

                    if (noOfButtonsPerPage > 3) {
                        btn4.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btn4.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn4.getHeight();

                        if ((x1 <= xpos) && (xpos <= x2)) {
                            if ((y1 <= ypos) && (ypos <= y2)) {
                                thisButtonNo = pageNumber * noOfButtonsPerPage + 3;
                                if (thisButtonNo < noOfButtons) {
                                    thisButtonDisplay = buttonDisplay[thisButtonNo];
                                    thisButtonSpeech = buttonSpoken[thisButtonNo];

                                    setAllButtonsDeselected();
                                    setTextButtonSelected(btn4, thisButtonNo);
                                }
                            }
                        }
                    }

                    // Button 5.

                    if (noOfButtonsPerPage > 4) {
                        btn5.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btn5.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn5.getHeight();

                        if ((x1 <= xpos) && (xpos <= x2)) {
                            if ((y1 <= ypos) && (ypos <= y2)) {
                                thisButtonNo = pageNumber * noOfButtonsPerPage + 4;
                                if (thisButtonNo < noOfButtons) {
                                    thisButtonDisplay = buttonDisplay[thisButtonNo];
                                    thisButtonSpeech = buttonSpoken[thisButtonNo];
                                    setAllButtonsDeselected();
                                    setTextButtonSelected(btn5, thisButtonNo);
                                }
                            }
                        }
                    }

                    // Button 6.

                    if (noOfButtonsPerPage > 5) {
                        btn6.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btn6.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn6.getHeight();

                        if ((x1 <= xpos) && (xpos <= x2)) {
                            if ((y1 <= ypos) && (ypos <= y2)) {
                                thisButtonNo = pageNumber * noOfButtonsPerPage + 5;
                                if (thisButtonNo < noOfButtons) {
                                    thisButtonDisplay = buttonDisplay[thisButtonNo];
                                    thisButtonSpeech = buttonSpoken[thisButtonNo];
                                    setAllButtonsDeselected();
                                    setTextButtonSelected(btn6, thisButtonNo);
                                }
                            }
                        }
                    }

                    // Button 7.

                    if (noOfButtonsPerPage > 6) {
                        btn7.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btn7.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn7.getHeight();

                        if ((x1 <= xpos) && (xpos <= x2)) {
                            if ((y1 <= ypos) && (ypos <= y2)) {
                                thisButtonNo = pageNumber * maxButtonsPerPage + 6;
                                if (thisButtonNo < noOfButtons) {
                                    thisButtonDisplay = buttonDisplay[thisButtonNo];
                                    thisButtonSpeech = buttonSpoken[thisButtonNo];
                                    setAllButtonsDeselected();
                                    setTextButtonSelected(btn7, thisButtonNo);
                                }
                            }
                        }
                    }

                    // Home button.

                    btnHome.getLocationOnScreen(screenpos);
                    // Home and close use their full rectangles with no margin and are tested on
                    // every event, whatever their visibility.
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnHome.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnHome.getHeight();

                    if ((x1 <= xpos) && (xpos <= x2)) {
                        if ((y1 <= ypos) && (ypos <= y2)) {
                            // The values 1000 to 1003 lie outside the array range. buttonUp maps
                            // them to homePage, previousPage, nextPage and closePage.
                            thisButtonNo = 1000;
                            thisButtonDisplay = getString(R.string.homeButtonDisplay);
                            thisButtonSpeech = getString(R.string.homeButtonSpoken);

                            setAllButtonsDeselected();
                        }
                    }

                    // Previous button.

                    if (pageNumber > 0) {
                        btnPrevious.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btnPrevious.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btnPrevious.getHeight();

                        if ((x1 <= xpos) && (xpos <= x2)) {
                            if ((y1 <= ypos) && (ypos <= y2)) {
                                thisButtonNo = 1001;
                                thisButtonDisplay = getString(R.string.previousButtonDisplay);
                                thisButtonSpeech = getString(R.string.previousButtonSpoken);

                                setAllButtonsDeselected();
                            }
                        }
                    }

                    // Next button.

                    if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
                        btnNext.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btnNext.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btnNext.getHeight();

                        if ((x1 <= xpos) && (xpos <= x2)) {
                            if ((y1 <= ypos) && (ypos <= y2)) {
                                thisButtonNo = 1002;
                                thisButtonDisplay = getString(R.string.nextButtonDisplay);
                                thisButtonSpeech = getString(R.string.nextButtonSpoken);

                                setAllButtonsDeselected();
                            }
                        }
                    }

                    // Close button.

                    btnClose.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnClose.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnClose.getHeight();

                    if ((x1 <= xpos) && (xpos <= x2)) {
                        if ((y1 <= ypos) && (ypos <= y2)) {
                            thisButtonNo = 1003;
                            thisButtonDisplay = getString(R.string.closeButtonDisplay);
                            thisButtonSpeech = getString(R.string.closeButtonSpoken);

                            setAllButtonsDeselected();
                        }
                    }

                    // Check for button down action.

                    if (motion == MotionEvent.ACTION_DOWN) {

                        // A new gesture starts with one finger, no second finger, buttonCount 1
                        // and a new swipe start point. Any target, including an empty slot or a
                        // navigation sentinel, is announced through buttonDown.
                        currentButtonNo = thisButtonNo;
                        noOfFingers = 1;
                        twoFinger = false;
                        downX = xpos;
                        downY = ypos;
                        buttonCount = 1;
                        if (thisButtonNo > -1) {
                            buttonDown(xpos, ypos);
                            // In "Click" mode the earcon is registered from a raw resource and
                            // played with QUEUE_FLUSH, cutting off anything still queued.
                            if (alsPreferences.getFeedbackType().equals("Click")) {
                                textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                                textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }

                    // Check for an additional finger down.

                    if (motion == MotionEvent.ACTION_POINTER_DOWN) {
                        // twoFinger now stays true until the next ACTION_DOWN, which blocks
                        // activation on release for the whole gesture.
                        noOfFingers = noOfFingers + 1;
                        twoFinger = true;
                    }

                    // Check for sliding action.

                    if (motion == MotionEvent.ACTION_MOVE) {
                        // Only single-finger slides announce targets. Moving over blank space
                        // leaves currentButtonNo as it was, so sliding back onto the same target
                        // does not announce it again. Each new announcement clears
                        // speechFinishedTime through buttonDown, so in "Speech" mode a release
                        // before the new label ends does nothing.
                        if (noOfFingers == 1) {
                            if (thisButtonNo > -1) {
                                if (thisButtonNo != currentButtonNo) {
                                    currentButtonNo = thisButtonNo;
                                    buttonCount = buttonCount + 1;
                                    buttonDown(xpos, ypos);
                                    if (alsPreferences.getFeedbackType().equals("Click")) {
                                        if (thisButtonNo > -1) {
                                            textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                                            // Here the earcon is queued with QUEUE_ADD rather than
                                            // flushing.
                                            textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Check for button up action.

                    if (motion == MotionEvent.ACTION_UP) {
                        // buttonUp acts on the target under the lifting finger. The earcon plays
                        // first, then every slot is drawn deselected, and the counters are reset
                        // so the next gesture starts clean.
                        if (alsPreferences.getFeedbackType().equals("Click")) {
                            if (thisButtonNo > -1) {
                                textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
                                textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                        setAllButtonsDeselected();
                        if (noOfFingers == 1 && !twoFinger) {
                            buttonUp(xpos, ypos);
                        }
                        buttonCount = 0;
                        noOfFingers = 0;
                    }

                    // Check for up swipe action page.

                    if (motion == MotionEvent.ACTION_POINTER_UP) {
                        // Vertical travel from downY is compared with a share of the screen
                        // height: a downward move beyond getDownSwipePercentage pages back, and an
                        // upward move beyond getUpSwipePercentage pages forward. Example: if the
                        // screen were 800 px high and the setting 0.25, a 250 px downward move
                        // would page back and a 150 px move would do nothing.
                        noOfFingers = noOfFingers - 1;
                        if ((ypos - downY) > (alsHelper.getScreenHeight() * alsSettings.getDownSwipePercentage())) {
                            previousPage();
                        }
                        else
                        if ((downY - ypos) > (alsHelper.getScreenHeight() * alsSettings.getUpSwipePercentage())) {
                            nextPage();
                        }
                    }

                    // Check for no button selected.

                    if (thisButtonNo == -1) {
                        setAllButtonsDeselected();
                    }

                    // Return.

                    return true;

                }

            });

        }
    }

    // Suppress accessibility event population.

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true without adding any text tells the framework that population is complete,
        // so views add no content of their own to accessibility events from this window.
        return true;
    }

    // Disable unwanted keys.

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        // The event is still dispatched through super, which reaches onKeyDown and onKeyLongPress,
        // but the return value always reports it as handled.
        return true;
    }

    /**
     * Consumes a long press of the home key; every other long press goes to the default handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // If the home button has been pressed then disable.

        if (keyCode == KeyEvent.KEYCODE_HOME)
        return true;
        else
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Consumes the first press of search, volume up and volume down. Repeats, with a repeat count
     * above 0, and every other key go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Check for the search key.

        if ((keyCode ==  KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
            return true;

        // Check for volume up and volume down keys.

        else
        if ((keyCode ==   KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0))
            return true;
        else
        if ((keyCode ==   KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0))
            return true;

        // No, therefore call the original method name.

        else
        return super.onKeyDown(keyCode, event);
    }

    // Set phone settings.

    private static void setPhone() {

        // Set color scheme.

        colorScheme = alsPreferences.getColorScheme();
        // Brightness "Off" paints everything black. Otherwise the four colours come from the
        // alsColors arrays indexed by colorScheme, which must be a valid index into them.
        if (alsPreferences.getBrightness().equals("Off")) {
            selectedTextColor = Color.BLACK;
            deselectedTextColor = Color.BLACK;
            selectedBackground = Color.BLACK;
            deselectedBackground = Color.BLACK;
        }
        else {
            selectedTextColor = alsColors.selectedTextColor[colorScheme];
            deselectedTextColor = alsColors.deselectedTextColor[colorScheme];
            selectedBackground = alsColors.selectedBackground[colorScheme];
            deselectedBackground = alsColors.deselectedBackground[colorScheme];
        }

        // Set the screen brightness level.

        WindowManager.LayoutParams layout = window.getAttributes();
        // Reapplies brightness through the static window with the same level-over-255 conversion
        // as onCreate.
        layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255.00f;
        window.setAttributes(layout);

        // user preference values.

        volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
        mode = alsPreferences.getMode();
        userLevel = alsPreferences.getUserLevel();
        feedbackType = alsPreferences.getFeedbackType();
        // Set back to 3 on every call, so every redraw and hit test uses three slots per page.
        noOfButtonsPerPage = 3;

        // Set the system volume.

        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        // Save the selected background and load.

        if (deselectedBackground == 0) {
            // The stored background image is loaded only when the deselected background colour is
            // 0, the fully transparent value. Opaque black, as set for brightness "Off", is not 0,
            // so in that case the view is painted black instead. The image is read from the
            // Georgie/etc folder of external storage.
            String background = alsPreferences.getBackgroundImage();
            if (background != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + background);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
                imageView.setBackgroundDrawable(bitmapDrawable);
            }
        }
        else
        imageView.setBackgroundColor(Color.BLACK);

    }

    // Set the contents of the buttons.

    private void setButtons(int pageNo) {

        // Set button 1.

        if (noOfButtonsPerPage > 0) {
            // A slot within noOfButtonsPerPage is visible and any other slot is gone. A visible
            // slot whose entry is past noOfButtons, or any slot while brightness is "Off", is
            // painted black with the description "No" and keeps whatever text it had.
            btn1.setVisibility(View.VISIBLE);
            if ((((noOfButtonsPerPage * pageNo) + 0) < noOfButtons) && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn1, (noOfButtonsPerPage * pageNo) + 0);
            }
            else {
                btn1.setTextColor(Color.BLACK);
                btn1.setBackgroundColor(Color.BLACK);
                btn1.setContentDescription("No");
            }
        }
        else
        btn1.setVisibility(View.GONE);

        // Set button 2.

        if (noOfButtonsPerPage > 1) {
            btn2.setVisibility(View.VISIBLE);
            if ((((noOfButtonsPerPage * pageNo) + 1) < noOfButtons) && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn2, (noOfButtonsPerPage * pageNo) + 1);
            }
            else {
                btn2.setTextColor(Color.BLACK);
                btn2.setBackgroundColor(Color.BLACK);
                btn2.setContentDescription("No");
            }
        }
        else
        btn2.setVisibility(View.GONE);

        // Set button 3.

        if (noOfButtonsPerPage > 2) {
            btn3.setVisibility(View.VISIBLE);
            if ((((noOfButtonsPerPage * pageNo) + 2) < noOfButtons) && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn3, (noOfButtonsPerPage * pageNo) + 2);
            }
            else {
                btn3.setTextColor(Color.BLACK);
                btn3.setBackgroundColor(Color.BLACK);
                btn3.setContentDescription("No");
            }
        }
        else
        btn3.setVisibility(View.GONE);

        // Set button 4.

        if (noOfButtonsPerPage > 3) {
            btn4.setVisibility(View.VISIBLE);
            if ((((noOfButtonsPerPage * pageNo) + 3) < noOfButtons) && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn4, (noOfButtonsPerPage * pageNo) + 3);
            }
            else {
                btn4.setTextColor(Color.BLACK);
                btn4.setBackgroundColor(Color.BLACK);
                btn4.setContentDescription("No");
            }
        }
        else
        btn4.setVisibility(View.GONE);

        // Set button 5.

        if (noOfButtonsPerPage > 4) {
            btn5.setVisibility(View.VISIBLE);
            if ((((noOfButtonsPerPage * pageNo) + 4) < noOfButtons) && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn5, (noOfButtonsPerPage * pageNo) + 4);
            }
            else {
                btn5.setTextColor(Color.BLACK);
                btn5.setBackgroundColor(Color.BLACK);
                btn5.setContentDescription("No");
            }
        }
        else
        btn5.setVisibility(View.GONE);

        // Set button 6.

        if (noOfButtonsPerPage > 5) {
            btn6.setVisibility(View.VISIBLE);
            if ((((noOfButtonsPerPage * pageNo) + 5) < noOfButtons) && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn6, (noOfButtonsPerPage * pageNo) + 5);
            }
            else {
                btn6.setTextColor(Color.BLACK);
                btn6.setBackgroundColor(Color.BLACK);
                btn6.setContentDescription("No");
            }
        }
        else
        btn6.setVisibility(View.GONE);

        // Set button 7.

        if (noOfButtonsPerPage > 6) {
            btn7.setVisibility(View.VISIBLE);
            if ((((noOfButtonsPerPage * pageNo) + 6) < noOfButtons) && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn7, (noOfButtonsPerPage * pageNo) + 6);
            }
            else {
                btn7.setTextColor(Color.BLACK);
                btn7.setBackgroundColor(Color.BLACK);
                btn7.setContentDescription("No");
            }
        }
        else
        btn7.setVisibility(View.GONE);

        // Navigation visibility uses the same page arithmetic as the touch handler. The home
        // button's visibility is not changed here.
        setPreviousButton(btnPrevious, pageNo);
        setNextButton(btnNext, pageNo);
        setCloseButton();

    }

    // Set a button as selected.

    private void setTextButtonSelected(TextView button, int buttonNo) {

        // Entries past noOfButtons are ignored, so callers may pass any slot index. Text,
        // description, typeface, size and colours are set first; the colour-scheme block then
        // replaces or tints the background.
        if (buttonNo < noOfButtons) {
            button.setText(buttonDisplay[buttonNo]);
            button.setContentDescription(buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(selectedTextColor);
            button.setBackgroundColor(selectedBackground);
            if (showIcons) {
                buttonIcon[buttonNo].setColorFilter(selectedTextColor, Mode.MULTIPLY);
                // When the stored button count is below 3 the icon goes above the text. Otherwise
                // it goes on the right with right-aligned text when
                // GeorgieMainActivity.configuredForCountry is "AE", and on the left in every other
                // case.
                if (alsPreferences.getNoOfButtons() < 3) {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER);
                }
                else {
                    if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
                        button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                        button.setGravity(Gravity.RIGHT | Gravity.CENTER);
                    }
                    else {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER);
                    }
                }
            }
            else
            button.setGravity(Gravity.CENTER);

            // Schemes 0, 5 and 15 to 19 swap in a matte button drawable tinted with the selected
            // background by MULTIPLY; schemes 0 and 17 share the blue drawable. Any other scheme
            // keeps the plain colour background set above and filters it with porterDuffMode.
            if (colorScheme == 0) {
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else
            if (colorScheme == 5) {
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else
            if (colorScheme == 15) {
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else
            if (colorScheme == 16) {
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else
            if (colorScheme == 17) {
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else
            if (colorScheme == 18) {
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else
            if (colorScheme == 19) {
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else {
                // Fallback for the unlisted schemes: two pixels of left padding, and a filter on
                // the existing colour background.
                button.setPadding(2, 0, 0, 0);
                button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
            }
        }
    }

    // Set a button as deselected.

    private void setTextButtonDeselected(TextView button, int buttonNo) {

        // Works like setTextButtonSelected but uses the deselected colours. For the listed schemes
        // the matte drawable is not tinted here, and porterDuffMode is switched to DST.
        if (buttonNo < noOfButtons) {
            button.setText(buttonDisplay[buttonNo]);
            button.setContentDescription(buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(deselectedTextColor);
            button.setBackgroundColor(deselectedBackground);
            if (showIcons) {
                buttonIcon[buttonNo].setColorFilter(deselectedTextColor, Mode.MULTIPLY);
                if (alsPreferences.getNoOfButtons() < 3) {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER);
                }
                else {
                    if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
                        button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                        button.setGravity(Gravity.RIGHT | Gravity.CENTER);
                    }
                    else {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER);
                    }
                }
            }
            else
            button.setGravity(Gravity.CENTER);

            if (colorScheme == 0) {
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            }
            else
            if (colorScheme == 5) {
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
            }
            else
            if (colorScheme == 15) {
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
            }
            else
            if (colorScheme == 16) {
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
            }
            else
            if (colorScheme == 17) {
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            }
            else
            if (colorScheme == 18) {
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
            }
            else
            if (colorScheme == 19) {
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
            }
            else {
                // Only unlisted schemes reach this filter, with whatever mode porterDuffMode holds
                // at the time.
                button.setPadding(2, 0, 0, 0);
                button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
            }
        }
    }

    // Set all buttons as deselected.

    private void setAllButtonsDeselected() {

        // Walks all seven slots for the current page. Slots past noOfButtons, which with 3 entries
        // means btn4 to btn7, are skipped by the bound check inside setTextButtonDeselected.
        setTextButtonDeselected(btn1, (pageNumber * noOfButtonsPerPage) + 0);
        setTextButtonDeselected(btn2, (pageNumber * noOfButtonsPerPage) + 1);
        setTextButtonDeselected(btn3, (pageNumber * noOfButtonsPerPage) + 2);
        setTextButtonDeselected(btn4, (pageNumber * noOfButtonsPerPage) + 3);
        setTextButtonDeselected(btn5, (pageNumber * noOfButtonsPerPage) + 4);
        setTextButtonDeselected(btn6, (pageNumber * noOfButtonsPerPage) + 5);
        setTextButtonDeselected(btn7, (pageNumber * noOfButtonsPerPage) + 6);
    }

    // Set the status of the home button.

    private void setHomeButton() {

        // Should the home button be displayed.

        if (alsPreferences.getBrightness().equals("Off"))
            btnHome.setVisibility(View.INVISIBLE);
        else
            btnHome.setVisibility(View.VISIBLE);

    }

    // Set the status of the previous button.

    private void setPreviousButton(ImageButton imageButton, int pageNo) {

        // Should the previous button be displayed.

        if ((pageNo == 0) || (alsPreferences.getBrightness().equals("Off"))) {
            // Hidden on page 0 or while brightness is "Off".
            btnPrevious.setVisibility(View.INVISIBLE);
        }
        else {
            btnPrevious.setVisibility(View.VISIBLE);
        }

    }

    // Set the status of the next button.

    private void setNextButton(ImageButton imageButton, int pageNo) {

        // Should the next button be displayed.

        if ((pageNo == ((noOfButtons - 1) / noOfButtonsPerPage)) || (alsPreferences.getBrightness().equals("Off"))) {
            // Hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage, or while brightness
            // is "Off". With 3 entries at 3 per page that page is 0, so next stays hidden here.
            btnNext.setVisibility(View.INVISIBLE);
        }
        else {
            btnNext.setVisibility(View.VISIBLE);
        }

    }

    // Set the status of the close button.

    private void setCloseButton() {

        // Should the close button be displayed.

        if (alsPreferences.getBrightness().equals("Off"))
           btnClose.setVisibility(View.INVISIBLE);
        else
           btnClose.setVisibility(View.VISIBLE);
    }

    // Action on 'button down'.

    public void buttonDown(float X, float Y) {

        // Save the current X and Y.

        buttonDownTime = Calendar.getInstance();
        // Clearing the finish time marks speech as pending, so buttonUp ignores a release until
        // this label has been spoken and onUtteranceCompleted has stamped the time.
        speechFinishedTime = null;
        downX = X;
        downY = Y;

        // Speak the button details.

        if (feedbackType.equals("Speech")) {
            // The label text is passed as the utterance ID, which is what makes the engine report
            // completion for this request. Only "Speech" mode waits for that report; every other
            // mode stamps the finish time at once.
            if(textToSpeech != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
                textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
                textToSpeech.setOnUtteranceCompletedListener(this);
            }
        }
        else
            speechFinishedTime = Calendar.getInstance();
    }

    // Button down plus activation period.

    @Override
    public void onUtteranceCompleted(String utteranceId) {

        // Set the flag to say that the speech has finished.

        speechFinishedTime = Calendar.getInstance();
        // Called by the speech engine rather than by a touch event. The stamp opens the release
        // window in buttonUp, and the timer then waits one more activation period before its own
        // check.
        startButtonPressTimer();
    }

    private void startButtonPressTimer() {

        // Only one timer runs at a time: one that is still running is cancelled with interruption,
        // and a new task is created because an AsyncTask instance can be executed only once.
        if (alsButtonPressTimer != null) {
            if (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
                alsButtonPressTimer.cancel(true);
            }
        }
        alsButtonPressTimer = new ALSButtonPressTimer();
        alsButtonPressTimer.execute();
    }

    // Action on 'button up'.

    private void buttonUp(float X, float Y) {

        buttonUpTime = Calendar.getInstance();

        // A null finish time means the label is still being spoken, and the release is ignored
        // without resetting anything. "Click" and "None" act at once; "Speech" needs more than one
        // activation period since speech ended. Example: with 1000 ms, speech ending at t=4000 and
        // release at t=4800 gives 800, so nothing happens; release at t=5200 gives 1200 and the
        // target acts.
        if (speechFinishedTime != null) {
            if (feedbackType.equals("Click") || feedbackType.equals("None") || ((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > alsSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
                if (thisButtonNo == 1000) {
                    homePage();
                }
                // Values other than 1000 to 1003 reach georgieButtonPressed with the current
                // display text. Text that matches none of the three tutorial labels, such as the
                // no-button text, does nothing.
                else if (thisButtonNo == 1001) {
                    previousPage();
                } else
                if (thisButtonNo == 1002) {
                    nextPage();
                } else
                if (thisButtonNo == 1003) {
                    closePage();
                } else {
                    georgieButtonPressed(thisButtonDisplay);
                }
            }
            // Clearing the finish time means a further release cannot act again without a new
            // announcement.
            upX = 0;
            downX = 0;
            upY = 0;
            downY = 0;
            speechFinishedTime = null;
        }
    }

    // Action on the home button press.

    private void homePage() {
        Intent intent = new Intent(this, GeorgieMainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing GeorgieMainActivity in the
        // task before it is shown; this page then finishes without setting a result.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // Action on the previous button press.

    public void previousPage() {
        // Speaks the one-based page number and the page count. The count is the ceiling of
        // noOfButtons / noOfButtonsPerPage by integer arithmetic: 7 entries at 3 per page give (7
        // + 2) / 3 = 3.
        if (pageNumber > 0) {
            pageNumber--;
            // Remembered so that onActivityResult can return to this page after a child activity.
            lastPageNumber = pageNumber;
            buttonDownTime = Calendar.getInstance();
            buttonUpTime = Calendar.getInstance();
            alsHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " +
                                                                ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    // Action on the next button press.

    public void nextPage() {
        // Moves forward only while pageNumber is below the last page index, the same bound the
        // touch handler uses before testing the next button.
        if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
            pageNumber++;
            lastPageNumber = pageNumber;
            buttonDownTime = Calendar.getInstance();
            buttonUpTime = Calendar.getInstance();
            alsHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " +
                                                                ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    // Action on the close button press.

    private void closePage() {
        // Finishes without setResult, so the caller receives the default RESULT_CANCELED and no
        // tutorial status is stored.
        finish();
    }

    // Action on activity start.

    @Override
    public void onStart() {

        super.onStart();
    }

    // Action on activity restart.

    @Override
    public void onRestart() {

        super.onRestart();

    }

    // Action on activity resume.

    @Override
    public void onResume() {

        // Every resume rebuilds the page from scratch at page 0. onActivityResult runs before
        // onResume, so the page it restores is replaced by the first page here.
        super.onResume();

        // reset the page number.

        pageNumber = 0;

        // Set phone settings.

        setPhone();

        // Load the button contents.

        loadTextButtons();

        // Display the first page.

        setButtons(pageNumber);
        // Clears any highlight left over from the previous gesture.
        setAllButtonsDeselected();
    }

    // Action on pause.

    @Override
    public void onPause() {

        super.onPause();
    }

    // Action on stop.

    @Override
    public void onStop() {

        super.onStop();
    }

    // Action on destroy.

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine held in the static field; the field still refers to that
        // engine object afterwards.
        if (textToSpeech != null) textToSpeech.shutdown();
        if (textToSpeech != null) {
            if(textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
        }
    }

    // Activity result.

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check the requestCode.

        if (requestCode == RESULT_CHECK_TTS_DATA) {
            // If the voice data check passes, the speech engine is replaced; otherwise the
            // platform installer for voice data is started.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // Speech is now available.
                if (textToSpeech != null) textToSpeech.shutdown();
                // Every new TextToSpeech calls onInit again when ready, which queues the tutorial
                // prompts again.
                textToSpeech = new TextToSpeech(this, this);
            }
            else {
                // Install speech data.
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }
        else {

            // Reinitialise speech.

            if (textToSpeech != null) textToSpeech.shutdown();
            // Each result from a child activity recreates the engine, so the prompts in onInit
            // play again.
            textToSpeech = new TextToSpeech(this, this);

            // Restore the last page viewed.

            pageNumber = lastPageNumber;

            // Set the button display.

            setPhone();
            // The page is rebuilt before the callback runs, so it is drawn even when a
            // RESULT_TUTORIAL result then finishes it.
            loadTextButtons();
            setButtons(pageNumber);
            setAllButtonsDeselected();

            // Call the callback function.

            onActivityResultCallback(requestCode, resultCode, data);
        }
    }

    // Initialise text to speech and then say the instructions.

    @Override
    public void onInit(int status) {

        // Say the tutorial instructions.

        if (alsPreferences.getTutorialStatus().equals("Unseen"))
            alsHelper.addSpeech(textToSpeech, getString(R.string.tutorialUnseenPromptSpoken));

        // This test is separate from the "Unseen" test above, so at most one status prompt plays,
        // and none plays for "Dismissed" or any other status.
        if (alsPreferences.getTutorialStatus().equals("Postponed"))
            alsHelper.addSpeech(textToSpeech, getString(R.string.tutorialPostponedPromptSpoken));

        // The fixed prompts are then queued in order through alsHelper.addSpeech.
        alsHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen1Prompt1Spoken));
        alsHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen1Prompt2Spoken));

        // The third prompt depends on the stored feedback type: one variant for "Accessibility",
        // another for every other mode.
        if (alsPreferences.getFeedbackType().equals("Accessibility"))
            alsHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen1Prompt3ASpoken));
        else
            alsHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen1Prompt3NSpoken));

        alsHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen1Prompt4Spoken));
    }

    // Handle focus changed window events.

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs both on gaining and on losing focus and redraws the current page with preferences
        // read afresh. Unlike onResume, it keeps pageNumber and does not reload the arrays.
        setPhone();
        setButtons(pageNumber);

    }


}
