package net.telverel.GeorgieLauncher;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the home screen (or the screen named by a "start" step) on the
 * Robolectric phone and performs the steps given in -Dsteps, separated by ";", printing the
 * screen after each. Not a test: surefire runs it only when named with -Dtest=GeorgieRun.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
@Config( shadows = Phone.Geocoding.class )
public class GeorgieRun {

	@Test
	public void run() throws Exception {
		String steps = System.getProperty( "steps", "" );
		Phone phone = new Phone();
		int n = 0;
		boolean started = false;
		for ( String step : ( steps + ";" ).split( ";" ) ) {
			step = step.trim();
			// "set", "file" and "webservice" steps come before the start; the home screen starts
			// unless a "start" step names another screen
			if ( !started && !step.matches( "(set|file|webservice)\\b.*" ) ) {
				started = true;
				if ( !step.startsWith( "start" ) ) {
					phone.start( GeorgieMainActivity.class );
					phone.report( "start", new File( "target/run/step-" + n + ".png" ) );
				}
			}
			if ( step.isEmpty() )
				continue;
			if ( !phone.step( step ) )
				throw new IllegalArgumentException( "Unknown step: " + step );
			phone.report( step, new File( "target/run/step-" + ( ++n ) + ".png" ) );
		}
	}
}
