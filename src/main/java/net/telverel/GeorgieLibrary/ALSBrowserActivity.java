/*
 * Shows a web page either in a WebView or, by default, as a list of text parts built from the
 * page's HTML, using text-to-speech, colours, brightness and volume read from shared preferences.
 * onCreate wires up the views, the preferences and five toolbar buttons, then calls displayAsTEXT.
 * That starts an ALSParseHTMLPage task, which fetches the page with jsoup off the UI thread and
 * flattens the body elements into its own parallel arrays of type, text and link. In onPostExecute
 * the task publishes those arrays into the static webPart fields and appends the non-blank parts
 * to listItems and the matching listItem lists. The list adapter and the item click handler read
 * those lists by the same position, so callers clear them together before a new page is appended,
 * as loadWebPage and onDestroy do. Clicking a link pushes the current address onto
 * previousWebPageAddresses and reloads, the B button pops it, and same-page anchor links scroll to
 * a position recorded from element ids.
 */
package net.telverel.GeorgieLibrary;

import android.app.KeyguardManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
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
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.Connection.Response;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements TextToSpeech.OnInitListener so that the engine created in onCreate calls back onInit
 * once it is ready. Nearly all fields are static, so they outlive one instance of the activity
 * until onDestroy clears them.
 */
public class ALSBrowserActivity extends ListActivity implements TextToSpeech.OnInitListener {

	private static final int RESULT_CONTACTS_SEARCH = 4;
	private static final int RESULT_CONTACTS_SETTINGS = 9;


	private static final int RESULT_BROWSE = 3;


	// Intents
    private static final int RESULT_CHECK_TTS_DATA = 1;
    private static final int RESULT_ENTER_URL = 2;


	//==========================================================================================
	// Construct list of screen parameters
	//==========================================================================================

	private static final int maxWebParts = 9999;

	/**
	 * Set in onCreate and read by the parse task when it shows info messages.
	 */
	public static Context context = null;
	private static Window window = null;
	private static Resources resources = null;

	private static String screenNameSpoken = null;
	private static int pageNumber = 0;

	private static ImageView imageView = null;
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";

	private static TextView btnNoFocus = null;
	private static TextView btn1 = null;
	private static TextView btn2 = null;
	private static TextView btn3 = null;
	private static TextView btn4 = null;
	private static TextView btn5 = null;

	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;

	private static int buttonPress = 0;

	// display info
	private static int maxButtonsPerPage = 7;
	/**
	 * The starting value is replaced from preferences in both onCreate and setPhone.
	 */
	private static int noOfButtonsPerPage = 5;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static boolean showIcons = false;

	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;

	/**
	 * Shared blend mode used by the fallback styling branches. It starts as DST_ATOP.
	 * setTextButtonDeselected and the list adapter set it to DST only in their branches for the
	 * listed colour schemes, and every fallback branch reads whatever value it currently holds.
	 */
	private static Mode porterDuffMode = Mode.DST_ATOP;

	private static Boolean optionsMenuDisplayed = false;

	private static int lastPageNumber = 0;

	/**
	 * Cleared in onCreate when a companion package's context is found. setHomeButton hides the
	 * home button while this stays true.
	 */
	private static boolean isStandAlone = true;
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;

	// From preferences
	private static int colorScheme = 0;
	/**
	 * These four colours come from alsColors indexed by colorScheme, or are all black when
	 * brightness is "Off"; setPhone assigns them.
	 */
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;

	// TTS
	public static TextToSpeech textToSpeech = null;

	// Audio
	private static AudioManager audioManager = null;

	// Vibration
	public static Vibrator vibrator = null;

	// Accessibility
	private static int isAccessibilityEnabled = 0;
    private static String enabledAccessibilityProviders = "";


	//==========================================================================================
	// Constants
	//==========================================================================================

	private static final int maxIndexes = 9999;

	/**
	 * The button arrays are sized by maxButtons. noOfButtons is 0 until loadTextButtons sets it to
	 * 8, and the setTextButton methods skip any index at or above it, so buttons are only styled
	 * after loadTextButtons has run.
	 */
	private static int maxButtons = 20;
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static int noOfButtons = 0;

	/**
	 * Address of the page being shown. It holds the exact link that was clicked, including any
	 * '#anchor', which is why comparisons go through stripAnchor.
	 */
	private static String currentWebPageAddress = null;
	/**
	 * Back stack of addresses. The item click handler pushes onto it for links to other pages,
	 * btn5 pops the last entry, and onDestroy empties it.
	 */
	private static ArrayList<String> previousWebPageAddresses = new ArrayList<String>();

	private static ListView listView;
	/**
	 * The adapter shares the listItems reference. After changing listItems, calling
	 * notifyDataSetChanged is what makes the ListView redraw.
	 */
	private static CustomListAdapter listAdapter;
	/**
	 * Parallel lists: listItems, listItemText, listItemType, listItemLink and listItemAnchor are
	 * filled one entry per position, because getView and the click handler look up type, text and
	 * link by the list position.
	 */
	private static ArrayList<String> listItems = new ArrayList<String>();


	/**
	 * The task's onPostExecute replaces these array references with the task's own arrays. Entries
	 * 0 to noOfWebParts-1 hold one part each: type "Heading", "Link", "Result" or "", its own
	 * text, and its absolute link.
	 */
	public static String[] webPartType = new String[maxWebParts];
	public static String[] webPartText = new String[maxWebParts];
	public static String[] webPartLink = new String[maxWebParts];
	/**
	 * webPartAnchor is not among the arrays the parse task publishes, so its entries keep the
	 * values set at class load or written by loadWebPage and onDestroy.
	 */
	public static String[] webPartAnchor = new String[maxWebParts];
	/**
	 * -1 for ordinary parts, otherwise the count of form fields closed so far when the part was
	 * stored inside an open field.
	 */
	public static int[] webPartField = new int[maxWebParts];
	public static int noOfWebParts = 0;
	/**
	 * indexID holds each element id seen while parsing, and indexWebPart holds the number of parts
	 * stored at that moment; the click handler uses the pair to scroll to an anchor.
	 */
	public static String[] indexID = new String[maxWebParts];
	public static int[] indexWebPart = new int[maxWebParts];
	public static int noOfIndexes = 0;
	public static int noOfForms = 0;
	public static int noOfFields = 0;

	private static ArrayList<String> listItemText = new ArrayList<String>();
	private static ArrayList<String> listItemType = new ArrayList<String>();
	private static ArrayList<String> listItemLink = new ArrayList<String>();
	private static ArrayList<String> listItemAnchor = new ArrayList<String>();
	private static ArrayList<Integer> listItemField = new ArrayList<Integer>();

	/**
	 * Taken from the "webPageURL" intent extra. Because it is static, it keeps an earlier
	 * instance's value when no extras are passed.
	 */
	private static String webPageURL = null;

