/*
 * Shows a splash screen for about one second, then opens MainActivity with no transition
 * animation. The wait runs on a separate thread so the UI thread stays free. The launch is posted
 * back to the UI thread, where startActivity and overridePendingTransition run together.
 */
package ch.obralix.garnoto.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.ui.baseclasses.MainActivity;

/**
 * Splash screen that opens the main screen after a short wait
 */

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Passing 0 as both animation resources to overridePendingTransition means no enter or exit
     * animation.
     */
    public static final int noAnimation = 0x00;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GarnotoApplication.logMessage(Log.DEBUG, "onCreate");

        // Sleeping here rather than in onCreate keeps the main thread responsive during the wait.
        Thread waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    GarnotoApplication.logMessage(Log.DEBUG, "other thread wait for 1000 before setting readyToStart true");
                } catch (InterruptedException e) {

                } finally {
                    // Because this runs in finally, MainActivity is opened even when the sleep is
                    // interrupted early.
                    GarnotoApplication.logMessage(Log.DEBUG, "set readyToStart true");
                    // Activity starts and transition overrides must happen on the UI thread, so
                    // the background thread hands them off through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            startActivity(intent);
                            // The override has to follow startActivity directly to apply to that
                            // transition.
                            overridePendingTransition(noAnimation, noAnimation);
                        }
                    });
                }
            }
        });
        waitThread.start();
    }

}
