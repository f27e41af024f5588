package com.evrelor.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.TutorialActivity;
import com.evrelor.client.android.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the app started from its manifest's launcher with the stand-in
 * server, printing the screens it reaches and the texts they show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void start() throws Exception {
        Activity splash = AppRun.launch();
        show(splash);
        Activity first = AppRun.next(splash);
        show(first);
        assertEquals(TutorialActivity.class, first.getClass());

        // A later launch, the tutorial seen: the splash goes on to the main screen.
        Preferences.recordTutoLaunchHasAlreadyBeSeen(RuntimeEnvironment.getApplication());
        Activity again = AppRun.launch();
        Activity main = AppRun.next(again);
        show(main);
        assertEquals(MainActivity.class, main.getClass());
    }

    private static void show(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppRun.texts(activity)) System.out.println("  " + text);
    }
}
