/*
 * Tests the time entry screen. enter starts a new screen, taps the keys and then Enter, and
 * returns the screen, so a test can read its result or see that it is still open. Under en-rGB,
 * "7:30PM" is returned as typed and also as the 24-hour "19:30". A rejected time leaves the screen
 * open, so the test closes it with the back key and settle before the next start.
 */
package net.telverel.GeorgieLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import net.telverel.GeorgieLauncher.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith( RobolectricTestRunner.class )
public class ALSInputTimeActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
	}

	/**
	 * The screen is returned whether or not Enter closed it, so each caller decides what to check.
	 */
	private Activity enter( String... keys ) {
		Activity screen = phone.start( ALSInputTimeActivity.class, "dataName", "Alarm" );
		for ( String key : keys )
			phone.tap( key );
		phone.tap( "Enter" );
		return screen;
	}

	@Test
	@Config( qualifiers = "en-rGB" )
	public void timeWithPmIsReturnedAsTwentyFourHourTimeAndAnInvalidTimeIsNot() {
		Intent result = shadowOf( enter( "7", ":", "3", "0", "PM" ) ).getResultIntent();
		assertEquals( "7:30PM", result.getStringExtra( "timeString" ) );
		// 7:30 with PM becomes 19:30, which is 7 plus 12 hours.
		assertEquals( "19:30", result.getStringExtra( "validatedTimeString" ) );
		// "25:00" is rejected: the screen stays open and the invalid-time message is the last
		// thing spoken.
		assertFalse( enter( "2", "5", ":", "0", "0" ).isFinishing() );
		assertEquals( phone.app.getString( R.string.invalidTimeSpoken ), phone.spoken.get( phone.spoken.size() - 1 ) );
		phone.top().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		phone.settle();
		// Without the colon, "730PM" is rejected as well.
		assertFalse( enter( "7", "3", "0", "PM" ).isFinishing() );
		phone.top().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		phone.settle();
	}

	@Test
	@Config( qualifiers = "en-rGB" )
	public void touchingTheTimeShownConfirmsIt() {
		Activity screen = phone.start( ALSInputTimeActivity.class, "dataName", "Alarm" );
		phone.tap( "7" );
		// The test goes on typing after tapping "7_", and the result it reads is the later "7:30".
		phone.tap( "7_" );
		for ( String key : new String[] { ":", "3", "0" } )
			phone.tap( key );
		phone.tap( "7:30_" );
		assertEquals( "7:30", shadowOf( screen ).getResultIntent().getStringExtra( "timeString" ) );
	}

	@Test
	@Config( qualifiers = "fr-rFR" )
	public void amAndPmAreOfferedOnlyForGbAndUs() {
		phone.start( ALSInputTimeActivity.class, "dataName", "Alarm" );
		assertFalse( phone.buttons().toString(), phone.buttons().contains( "PM" ) );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( ":" ) );
	}

	@Test
	public void closeOrHomeCancelsTheEntry() {
		Activity screen = phone.start( ALSInputTimeActivity.class, "dataName", "Alarm" );
		phone.tap( "7" );
		// Close finishes the screen with RESULT_CANCELED.
		phone.tap( "Close" );
		assertTrue( screen.isFinishing() );
		assertEquals( Activity.RESULT_CANCELED, shadowOf( screen ).getResultCode() );
		phone.start( ALSInputTimeActivity.class, "dataName", "Alarm" );
		phone.tap( "8" );
		// After Home, a new screen shows only "9_", so the "8" typed before Home is not carried
		// over.
		phone.tap( "Home" );
		phone.start( ALSInputTimeActivity.class, "dataName", "Alarm" );
		phone.tap( "9" );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "9_" ) );
		phone.tap( "Close" );
	}
}
