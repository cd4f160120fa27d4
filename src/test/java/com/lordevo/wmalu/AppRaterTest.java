/*
 * Runs AppRater through repeated MainActivity launches under Robolectric, against one preferences
 * file. Days are passed by rewriting the stored first-launch time instead of waiting. launch()
 * tells whether a prompt appeared by comparing the count of shown dialogs, daysPass() ages the
 * round, and round() combines them into a full round that ends in the prompt. The tests then press
 * each button and check what later launches do.
 */
package com.lordevo.wmalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /** Starts MainActivity once; returns the dialog this launch shows, if any. */
    private static AlertDialog launch() {
        // Counting first matters, because getLatestAlertDialog would still return a dialog from an
        // earlier launch.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the permission request
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowAlertDialog.getLatestAlertDialog() : null;
    }

    /** Moves the first launch of this round the given days back. */
    private static void daysPass(int days) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppRater.PREFS_NAME, Context.MODE_PRIVATE);
        // The first launch of a round must already have stored this value. Otherwise 0 is read and
        // moved further back.
        long firstLaunch = prefs.getLong(AppRater.FIRST_LAUNCH, 0);
        // 24L keeps the product in long. Example: 3 days is 259200000 ms.
        prefs.edit().putLong(AppRater.FIRST_LAUNCH, firstLaunch - days * 24L * 60 * 60 * 1000).commit();
    }

    /** A round: the first launch 3 days back, six launches without a prompt, the seventh with it. */
    private static AlertDialog round() {
        // This first launch stores FIRST_LAUNCH, which daysPass then moves back.
        assertNull(launch());
        daysPass(3);
        // i runs from 2 to 6, that is launches two to six. Together with the first that makes six
        // quiet launches.
        for (int i = 2; i < 7; i++) {
            assertNull(launch());
        }
        return launch();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's click listener is delivered through the main looper, so it must be idled
        // before the preferences show the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptsAfterSevenLaunchesAndThreeDays() {
        // Seven launches with no days passed: the count is met on the seventh but the days are
        // not, so none prompts.
        for (int i = 0; i < 7; i++) {
            assertNull(launch());
        }
        daysPass(3);
        // The eighth launch, three days after the first, meets both conditions.
        AlertDialog dialog = launch();
        // These texts are the phrases MainActivity hands to AppRater.
        assertEquals("Rate This App", shadowOf(dialog).getTitle());
        assertEquals("You're going great on this app, Would You Please Rate This App on Play Store", shadowOf(dialog).getMessage());
        assertEquals("Rate Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Ignore", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void rateNowOpensTheStoreAndStopsThePrompt() {
        click(round(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lordevo.wmalu", intent.getDataString());
        // The count and days are still past the thresholds, so only the flag keeps this launch
        // quiet.
        assertNull(launch());
    }

    @Test
    public void laterAsksAgainAfterANewRound() {
        click(round(), DialogInterface.BUTTON_NEUTRAL);
        // Later cleared the count and time, so round() again sees six quiet launches and a prompt
        // on the seventh.
        assertNotNull(round());
    }

    @Test
    public void ignoreNeverAsksAgain() {
        click(round(), DialogInterface.BUTTON_NEGATIVE);
        // Three more days pass, and the flag still blocks the prompt.
        daysPass(3);
        assertNull(launch());
    }
}
