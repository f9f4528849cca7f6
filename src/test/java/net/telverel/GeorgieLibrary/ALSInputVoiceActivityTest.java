/*
 * Drives the voice input screen through a Phone whose settings are set before each test. Each test
 * starts the screen with string extras and has the user speak through Phone.say. It then checks
 * the result intent, the stack, or the lines Phone adds to events when a screen finishes. The last
 * test gives AsyncTask a thread pool, so the recogniser task's time limit can run out while the
 * test keeps calling settle.
 */
package net.telverel.GeorgieLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.concurrent.Executors;

import net.telverel.GeorgieLauncher.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith( RobolectricTestRunner.class )
public class ALSInputVoiceActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		phone.preferences().edit().putString( "FeedbackType", "Accessibility" ).commit();
	}

	@Test
	public void recognisedWordsAreTidiedForPhoneNumbersAndWebAddresses() {
		phone.start( ALSInputVoiceActivity.class, "dataName", "Telephone number", "dataType", "phoneNumber" );
		// The stack was empty, so index 0 is the screen just started; it is held so its result can
		// still be read after it finishes and is popped.
		Activity screen = phone.stack.get( 0 ).get();
		phone.say( "07700 900 for 61" );
		// The button is found by the tidied text, so the tap only succeeds if the screen shows
		// that form.
		phone.tap( "07700900461" );
		assertEquals( "07700900461", shadowOf( screen ).getResultIntent().getStringExtra( "textString" ) );
		phone.start( ALSInputVoiceActivity.class, "dataName", "Web address", "dataType", "webAddress" );
		screen = phone.stack.get( 0 ).get();
		phone.say( "WWW Example .com" );
		phone.tap( "wwwexample.com" );
		assertEquals( "wwwexample.com", shadowOf( screen ).getResultIntent().getStringExtra( "textString" ) );
	}

	@Test
	public void anEmptyFirstGuessFromTheRecogniserLeavesTheScreenRunning() {
		phone.start( ALSInputVoiceActivity.class, "dataName", "Message" );
		// The joined words are "hello", not empty, so say delivers both guesses as results instead
		// of a no-match error.
		phone.say( "", "hello" );
		assertEquals( ALSInputVoiceActivity.class, phone.top().getClass() );
		assertFalse( phone.top().isFinishing() );
	}

	@Test
	public void aFingerThatSlidesOffTheWordsReturnsNothing() {
		// Click replaces the Accessibility setting made in setUp.
		phone.preferences().edit().putString( "FeedbackType", "Click" ).commit();
		phone.start( ALSInputVoiceActivity.class, "dataName", "Message" );
		Activity screen = phone.stack.get( 0 ).get();
		phone.say( "hello there" );
		phone.slideOff( "hello there" );
		assertFalse( screen.isFinishing() );
	}

	@Test
	public void noMatchOrNoSpeechWithinTheTimeLimitCancels() throws InterruptedException {
		phone.start( ALSInputVoiceActivity.class, "dataName", "Message" );
		// An empty say gives a no-match error or a cancelled result; either way the screen
		// finishes with result 0, RESULT_CANCELED.
		phone.say( "" );
		assertTrue( phone.events.toString(), phone.events.contains( "ALSInputVoiceActivity finished, result 0" ) );
		// the recogniser stays silent: the task's six-second limit runs on a thread of its own
		ShadowPausedAsyncTask.overrideExecutor( Executors.newCachedThreadPool() );
		phone.events.clear();
		phone.start( ALSInputVoiceActivity.class, "dataName", "Message" );
		assertEquals( ALSInputVoiceTask.class, phone.top().getClass() );
		// Polls for up to ten real seconds until every screen has been popped.
		for ( long end = System.currentTimeMillis() + 10000; !phone.stack.isEmpty() && System.currentTimeMillis() < end; Thread.sleep( 100 ) )
			phone.settle();
		assertTrue( phone.events.toString(), phone.events.contains( "ALSInputVoiceActivity finished, result 0" ) );
	}
}
