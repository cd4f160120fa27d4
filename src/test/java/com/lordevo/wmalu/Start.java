/*
 * Runs the app once against the sample pages under stubs/weathersite/sample and prints the three
 * lists as text. It is a manual start, not a check, and asserts nothing. It uses the same order as
 * the tests: serve, place the device, start, await the fetch, read the lists.
 */
package com.lordevo.wmalu;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weathersite.WeatherSite;

/**
 * The start command (README), not one of the tests: serves the sample pages, does the device's
 * part, starts MainActivity as Android does and prints the three lists it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The relative path is resolved from the working directory of the test run.
        HttpServer site = WeatherSite.start(Paths.get("stubs/weathersite/sample"));
        Device.locate(9.98, 76.28);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.awaitFetch();
        String[] names = {"Now", "Hour by hour", "Details"};
        // names and lists are parallel: index i labels list i.
        int[] lists = {R.id.act_recyclerview, R.id.hr, R.id.ext};
        for (int i = 0; i < lists.length; i++) {
            System.out.println(names[i] + ":");
            for (String row : Device.rows(activity.findViewById(lists[i]))) {
                System.out.println("  " + row);
            }
        }
        // Reached only if nothing above threw; otherwise the server keeps running until the JVM
        // exits.
        site.stop(0);
    }
}
