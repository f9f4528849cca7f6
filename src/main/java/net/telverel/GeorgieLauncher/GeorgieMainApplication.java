package net.telverel.GeorgieLauncher;

import android.app.Application;
import android.widget.Toast;

public class GeorgieMainApplication extends Application{

    // Shows a message to the user and ends the process on any uncaught exception
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {

                    try {
                        Toast.makeText(
                                getBaseContext(),
                                "Sorry,  Georgie has encountered a problem, press the home button to resume",
                                Toast.LENGTH_LONG).show();
                    } catch (RuntimeException ignored) {
                        // no message loop on this thread; still end the process below
                    }

                    // kill the application
                    System.exit(2);
                    defaultUEH.uncaughtException(thread, ex);

                }
            };
    private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

    public GeorgieMainApplication() {
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
    }
}