	// View
	private static WebView webView;
	/**
	 * viewState records which of the two views is showing; displayAsHTML sets HTML and
	 * displayAsTEXT sets LIST. TEXT is not assigned anywhere here.
	 */
	final int HTML = 1;
	final int TEXT = 2;
	final int LIST = 3;
	int viewState = LIST;
	private static boolean showAsText = true;
	/**
	 * Filters applied by redisplayPage. btn2 and btn3 set them to false and nothing here sets them
	 * back to true, and as statics they carry over to later instances in the same process.
	 */
	private static boolean showHeadings = true;
	private static boolean showLinks = true;

	private static LinearLayout navigationPanel;
	private static LinearLayout buttonsPanel;

	/**
	 * Most recently started parse task, kept so that parseHtmlPage can cancel it before starting
	 * another one.
	 */
	private ALSParseHTMLPage parseTask = null;

	/**
	 * Recomputes the text styling shared by the buttons and list rows. The font size comes from
	 * the helper for the configured button count, and the typeface is loaded from the assets path
	 * in preferences. onCreate calls this after setPhone so the list background uses the colours
	 * setPhone has just chosen.
	 */
	private void loadTextButtons() {

		iconSize = alsHelper.getButtonIconSize();

		// Get optimum font size
		fontSize = alsHelper.getOptimumFontSize(2, alsPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), alsPreferences.getTypeFace());
		screenNameSpoken = getString(R.string.browserScreenSpoken);
		// Set to 8 so that the indices 0 to 4 used by setButtons pass the noOfButtons check.
		noOfButtons = 8;

