/*
 * Finds the device's location, downloads two weather pages for it and shows their readings in
 * three lists. A granted location permission leads to checkdata, either at once in onCreate or
 * after the grant, and the refresh button calls it again. checkdata resets the shared lists,
 * builds two URLs from rounded coordinates and starts FetchWeather, which scrapes the pages on a
 * background thread into those lists. onPostExecute then filters the lists, wraps them in new
 * adapters and hands them to the three RecyclerViews. A banner ad, a rating prompt and menu
 * actions for rating and sharing sit alongside.
 */
package com.lordevo.wmalu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {
    /**
     * The request code that onRequestPermissionsResult matches to recognise this activity's
     * location request.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    RecyclerView mRecyclerView,detailsRecyclerView,hourlyRecyclerView;
    double longitude;
    double latitude;
    private TrackGPS gps;
    /**
     * Set by checkdata and read by FetchWeather.doInBackground, so each fetch uses the coordinates
     * from the call that started it.
     */
    private String todayUrl,hourlyUrl;
  private ProgressDialog mProgressDialog;
     /**
      * Filled on the background thread and read in onPostExecute, which AsyncTask orders after
      * doInBackground. headers and val feed the detail grid, the next three lists the summary, and
      * the hour lists the hourly grid.
      */
     private ArrayList<String> headers = new ArrayList<>();
    private ArrayList<String> val = new ArrayList<>();
    private ArrayList<String> mConditionList = new ArrayList<>();
  private ArrayList<String> mHighLowList = new ArrayList<>();
  private ArrayList<String> mTemperatureList = new ArrayList<>();
    private ArrayList<String> hourTimes=new ArrayList<>();
    private ArrayList<String> hourDescriptions=new ArrayList<>();
    private ArrayList<String> hourTemperatures=new ArrayList<>();
    private AdView adView;
    /**
     * The last task started. checkdata reads its status to refuse a second fetch while one is
     * pending or running.
     */
    private AsyncTask<Void, Void, Void> fetch;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    int cnt = 1;
    int sor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // AppRater gets a 3-day and a 7-launch threshold and its dialog text, and show() then
        // decides whether to prompt.
        AppRater appRater = new AppRater(this);
        appRater.setDaysBeforePrompt(3);
        appRater.setLaunchesBeforePrompt(7);
        appRater.setPhrases("Rate This App", "You're going great on this app, Would You Please Rate This App on Play Store", "Rate Now", "Later", "Ignore");
        appRater.setTargetUri("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        appRater.show();

        // checkdata runs here only when the permission is already granted. Otherwise it runs from
        // onRequestPermissionsResult after the user grants it, also when asked again after a refusal.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        } else {
            checkdata();
        }
        // These lookups can follow a checkdata call above because onPostExecute runs on the main
        // thread only after onCreate returns.
        mRecyclerView=findViewById(R.id.act_recyclerview);
        detailsRecyclerView = findViewById(R.id.ext);
        hourlyRecyclerView=findViewById(R.id.hr);
        // The banner is added to its container in every case, but loadAd runs only when isOnline
        // reports a connected network.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
        // Request an ad
        if (isOnline()) {
            adView.loadAd();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("No Internet")
                    .setMessage("Try Again Later")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // OK ends the whole process with System.exit rather than finishing the
                        // activity.
                        public void onClick(DialogInterface dialog, int which) {System.exit(0);
                        }
                    }).show();
        }
        Button button;
        button = findViewById(R.id.more);
        // Calls checkdata directly without checking the location permission again.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkdata();
            }
          });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // grantResults can be empty when the request is interrupted, which is why the length is
            // checked first. The case then falls into default, which only breaks.
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                  checkdata();
                } else {
                    // A refusal only shows a toast. Nothing is fetched until checkdata runs again,
                    // for example from the refresh button.
                    Toast.makeText(getApplicationContext(), "Permission Needed", Toast.LENGTH_SHORT).show();
                }
            }
            default:
                break;
        }
     }
  /**
   * Every list is replaced before a new fetch, so repeated taps replace the data instead of
   * appending to it, and the adapters keep the shown lists until the new ones are bound. A tap
   * while a fetch still runs is left to that fetch.
   */
  private void checkdata()
  {if (fetch != null && fetch.getStatus() != AsyncTask.Status.FINISHED) return;
      mConditionList = new ArrayList<>();
      mTemperatureList = new ArrayList<>();
      mHighLowList = new ArrayList<>();
      headers = new ArrayList<>();
      val = new ArrayList<>();
      hourTemperatures = new ArrayList<>();
      hourTimes = new ArrayList<>();
      hourDescriptions = new ArrayList<>();

      // A new TrackGPS is made on every call. The coordinates are read before canGetLocation is
      // checked and are used only when it returns true.
      gps = new TrackGPS(getApplicationContext());
      longitude = gps.getLongitude();
      latitude = gps.getLatitude();
      if (gps.canGetLocation()) {
      // Two decimal places with a point in any locale, so 9.98765 becomes "9.99".
      DecimalFormat precision = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
      // Both URLs carry the same rounded pair. For example, latitude 12.3456 and longitude 76.5
      // give "12.35,76.50".
      todayUrl = "https://weather.com/en-IN/weather/today/l/" + precision.format(latitude) + "," + precision.format(longitude) + "?";
      hourlyUrl="https://weather.com/en-IN/weather/hourbyhour/l/" + precision.format(latitude) + "," + precision.format(longitude) + "?";
      Log.i("LongLite",todayUrl);
      Log.i("Dataset", todayUrl);
      // The result is not awaited here. The screen changes later, in onPostExecute.
      fetch = new FetchWeather().execute();
      } else {
          // Without a location no task starts, so fetch keeps its earlier value and the next tap
          // can try again.
          showSettingsAlert();
      }
  }
    /**
     * Offers the system location settings. Neither button retries, so the user taps refresh after
     * turning location on.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS Not Enabled");
        alertDialog.setMessage("Do you wants to turn On GPS");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
    /**
     * Runs one fetch: a progress dialog on the main thread, download and scraping on a background
     * thread, then adapters built back on the main thread. error stays null unless doInBackground
     * catches an exception.
     */
    private class FetchWeather extends AsyncTask<Void, Void, Void> {
      String error;
      @Override
      protected void onPreExecute() {
          super.onPreExecute();
           // Create a progressdialog
          mProgressDialog = new ProgressDialog(MainActivity.this);
          mProgressDialog.setTitle("ഇന്നത്തെ കാലാവസ്ഥ");
          mProgressDialog.setMessage("കാത്തിരിക്കൂ...");
          mProgressDialog.setIndeterminate(false);
          mProgressDialog.show();
      }


      @Override
      protected Void doInBackground(Void... params) {
          // Both pages are downloaded before any parsing, so a failure on either one leaves every
          // list empty.
          try {

              // Connect to the web site
              Document todayPage = Jsoup.connect(todayUrl).get();
              Document hourlyPage=Jsoup.connect(hourlyUrl).get();
               // The loop runs once with i = 0, so each summary list gets at most one entry: the
               // first matching temperature span, phrase text and high value.
               for (int i = 0; i < 1; i++) {
                  Elements temperatureElements = todayPage.select("div[class=today_nowcard-temp]").select("span").eq(i);
                  String temperature = temperatureElements.text();
                  Elements conditionElements = todayPage.select("div[class=today_nowcard-phrase]").eq(i);
                  String condition = conditionElements.text();
                  Elements hiloElements = todayPage.select("div[class=today_nowcard-hilo]").select("span[class=deg-hilo-nowcard]").select("span").eq(i);
                  String high = hiloElements.text();
                   // When the high shows "--", the current temperature stands in as the high, and
                   // the low is then derived from it.
                   if(high.contains("--")){high=temperature;}
                  // The text must be a plain integer once the degree sign is removed. For example,
                  // "31°" gives low = 27. NumberFormatException is caught with IOException.
                  int low = Integer.parseInt(high.replace("°", "")) - 4;
                   // Replacements are case-sensitive and run in this order, so each one sees the
                   // text the earlier ones left. Words not listed stay unchanged. The hourly and
                   // detail loops follow the same scheme.
                   condition = condition.replace("Mostly", " മിക്കവാറും ");
                   condition = condition.replace("Cloudy", " തെളിഞ്ഞത് ");
                   condition = condition.replace("Few", " കുറച്ച് ");
                   condition = condition.replace("Partly ", " ഭാഗികമായി ");
                   condition = condition.replace("Showers", " മഴപെയ്യുന്നു ");
                   condition = condition.replace("T-Storms", " കൊടുങ്കാറ്റുകൾ ");
                   condition = condition.replace("sun", " സൂര്യൻ ");
                   condition = condition.replace("Sunny", " സൂര്യൻ ");
                   condition=condition.replace("Rain"," മഴ ");
                   condition=condition.replace("Snow"," മഞ്ഞ്");
                   condition = condition.replace("Clear", " തെളിഞ്ഞത് ");
                   condition = condition.replace("Light", " വെളിച്ചം ");

                  // The three adds come after the parse, so a NumberFormatException leaves all
                  // three summary lists empty.
                  mConditionList.add(condition);
                  mTemperatureList.add(temperature);
                 mHighLowList.add("ഇത്രയെങ്കിലും " + low +"° / " + "ഏറ്റവും കൂടുതൽ " + high);
              }
              // Takes the first 12 hourly entries. eq on a missing index yields no elements and
              // text() then gives "", so a short page still adds 12 items to each list, and the
              // three lists stay aligned by index.
              for(int i=0;i<12;i++)
              {
                  Elements timeElements = hourlyPage.select("div[class=hourly-time]").select("span[class=dsx-date]").eq(i);
                  String tim = timeElements.text();
                  Elements descriptionElements = hourlyPage.select("td[class=hidden-cell-sm description]").select("span").eq(i);
                  String des = descriptionElements.text();
                  Elements temperatureElements = hourlyPage.select("td[class=temp]").select("span").eq(i);
                  String tem = temperatureElements.text();
                  des = des.replace("Mostly", " മിക്കവാറും ");
                  des = des.replace("Cloudy", " തെളിഞ്ഞത് ");
                  des = des.replace("Few", " കുറച്ച് ");
                  des = des.replace("Partly ", " ഭാഗികമായി ");
                  des = des.replace("Showers", " മഴപെയ്യുന്നു ");
                  des = des.replace("T-Storms", " കൊടുങ്കാറ്റുകൾ ");
                  des = des.replace("sun", " സൂര്യൻ ");
                  des = des.replace("Sunny", " സൂര്യൻ ");
                  des = des.replace("Rain", " മഴ ");
                  des = des.replace("Snow", " മഞ്ഞ് ");
                  des = des.replace("Clear", " തെളിഞ്ഞത് ");
                  des = des.replace("Light", " വെളിച്ചം ");
                  hourTemperatures.add(tem);
                  hourTimes.add(tim);
                  hourDescriptions.add(des);
              }
              // Reads up to 10 header cells and value spans by position from the today page. A
              // header is always added, but a value is skipped when an equal string is already in
              // val, so val can end up shorter than headers. For example, values "5", "5", "7"
              // give val ["5", "7"].
              for (int i = 0; i < 10; i++) {
                  Elements headerElements = todayPage.select("tr").select("th").eq(i);
                  String header = headerElements.text();
                  Elements valueElements = todayPage.select("tr").select("td").select("span").eq(i);
                  String value = valueElements.text();
                  header = header.replace("Wind", " കാറ്റ് ");
                  header = header.replace("Humidity", " ഈർപ്പം ");
                  header = header.replace("Dew Point", " ഡെൽ പോയിന്റ് ");
                  header = header.replace("Pressure", " സമ്മർദം ");
                  header = header.replace("Visibility", " ദൃശ്യപരത ");
                  if(!val.contains(value)) {
                      val.add(value);
                  }
                  headers.add(header);

              }
          } catch (IOException | NumberFormatException e) {
              // On a failed connection or page the task still returns, and onPostExecute shows
              // whatever was collected before the error and says that it failed.
              e.printStackTrace();
              // Only this fixed message reaches the user. The exception's details go to the log.
              error = "Try Again Later";
          }
          return null;
      }

      @Override
      protected void onPostExecute(Void result) {
      // Drops null and empty entries, and val also drops entries that are just "%". removeAll
      // removes every equal element, not only the first.
      headers.removeAll(Arrays.asList(null,""));
      val.removeAll(Arrays.asList(null,"","%"));
          // Fresh adapters replace the old ones on every fetch, with 3, 2 and 1 columns for the
          // detail, hourly and summary grids.
          DataAdapter2 detailsAdapter=new DataAdapter2(MainActivity.this, headers,val);
          detailsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,LinearLayoutManager.VERTICAL));
          detailsRecyclerView.setAdapter(detailsAdapter);
          DataAdapter hourlyAdapter=new DataAdapter(MainActivity.this,hourTemperatures,hourDescriptions,hourTimes);
          hourlyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,LinearLayoutManager.VERTICAL));
          hourlyRecyclerView.setAdapter(hourlyAdapter);
          DataAdapter summaryAdapter=new DataAdapter(MainActivity.this,mTemperatureList, mConditionList,  mHighLowList);
          mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,LinearLayoutManager.VERTICAL));
      mRecyclerView.setAdapter(summaryAdapter);
         // The dialog closes first, and the toast appears only when doInBackground set error.
         mProgressDialog.dismiss();
         if (error != null) Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
        }
     }
    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving an activity destroyed
        // mid-fetch. The field is null if no fetch ever started.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        super.onDestroy();
    }
    /**
     * True only when an active network exists and reports itself connecting or connected,
     * available, and connected. Being in the middle of connecting alone does not pass.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // rate opens this package's store page when online, share sends a plain-text message
        // through the system chooser, and any other item goes to the superclass.
        switch (id){case R.id.rate:
            if (isOnline()) {
                final String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("No Internet")
                        .setMessage("Try Again Later")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // As at startup, OK ends the whole process.
                                System.exit(0);
                            }
                        })
                        .show();
            }
            break;
            case R.id.share:
                final String shareBody = "Check out Todays Weather App - https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out Todays Weather App");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the rate and share items as handled.
        return true;
    }
}
