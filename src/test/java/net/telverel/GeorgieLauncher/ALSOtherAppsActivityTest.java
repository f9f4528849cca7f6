/*
 * Checks the Other apps screen for an Advanced user: Settings comes first when it is installed,
 * then the other apps, and tapping one launches it.
 */
package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSOtherAppsActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).putString( "UserLevel", "Advanced" ).commit();
	}

	@Test
	public void otherAppsListsSettingsFirstAndTheNonGeorgieAppsAndOpensTheChosenOne() {
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Next" );
		phone.tap( "Other apps" );
		assertEquals( Arrays.asList( "[Home]", "[Close]", "Settings", "Calculator", "Clock" ), phone.buttons() );
		phone.tap( "Clock" );
		// The launch is checked through the recorded events, which must hold an intent whose
		// component is in the Clock package.
		assertTrue( phone.events.toString(), phone.events.toString().contains( "component=com.example.clock/" ) );
	}

	@Test
	public void withoutASettingsAppTheOtherAppsAreListedFromTheFirstButton() throws Exception {
		// With the system settings package removed before start, no Settings button is listed and
		// Calculator takes the first place.
		phone.step( "remove com.android.settings" );
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Next" );
		phone.tap( "Other apps" );
		assertEquals( Arrays.asList( "[Home]", "[Close]", "Calculator", "Clock" ), phone.buttons() );
	}
}
