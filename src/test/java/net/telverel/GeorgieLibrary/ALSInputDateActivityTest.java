/*
 * Tests the date entry screen, which gets one tap per typed character and answers on Enter or when
 * the shown entry is tapped. In the default locale "3/15/2025" is read month first and returned
 * both as typed and as day/month/year. Under en-rGB a date is read day first. A rejected date
 * leaves the screen open with a toast and a spoken message, so the tests then close it with the
 * back key before starting another.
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
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class ALSInputDateActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
	}

	/**
	 * Returns the result only when Enter made the screen finish, otherwise null, which the tests
	 * take to mean the date was rejected.
	 */
	private Intent enter( String date ) {
		Activity screen = phone.start( ALSInputDateActivity.class, "dataName", "Birthday", "dataType", "date" );
		for ( char key : date.toCharArray() )
			phone.tap( String.valueOf( key ) );
		phone.tap( "Enter" );
		return screen.isFinishing() ? shadowOf( screen ).getResultIntent() : null;
	}

	/** The back key, which clears the entry as it closes the screen. */
	private void backKey() {
		// Sends the back key-down to the top screen, and settle lets it close before the next
		// screen is started.
		phone.top().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		phone.settle();
	}

	@Test
	public void usDateIsReadMonthFirstAndAnInvalidDateIsShownSpokenAndNotReturned() {
		Intent result = enter( "3/15/2025" );
		assertEquals( "3/15/2025", result.getStringExtra( "dateString" ) );
		// Month 3 and day 15 are put day first with the month padded to two digits: "3/15/2025"
		// becomes "15/03/2025".
		assertEquals( "15/03/2025", result.getStringExtra( "validatedDateString" ) );
		// Read month first, "15/03/2025" has month 15, so it is rejected and the toast and the
		// last spoken line are the invalid-date messages.
		assertEquals( null, enter( "15/03/2025" ) );
		assertEquals( phone.app.getString( R.string.invalidDateDisplay ), ShadowToast.getTextOfLatestToast() );
		assertEquals( phone.app.getString( R.string.invalidDateSpoken ), phone.spoken.get( phone.spoken.size() - 1 ) );
		backKey();
		// Day 0 is rejected as well.
		assertEquals( null, enter( "3/0/2025" ) );
		backKey();
	}

	@Test
	public void touchingTheDateShownConfirmsIt() {
		Activity screen = phone.start( ALSInputDateActivity.class, "dataName", "Birthday" );
		for ( char key : "3/15/2025".toCharArray() )
			phone.tap( String.valueOf( key ) );
		// The entry is shown with a trailing underscore, and tapping that text confirms it as
		// Enter does.
		phone.tap( "3/15/2025_" );
		assertEquals( "15/03/2025", shadowOf( screen ).getResultIntent().getStringExtra( "validatedDateString" ) );
	}

	@Test
	public void withSpeechFeedbackEachKeySaysItsName() throws InterruptedException {
		// Speech feedback at "Very Fast" makes each held key speak its name: a digit is spoken as
		// itself, and the slash is spoken through its string resource.
		phone.preferences().edit().putString( "FeedbackType", "Speech" ).putString( "Speed", "Very Fast" ).commit();
		phone.start( ALSInputDateActivity.class, "dataName", "Birthday" );
		phone.spoken.clear();
		phone.hold( "1" );
		phone.hold( "/" );
		assertEquals( "1", phone.spoken.get( 0 ) );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( phone.app.getString( R.string.slashButtonSpoken ) ) );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "1/_" ) );
		backKey();
	}

	@Test
	@Config( qualifiers = "en-rGB" )
	public void eightCharacterDatesAreReadDayFirstElsewhere() {
		// Under en-rGB "7/4/2026" is day 7, month 4, both padded; "15/03/26" is expanded to the
		// year 2026.
		assertEquals( "07/04/2026", enter( "7/4/2026" ).getStringExtra( "validatedDateString" ) );
		assertEquals( "15/03/2026", enter( "15/03/26" ).getStringExtra( "validatedDateString" ) );
	}

	@Test
	public void shakingOrDeleteRemovesTheLastCharacterOnceAfterTheScreenWasOpenedBefore() {
		phone.start( ALSInputDateActivity.class, "dataName", "Birthday" );
		phone.tap( "9" );
		// The "9" is typed and then cleared by the back key, so the reopened screen starts empty,
		// as "12_" after the shake shows.
		backKey();
		phone.start( ALSInputDateActivity.class, "dataName", "Birthday" );
		phone.tap( "1" );
		phone.tap( "2" );
		phone.tap( "3" );
		phone.spoken.clear();
		// A shake removes the last character "3", speaking it and then the removed message; Delete
		// then removes "2" and leaves the screen open.
		phone.shake();
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "12_" ) );
		assertEquals( "[3, " + phone.app.getString( R.string.removedSpoken ) + "]", phone.spoken.toString() );
		phone.tap( "Delete" );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "1_" ) );
		assertFalse( phone.top().isFinishing() );
		backKey();
	}
}
