/*
 * Prompts the user to turn location back on. onCreate finishes at once when location is already
 * on. Otherwise it shows a dialog that cannot be dismissed, whose only button opens the system
 * location settings and finishes. Whenever the activity pauses while location was off, onPause
 * starts Timmer. Timmer waits, checks location again and reopens this activity or posts a
 * notification. The two flags, set in onCreate and the click handler, decide whether a timer
 * starts and which interval option it gets.
 */
package zalrenor.com.gpsblocker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds the location state read in onCreate, refreshed when the button is pressed; while true,
     * onPause starts no timer.
     */
    boolean gpsEnabled = false;
    /**
     * Becomes true only once the settings button is pressed; it makes onPause send the default 20
     * s option instead of the time-based one.
     */
    boolean serviceStarted = false;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gpsEnabled = Utils.isGPSEnabled(this);
        serviceStarted = false;
        /**
         * Si el GPS ja esta activat, no ens surt el dialog.
         * */
        if (!gpsEnabled) {
            setContentView(R.layout.activity_main);
            if (!Utils.isGPSEnabled(this)) {
                /**
                 * El GPS no esta activat: es mostra el dialog per anar a la configuracio d'ubicacio.
                 * */
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialogGpsOff_title);
                    builder.setMessage(R.string.dialogGpsOff_message);
                    // Back and outside touches cannot dismiss it; leaving the screen any other way
                    // still reaches onPause and starts the timer.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.dialogGpsOff_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Read again just before leaving, so if location came on meanwhile,
                            // the onPause triggered by finish starts no timer.
                            gpsEnabled = Utils.isGPSEnabled(MainActivity.this);
                            serviceStarted = true;
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });

                    AlertDialog dialog = builder.create();

                    if (null != dialog) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // gpsEnabled is still false here, so onPause still starts Timmer; after its wait
                // it finds location on and only stops.
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if(!gpsEnabled){
            if(!serviceStarted) {
                Intent intentTimmerService = new Intent(getApplicationContext(), Timmer.class);
                // The user left without pressing the button, so the wait depends on how long ago
                // location went off (see Utils.getCorrectIntervalOption).
                intentTimmerService.putExtra(Timmer.KEY_INTERVAL_TIME_OPTION, Utils.getCorrectIntervalOption(this));
                startService(intentTimmerService);
            }else{
                Intent intentTimmerService = new Intent(getApplicationContext(), Timmer.class);
                intentTimmerService.putExtra(Timmer.KEY_INTERVAL_TIME_OPTION, Configuration.OPTION_INTERVAL_DEFAULT);
                startService(intentTimmerService);
            }
        }
        super.onPause();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
