/*
 * Tests the number entry screen. Digits tapped one at a time are joined and returned in the
 * "textString" extra, whether Enter is tapped or the shown number is tapped. With speech feedback
 * the keys are held rather than tapped.
 */
package net.telverel.GeorgieLibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import net.telverel.GeorgieLauncher.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSInputNumberActivityTest {

	@Test
	public void typedNumberIsReturned() {
		Phone phone = new Phone();
		Activity screen = phone.start( ALSInputNumberActivity.class, "dataName", "Count" );
		phone.tap( "4" );
		phone.tap( "2" );
		phone.tap( "Enter" );
		assertEquals( Activity.RESULT_OK, shadowOf( screen ).getResultCode() );
		assertEquals( "42", shadowOf( screen ).getResultIntent().getStringExtra( "textString" ) );
	}

	@Test
	public void touchingTheNumberShownConfirmsIt() {
		Phone phone = new Phone();
		Activity screen = phone.start( ALSInputNumberActivity.class, "dataName", "Count" );
		for ( String key : new String[] { "4", "2", "7" } )
			phone.tap( key );
		// The entry is shown with a trailing underscore, so the button for the typed 4, 2, 7 reads
		// "427_", and tapping it returns "427".
		phone.tap( "427_" );
		assertEquals( "427", shadowOf( screen ).getResultIntent().getStringExtra( "textString" ) );
	}

	@Test
	public void withSpeechFeedbackEachKeySaysItsName() throws InterruptedException {
		Phone phone = new Phone();
		// Speech feedback makes the held "7" speak its digit first, and holding Enter still
		// returns the number.
		phone.preferences().edit().putString( "FeedbackType", "Speech" ).putString( "Speed", "Very Fast" ).commit();
		Activity screen = phone.start( ALSInputNumberActivity.class, "dataName", "Count" );
		phone.spoken.clear();
		phone.hold( "7" );
		phone.hold( "Enter" );
		assertEquals( "7", phone.spoken.get( 0 ) );
		assertEquals( "7", shadowOf( screen ).getResultIntent().getStringExtra( "textString" ) );
	}
}
