/*
 * Activity that wakes the screen, shows over the lock screen, beeps, and listens for one spoken
 * phrase. It returns the phrase to the calling activity in the "textString" extra. onCreate starts
 * the speech engine; its onInit callback plays the beep and starts a SpeechRecognizer with this
 * activity as listener. onResults finishes with RESULT_OK and the capitalised first hypothesis.
 * onError, speech starting more than 5 seconds after onCreate, and the 6-second
 * ALSVoiceRecognitionLimit task each finish with RESULT_CANCELED and an "Error" text. onDestroy
 * releases the recognizer and speech engine.
 */
package net.telverel.GeorgieLibrary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class ALSInputVoiceTask
	extends Activity
	implements RecognitionListener,  TextToSpeech.OnInitListener
{
	/**
	 * Time onCreate ran; onBeginningOfSpeech measures its 5-second limit from here.
	 */
	private static Calendar start;

	/**
	 * Public and static, so other code can reach the same engine and recognizer; onDestroy clears
	 * them.
	 */
	public static TextToSpeech textToSpeech = null;
	public static SpeechRecognizer speech = null;
		
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;
	private static int pageNumber = 0;
	private static ImageView imageView = null;
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	private static String lastButton = "";
	public static Button btnSpeech = null;
	public static Button btnPrompt = null;
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static int margin = 10;
	private static float downX = 0.0F;
	private static float downY = 0.0F;
	private static float upX = 0.0F;
	private static float upY = 0.0F;
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar buttonUpTime = null;
	private static Calendar lastButtonDownTime = null;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;
	private static int colorScheme = 0;
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
	private static Boolean optionsMenuDisplayed = false;

	/**
	 * Background timer that cancels the activity once recognition has taken 6 seconds.
	 */
	private static ALSVoiceRecognitionLimit alsVoiceRecognitionLimit = null;
	
	private ProgressDialog dialog = null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Declare any useful variables
		context=this;
		window = getWindow();
		resources = getResources();
		
		// Passing this activity as the init listener makes onInit, not onCreate, start listening
		// once the engine is ready.
		textToSpeech = new TextToSpeech(ALSInputVoiceTask.this, ALSInputVoiceTask.this);
		
		KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
		kl.disableKeyguard();

		// Using the same value as flags and mask turns all four flags on: wake the screen, show
		// over the lock screen, dismiss the keyguard, and go full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        start = Calendar.getInstance();
        
        alsVoiceRecognitionLimit = new ALSVoiceRecognitionLimit();
        // The 6-second limit starts here, before the speech engine is ready, so engine start-up
        // time counts against it.
        alsVoiceRecognitionLimit.execute();

	}

	@Override
	protected void onDestroy()
	{
		// The static context points at the instance that last ran onCreate, so only that instance
		// releases the shared recognizer and engine.
		if (context == this)
		{
			if (speech != null)
			{
				speech.destroy();
				speech = null;
			}
			if (textToSpeech != null)
			{
				textToSpeech.shutdown();
				textToSpeech = null;
			}
		}
		super.onDestroy();
	}

	  /**
	   * Reports the accessibility event as handled without adding
	   * any text from the screen to it.
	   */
	  @Override
	  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	  {
	    return true;
	  }

	public void onReadyForSpeech(Bundle params) {
		Log.w("Georgie", "ALSVoice " + " onReadyForSpeech");
	}

	public void onBeginningOfSpeech()
	{
		Log.w("Georgie", "ALSVoice " + " onBeginningOfSpeech");
		
		Calendar now = Calendar.getInstance();
		// Speech that begins more than 5000 ms after onCreate is cancelled.
		if ((now.getTimeInMillis() - start.getTimeInMillis()) > 5000)
		{
			Intent i = new Intent();
			i.putExtra("textString", "Error ");
			setResult(RESULT_CANCELED, i);
			finish();
		}
	}

	public void onRmsChanged(float rmsdB)
	{
	}

	public void onPartialResults(Bundle partialResults)
	{
          // Only the first hypothesis is logged; a missing or empty list is ignored.
          ArrayList<String> hypotheses = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
          if (hypotheses == null || hypotheses.isEmpty()) return;
          String textString=hypotheses.get(0);
          
          Log.w("Georgie", "ALSVoice " + " onPartialResults = " + textString);
	}

	public void onBufferReceived(byte[] buffer)
	{
	}

	public void onEndOfSpeech()
	{
		Log.w("Georgie", "ALSVoice " + " onEndOfSpeech");
		
		// Let the user know that we have finished and are analysing
		ALSHelper.addSpeech(textToSpeech, "Analysing");
		ALSHelper.infoMessage(context, "Analysing");
	}

	public void onError(int error)
	{
		Log.w("Georgie", "ALSVoice " + " onError" + String.valueOf(error));
		
		// Return the error to the calling activity
		Intent i = new Intent();
		// The recognizer's error code is appended, so error 7 returns "Error 7".
		i.putExtra("textString", "Error " + String.valueOf(error));
		setResult(RESULT_CANCELED, i);
		finish();
	}

	public void onResults(Bundle results)
	{
		Log.w("Georgie", "ALSVoice " + " onResults");
		
    ArrayList<String> hypotheses = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    
    Intent i = new Intent();

    String textString=hypotheses.get(0);
    // Capitalises the first character, so "open mail" becomes "Open mail". An empty result is
    // passed back as it is.
    if (textString.length() > 0) {
        String firstLetter = textString.substring(0, 1);
        textString = textString.substring(1);
        firstLetter = firstLetter.toUpperCase();
        textString = firstLetter + textString;
    }

    
    Log.w("Georgie", "ALSVoice " + " onResults = " + textString);
    
    // Pass the spoken result back to the calling activity
    i.putExtra("textString", textString);
		setResult(RESULT_OK, i);
		finish();
	}

	public void onEvent(int eventType, Bundle params) {
	}
	
	public void onInit(int arg0)
	{
		// Play sound indicating readyness to speech
		 textToSpeech.addEarcon ("beep", ALSSettings.getPackageName(), R.raw.beep);
		 // QUEUE_ADD queues the beep behind anything already playing, so the user hears it while
		 // recognition starts.
		 textToSpeech.playEarcon("beep", TextToSpeech.QUEUE_ADD, null);		
		
		// Start listening to the phrase
        speech = SpeechRecognizer.createSpeechRecognizer(this);
        speech.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
        intent.putExtra("calling_package", ALSSettings.getPackageName());
        // Asks the recognizer to treat two seconds of silence as the end of the phrase.
        intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS",2000);
        // Partial hypotheses go to onPartialResults, which only logs them.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS,true);
        speech.startListening(intent);
	}
	
	/**
	 * Sleeps 6 seconds off the UI thread, then finishes the activity with RESULT_CANCELED on the
	 * UI thread.
	 */
	private class ALSVoiceRecognitionLimit
		extends AsyncTask<Void, String, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// Do nothing
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(6000);
			}
			catch(Exception e)
			{
				// An interrupted sleep is only logged, and onPostExecute still cancels the
				// activity, just sooner.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Speech recognition runs too long
			Intent i = new Intent();
			i.putExtra("textString", "Error ");
			setResult(RESULT_CANCELED, i);
			finish();
		}
	}
}
