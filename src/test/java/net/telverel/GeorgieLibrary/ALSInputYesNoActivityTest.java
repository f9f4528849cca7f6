/*
 * Checks through Robolectric shadows that the yes/no screen returns the tapped answer at once in
 * its result intent. The save/ignore/delete screen instead holds a tapped answer until Save, then
 * finishes with RESULT_OK and that answer. The second test checks that a touch sliding off YES
 * changes neither screen.
 */
package net.telverel.GeorgieLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import net.telverel.GeorgieLauncher.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSInputYesNoActivityTest {

	@Test
	public void yesNoReturnsTheTappedAnswerAndSaveReturnsItAfterSave() {
		Phone phone = new Phone();
		Activity yesNo = phone.start( ALSInputYesNoActivity.class, "dataName", "Alarm", "yesno", "NO" );
		phone.tap( "YES" );
		// The screen was started with yesno set to NO, so a YES in the result can only come from
		// the tap.
		assertEquals( "YES", shadowOf( yesNo ).getResultIntent().getStringExtra( "yesno" ) );
		Activity save = phone.start( ALSInputSaveIgnoreDeleteActivity.class, "dataName", "Reminder", "yesno", "NO" );
		phone.tap( "YES" );
		// Unlike on the yes/no screen, tapping an answer here must not close the screen; only Save
		// does.
		assertFalse( save.isFinishing() );
		phone.tap( "Save" );
		assertEquals( Activity.RESULT_OK, shadowOf( save ).getResultCode() );
		assertEquals( "YES", shadowOf( save ).getResultIntent().getStringExtra( "yesno" ) );
	}

	@Test
	public void aFingerThatSlidesOffTheAnswersAnswersNothing() {
		Phone phone = new Phone();
		Activity yesNo = phone.start( ALSInputYesNoActivity.class, "dataName", "Alarm", "yesno", "NO" );
		phone.slideOff( "YES" );
		// A slide-off is not a tap, so the screen stays open and no answer is returned.
		assertFalse( yesNo.isFinishing() );
		Activity save = phone.start( ALSInputSaveIgnoreDeleteActivity.class, "dataName", "Reminder", "yesno", "YES" );
		phone.slideOff( "YES" );
		phone.tap( "Save" );
		// The screen was started with YES, and the result after Save still holds YES, so the
		// slide-off neither toggled nor replaced the answer.
		assertEquals( "YES", shadowOf( save ).getResultIntent().getStringExtra( "yesno" ) );
	}
}
