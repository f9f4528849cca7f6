/*
 * Checks both exits of the braille entry screen. Enter finishes with RESULT_OK and the typed text
 * in the "textString" extra, while Cancel finishes with RESULT_CANCELED.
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
public class ALSInputBrailleActivityTest {

	@Test
	public void typedTextIsReturnedOnEnterAndCancelReturnsCanceled() {
		Phone phone = new Phone();
		Activity screen = phone.start( ALSInputBrailleActivity.class, "dataName", "Name" );
		phone.type( "Georgie" );
		phone.tap( "Enter" );
		assertEquals( Activity.RESULT_OK, shadowOf( screen ).getResultCode() );
		assertEquals( "Georgie", shadowOf( screen ).getResultIntent().getStringExtra( "textString" ) );
		// A second screen on the same phone; the typed "X" is dropped, and only the cancelled
		// result code is checked.
		screen = phone.start( ALSInputBrailleActivity.class, "dataName", "Name" );
		phone.type( "X" );
		phone.tap( "Cancel" );
		assertEquals( Activity.RESULT_CANCELED, shadowOf( screen ).getResultCode() );
	}
}
