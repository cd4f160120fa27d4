/*
 * Decides on each call to show() whether to put up a rating dialog, from a launch count and a
 * first-launch time kept in the private "apprater" preferences. The setters must run before
 * show(), because until then both thresholds are zero and the phrases and target are null. The
 * dialog's buttons write back to the same preferences. Rate and never set a flag that makes show()
 * return at once from then on. Later clears the count and the time, so a new round starts.
 */
package com.lordevo.wmalu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a rating once the app has been launched enough times over enough days. The launch
 * count and the time of the first launch of a round are kept in SharedPreferences.
 */
public class AppRater {
    /**
     * Package-private so that the tests can open the same preferences file.
     */
    static final String PREFS_NAME = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    /**
     * Package-private so that the tests can move the stored first launch back in time.
     */
    static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    private final Context context;
    /**
     * Zero unless set, and then the day condition is met on any launch.
     */
    private int daysBeforePrompt;
    /**
     * Zero unless set, and then even the first counted launch passes, since launches is at least
     * 1.
     */
    private int launchesBeforePrompt;
    private String title, message, rate, later, never;
    private String targetUri;

    public AppRater(Context context) {
        this.context = context;
    }

    public void setDaysBeforePrompt(int days) {
        daysBeforePrompt = days;
    }

    public void setLaunchesBeforePrompt(int launches) {
        launchesBeforePrompt = launches;
    }

    public void setPhrases(String title, String message, String rate, String later, String never) {
        this.title = title;
        this.message = message;
        this.rate = rate;
        this.later = later;
        this.never = never;
    }

    public void setTargetUri(String uri) {
        targetUri = uri;
    }

    /** Counts this launch and shows the prompt once both the launches and the days are reached. */
    public void show() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the flag is set, launches are no longer counted either.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long launches = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        // The first call of a round finds no stored time and takes now, so a round's clock starts
        // at its first launch.
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, now);
        // The count and time are saved before the threshold check. Launches that show no dialog
        // still advance the round.
        prefs.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
        // 24L makes the product a long; in int it would overflow past about 24 days. Example with
        // 7 launches and 3 days: a seventh launch 3 days or more after the first passes. A seventh
        // launch on day 1 does not, and the eighth after day 3 does.
        if (launches < launchesBeforePrompt || now < firstLaunch + daysBeforePrompt * 24L * 60 * 60 * 1000) {
            return;
        }
        // No cancel listener is set. Dismissing the dialog without a button leaves the count and
        // time as they are, so the next launch asks again.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store is opened, so no later launch asks
                        // again.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri)));
                    }
                })
                .setNeutralButton(later, new DialogInterface.OnClickListener() {
                    // A new round of launches and days starts from the next launch.
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).apply();
                    }
                })
                .setNegativeButton(never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
