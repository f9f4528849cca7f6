package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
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
 * Implements both TTS listener interfaces itself: onInit announces the page once the engine is
 * ready, and onUtteranceCompleted starts the hold timer after a label has been spoken. Nearly all
 * state is static, so every instance of this activity in the process shares it, and whichever
 * instance last ran onCreate, onResume or a touch event owns the current values.
 */
public class ALSStoreItemActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, and only the
	 * store code makes onActivityResultCallback close the screen.
	 */
	static final private int RESULT_CHECK_TTS_DATA = 1;
	static final private int RESULT_GOOGLE_PLAY_STORE = 2;
	static final private int RESULT_GEORGIE_SERVER = 3;
	
	private static ContentResolver contentResolver = null;
	/**
	 * Set in onCreate and read by the static setPhone, which also needs window, resources, am and
	 * imageView to be assigned before it runs.
	 */
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;
	/**
	 * Spoken before the page numbers in every page announcement, as in "<screen> 1 of 1";
	 * loadTextButtons fills it from a string resource.
	 */
	private static String screenNameSpoken = "";
	
	/**
	 * Zero-based page index; lastPageNumber keeps the page reached by previousPage or nextPage so
	 * onActivityResult can restore it after another activity returns.
	 */
	private static int pageNumber = 0;
	private static int lastPageNumber = 0;
	
	/**
	 * Outside the Accessibility feedback type this view alone receives touches, and the buttons
	 * are hit-tested against the raw screen coordinates of those touches.
	 */
	private static ImageView imageView = null;
	/**
	 * Label and speech text of the button under the finger, recomputed on every touch event and
	 * read by buttonDown when speaking and by buttonUp when activating.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	/**
	 * Takes focus at the end of every setButtons call, so neither text button holds focus after a
	 * repaint.
	 */
	private static TextView btnNoFocus = null;
	private static TextView btn1 = null;
	private static TextView btn2 = null;
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;
	/**
	 * Distinct buttons entered during the current gesture: 1 on touch-down, one more each time the
	 * finger slides onto another button, 0 after lift. ALSButtonPressTimer decrements it and plays
	 * its tone only once it is down to 1.
	 */
	private static int buttonCount = 0;
	private static int maxButtonsPerPage = 7;
	/**
	 * Replaced from preferences in onCreate and setPhone. With it,
	 * (noOfButtons-1)/noOfButtonsPerPage is the last page index; for example 2 entries at 5 per
	 * page give index 0.
	 */
	private static int noOfButtonsPerPage = 5;
	/**
	 * thisButtonNo codes the control under the finger: -1 none, 0 and 1 the text buttons, 1000
	 * home, 1001 previous, 1002 next, 1003 close. currentButtonNo is the last one announced in
	 * this gesture, so moving within one button does not announce it again.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;

	private static Typeface typeFace = null;	// Font used for the button text
	/**
	 * Set by loadTextButtons through ALSHelper for one-line and two-line text; btn1 always takes
	 * doubleFontSize and btn2 singleFontSize.
	 */
	private static int fontSize = 0;
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	/**
	 * Edge length given to every icon's bounds; setCompoundDrawables draws with bounds already
	 * set, so each icon must be sized before it is attached.
	 */
	private static int iconSize = 0;
	private static Boolean showIcons = true;

	/**
	 * Touch-down position in raw screen pixels; the pointer-up handler compares the current Y with
	 * downY to detect a vertical swipe, and buttonUp zeroes both pairs after handling a lift.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;

	/**
	 * buttonDownTime is when the latest label was announced. speechFinishedTime stays null until
	 * that label has finished speaking, or is set at once outside Speech mode, and it gates both
	 * buttonUp and the tone in ALSButtonPressTimer.
	 */
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * Pointers down in the current gesture. twoFinger stays true once a second finger has touched,
	 * so lifting never activates a button at the end of a multi-finger gesture.
	 */
	private static int noOfFingers = 0;

	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;

	private static int resumeCount = 0;
	
	// Blend mode used for the button background colour filter
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	private static Boolean optionsMenuDisplayed = false;

	/**
	 * Created in onCreate around the shared preferences; the rest of the code reads ALSPreferences
	 * and ALSSettings through their static getters.
	 */
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	
	/**
	 * Index into the ALSColors tables. setPhone copies this scheme's four colours, or black for
	 * all four when brightness is Off, and the setTextButton methods choose a matte drawable for
	 * some scheme numbers.
	 */
	private static int colorScheme = 0;
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	/**
	 * Target music-stream level from ALSSettings; onCreate and setPhone push it to AudioManager
	 * only when it differs from the current level.
	 */
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;
	public static TextToSpeech textToSpeech = null;
	private static AudioManager am = null;	
	public static Vibrator vibrator = null;

	/**
	 * ACCESSIBILITY_ENABLED as read in onCreate, where 0 means off; it decides whether the
	 * helper's accessibility level becomes 1, 2 or 3.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	
	/**
	 * Capacity of the four parallel arrays below, all indexed by button number. loadTextButtons
	 * writes one entry for each item name that matches, then the final action entry.
	 */
	private static int maxButtons = 10;

	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	
	/**
	 * Number of filled entries; the page arithmetic uses it, for example 2 entries at 5 per page
	 * make (2+4)/5 = 1 page.
	 */
	private static int noOfButtons = 0;
	/**
	 * Request codes for the sent and delivered PendingIntents in sendSMS; with FLAG_UPDATE_CURRENT
	 * a later send that uses the same code updates the existing PendingIntent.
	 */
	public static int uniqueIDPerSentSMS = 0; 
	public static int uniqueIDPerDeliveredSMS = 0;
	/**
	 * Hold-tone timer started after each spoken label; startButtonPressTimer cancels a running one
	 * before starting the next.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;
	
	private static void onCreateCallback() {

	}
	
	/**
	 * Display name of the store item, taken from the itemName extra; every branch in
	 * loadTextButtons and buttonPressed compares it with a display string resource.
	 */
	private String itemName = null;
	/**
	 * Number and text of the latest sendSMS call. The sent receiver runs later and reads them from
	 * here to record the message.
	 */
	public String thisContactNumber = "";
	public String thisMessage = "";
	
	/**
	 * Rebuilds the button arrays for itemName. First it looks for a matching display name in the
	 * ALSGeorgieApps list, then it appends the item's own label, speech and icon, then one action
	 * entry. For example, an uninstalled taxis item gives entry 0 with the taxi icon and entry 1
	 * reading purchase, so noOfButtons becomes 2. onCreate, onResume, onWindowFocusChanged and
	 * onActivityResult call it, and each call starts again at index 0.
	 */
	private void loadTextButtons() {
		Boolean isAvailable = false;
		// Icon and font sizes depend on the button-count preference, so every rebuild recomputes
		// them, along with the typeface from assets.
		iconSize = ALSHelper.getButtonIconSize();
		singleFontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		doubleFontSize = ALSHelper.getOptimumFontSize(2, ALSPreferences.getNoOfButtons());
		// Set the fontstyle
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
		
		screenNameSpoken = getString(R.string.storeItemScreenSpoken);

		// Restarting at 0 overwrites the previous entries instead of appending, so repeated
		// rebuilds do not grow the arrays.
		noOfButtons = 0;

		// Matching is by display name only; when installed is true the action entry becomes
		// uninstall, whatever isAvailable says.
		boolean installed = false;
		for (ALSGeorgieApp app : ALSGeorgieApps.getALSGeorgieApps()) {
			if (itemName.equals(app.getDisplayName())) {
				installed = true;
				break;
			}
		}

		// Every block below has the same shape. The isAvailable value of the block that matched
		// decides between purchase and coming soon when the item is not installed.
		if (itemName.equals(getString(R.string.browserDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.browserItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.browserItemSpoken);
			// copy(ARGB_8888, true) gives a mutable bitmap, and each entry gets its own
			// BitmapDrawable, so colour filters set on one icon later affect only that entry.
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_browser).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.emailDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.emailItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.emailItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_email).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.imDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.imItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.imItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_im).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.twitterDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.twitterItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.twitterItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_twitter).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.facebookDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.facebookItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.facebookItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_facebook).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.journeyPlannerDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.journeyPlannerItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.journeyPlannerItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_journey_planner).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.busesDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.busesItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.busesItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_bus).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.trainsDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.trainsItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.trainsItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_train).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.taxisDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.taxisItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.taxisItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_taxi).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.placesDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.placesItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.placesItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_places).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.nearmeDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.nearmeItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.nearmeItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_near_me).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.directionsDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.directionsItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.directionsItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_directions).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.booksDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.booksItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.booksItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_books).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.podcastsDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.podcastsItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.podcastsItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_podcasts).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.radioDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.radioItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.radioItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_radio).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.youtubeDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.youtubeItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.youtubeItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_youtube).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.remindersDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.remindersItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.remindersItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_reminders).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.schedulesDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.schedulesItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.schedulesItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_schedules).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.questionsDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.questionsItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.questionsItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_question).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.weatherDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.weatherItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.weatherItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_weather).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.cameraDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.cameraItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.cameraItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_camera).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.ocrDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.ocrItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.ocrItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_ocr).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.objectRecognitionDisplay))) {
			isAvailable = false;
			buttonDisplay[noOfButtons] = getString(R.string.objectRecognitionItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.objectRecognitionItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_objects).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.colorDetectionDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.colorDetectionItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.colorDetectionItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_colors).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.magnifierDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.magnifierItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.magnifierItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_magnifier).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.voiceNotesDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.voiceRecorderItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.voiceRecorderItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_voice_notes).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.labelsDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.labelsItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.labelsItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_label).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.dictationDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.dictationItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.dictationItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_dictation).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.translationDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.translationItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.translationItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_translation).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		if (itemName.equals(getString(R.string.finderDisplay))) {
			isAvailable = true;
			buttonDisplay[noOfButtons] = getString(R.string.finderItemDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.finderItemSpoken);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_finder).copy(Bitmap.Config.ARGB_8888,true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}
		// The action entry always comes last: uninstall when installed, otherwise purchase for
		// available items and coming soon for the rest.
		if (installed) {
			buttonDisplay[noOfButtons] = getString(R.string.uninstallButtonDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.uninstallButtonSpoken);
		} else {
			if (isAvailable) {
				buttonDisplay[noOfButtons] = getString(R.string.purchaseButtonDisplay);
				buttonSpoken[noOfButtons] = getString(R.string.purchaseButtonSpoken);
			} else {
				buttonDisplay[noOfButtons] = getString(R.string.comingSoonButtonDisplay);
				buttonSpoken[noOfButtons] = getString(R.string.comingSoonButtonSpoken);
			}
		}
		// If no item name matched, the action entry is entry 0 and btn1 shows it with this blank
		// icon; btn2 clears its compound drawables, so it never draws an icon.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

	}
	
	private void buttonPressed(String buttonDisplay) {

		if (buttonDisplay.equals(getString(R.string.purchaseButtonDisplay)) || buttonDisplay.equals(getString(R.string.uninstallButtonDisplay))) {
			if (itemName.equals(getString(R.string.browserDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieWebReader"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.busesDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieBuses"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.taxisDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieTaxis"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.placesDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgiePlaces"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.nearmeDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieNearMe"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.directionsDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieDirections"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.remindersDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieReminders"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.schedulesDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieSchedules"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.ocrDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieOCR"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.colorDetectionDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieColourDetection"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.cameraDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieCamera"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.questionsDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieQuestions"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.voiceNotesDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieVoiceNotes"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.weatherDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieWeather"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.youtubeDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieYouTube"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.dictationDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieDictation"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.translationDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieTranslation"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
			if (itemName.equals(getString(R.string.finderDisplay))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"net.telverel.GeorgieFinder"));
				startActivityForResult(intent, RESULT_GOOGLE_PLAY_STORE);
				return;
			}
		}
		if (buttonDisplay.equals(getString(R.string.comingSoonButtonDisplay))) {
			finish();
		}
	}
	
	/**
	 * Reads the label off the view. setTextButtonSelected and setTextButtonDeselected filled it
	 * through Html.fromHtml, so this is the rendered plain text, not the raw resource string.
	 */
	private void accessibilityButtonPressed(TextView textView) {
		String buttonDisplay = textView.getText().toString();
		if (buttonDisplay != null) {
			buttonPressed(buttonDisplay);
		}
	}

	/**
	 * Touch path: it receives thisButtonDisplay, copied straight from buttonDisplay, so it carries
	 * the raw resource string that buttonPressed compares against.
	 */
	private void georgieButtonPressed(String buttonDisplay) {
		buttonPressed(buttonDisplay);
	}

	private void dismissButtonPressed() {
	}
	
	/**
	 * Any return under the store request code calls setGeorgieAppsUpToDate(false) and closes this
	 * screen; resultCode is not checked.
	 */
	private void onActivityResultCallback(int requestCode, int resultCode, Intent intent) {
		if (requestCode == RESULT_GOOGLE_PLAY_STORE) {
			ALSGeorgieApps.setGeorgieAppsUpToDate(false);
			finish();
		}
	}
	
	/**
	 * Order matters here: context, window and resources must be set, and am and imageView
	 * obtained, before setPhone runs, because setPhone is static and uses all of them. The
	 * one-minute ALSReminderTimer starts first, so the screen closes a minute after creation
	 * whatever the user does.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			itemName = extras.getString("itemName");
		}

		ALSReminderTimer alsReminderTimer = new ALSReminderTimer();
		alsReminderTimer.execute();
		
		context = this;
		window = getWindow();
		resources = getResources();

		// ALSHelper keeps the screen size statically; the swipe threshold in the touch listener
		// later reads it through ALSHelper.getScreenHeight().
		alsHelper = new ALSHelper(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ALSHelper.setScreenResolution(metrics.heightPixels, metrics.widthPixels);

        // Share the preferences of whichever Georgie package is installed
        Context otherContext = this;
        // Tries three package names in turn and keeps this activity's own context if none
        // resolves, so the preferences come from the first package that answers.
        try {
        	otherContext = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e1) {
        	try {
            	otherContext = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e2) {
            	try {
                	otherContext = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e3) {
                	// do nothing
                }
            }
        } 
		// ALSPreferences and ALSSettings both wrap this one SharedPreferences object, so a save
		// through either is seen by the other.
		SharedPreferences settings = otherContext.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
		
		alsPreferences = new ALSPreferences(settings);
		alsSettings = new ALSSettings(settings);
		alsColors = new ALSColors();
		colorScheme = ALSPreferences.getColorScheme();

		// The default layout is set first, so a count above 7 still has a layout; counts up to 4,
		// 5, 6 and 7 each apply the matching layout.
		setContentView(R.layout.alsitem5);
		if (ALSPreferences.getNoOfButtons() <= 4) {
			setContentView(R.layout.alsitem4);
        }
		else if (ALSPreferences.getNoOfButtons() <= 5) {
			setContentView(R.layout.alsitem5);
        }
        else if (ALSPreferences.getNoOfButtons() <= 6)
        	setContentView(R.layout.alsitem6);
        else if (ALSPreferences.getNoOfButtons() <= 7)
        	setContentView(R.layout.alsitem7);
        
		// screenBrightness is a fraction from 0 to 1, so the level is divided by 255; a level of
		// 255 gives full brightness.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness())/255f;
	    getWindow().setAttributes(lp);
	    
		// Lifts the keyguard and sets window flags so the screen shows fullscreen over the lock
		// screen and switches the display on.
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);       
		KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
		lock.disableKeyguard();
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		Log.w("GeorgieLite","store: get volume (3) = "+volume+" audioManger = "+am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The stream volume is written only when it differs, so an unchanged level makes no volume
		// change.
		if (volume != am.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			Log.w("GeorgieLite","store: set volume (3)");
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// Creating the engine here makes onInit announce the current page once the engine is
		// ready.
		textToSpeech = new TextToSpeech(this, this);
		onCreateCallback();

		resources = getResources();
		imageView = (ImageView)findViewById(R.id.alsnotification);
		btnNoFocus = (TextView)findViewById(R.id.btnNoFocus);
		btn1 = (TextView)findViewById(R.id.btn1);
		btn2 = (TextView)findViewById(R.id.btn2);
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
		// Accessibility off gives level 1. Accessibility on gives level 3 and the Accessibility
		// feedback type from Ice Cream Sandwich onward, and level 2 before it. Only levels 1 and 3
		// save preferences here.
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
   		pageNumber = 0;
		// setPhone reads feedbackType from preferences again, so the check below sees the
		// Accessibility value saved just above.
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
    	// With Accessibility feedback, each view gets a normal click listener. Any other feedback
    	// type makes the views unclickable and sends all touches through the image-view listener
    	// below.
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
			// Views that are neither clickable nor long-clickable do not consume touches, so
			// touches over them reach the image-view listener that hit-tests them.
			btn1.setClickable(false);
			btn1.setLongClickable(false);
			btn2.setClickable(false);
			btn2.setLongClickable(false);

			btnHome.setClickable(false);
			btnHome.setLongClickable(false);
			btnPrevious.setClickable(false);
			btnPrevious.setLongClickable(false);
			btnNext.setClickable(false);
			btnNext.setLongClickable(false);
			btnClose.setClickable(false);
			btnClose.setLongClickable(false);

	  		imageView.setOnTouchListener(new View.OnTouchListener()
    		{
    			public boolean onTouch(View view, MotionEvent event)
    			{

    				// Raw coordinates are absolute screen pixels, the same frame as
    				// getLocationOnScreen, so both sides of each hit test compare like with like.
    				int action = event.getAction();
    				int newX = (int)event.getRawX();
    				int newY = (int)event.getRawY();
    				int[] pos = new int[2];
    				int maskedAction = action & MotionEvent.ACTION_MASK;

					int x1, x2;
					int y1, y2;
					// Each event starts from no button; the tests below run in order, so a later
					// hit overrides an earlier one.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);

					// See if Button 1 was pressed
					btn1.getLocationOnScreen(pos);
					// Text buttons and the arrows lose the margin on the left and right only. For
					// example, a button at x 100 and 400 wide with a margin of 20 accepts x 120 to
					// 480. Home and close use their full rectangles.
					x1 = pos[0] + ALSSettings.getMargin();
					x2 = pos[0] + btn1.getWidth() - ALSSettings.getMargin();
					y1 = pos[1];
					y2 = pos[1] + btn1.getHeight();
					if (x1 <= newX && newX <= x2 && y1 <= newY && newY <= y2) {
						thisButtonNo = 0;
						// A text button with no entry behind it keeps the no-button label and is
						// not highlighted.
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}
					// See if Button 2 was pressed
					btn2.getLocationOnScreen(pos);
					x1 = pos[0] + ALSSettings.getMargin();
					x2 = pos[0] + btn2.getWidth() - ALSSettings.getMargin();
					y1 = pos[1];
					y2 = pos[1] + btn2.getHeight();
					if (x1 <= newX && newX <= x2 && y1 <= newY && newY <= y2) {
						thisButtonNo = 1;
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn2, thisButtonNo);
						}
					}
					// See if Home Button was pressed
					btnHome.getLocationOnScreen(pos);
					x1 = pos[0];
					x2 = pos[0] + btnHome.getWidth();
					y1 = pos[1];
					y2 = pos[1] + btnHome.getHeight();
					if (x1 <= newX && newX <= x2 && y1 <= newY && newY <= y2) {
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}
					// See if Previous Button was pressed
					if (pageNumber > 0) {
						// Previous is only hit-tested off the first page, which is also when
						// setPreviousButton shows it.
						btnPrevious.getLocationOnScreen(pos);
						x1 = pos[0] + ALSSettings.getMargin();
						x2 = pos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						y1 = pos[1];
						y2 = pos[1] + btnPrevious.getHeight();
						if (x1 <= newX && newX <= x2 && y1 <= newY && newY <= y2) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}
					// See if Next Button was pressed
					if (pageNumber < (noOfButtons-1)/noOfButtonsPerPage) {
						// Next is only hit-tested below the last page index, which is when
						// setNextButton shows it; for example 7 entries at 5 per page give last
						// index (7-1)/5 = 1.
						btnNext.getLocationOnScreen(pos);
						x1 = pos[0] + ALSSettings.getMargin();
						x2 = pos[0] + btnNext.getWidth() - ALSSettings.getMargin();
						y1 = pos[1];
						y2 = pos[1] + btnNext.getHeight();
						if (x1 <= newX && newX <= x2 && y1 <= newY && newY <= y2) {
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}
					// See if Close Button was pressed
					btnClose.getLocationOnScreen(pos);
					x1 = pos[0];
					x2 = pos[0] + btnClose.getWidth();
					y1 = pos[1];
					y2 = pos[1] + btnClose.getHeight();
					if (x1 <= newX && newX <= x2 && y1 <= newY && newY <= y2) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}
					
					// Touch-down starts a gesture. It records the button and position, resets the
					// finger state, and announces the button through buttonDown; the click-down
					// earcon uses QUEUE_FLUSH, which cuts off anything queued.
					if (maskedAction == MotionEvent.ACTION_DOWN) {
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = newX;
						downY = newY;
						buttonCount = 1;
						if (thisButtonNo > -1) {
							buttonDown(newX, newY);
							// The earcon is registered against the raw clickdown resource each
							// time, just before it is played.
							if (ALSPreferences.getFeedbackType().equals("Click")) {
	                            textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
	                            textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);                            
    						}
						}
					}
					// A second finger marks the whole gesture as multi-finger, so ACTION_UP will
					// not activate any button.
					if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
						noOfFingers++;
						twoFinger = true;
					}
					// Sliding one finger onto a different button counts it and announces it;
					// moving within the same button does nothing. The earcon is queued behind the
					// label that buttonDown has just started.
					if (maskedAction == MotionEvent.ACTION_MOVE) {
						if (noOfFingers == 1) {
							if (thisButtonNo > -1 && thisButtonNo != currentButtonNo) {
								currentButtonNo = thisButtonNo;
								buttonCount++;
								buttonDown(newX, newY);
								if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
		                            textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
		                            textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);                            
	    						}
							}
						}
					}
					// Lift ends the gesture. The highlight is cleared, buttonUp runs only for a
					// gesture that stayed single-finger, and the counters reset so the next
					// touch-down starts clean.
					if (maskedAction == MotionEvent.ACTION_UP) {
						if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
                            textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
                            textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);                            
						}
	    				setAllButtonsDeselected();
						if (noOfFingers == 1 && !twoFinger)
							buttonUp(newX, newY);
						buttonCount = 0;
						noOfFingers = 0;
					}
					// The finger count drops, and a vertical move from downY larger than the
					// configured share of screen height changes page: downward goes back, upward
					// goes forward. For example, on an 800-pixel screen with a share of 0.25 the
					// finger must travel more than 200 pixels.
					if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
						noOfFingers--;
						// Vertical swipe pages through the buttons
						if ((newY-downY) > (ALSHelper.getScreenHeight()*ALSSettings.getDownSwipePercentage())) {
							previousPage();
						} else if ((downY-newY) > (ALSHelper.getScreenHeight()*ALSSettings.getUpSwipePercentage())) {
				        	nextPage();
						}
					}
					// A touch over no control clears any highlight left from earlier events.
					if (thisButtonNo == -1) {
						setAllButtonsDeselected();
					}
					// Returning true consumes the touch-down, so the later events of the same
					// gesture keep arriving at this listener.
					return true;
      			}
    			
    		});
		}

	}

	/**
	 * Returns true without filling in the event, so the default window text is not added to this
	 * activity's accessibility events.
	 */
	@Override public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	/**
	 * The key still goes through super, but every key is reported as consumed, whatever super
	 * returned.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		super.dispatchKeyEvent(event);
		return true;	    
	}

	/**
	 * A long press of Home is reported as handled; other long presses go to super.
	 */
	@Override public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
	    return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
    public boolean onKeyDown( int keyCode, KeyEvent event ){
        // The first press of search and of each volume key is swallowed; held-key repeats, whose
        // repeat count is above 0, fall through to super.
        if( (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0) ){
            //Interrupt the action here.
            return true;
        }
        if( (keyCode == KeyEvent.KEYCODE_VOLUME_UP)  && (event.getRepeatCount() == 0) ){
            //Interrupt the action here.
            return true;
        }
        if( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0) ){
            //Interrupt the action here.
            return true;
        }
       
        return super.onKeyDown( keyCode, event );
    }       	
	
	/**
	 * Static, so it relies on am, window, imageView and resources already being set by onCreate.
	 * It copies the colours and settings fields from preferences, applies brightness and volume,
	 * then picks the background: a scheme background of 0 loads the preference's image file, and
	 * any other value paints black.
	 */
	private static void setPhone() {
		colorScheme = ALSPreferences.getColorScheme();
		// Brightness Off blacks out all four colours. Color.BLACK is opaque and non-zero, so the
		// background branch below then paints black.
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
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness())/255f;
	    window.setAttributes(lp);
	    
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		Log.w("GeorgieLite","store: get volume (4) = "+volume+" audioManger = "+am.getStreamVolume(AudioManager.STREAM_MUSIC));
		if (volume != am.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			Log.w("GeorgieLite","store: set volume (4)");
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		// A deselected background of 0, fully transparent, shows the image file named in
		// preferences from the Georgie/etc folder of external storage; a null name leaves the
		// background as it was.
		if (deselectedBackground == 0) {
			String imageFile = ALSPreferences.getBackgroundImage();
			if (imageFile != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/Georgie/etc/"+imageFile);
				Drawable drawable = new BitmapDrawable(resources, bitmap);
				imageView.setBackgroundDrawable(drawable);
			}
		} else {
			imageView.setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * The two text buttons always show entries 0 and 1, and pageNo only decides which arrows are
	 * visible. With brightness Off every control is hidden.
	 */
	private void setButtons(int pageNo) {
		if (!ALSPreferences.getBrightness().equals("Off")) {
			setTextButtonDeselected(btn1, 0);
			btn1.setVisibility(View.VISIBLE);
		} else {
			btn1.setVisibility(View.INVISIBLE);
		}
		if (!ALSPreferences.getBrightness().equals("Off")) {
			setTextButtonDeselected(btn2, 1);
			btn2.setVisibility(View.VISIBLE);
		} else {
			btn2.setVisibility(View.INVISIBLE);
		}
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();
		btnNoFocus.requestFocus();
	}

	/**
	 * Paints a highlighted button with the selected colours. btn1 gets the large font and the
	 * entry's icon above its text; btn2 gets the small font and no icon. Schemes 0, 5 and 15 to 19
	 * switch to a matte drawable tinted with MULTIPLY. Every other scheme tints its current
	 * background with porterDuffMode.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo) {
		// Labels go through Html.fromHtml, so markup in the string resources is rendered; the
		// spoken text goes into the content description.
		button.setText(Html.fromHtml(buttonDisplay[buttonNo]));
		button.setContentDescription(buttonSpoken[buttonNo]);
		button.setTypeface(typeFace);
		if (button.equals(btn1)) {
			button.setTextSize(doubleFontSize);
		}
		if (button.equals(btn2)) {
			button.setTextSize(singleFontSize);
		}
		button.setTextColor(selectedTextColor);
		button.setBackgroundColor(selectedBackground);
		if (button == btn1) {
			// MULTIPLY with the text colour tints the icon to match the text; the same drawable
			// object receives a new filter on every repaint.
			buttonIcon[buttonNo].setColorFilter(selectedTextColor,PorterDuff.Mode.MULTIPLY);
			button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
			button.setGravity(Gravity.CENTER);
		}
		if (button == btn2) {
			button.setCompoundDrawables(null, null, null, null);
			button.setGravity(Gravity.CENTER);
		}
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
			button.setPadding(2, 0, 0, 0);
			button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
		}
	}

	/**
	 * Follows setTextButtonSelected but uses the deselected colours. For the matte schemes it sets
	 * the shared porterDuffMode to DST and applies no filter. Other schemes keep porterDuffMode as
	 * it stands, which is DST_ATOP unless a matte scheme set DST earlier in the process.
	 */
	private static void setTextButtonDeselected(TextView button, int buttonNo) {
		button.setText(Html.fromHtml(buttonDisplay[buttonNo]));
		button.setContentDescription(buttonSpoken[buttonNo]);
		button.setTypeface(typeFace);
		if (button.equals(btn1)) {
			button.setTextSize(doubleFontSize);
		}
		if (button.equals(btn2)) {
			button.setTextSize(singleFontSize);
		}
		button.setTextColor(deselectedTextColor);
		// For the matte schemes the drawable set below replaces this colour background.
		button.setBackgroundColor(deselectedBackground);
		if (button == btn1) {
			buttonIcon[buttonNo].setColorFilter(deselectedTextColor,PorterDuff.Mode.MULTIPLY);
			button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
			button.setGravity(Gravity.CENTER);
		}
		if (button == btn2) {
			button.setCompoundDrawables(null, null, null, null);
			button.setGravity(Gravity.CENTER);
		}
		if (colorScheme == 0) {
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
			button.setPadding(2, 0, 0, 0);
			button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
		}
	}

	/**
	 * Always repaints entries 0 and 1, the same fixed mapping setButtons uses.
	 */
	private void setAllButtonsDeselected() {
		// Set all button icons to a deselected state
		setTextButtonDeselected(btn1, 0);
		setTextButtonDeselected(btn2, 1);
	}

	private void setHomeButton() {
		if (ALSPreferences.getBrightness().equals("Off")) {
			btnHome.setVisibility(View.INVISIBLE);
		} else {
			btnHome.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * Hidden on page 0 or with brightness Off, the same condition under which the touch listener
	 * skips its previous-button hit test.
	 */
	private void setPreviousButton(ImageButton imageButton, int pageNo) {
		if (pageNo == 0 || ALSPreferences.getBrightness().equals("Off")) {
			btnPrevious.setVisibility(View.INVISIBLE);
		} else {
			btnPrevious.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hidden on the last page index, (noOfButtons-1)/noOfButtonsPerPage. For example, 2 entries at
	 * 5 per page put the last index at 0, so next stays hidden on the only page.
	 */
	private void setNextButton(ImageButton imageButton, int pageNo) {
		if (pageNo == (noOfButtons-1)/noOfButtonsPerPage || ALSPreferences.getBrightness().equals("Off")) {
			btnNext.setVisibility(View.INVISIBLE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}
	}
	
	private void setCloseButton() {
		if (ALSPreferences.getBrightness().equals("Off")) {
			btnClose.setVisibility(View.INVISIBLE);
		} else {
			btnClose.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts announcing the button under the finger. In Speech mode speechFinishedTime is cleared
	 * and stays null until onUtteranceCompleted fires, so buttonUp cannot activate before the
	 * label has been heard. The label also serves as the utterance id. In other modes the time is
	 * set at once, so the next lift can activate immediately.
	 */
	public void buttonDown(float X, float Y) {
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = X;
		downY = Y;
		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
				// onUtteranceCompleted is only called for utterances that carry an id, which the
				// params above supply; the listener is set again on every call.
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		} else {
			speechFinishedTime = Calendar.getInstance();
		}
	}

    /**
     * Runs when a spoken label ends: it records the moment buttonUp measures the hold from, then
     * starts the hold timer.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
    }
    
    /**
     * cancel(true) interrupts the running sleep, so that task's doInBackground returns 0, and
     * because it is cancelled its onPostExecute never runs. Only the newest timer can sound the
     * tone.
     */
    private void startButtonPressTimer() {
		// Cancel any currently executing task
    	if (alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
    		alsButtonPressTimer.cancel(true);
    	}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
    }
    
	/**
	 * Activates the touched control on lift. Nothing happens while speechFinishedTime is null,
	 * that is in Speech mode before the label has finished. After that, Click and None act at
	 * once; other modes need the finger held past the activation period counted from speech end.
	 * For example, with a 500 ms period and speech ending at 1200 ms, a lift at 1500 ms is ignored
	 * and a lift at 1800 ms activates. Codes 1000 to 1003 go to home, previous, next and close;
	 * anything else goes to georgieButtonPressed.
	 */
	private void buttonUp(float X, float Y) {
		buttonUpTime = Calendar.getInstance();
		if (speechFinishedTime != null) {
			if (feedbackType.equals("Click") || feedbackType.equals("None") || (buttonUpTime.getTimeInMillis()-speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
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
			// Clearing speechFinishedTime lets one spoken label allow at most one activation; the
			// next touch-down must announce again.
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			speechFinishedTime = null;
		}
	}	
	
	/**
	 * Looks through the activities that answer the home intent for the first whose package is one
	 * of three names, then starts it as a launcher entry with CLEAR_TOP and NEW_TASK. This screen
	 * closes whether or not a match was found.
	 */
	private void homePage() {
		PackageManager pm  = getPackageManager();
		Intent i = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo[] choices = new ResolveInfo[0];
		// toArray with a zero-length array returns a new array sized to the list, so choices may
		// be empty, and then no intent is started.
		choices = pm.queryIntentActivities(intent, 0).toArray(choices);
		for (int j=0;j<choices.length;j++) {
		    ActivityInfo info = choices[j].activityInfo;
		    if (info.packageName.equals("net.telverel.GeorgiePhone")) {
		    	i = new Intent(Intent.ACTION_MAIN);
		    	i.addCategory(Intent.CATEGORY_LAUNCHER);
		    	i.setComponent(new ComponentName(info.applicationInfo.packageName,info.name));
		    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    	break;
		    }
		    if (info.packageName.equals("net.telverel.GeorgieLite")) {
		    	i = new Intent(Intent.ACTION_MAIN);
		    	i.addCategory(Intent.CATEGORY_LAUNCHER);
		    	i.setComponent(new ComponentName(info.applicationInfo.packageName,info.name));
		    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    	break;
		    }
		    if (info.packageName.equals("net.telverel.GeorgieLauncher")) {
		    	i = new Intent(Intent.ACTION_MAIN);
		    	i.addCategory(Intent.CATEGORY_LAUNCHER);
		    	i.setComponent(new ComponentName(info.applicationInfo.packageName,info.name));
		    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    	break;
		    }
		}
		if (i != null) {
			startActivity(i);
		}
		finish();
	}
	
	/**
	 * Steps back one page and announces it as "<screen> N of M", with M rounded up. For example, 7
	 * entries at 5 per page give (7+4)/5 = 2, so moving to page 0 speaks 1 of 2. lastPageNumber
	 * follows the new page for onActivityResult.
	 */
	public void previousPage() {
		if (pageNumber > 0) {
			lastPageNumber = --pageNumber;
	    	buttonUpTime = buttonDownTime = Calendar.getInstance();
	    	// Read out page number
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken+" "+(pageNumber+1)+" "+getString(R.string.ofSpoken)+" "+(noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage);
			setButtons(pageNumber);
		}
	}
	
	/**
	 * Moves forward only while below the last page index. With 7 entries at 5 per page, page 0
	 * moves to 1 and speaks 2 of 2, and a further call does nothing.
	 */
	public void nextPage() {
		if (pageNumber < (noOfButtons-1)/noOfButtonsPerPage) {
			lastPageNumber = ++pageNumber;
	    	buttonUpTime = buttonDownTime = Calendar.getInstance();
	    	// Read out page number
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken+" "+(pageNumber+1)+" "+getString(R.string.ofSpoken)+" "+(noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage);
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
	 * Every resume starts over on page 0, reads preferences again and rebuilds the buttons, so
	 * settings changed elsewhere show when the screen returns.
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

	/**
	 * Shuts down the speech engine held in the static textToSpeech field.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (textToSpeech != null) textToSpeech.shutdown();
		
	}

	/**
	 * There are two paths. The TTS data check either recreates the engine or starts the data
	 * installer. Any other request recreates the engine, restores the page kept in lastPageNumber,
	 * rebuilds the screen, then hands the result to onActivityResultCallback, which closes the
	 * screen for the store request.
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
	        Intent installIntent = new Intent();
	        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	        startActivity(installIntent);
	      }
	    } else {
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
	
	/**
	 * Announces the current page whenever an engine finishes initialising, whatever the status;
	 * this reads the page out after onCreate and after every engine recreated in onActivityResult.
	 */
	public void onInit(int status) {
		// Read out page number
		ALSHelper.addSpeech(textToSpeech, screenNameSpoken+" "+(pageNumber+1)+" "+getString(R.string.ofSpoken)+" "+(noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage);
	}

	/**
	 * Runs on every gain and loss of focus. It rebuilds the arrays first, then the colours, then
	 * the views, so setButtons paints the fresh entries.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
		loadTextButtons();
		setPhone();
		setButtons(pageNumber);
	}
	
	/**
	 * Sends one SMS and reports progress by speech. Both receivers are registered before the send,
	 * and each unregisters itself after its first broadcast. The request codes come from the
	 * static counters, which this method does not change, so repeated sends reuse the same
	 * PendingIntents.
	 */
	void sendSMS(String contactName, String contactNumber, String message) {

		final String SENT = "SMS_SENT";
		final String DELIVERED = "SMS_DELIVERED";

		// Kept in fields because the sent receiver runs later and records these values.
		thisContactNumber = contactNumber;
		thisMessage = message;
		
		ALSHelper.addSpeech(textToSpeech, "Please wait, sending text message");

		PendingIntent sentPI = PendingIntent.getBroadcast(this, uniqueIDPerSentSMS, new Intent(SENT), PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, uniqueIDPerDeliveredSMS, new Intent(DELIVERED), PendingIntent.FLAG_UPDATE_CURRENT);

		//---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver(){
		    String smsStatus = null;

		    @Override
		    public void onReceive(Context arg0, Intent arg1) {
		        // RESULT_OK writes the number and text into the sent box through the sms content
		        // provider; any other result is spoken as waiting.
		        switch (getResultCode())
		        {
		            case Activity.RESULT_OK:
		                ContentResolver contentResolver = ALSStoreItemActivity.this.getContentResolver();
		            	ALSHelper.addSpeech(textToSpeech, "Text message sent");
		            	ContentValues values = new ContentValues();
		            	values.put("address", thisContactNumber);
		            	values.put("body", thisMessage);
		            	contentResolver.insert(Uri.parse("content://sms/sent"), values);
		                break;
		            default:
		            	ALSHelper.addSpeech(textToSpeech, "Text message waiting");
		                break;
		        }
		        unregisterReceiver(this);
		    }
		}, new IntentFilter(SENT));

		//---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver(){
		    String smsStatus = null;

		    @Override
		    public void onReceive(Context arg0, Intent arg1) {
		        // Only OK and CANCELED are spoken; other delivery results pass silently but still
		        // unregister the receiver.
		        switch (getResultCode())
		        {
		            case Activity.RESULT_OK:
		            	ALSHelper.addSpeech(textToSpeech, "Text message delivered");
		                break;
		            case Activity.RESULT_CANCELED:
		            	ALSHelper.addSpeech(textToSpeech, "Text message cancelled");
		                break;                        
		        }
		        unregisterReceiver(this);
		    }
		}, new IntentFilter(DELIVERED));        

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(contactNumber, null, message, sentPI, deliveredPI);

	}
	
    /**
     * Sleeps for the activation period, then on the UI thread checks that the gesture is still one
     * finger on a button whose speech ended at least one period ago. In Speech mode it plays the
     * tone only when buttonCount is 1 and uses up one count otherwise, so sliding across several
     * buttons does not sound a tone for each.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

    	@Override
        protected void onPostExecute(Integer result) {
			Calendar currentTime = Calendar.getInstance();
            // A result of 0 means the sleep was interrupted; together with a null
            // speechFinishedTime or no button, it skips the tone.
            if (speechFinishedTime != null && thisButtonNo != -1) {
    			if (result == 1) {
    				if (noOfFingers == 1) {
    					if ((currentTime.getTimeInMillis()-speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
    						if (feedbackType.equals("Speech")) {
        						if (buttonCount > 1) {
        							buttonCount--;
        						} else {
        							// Setting the stream to the configured level with
        							// FLAG_PLAY_SOUND makes AudioManager play its volume tone,
        							// marking that the hold has passed the activation period.
        							am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        						}
    						}
    					}
    				}
    			}
            }
     	}

    	@Override
        protected Integer doInBackground(String... strings) {
			try {
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			} catch (InterruptedException e) {
				return 0;
			}
	        return 1;
    	}
    }
	
	/**
	 * Closes the activity 60000 ms, one minute, after onCreate starts it. onPostExecute finishes
	 * whatever result it receives, so an interrupted sleep also closes the screen.
	 */
	private class ALSReminderTimer extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
		}

		@Override
	    protected void onPostExecute(Integer result) {
         	// Close the activity once the timer has run out
			finish();
		}
    	
    	@Override
        protected Integer doInBackground(String... strings) {
			Log.w("GeorgieReminders","ALSReminder: starting timer");
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				Log.w("GeorgieReminders","ALSReminder: timer interrupted");
				return 0;
			}
			Log.w("GeorgieReminders","ALSReminder: timer cleared");
	        return 1;
    	}
	}
}
