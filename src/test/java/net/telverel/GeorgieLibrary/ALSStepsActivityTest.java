/*
 * Drives the steps screen through Robolectric, with geocoding shadowed by Phone.Geocoding. setUp
 * serves the maps responses, gives a fix about 140 m from the nearest place, and clears the two
 * static announcement fields of ALSStepsActivity, so that each test starts with nothing announced
 * whatever ran before it. tearDown backs out of every screen so that none outlives its test. The
 * tests cover paging and speaking the steps, a slide onto Home while a step is being spoken, and
 * the address and nearby-place speech on each new fix.
 */
package net.telverel.GeorgieLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.Arrays;

import net.telverel.GeorgieLauncher.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith( RobolectricTestRunner.class )
@Config( shadows = Phone.Geocoding.class )
public class ALSStepsActivityTest {

	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		phone.serve( "maps" );
		// a fix some 140 m from the nearest place, Shambles Market
		phone.gps( 53.95946, -1.08300, null );
		// as in a new process, no steps were announced before
		ALSStepsActivity.lastNoOfSteps = 0;
		ALSStepsActivity.lastStepSpoken = "";
	}

	@After
	public void tearDown() {
		// The loop pops screens one at a time until no activity is on top, including any screen
		// the steps screen opened.
		while ( phone.top() != null )
			phone.back();
	}

	@Test
	public void listsAndSpeaksTheStepsOnePerPageWithTheCompassHeadingOnTheFirstButton() throws Exception {
		phone.start( ALSStepsActivity.class, "destination", "York Minster", "means", "walking", "navigate", "yes" );
		phone.await( 5000 );
		assertTrue( phone.spoken.toString(), phone.spoken.containsAll( Arrays.asList( "Getting the steps, please wait", "2 steps found", "Go north", "0.3 kilometres", "4 minutes" ) ) );
		// A heading of 90 degrees must show as East on the first button. Each step button joins
		// instruction, distance and duration with " / ".
		phone.compass( 90 );
		assertTrue( phone.buttons().toString(), phone.buttons().containsAll( Arrays.asList( "East", "Go north / 0.3 kilometres / 4 minutes" ) ) );
		phone.spoken.clear();
		phone.tap( "Next" );
		assertEquals( Arrays.asList( "Turn right to York Minster", "0.2 kilometres", "1 minute" ), phone.spoken );
		// On the last step the [Next] button is gone.
		assertFalse( phone.buttons().contains( "[Next]" ) );
		// a swipe past the last step stays on it
		phone.swipe( true );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Turn right to York Minster / 0.2 kilometres / 1 minute" ) );
		phone.tap( "Previous" );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Go north / 0.3 kilometres / 4 minutes" ) );
	}

	@Test
	public void aStepStillBeingSpokenWhenTheFingerSlidesOntoHomeLeavesTheScreenRunning() throws Exception {
		phone.preferences().edit().putString( "FeedbackType", "Speech" ).commit();
		phone.start( ALSStepsActivity.class, "destination", "York Minster", "means", "walking", "navigate", "yes" );
		phone.await( 5000 );
		// The finger goes down on a step and moves onto Home before events are settled, so the
		// step is still being spoken when Home is reached. The assertion below requires that this
		// does not take the user home.
		phone.touchWithoutSettling( MotionEvent.ACTION_DOWN, "Go north" );
		phone.touchWithoutSettling( MotionEvent.ACTION_MOVE, "Home" );
		phone.settle();
		assertEquals( ALSStepsActivity.class, phone.top().getClass() );
	}

	@Test
	public void whileNavigatingEachFixSpeaksTheAddressAndAPublicPlaceUnder100Metres() throws Exception {
		// With both preferences set to Yes, every new fix speaks its address and, when one is
		// within 100 m, a public place.
		phone.preferences().edit().putString( "SpeakAddresses", "Yes" ).putString( "SpeakPublicPlaces", "Yes" ).commit();
		phone.start( ALSStepsActivity.class, "destination", "York Minster", "means", "walking", "navigate", "yes" );
		phone.await( 5000 );
		phone.spoken.clear();
		// Moving 0.0003 degrees of longitude at about 54° N is roughly 20 m. That leaves Shambles
		// Market still more than 100 m away, so only the address is spoken.
		phone.gps( 53.95946, -1.08270, "3 Church Street, York" );
		phone.await( 5000 );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Your current address is 3 Church Street, York\n" ) );
		assertFalse( phone.spoken.toString(), phone.spoken.toString().contains( "POI" ) );
		// the phone asks for a fix at most every 10 s
		phone.waitFor( 10000 );
		phone.gps( 53.95950, -1.08100, "12 Silver Street, York" );
		phone.await( 5000 );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Your current address is 12 Silver Street, York\n" ) );
		// At this fix the market is 11 m away, so it is spoken with its type, distance, direction
		// and vicinity.
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "POI. Shambles Market, market, 11m South East, Silver Street, York" ) );
	}
}
