/*
 * Drives the app from the home screen through the Georgie menu to About. It then checks that the
 * item screen shows the phone number, IMEI, Android version and launcher name, and that it speaks
 * them.
 */
package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSDisplayItemActivityTest {

	@Test
	public void aboutShowsAndSpeaksThePhoneAndSoftware() {
		Phone phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).commit();
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Georgie" );
		phone.tap( "Next" );
		// Cleared so that index 0 holds the About screen's page announcement and not speech from
		// the screens passed on the way.
		phone.spoken.clear();
		phone.tap( "About" );
		assertEquals( ALSDisplayItemActivity.class, phone.top().getClass() );
		String shown = phone.buttons().get( 2 );
		assertTrue( shown, shown.contains( "Phone number / 07700900461 / IMEI / 356938035643809 / Android version / " + Build.VERSION.RELEASE + " / Georgie Launcher" ) );
		assertEquals( "About 1 of 1", phone.spoken.get( 0 ) );
		String said = phone.spoken.get( 1 );
		// The numbers are spoken digit by digit, the way ALSHelper.readNumberAsText puts a space
		// between every non-blank character.
		assertTrue( said, said.contains( "Phone number 0 7 7 0 0 9 0 0 4 6 1 I M E I 3 5 6 9 3 8 0 3 5 6 4 3 8 0 9 Android version" ) );
		assertTrue( said, said.contains( "Georgie Launcher 1 dot 0" ) );
		phone.swipe( true );
		assertEquals( Arrays.asList( "[Home]", "[Close]", shown ), phone.buttons() );
	}
}
