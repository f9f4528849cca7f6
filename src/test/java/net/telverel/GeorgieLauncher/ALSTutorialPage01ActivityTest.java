/*
 * Walks the tutorial screens and checks the TutorialStatus preference each path saves. In the
 * second test no status is preset, so the home screen opens the first tutorial page by itself. In
 * both tests Help in the Georgie menu reopens it.
 */
package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSTutorialPage01ActivityTest {

	private final Phone phone = new Phone();

	private String tutorialStatus() {
		return phone.preferences().getString( "TutorialStatus", null );
	}

	@Test
	public void theTutorialRunsToItsEndAndIsSavedAsSeen() {
		// Dismissed keeps the tutorial from opening on start, so this test reaches it through
		// Help.
		phone.preferences().edit().putString( "TutorialStatus", "Dismissed" ).commit();
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Georgie" );
		phone.tap( "Help" );
		phone.tap( "Start now" );
		assertEquals( ALSTutorialPage02Activity.class, phone.top().getClass() );
		// The button shown as "Button 1" carries a spelled-out content description for speech.
		assertEquals( "Button one", phone.find( "Button 1" ).getContentDescription() );
		for ( String tap : new String[] { "Button 1", "Home", "Close", "Previous", "Next" } )
			phone.tap( tap );
		// After the five practice taps, the last thing spoken is the page's closing prompt.
		assertEquals( phone.app.getString( R.string.tutorialScreen2Prompt20Spoken ), phone.spoken.get( phone.spoken.size() - 1 ) );
		phone.tap( "Home" );
		assertEquals( ALSGeorgieActivity.class, phone.top().getClass() );
		assertEquals( "Seen", tutorialStatus() );
	}

	@Test
	public void postponeAndDismissAreSaved() {
		phone.start( GeorgieMainActivity.class );
		assertEquals( ALSTutorialPage01Activity.class, phone.top().getClass() );
		phone.tap( "Postpone" );
		assertEquals( GeorgieMainActivity.class, phone.top().getClass() );
		// Postpone returns to the home screen and saves Postponed; Dismiss from Help lands on the
		// Georgie menu instead.
		assertEquals( "Postponed", tutorialStatus() );
		phone.tap( "Georgie" );
		phone.tap( "Help" );
		phone.tap( "Dismiss" );
		assertEquals( ALSGeorgieActivity.class, phone.top().getClass() );
		assertEquals( "Dismissed", tutorialStatus() );
	}
}
