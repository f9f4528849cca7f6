/*
 * Exercises the Georgie menu: paging between its two screens, opening its sub-screens, and how
 * each feedback type (Click, Accessibility, Speech) decides whether a touch presses a button or
 * only speaks it. Each test marks the tutorial as seen before any screen starts.
 */
package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSGeorgieActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).commit();
	}

	/**
	 * Opens the Georgie menu and drops the speech so far, so a test sees only what its own actions
	 * make spoken.
	 */
	private void openGeorgie() {
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Georgie" );
		phone.spoken.clear();
	}

	@Test
	public void georgieMenuPagesThroughItsScreensAndCloses() {
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Georgie" );
		assertEquals( Arrays.asList( "[Home]", "[Next]", "[Close]", "Preferences", "Store", "News", "Help", "Status" ), phone.buttons() );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Georgie screen 1 of 2" ) );
		phone.tap( "Next" );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "About" ) );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Georgie screen 2 of 2" ) );
		phone.tap( "Previous" );
		phone.tap( "Store" );
		assertEquals( ALSStoreCategoriesActivity.class, phone.top().getClass() );
		// Back returns from the store to the Georgie menu, whose Close then leads to the home
		// screen.
		phone.back();
		phone.tap( "Close" );
		assertEquals( GeorgieMainActivity.class, phone.top().getClass() );
	}

	@Test
	public void aTouchAfterThePhoneWasPausedAndResumedStillWorks() {
		openGeorgie();
		// The tap after a pause and resume checks that the screen's touch handling still works
		// after the lifecycle change.
		phone.pauseResume();
		phone.tap( "Status" );
		assertEquals( ALSStatusActivity.class, phone.top().getClass() );
	}

	@Test
	public void aTwoFingerSwipeWithClickFeedbackTurnsThePageAndPressesNothing() {
		phone.preferences().edit().putString( "FeedbackType", "Click" ).commit();
		openGeorgie();
		// swipe(true) turns to the next page, as the About button of page 2 shows; with Click
		// feedback it must not also press a button and leave the menu.
		phone.swipe( true );
		assertEquals( ALSGeorgieActivity.class, phone.top().getClass() );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "About" ) );
	}

	@Test
	public void accessibilityOnSwitchesToClicksOnAnyAndroidFromFour() {
		// With system accessibility on, the menu is expected to switch FeedbackType to
		// Accessibility and make its buttons clickable.
		Settings.Secure.putInt( phone.app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1 );
		openGeorgie();
		assertEquals( "Accessibility", phone.preferences().getString( "FeedbackType", "" ) );
		assertTrue( phone.find( "Status" ).isClickable() );
	}

	@Test
	public void accessibilityFeedbackTakesClicks() {
		phone.preferences().edit().putString( "FeedbackType", "Accessibility" ).commit();
		openGeorgie();
		phone.tap( "Next" );
		phone.tap( "About" );
		assertEquals( ALSDisplayItemActivity.class, phone.top().getClass() );
	}

	@Test
	public void speechFeedbackSpeaksATouchAndOpensAfterAHold() throws Exception {
		// Very Fast gives an activation period of 300 ms in ALSSettings.getActivationPeriod, which
		// keeps each hold short.
		phone.preferences().edit().putString( "FeedbackType", "Speech" ).putString( "Speed", "Very Fast" ).commit();
		phone.start( GeorgieMainActivity.class );
		phone.hold( "Georgie" );
		phone.spoken.clear();
		// With Speech feedback a plain tap only speaks the button's name and the screen stays the
		// same; only a hold presses it.
		phone.tap( "News" );
		assertEquals( Arrays.asList( "News" ), phone.spoken );
		assertEquals( ALSGeorgieActivity.class, phone.top().getClass() );
		phone.hold( "News" );
		assertEquals( ALSNewsItemsActivity.class, phone.top().getClass() );
	}

	@Test
	public void helpStartsTheTutorial() {
		openGeorgie();
		phone.tap( "Help" );
		assertEquals( ALSTutorialPage01Activity.class, phone.top().getClass() );
		assertTrue( phone.buttons().toString(), phone.buttons().containsAll( Arrays.asList( "Start now", "Postpone", "Dismiss" ) ) );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( phone.app.getString( R.string.tutorialScreen1Prompt4Spoken ) ) );
	}
}