		listView.setBackgroundColor(deselectedBackground);

	}


	/**
	 * Hides both the navigation and the button panels.
	 */
	private void accessibilityButtonPressed(Button button) {

		navigationPanel.setVisibility(View.GONE);
		buttonsPanel.setVisibility(View.GONE);

	}

	/**
	 * Hides the same two panels as accessibilityButtonPressed.
	 */
	private void georgieButtonPressed(String button) {

		navigationPanel.setVisibility(View.GONE);
		buttonsPanel.setVisibility(View.GONE);

	}

	/**
	 * An output preference of "Visual" loads the page in the WebView; any other value builds the
	 * spoken-friendly list.
	 */
	private void displayWebPage(String url) {

		String output = alsPreferences.getOutput();

		if (output.equals("Visual")) {
			displayAsHTML(url);
		} else {
			displayAsTEXT(url);
		}

	}

	private void displayAsHTML(String url) {

		viewState = HTML;

		listView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);

		String address = "";

		if (!url.startsWith("http://") && url.startsWith("www.")) {
			address = "http://" + url;
		} else {
			address = url;
		}

		webView.loadUrl(address);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.getSettings().setJavaScriptEnabled(true);
				view.loadUrl(url);

				return true;

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

		});

	}

	/**
	 * Starts a fresh fetch of currentWebPageAddress. First it empties the display lists and
	 * notifies the adapter, so that the old rows disappear while loading and the new parts start
	 * at position 0. Then it resets the part arrays to "" across the full capacity and zeroes the
	 * count.
	 */
	private void loadWebPage() {

		listItems.clear();
		listItemText.clear();
		listItemType.clear();
		listItemLink.clear();
		listItemAnchor.clear();
		listAdapter.notifyDataSetChanged();
		for (int i=0; i < maxWebParts; i++) {
			webPartType[i] = "";
			webPartText[i] = "";
			webPartLink[i] = "";
			webPartAnchor[i] = "";
		}
		noOfWebParts = 0;

		Log.w("Georgie", "GeorgieBrowser get " + currentWebPageAddress);

		displayAsTEXT(currentWebPageAddress);

	}

	private void displayAsTEXT(String url) {

		viewState = LIST;

		webView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		String address = "";

		if (!url.startsWith("http://") && url.startsWith("www.")) {
			address = "http://" + url;
		} else {
			address = url;
		}

		navigationPanel.setVisibility(View.GONE);
		buttonsPanel.setVisibility(View.GONE);

		parseHtmlPage(address);

	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {

		// The steps below run in order: read the address, load preferences, apply brightness,
		// lock-screen and volume settings, start TTS, bind the views and adapter, and only then
		// display the page. displayAsTEXT touches listView, the panels and listAdapter, so it has
		// to come last.
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		// Without extras, webPageURL keeps its static value from an earlier instance.
		if (extras != null) {
			webPageURL = extras.getString("webPageURL");
        }

		currentWebPageAddress = webPageURL;

		// Static handles used by the static setPhone and by the parse task.
		context = ALSBrowserActivity.this;
		window = this.getWindow();
        resources = getResources();

    	setContentView(R.layout.alsbrowser);

        //------------------------------------------------------------------------------------------
        // Set app to read screen resolution
        //------------------------------------------------------------------------------------------

		alsHelper = new ALSHelper(ALSBrowserActivity.this);

        // The display size is passed to the helper before any font or icon size is computed from
        // it.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		alsHelper.setScreenResolution(metrics.heightPixels, metrics.widthPixels);


		//------------------------------------------------------------------------------------------
		// Look for GeorgieLite for preferences
		//------------------------------------------------------------------------------------------

		SharedPreferences agPrefs;

		// Tries three companion packages in a fixed order. The first package that exists provides
		// the preferences context and marks the activity as not standalone; if none exists, the
		// activity's own context is kept.
		Context othercontext = ALSBrowserActivity.this;

		try {
			// Try to get GeorgieLite preferences
			othercontext = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY);
			isStandAlone = false;
		} catch (NameNotFoundException e1) {

			try {
				// If no GeorgieLite, try to get GeorgieLauncher preferences
				othercontext = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY);
				isStandAlone = false;
			} catch (NameNotFoundException e1a) {

				try {
					// If no GeorgieLite or GeorgieLauncher, try to get GeorgiePhone preferences
					othercontext = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY);
					isStandAlone = false;

				} catch (NameNotFoundException e2a) {
					// No other preferences, will use own
				}

			}

		}

		// The same named preferences file is opened from whichever context was chosen, so settings
		// are shared with the companion app when one is installed.
		agPrefs = othercontext.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);


        //------------------------------------------------------------------------------------------
        // Instantiate custom classes
        //------------------------------------------------------------------------------------------

		alsPreferences = new ALSPreferences(agPrefs);
		alsSettings = new ALSSettings(agPrefs);
		alsColors = new ALSColors();


        //------------------------------------------------------------------------------------------
        // Set colours, brightness
        //------------------------------------------------------------------------------------------

		colorScheme = ALSPreferences.getColorScheme();

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The settings level is divided by 255 to give the 0 to 1 range that screenBrightness
		// takes; for example, a level of 51 gives 0.2 and 255 gives full brightness.
		float brightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255F;
    	lp.screenBrightness = brightness;
    	getWindow().setAttributes(lp);


		//------------------------------------------------------------------------------------------
        // Turn off device lock
        //------------------------------------------------------------------------------------------

    	KeyguardManager myKeyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
    	// Disables the keyguard through the KeyguardLock API. The window flags below also show the
    	// activity over the lock screen and turn the screen on.
    	KeyguardManager.KeyguardLock mylock = myKeyguardManager.newKeyguardLock("keyguard");
    	mylock.disableKeyguard();


		//------------------------------------------------------------------------------------------
        // Turn on device if off, show over the lock screen, full screen
        //------------------------------------------------------------------------------------------

		getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        		| WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        		| WindowManager.LayoutParams.FLAG_FULLSCREEN
        		);


        //------------------------------------------------------------------------------------------
        // Set Device Volume settings
        //------------------------------------------------------------------------------------------

         volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
         mode = ALSPreferences.getMode();
         userLevel = ALSPreferences.getUserLevel();
         feedbackType = ALSPreferences.getFeedbackType();
         noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Unless the preference is "Match Device", the music stream is set to the preferred level.
		// It is only changed when it differs, and flags 0 means no volume UI is shown.
		if (!ALSPreferences.getVolume().matches("Match Device")) {
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}

		//------------------------------------------------------------------------------------------
        // Set vibration service
        //------------------------------------------------------------------------------------------

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);


        //------------------------------------------------------------------------------------------
        // Set text-to-speech
        //------------------------------------------------------------------------------------------

		textToSpeech = new TextToSpeech(ALSBrowserActivity.this, this);


		//------------------------------------------------------------------------------------------
        // Draw main screen parameters
        //------------------------------------------------------------------------------------------

        resources = getResources();

		iconSize = alsHelper.getButtonIconSize();

		imageView = (ImageView) findViewById(R.id.alsbrowser);

		// Five single-letter toolbar buttons, each with a content description for screen readers.
		btn1 = (TextView) findViewById(R.id.btn1);
		btn1.setText("W");
		btn1.setContentDescription("Display as web page");
		btn2 = (TextView) findViewById(R.id.btn2);
		btn2.setText("H");
		btn2.setContentDescription("Hide Headings");
		btn3 = (TextView) findViewById(R.id.btn3);
		btn3.setText("L");
		btn3.setContentDescription("Hide Links");
		btn4 = (TextView) findViewById(R.id.btn4);
		btn4.setText("F");
		btn4.setContentDescription("Add to favourites");
		btn5 = (TextView) findViewById(R.id.btn5);
		btn5.setText("B");
		btn5.setContentDescription("Back to previous page");
		// W opens the WebView on the current address. H and L hide headings or links and rebuild
		// the list from the stored parts without fetching again. B pops the back stack and
		// reloads, and does nothing when the stack is empty.
		btn1.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { displayAsHTML(currentWebPageAddress); } });
		btn2.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { showHeadings = false; redisplayPage(); } });
		btn3.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { showLinks = false; redisplayPage(); } });
		btn5.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { if (!previousWebPageAddresses.isEmpty()) { currentWebPageAddress = previousWebPageAddresses.remove(previousWebPageAddresses.size() - 1); loadWebPage(); } } });
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

		// Both panels start hidden; the MENU key toggles them in onKeyDown.
		navigationPanel = (LinearLayout) findViewById(R.id.navigationPanel);
		navigationPanel.setVisibility(View.GONE);
		buttonsPanel = (LinearLayout) findViewById(R.id.buttonsPanel);
		buttonsPanel.setVisibility(View.GONE);

		// View
		webView =  (WebView) findViewById(R.id.webview);
		// ListActivity expects its list under android.R.id.list.
		listView = (ListView) findViewById(android.R.id.list);

		// Kept invisible until displayAsTEXT shows it.
		listView.setVisibility(View.INVISIBLE);

		 listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Only rows of type "Link" or "Result" react to a click. Others are logged and
				// ignored.
				final String item = (String) parent.getItemAtPosition(position);

				Log.w("Georgie", "GeorgieBrowser pos = " + position + " item = " + item);

				Log.w("Georgie", "GeorgieBrowser type = " + listItemType.get(position) + " text = " + listItemText.get(position) + " link = " + listItemLink.get(position));

				if (listItemType.get(position).startsWith("Link")
						|| listItemType.get(position).startsWith("Result")) {

					boolean samePage = listItemLink.get(position).contains("#")
							&& stripAnchor(listItemLink.get(position)).equals(stripAnchor(currentWebPageAddress));
					if (!samePage) {
						previousWebPageAddresses.add(currentWebPageAddress);
					}
					currentWebPageAddress = listItemLink.get(position);

					Log.w("Georgie", "GeorgieBrowser link = " + currentWebPageAddress);

					if (samePage) {
						String[] components = listItemLink.get(position).split("#");

						// A link ending in "#" has no anchor name
						if (components.length > 1) {
							Log.w("GeorgiePhone", "GeorgieBrowser anchor = " + components[1]);
							// Scrolls to the first recorded element id equal to the anchor; an
							// anchor with no matching id leaves the list where it is.
							for (int i=0; i < noOfIndexes; i++) {
								Log.w("GeorgiePhone", "GeorgieBrowser comparing " + components[1] + " with " + indexID[i] );
								if (components[1].equals(indexID[i])) {
									Log.w("GeorgiePhone", "GeorgieBrowser setSelection " + i);
									// Only parts with non-blank own text are stored, and
									// onPostExecute lists them all in order, so indexWebPart is
									// the list position of the element's own part, or of the next
									// part if it has no text. This holds only while no headings or
									// links are hidden.
									listView.setSelection(indexWebPart[i]);
									break;
								}
							}
						}

					} else {
						loadWebPage();
					}

				}

			    }
		 });

		// The adapter is built over listItems, so later list changes show up after
		// notifyDataSetChanged.
		listAdapter = new CustomListAdapter(ALSBrowserActivity.this, R.layout.alswebpart, listItems);
		setListAdapter(listAdapter);


        //------------------------------------------------------------------------------------------
        // Is accessibility enabled?
        //------------------------------------------------------------------------------------------

        isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);

        if (isAccessibilityEnabled == 0) {
           alsHelper.setAccessibilityLevel(1);
			alsPreferences.savePreferences();
        } else {

            enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            	alsHelper.setAccessibilityLevel(3);

            	ALSPreferences.setFeedbackType("Accessibility");
            	alsPreferences.savePreferences();

            } else {
            	alsHelper.setAccessibilityLevel(2);
            }

        }

        //------------------------------------------------------------------------------------------
        // Set up phone as menu screen
        //------------------------------------------------------------------------------------------

      	pageNumber = 0;

		// setPhone must run first because loadTextButtons colours the list with
		// deselectedBackground. setButtons must follow loadTextButtons, which sets noOfButtons.
		setPhone();
		loadTextButtons();

      	setButtons(pageNumber);

		// viewState starts as LIST and nothing earlier in onCreate changes it, so a new instance
		// takes the text path here.
		if (viewState == HTML) {
			displayAsHTML(currentWebPageAddress);
		} else {
			displayAsTEXT(currentWebPageAddress);
		}

      	if (feedbackType.equals("Accessibility")) {
    	}

     }

	/**
	 * A long press of HOME is consumed; other keys fall through to the default handling.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.w("Georgie", "Braille: onKeyLongPress " + keyCode + " event " + event);

		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.onKeyLongPress(keyCode, event);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.w("Georgie", "Braille: onKeyDown " + keyCode + " event " + event);

		// The first press of SEARCH is consumed. MENU toggles both panels depending on whether
		// buttonsPanel is showing, and is then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			if (buttonsPanel.getVisibility() != View.VISIBLE) {
		 		navigationPanel.setVisibility(View.VISIBLE);
		 		buttonsPanel.setVisibility(View.VISIBLE);
			} else {
		 		navigationPanel.setVisibility(View.GONE);
		 		buttonsPanel.setVisibility(View.GONE);
			}
		}

		return super.onKeyDown(keyCode, event);
}


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // WebView history is saved into the same bundle the activity restores from.
        webView.saveState(outState);

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// JavaScript is enabled before the restore, matching the pages loaded through the
		// WebViewClient.
		webView.getSettings().setJavaScriptEnabled(true);
         webView.restoreState(savedInstanceState);
   }


	// Suppress accessibility announcements of screen changes
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        // Returning true reports the event as handled without adding any text to it.
        return true;
    }


	//==========================================================================================
	// setPhone
	//==========================================================================================

	private static void setPhone() {

		//------------------------------------------------------------------------------------------
        // Set colours, brightness etc
        //------------------------------------------------------------------------------------------

		colorScheme = alsPreferences.getColorScheme();

		// Brightness "Off" makes every colour black; otherwise colorScheme indexes the four colour
		// tables in alsColors and must be a valid index for them.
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

		WindowManager.LayoutParams lp = window.getAttributes();
		// Uses the same 0 to 1 conversion as onCreate.
		float brightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255F;
    	lp.screenBrightness = brightness;
    	window.setAttributes(lp);


        //------------------------------------------------------------------------------------------
        // Set Device Volume settings
        //------------------------------------------------------------------------------------------

         volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
         mode = alsPreferences.getMode();
         userLevel = alsPreferences.getUserLevel();
         feedbackType = alsPreferences.getFeedbackType();
         noOfButtonsPerPage = alsPreferences.getNoOfButtons();

		// Same rule as in onCreate: the stream is only changed when the preference is not "Match
		// Device" and the level differs.
		if (!ALSPreferences.getVolume().matches("Match Device")) {
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}

		//------------------------------------------------------------------------------------------
        // Set background
        //------------------------------------------------------------------------------------------

		if (deselectedBackground == Color.TRANSPARENT) {
		// A transparent background colour means an image from a fixed folder on external storage
		// is shown instead. Any other colour gives a black image view.
		String imageName = alsPreferences.getBackgroundImage();

		if (imageName != null ) {
			Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + imageName);
			BitmapDrawable bd = new BitmapDrawable(resources, bitmap);
			imageView.setBackgroundDrawable(bd);
		}

		} else {
			imageView.setBackgroundColor(Color.BLACK);
		}

	}


	//==========================================================================================
	// setButtons
	//==========================================================================================

	private void setButtons(int pageNo) {

		// Each of the five buttons is styled and shown, or made invisible when brightness is
		// "Off". Styling uses the button index as the icon index.
		if (!alsPreferences.getBrightness().equals("Off")) {
			setTextButtonDeselected(btn1,0);
			btn1.setVisibility(Button.VISIBLE);
		} else {
			btn1.setVisibility(Button.INVISIBLE);
		}

		if (!alsPreferences.getBrightness().equals("Off")) {
			setTextButtonDeselected(btn2,1);
			btn2.setVisibility(Button.VISIBLE);
		} else {
			btn2.setVisibility(Button.INVISIBLE);
		}

		if (!alsPreferences.getBrightness().equals("Off")) {
			setTextButtonDeselected(btn3,2);
			btn3.setVisibility(Button.VISIBLE);
		} else {
			btn3.setVisibility(Button.INVISIBLE);
		}

		if (!alsPreferences.getBrightness().equals("Off")) {
			setTextButtonDeselected(btn4,3);
			btn4.setVisibility(Button.VISIBLE);
		} else {
			btn4.setVisibility(Button.INVISIBLE);
		}

		if (!alsPreferences.getBrightness().equals("Off")) {
			setTextButtonDeselected(btn5,4);
			btn5.setVisibility(Button.VISIBLE);
		} else {
			btn5.setVisibility(Button.INVISIBLE);
		}

		// The home button follows its own visibility rule.
		setHomeButton();

    }


	//==========================================================================================
	// setTextButtonSelected
	//==========================================================================================

	private void setTextButtonSelected(Button button, int buttonNo) {

		// Indices at or beyond noOfButtons leave the button unchanged.
		if (buttonNo >= noOfButtons) {
		} else {

			button.setTypeface(typeFace);
			button.setTextSize(fontSize);

			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);

			// With icons on, the icon is tinted with the text colour. Fewer than 3 buttons per
			// page puts the icon above centred text; otherwise it sits to the left with the text
			// left-aligned.
			if (showIcons) {
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
				if (alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
					button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}

			// The listed colour schemes replace the background with a matte drawable tinted by
			// MULTIPLY with the selected colour. Any other scheme keeps the current background,
			// adds 2px left padding and tints it with the shared porterDuffMode.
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
			}else {
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			}
		}

	}


	//==========================================================================================
	// setTextButtonDeselected
	//==========================================================================================

	private void setTextButtonDeselected(TextView button, int buttonNo) {

		// Same layout rules as setTextButtonSelected, but with the deselected colours.
		if (buttonNo >= noOfButtons) {
		} else {

			button.setTypeface(typeFace);
			button.setTextSize(fontSize);

			button.setTextColor(deselectedTextColor);
			button.setBackgroundColor(deselectedBackground);

			if (showIcons) {
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
				if (alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
					button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}

			// For the listed schemes the matte drawable replaces the colour set just above and is
			// not tinted; porterDuffMode becomes DST. Other schemes tint the existing background
			// with deselectedBackground.
			if (colorScheme == 0) {
				porterDuffMode = Mode.DST;
	    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			} else if (colorScheme == 5) {
				porterDuffMode = Mode.DST;
	    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			} else if (colorScheme == 15) {
				porterDuffMode = Mode.DST;
	    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			} else if (colorScheme == 16) {
				porterDuffMode = Mode.DST;
	    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			} else if (colorScheme == 17) {
				porterDuffMode = Mode.DST;
	    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			} else if (colorScheme == 18) {
				porterDuffMode = Mode.DST;
	    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			} else if (colorScheme == 19) {
				porterDuffMode = Mode.DST;
	    		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			} else {
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
			}

		}

	}


	/**
	 * Resets all five toolbar buttons to their deselected look and reapplies the home button rule.
	 */
	private void setAllButtonsDeselected() {

		setTextButtonDeselected(btn1,0);
		setTextButtonDeselected(btn2,1);
		setTextButtonDeselected(btn3,2);
		setTextButtonDeselected(btn4,3);
		setTextButtonDeselected(btn5,4);
		setHomeButton();

	}

	private void setHomeButton() {

		// The home button shows only when brightness is not "Off" and a companion package was
		// found.
		if (alsPreferences.getBrightness().equals("Off")) {
	    	btnHome.setVisibility(Button.INVISIBLE);
		} else {
			if (isStandAlone) {
		    	btnHome.setVisibility(Button.INVISIBLE);
			} else {
		    	btnHome.setVisibility(Button.VISIBLE);
			}
		}

	}


	//==========================================================================================
	// parseHtmlPage
	//==========================================================================================

	void parseHtmlPage(String pageURL) {

		Log.w("GeorgiePhone", "GeorgieBrowser parseHTMLPage(" + pageURL + ")");
		// cancel(false) does not interrupt a fetch already running. AsyncTask calls onCancelled
		// instead of onPostExecute for a cancelled task, so the older task's results never reach
		// the lists.
		if (parseTask != null) {
			parseTask.cancel(false);
		}
		ALSParseHTMLPage alsParseHTMLPage = new ALSParseHTMLPage();
		// Each call uses a new task, because an AsyncTask can be executed only once.
		parseTask = alsParseHTMLPage;
		alsParseHTMLPage.execute(new String[] {pageURL});

	}

	private static String stripAnchor(String address) {
		int hash = address.indexOf('#');
		return hash < 0 ? address : address.substring(0, hash);
	}


		/**
		 * Rebuilds the rows from the stored parts without fetching. It skips blank text, skips
		 * "Heading" parts when showHeadings is false and "Link" parts when showLinks is false.
		 * "Result" parts are not filtered.
		 */
		void redisplayPage() {

		listItems.clear();
		listItemText.clear();
		listItemType.clear();
		listItemLink.clear();
		listItemAnchor.clear();
		listAdapter.notifyDataSetChanged();
		for (int i=0; i < noOfWebParts; i++) {
			if (webPartText[i] == null || webPartText[i].trim().equals("")) {
			} else {

				if (!showHeadings && webPartType[i].startsWith("Heading")) {
				} else if (!showLinks && webPartType[i].startsWith("Link")) {
				} else {
					listItems.add(webPartText[i]);
					listItemType.add(webPartType[i]);
					listItemText.add(webPartText[i]);
					listItemLink.add(webPartLink[i]);
					listItemAnchor.add(webPartAnchor[i]);
					listAdapter.notifyDataSetChanged();

					Log.w("Georgie", "GeorgieBrowser added type = " + webPartType[i] + " text = " + webPartText[i] + " link = " + webPartLink[i]);
				}

			}

		}

	}


	//==========================================================================================
	// searchPage
	//==========================================================================================

	void searchPage(String searchText) {

		// Starts a search task whose results are appended to the current lists without clearing
		// them.
		Log.w("GeorgiePhone", "GeorgieBrowser searchPage(" + searchText + ")");
		ALSSearchPage alsSearchPage = new ALSSearchPage();
		alsSearchPage.execute(new String[] {searchText});

	}


	//==========================================================================================
	// onInit
	//==========================================================================================

	public void onInit(int status) {

		// Speaks the waiting message whatever status the engine reports.
		String msg = "Please wait getting web page";
		alsHelper.newSpeech(textToSpeech, msg);

	}


	//==========================================================================================
	// onDestroy
	//==========================================================================================

	public void onDestroy() {

		super.onDestroy();

		// Releases the speech engine owned by this instance.
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}

		// The display lists, part arrays and back stack are static, so they are emptied here; the
		// next instance then starts with no rows, no parts and no history.
		listItems.clear();
		listItemText.clear();
		listItemType.clear();
		listItemLink.clear();
		listItemAnchor.clear();
		listAdapter.notifyDataSetChanged();
		for (int i=0; i < maxWebParts; i++) {
			webPartType[i] = "";
			webPartText[i] = "";
			webPartLink[i] = "";
			webPartAnchor[i] = "";
		}
		noOfWebParts = 0;
		previousWebPageAddresses.clear();

	}

	//==========================================================================================
	// onWindowFocusChanged
	//==========================================================================================

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus) {

			// Runs each time the window gains focus. Here loadTextButtons runs before setPhone, so
			// the list background uses the colours from the previous setPhone call, while the
			// buttons get the refreshed ones.
			loadTextButtons();
			setPhone();

			pageNumber = lastPageNumber;
			setButtons(pageNumber);

		}

		super.onWindowFocusChanged(hasFocus);

	}



	//==========================================================================================
	// Sub-routines
	//==========================================================================================

	//	AsyncTask <TypeOfVariableArgumentsParameters, TypeOfProgressUnits, TypeOfResultReturned>
	private class ALSParseHTMLPage extends AsyncTask < String, Void, Integer > {

		// Own copies, published to the activity when parsing completes
		private String[] webPartType = new String[maxWebParts];
		/**
		 * Each task fills its own new arrays, so a task that is still running never writes into
		 * arrays the list or click handler are reading. onPostExecute swaps the references in on
		 * the UI thread.
		 */
		private String[] webPartText = new String[maxWebParts];
		private String[] webPartLink = new String[maxWebParts];
		private int[] webPartField = new int[maxWebParts];
		private int noOfWebParts = 0;
		private String[] indexID = new String[maxWebParts];
		private int[] indexWebPart = new int[maxWebParts];
		private int noOfIndexes = 0;
		private int noOfForms = 0;
		private int noOfFields = 0;

		// Can use UI thread here
		protected void onPreExecute() {
		}

		// Automatically done on worker thread (separate from UI thread)
		protected Integer doInBackground(String...pageURL) {

			Document doc = null;

	    	// State carried from one element to the next in document order. inLI and liLink track
	    	// the current list item and its first link; inFormField, fieldName, fieldType and
	    	// fieldNo track a form field opened by a "for" attribute.
	    	boolean inLI = false;
	    	boolean inFormField = false;
	    	String fieldName = "";
	    	String fieldType = "";
	    	int fieldNo = -1;

			String liLink = "";

			Log.w("Georgie", "GeorgieBrowser: doInBackground, pageURL = " + pageURL[0]);

			try {

				// The first request ignores HTTP errors so that a non-200 status comes back as a
				// response instead of an exception. Only a 200 leads to a second request that
				// parses the page; any other status announces an invalid address, calls finish and
				// leaves doc null.
				Response response = Jsoup.connect(pageURL[0])
				         .ignoreHttpErrors(true)
				         .timeout(5*1000)
				         .execute();

				if (response.statusCode() == HttpURLConnection.HTTP_OK) {
					doc = Jsoup.connect(pageURL[0]).timeout(10*1000).get();
				} else {
					alsHelper.addSpeech(textToSpeech, getString(R.string.invalidWebPageAddressSpoken));
					alsHelper.infoMessage(context, getString(R.string.invalidWebPageAddressDisplay));
					finish();
				}

				Log.w("Georgie", "GeorgieBrowser: jsoup, doc connect successful");

			} catch (MalformedURLException e) {
				alsHelper.addSpeech(textToSpeech, getString(R.string.invalidWebPageAddressSpoken));
				alsHelper.infoMessage(context, getString(R.string.invalidWebPageAddressDisplay));
				finish();
				return 0;
			} catch (HttpStatusException e) {
				alsHelper.addSpeech(textToSpeech, getString(R.string.cannotConnectToWebPageSpoken));
				alsHelper.infoMessage(context, getString(R.string.cannotConnectToWebPageDisplay));
				finish();
				return 0;
			} catch (UnsupportedMimeTypeException e) {
				alsHelper.addSpeech(textToSpeech, getString(R.string.cannotConnectToWebPageSpoken));
				alsHelper.infoMessage(context, getString(R.string.cannotConnectToWebPageDisplay));
				finish();
			} catch (SocketTimeoutException e) {
				alsHelper.addSpeech(textToSpeech, getString(R.string.cannotConnectToWebPageSpoken));
				alsHelper.infoMessage(context, getString(R.string.cannotConnectToWebPageDisplay));
				finish();
			} catch (IOException e) {
				alsHelper.addSpeech(textToSpeech, getString(R.string.cannotConnectToWebPageSpoken));
				alsHelper.infoMessage(context, getString(R.string.cannotConnectToWebPageDisplay));
				finish();
			} catch (Exception e) {
				alsHelper.addSpeech(textToSpeech, getString(R.string.cannotConnectToWebPageSpoken));
				alsHelper.infoMessage(context, getString(R.string.cannotConnectToWebPageDisplay));
				finish();
			}

			// Counters are reset before parsing so they describe only this page.
			noOfWebParts = 0;
			noOfIndexes = 0;
			noOfForms = 0;
			noOfFields = 0;

			// No page was fetched
			if (doc == null) {
				return 0;
			}

			// select("*") returns the body element and all its descendants in document order, so a
			// parent is always visited before its children.
			Elements elements = doc.body().select("*");
			for (Element element : elements) {

				String nodeName = element.nodeName().toLowerCase();
				String nodeClass = element.className().toLowerCase();
				// ownText holds only the element's direct text. For "<p>Hi <a
				// href='x'>there</a></p>", p gives "Hi" and a gives "there". absUrl resolves href
				// against the page address and is empty when there is none.
				String nodeText = element.ownText();
				String nodeAbsUwl = element.absUrl("href");
				String link = "";
				String type = "";

	    		Log.w("GeorgiePhone", "GeorgieBrowser nodeName = " + nodeName + " className = " + nodeClass + " text = " + nodeText + " absUrl = " + nodeAbsUwl + " id = " + element.id() + " data = " + element.data());
	    		Log.w("GeorgiePhone", "GeorgieBrowser parent   = " + element.parent().nodeName());

			    	//------------------------------------------------------
			    	// html tags
			    	//------------------------------------------------------

			    	if (nodeName.equals("h1") || nodeName.equals("h2") || nodeName.equals("h3") || nodeName.equals("h4") || nodeName.equals("h5") || nodeName.equals("h6")) {
			    		type = "Heading";
			    	}

			    	// A list item opens LI context and forgets any earlier list link. The context
			    	// ends when the next part is stored.
			    	if (nodeName.equals("li")) {
			    		inLI = true;
			    		liLink = "";
			    	}

			    	if (nodeName.equals("form")) {
			    	}

			    	Attributes attributes = element.attributes();
			    	for (Attribute attribute : attributes) {

			    		Log.w("GeorgiePhone", "GeorgieBrowser key = " + attribute.getKey() + " value = " + attribute.getValue());

				    	//------------------------------------------------------
				    	// html attributes
				    	//------------------------------------------------------

			    		if (attribute.getKey().equals("id") && noOfIndexes < indexID.length) {
			    	    	indexID[noOfIndexes] = attribute.getValue();
			    	    	indexWebPart[noOfIndexes] = noOfWebParts;
			    	    	Log.w("GeorgiePhone", "GeorgieBrowser added index = " + indexID[noOfIndexes] + " webpartno = " + indexWebPart[noOfIndexes]);
			    	    	noOfIndexes++;
			    		}

		    			// A "for" attribute opens a field numbered by the current field count.
		    			// Later name and type attributes are remembered until a maxlength
		    			// attribute closes the field.
		    			if (attribute.getKey().equals("for") ) {
		    				inFormField = true;
		    				fieldNo = noOfFields;

			    			Log.w("GeorgiePhone", "GeorgieBrowser field " + fieldNo + " inField =  " + inFormField);
		    			}

		    			if (inFormField) {
				    		if (attribute.getKey().equals("name")) {
				    			fieldName = attribute.getValue();
				    			Log.w("GeorgiePhone", "GeorgieBrowser field " + fieldNo + " name =  " + fieldName);
				    		}

				    		if (attribute.getKey().equals("type")) {
				    			fieldType = attribute.getValue();
				    			Log.w("GeorgiePhone", "GeorgieBrowser field " + fieldNo + " type =  " + fieldType);
				    		}

				    		// A non-numeric maxlength leaves -1; the value is only logged. Closing
				    		// the field increments noOfFields and resets the field state.
				    		if (attribute.getKey().equals("maxlength") ) {
				    			int fieldMaxLength = -1;
				    			try {
				    				fieldMaxLength = Integer.valueOf(attribute.getValue());
				    			} catch (NumberFormatException e) {
				    			}
				    			Log.w("GeorgiePhone", "GeorgieBrowser field " + fieldNo + " name = " + fieldName + " type = " + fieldType + " length = " + fieldMaxLength);

				    			noOfFields++;
				    			fieldNo = -1;
				    			inFormField = false;

				    		}

		    			}

			    		if (attribute.getKey().equals("href")) {
			    			link = attribute.getValue();

			    			if (link.trim().equals("")) {
			    			} else {
				    			type = "Link";
				    			link = nodeAbsUwl;

			    				if (inLI && liLink.equals("")) {
			    					liLink = nodeAbsUwl;
			    				}

				    			Log.w("Georgie", "GeorgieBrowser absurl = " + nodeAbsUwl + " link = " + link);
			    			}
			    		}
			    	}

					// Only elements with non-blank own text, and only while below the cap, produce
					// a part. Elements without text still update ids, list context and fields.
					if (nodeText == null || nodeText.trim().equals("")) {
					} else if (noOfWebParts < maxWebParts) {
						webPartType[noOfWebParts] = type;
						webPartText[noOfWebParts] = nodeText;
						webPartLink[noOfWebParts] = link;

						// Text inside a list item that has no link of its own takes the item's
						// first link. For "<li><a href='x'><span>Go</span></a></li>", li and a
						// have no own text, a sets liLink to x, and span stores "Go" as a link to
						// x.
						if (inLI && link.equals("") && !liLink.equals("")) {
			    			webPartType[noOfWebParts] = "Link";
			    			webPartLink[noOfWebParts] = liLink;
						}

						// The part gets the current field count only while a field is open.
						webPartField[noOfWebParts] = -1;
						if (inFormField && noOfFields > -1) {
				    		webPartField[noOfWebParts] = noOfFields;
						}

				    	// Only the first stored part after a list item opens can inherit its link.
				    	inLI = false;

	 					Log.w("Georgie", "GeorgieBrowser: web part type = " + webPartType[noOfWebParts] + " text = " + webPartText[noOfWebParts] + " link = " + webPartLink[noOfWebParts] + " fieldno = " + webPartField[noOfWebParts]);
						noOfWebParts++;
					}

		    }

			return 1;

		}

		// Can use UI thread here
	    protected void onPostExecute(Integer result) {

			// Runs on the UI thread. The static fields are pointed at this task's arrays;
			// webPartAnchor is left as it was.
			ALSBrowserActivity.webPartType = webPartType;
			ALSBrowserActivity.webPartText = webPartText;
			ALSBrowserActivity.webPartLink = webPartLink;
			ALSBrowserActivity.webPartField = webPartField;
			ALSBrowserActivity.noOfWebParts = noOfWebParts;
			ALSBrowserActivity.indexID = indexID;
			ALSBrowserActivity.indexWebPart = indexWebPart;
			ALSBrowserActivity.noOfIndexes = noOfIndexes;
			ALSBrowserActivity.noOfForms = noOfForms;
			ALSBrowserActivity.noOfFields = noOfFields;

			// Appends every non-blank part in order. Callers that reload have cleared the lists
			// first, so list positions match part indices.
			for (int i=0; i < noOfWebParts; i++) {
				if (webPartText[i] == null || webPartText[i].trim().equals("")) {
				} else {
					listItems.add(webPartText[i]);
					listItemType.add(webPartType[i]);
					listItemText.add(webPartText[i]);
					listItemLink.add(webPartLink[i]);
					listItemAnchor.add(webPartAnchor[i]);
					listAdapter.notifyDataSetChanged();

					Log.w("Georgie", "GeorgieBrowser added type = " + webPartType[i] + " text = " + webPartText[i] + " link = " + webPartLink[i]);
				}

			}

	    }

    }


	/**
	 * Fetches a Google search results page and picks out results in elements matched as li class
	 * "g", then h3 class "r", then an anchor. Unlike the parse task, it writes straight into the
	 * activity's static part arrays, starting at the current noOfWebParts without resetting it.
	 * onPostExecute then appends every part from index 0 to the lists.
	 */
	private class ALSSearchPage extends AsyncTask < String, Void, Integer > {

		private boolean inResults = false;
		String baseURL;

		// Can use UI thread here
		protected void onPreExecute() {

			// Set on the UI thread before doInBackground runs.
			baseURL = "http://www.google.com/search?q=";

		}

		// Automatically done on worker thread (separate from UI thread)
		protected Integer doInBackground(String...searchText) {

			Document doc = null;

	    	// A three-step match state: inside a result item, inside its heading, and inside its
	    	// link.
	    	boolean inG = false;
	    	boolean inH3 = false;
	    	boolean inA = false;

			Log.w("Georgie", "GeorgieBrowser: doInBackground, pageURL = " + searchText[0]);

			// Only spaces are encoded: "cheap flights" becomes "...search?q=cheap+flights".
			String search = baseURL + searchText[0].replace(" ", "+");

			Log.w("GeorgieBrowser", "GeorgieBrowser search = " + search);

			try {
				doc = Jsoup.connect(search).timeout(10*1000).get();
				Log.w("Georgie", "GeorgieBrowser: jsoup, doc connect successful");
			} catch (IOException e) {
				Log.w("Georgie", "GeorgieBrowser: jsoup, doc connect failed");
				e.printStackTrace();
			}

			// No page was fetched
			if (doc == null) {
				return 0;
			}

			Elements elements = doc.body().select("*");

			String fullText = "";
			for (Element element : elements) {

				// The cap is checked before any slot is written.
				if (noOfWebParts >= maxWebParts) {
					break;
				}

				// Names and classes are compared exactly here, so an element whose class attribute
				// is "g x" does not match "g".
				String nodeName = element.nodeName();
				String nodeClass = element.className();
				String nodeText = element.ownText();
				String nodeAbsUwl = element.absUrl("href");
				String link = "";
				String type = "";

	    		Log.w("GeorgiePhone", "GeorgieBrowser nodeName = " + nodeName + " className = " + nodeClass + " text = " + nodeText + " absUrl = " + nodeAbsUwl);


			    	//------------------------------------------------------
			    	// html tags
			    	//------------------------------------------------------

			    	if (nodeName.equals("li") && nodeClass.equals("g")) {
			    		Log.w("GeorgiePhone", "GeorgieBrowser inG = true");
				    	inG = true;
					} else if (nodeName.equals("h3") && nodeClass.equals("r")) {
			    		Log.w("GeorgiePhone", "GeorgieBrowser inH3 = true");
					    inH3 = true;
					    fullText = "";
			    	} else if (inG && inH3 && nodeName.equals("a")) {
			    		Log.w("GeorgiePhone", "GeorgieBrowser nodeName = a");
				    	inA = true;
				    	// The slot is written before the result is complete; if it is never
				    	// counted, the next result overwrites it.
				    	webPartType[noOfWebParts] = "Result";
				    	webPartLink[noOfWebParts] = nodeAbsUwl;
				    	fullText = nodeText;
			    	} else if (inG && inH3 && inA && nodeName.equals("em")) {
			    		Log.w("GeorgiePhone", "GeorgieBrowser nodeName = em");
					    	fullText = fullText + " " + nodeText;
			    	} else if (inG && inH3 && inA && !nodeName.equals("em")) {
			    		Log.w("GeorgiePhone", "GeorgieBrowser nodeName != em");
				    	inG = false;
				    	inH3 = false;
				    	inA = false;

						webPartText[noOfWebParts] = fullText;

			    		// A result counts only when type, text and link are all non-empty. A
			    		// result that no later element closes is not counted.
			    		if (webPartType[noOfWebParts] == null || webPartText[noOfWebParts] == null || webPartLink[noOfWebParts] == null) {
			    		} else if (webPartType[noOfWebParts].equals("") || webPartText[noOfWebParts].equals("") || webPartLink[noOfWebParts].equals("")) {
			    		} else {
							noOfWebParts++;
							Log.w("Georgie", "GeorgieBrowserParser: type = " + type + " text = " + fullText + " link = " + link);
						}

			    	}

		    }

			return 1;

		}

		// Can use UI thread here
	    protected void onPostExecute(Integer result) {

		   	// Appends all parts from index 0 up to the current count, each with its type, text and
		   	// link.
		   	for (int i=0; i < noOfWebParts; i++) {
				if (webPartText[i] == null || webPartText[i].trim().equals("")) {
				} else {
					listItems.add(webPartText[i]);
					listItemType.add(webPartType[i]);
					listItemText.add(webPartText[i]);
					listItemLink.add(webPartLink[i]);
					listAdapter.notifyDataSetChanged();

					Log.w("Georgie", "GeorgieBrowser added type = " + webPartType[i] + " text = " + webPartText[i] + " link = " + webPartLink[i]);
				}

			}

	    }

    }


	/**
	 * Icons indexed by button number; they are read only when showIcons is true.
	 */
	private static Drawable[] buttonIcon = new Drawable[maxButtons];


	// Data class
	private class ALSWebPart {
		/**
		 * Holds one part's text, type, link and anchor as a single object, with plain getters and
		 * setters.
		 */
		private String text;
		private String type;
		private String link;
		private String anchor;

		// Constructor
		public ALSWebPart(String text, String type, String link, String anchor) {
			super();
		    this.text = text;
		    this.type = type;
		    this.link = link;
		    this.anchor = anchor;
		}

		public String getText() {
		    return text;
		}

		public void setText(String text) {
		    this.text = text;
		}

		public String getType() {
		    return type;
		}

		public void setType(String type) {
		    this.type = type;
		}

		public String getLink() {
		    return link;
		}

		public void setLink(String link) {
		    this.link = link;
		}

		public String getAnchor() {
		    return anchor;
		}

		public void setAnchor(String anchor) {
		    this.anchor = anchor;
		}

	}

	// Data class
	private class ALSWebField {
		/**
		 * Holds one form field's name, type, maximum length, value and the number of the part it
		 * belongs to. webPartNo is set only through the constructor.
		 */
		private String name;
		private String type;
		private int maxLength;
		private String value;
		private int webPartNo;

		// Constructor
		public ALSWebField(String name, String type, int maxLength, String value, int webPartNo) {
			super();
		    this.name = name;
		    this.type = type;
		    this.maxLength = maxLength;
		    this.value = value;
		    this.webPartNo = webPartNo;
		}

		public String getName() {
		    return name;
		}

		public void setName(String name) {
		    this.name = name;
		}

		public String getType() {
		    return type;
		}

		public void setType(String type) {
		    this.type = type;
		}

		public int getMaxLength() {
		    return maxLength;
		}

		public void setMaxLength(int maxLength) {
		    this.maxLength = maxLength;
		}

		public String getValue() {
		    return value;
		}

		public void setValue(String value) {
		    this.value = value;
		}

	}


    /**
	 * Adapter for the list of web part texts
	 *
	 */
	private class CustomListAdapter extends ArrayAdapter {

	    // Containing Context
	    private Context mContext;

	    // Store the layout ID
	    private int layoutId;

	    // Store a reference to the data, which is a List<String>
	    private List<String> items;

	    /**
	     * Constructor
	     *
	     * @param context
	     * @param textViewResourceId
	     * @param objects
	     */
	    public CustomListAdapter(Context context, int textViewResourceId, List<String> objects) {

	         // Keeps the same list reference it was given, so items always reflects listItems.
	         super(context, textViewResourceId, objects);

	         mContext = context;
	         layoutId = textViewResourceId;
	         items = objects;
	    }


		 /**
		  * Recycles the row view when one is passed in, otherwise inflates the item layout.
		  * Styling looks up listItemType and listItemText at the same position, so those lists
		  * must be at least as long as listItems.
		  */
		 @Override
		 public View getView(int position, View v, ViewGroup parent) {

		     View mView = v;

		     if (mView == null) {
		         // Inflate the layout
		         LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		         mView = vi.inflate(layoutId, null);
	        }

		     TextView text = (TextView) mView.findViewById(R.id.alswebpart);

		     // A null item returns the view as it is, so a recycled row keeps its previous
		     // content.
		     if (items.get(position) != null) {

		        text.setTextColor(deselectedTextColor);
		        text.setText(items.get(position));
		    	text.setBackgroundColor(deselectedBackground);
		    	text.setTextSize(fontSize);
		    	text.setTypeface(typeFace);

		    	// Headings are drawn bold and links underlined, and each gets " heading" or "
		    	// link" appended to the text a screen reader speaks. "Result" and untyped parts
		    	// fall to the plain branch.
		    	if (listItemType.get(position).startsWith("Heading")) {

		    		SpannableString spanString = new SpannableString(listItemText.get(position));
		            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
		            text.setText(spanString);

		    		text.setContentDescription(listItemText.get(position) + " heading");

		    	} else if (listItemType.get(position).startsWith("Link")) {

		    		SpannableString spanString = new SpannableString(listItemText.get(position));
		            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		            text.setText(spanString);

		    		text.setContentDescription(listItemText.get(position) + " link");

		    	} else {

		    		text.setContentDescription(listItemText.get(position));

		    	}

				// Same background rules as setTextButtonDeselected: a matte drawable for the
				// listed schemes, otherwise the existing background tinted with
				// deselectedBackground.
				if (colorScheme == 0) {
					porterDuffMode = Mode.DST;
		    		text.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				} else if (colorScheme == 5) {
					porterDuffMode = Mode.DST;
		    		text.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				} else if (colorScheme == 15) {
					porterDuffMode = Mode.DST;
		    		text.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				} else if (colorScheme == 16) {
					porterDuffMode = Mode.DST;
		    		text.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				} else if (colorScheme == 17) {
					porterDuffMode = Mode.DST;
		    		text.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				} else if (colorScheme == 18) {
					porterDuffMode = Mode.DST;
		    		text.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				} else if (colorScheme == 19) {
					porterDuffMode = Mode.DST;
		    		text.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				} else {
					text.setPadding(2, 0, 0, 0);
					text.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
				}


		     }

		     return mView;
		 }

	     }

}
