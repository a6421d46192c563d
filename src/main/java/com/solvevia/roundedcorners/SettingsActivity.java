/*
 * Settings screen that turns a corner-drawing service on and off and sets its corner radius from a
 * seek bar. A switch preference starts or stops CornerService. The seek bar's radius is stored as
 * progress plus 5 under "state" in the activity's private preferences, while the switch value
 * lives in the default preferences under "corners". Both controls reach the service through
 * sendExtra, which puts the current progress on the shared intent and starts the service. Changing
 * the radius always stops the service first and restarts it only when the switch is on.
 */
package com.solvevia.roundedcorners;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Locale;

public class SettingsActivity extends AppCompatPreferenceActivity {

    TextView number, miui;
    SeekBar seek;
    Button autostart;
    /**
     * One intent aimed at CornerService is built in onCreate and reused by every start and stop,
     * so it must exist before any listener fires.
     */
    Intent intent;
    /**
     * radius mirrors the saved value so onResume can restore the slider; newRadius only holds it
     * briefly while saving.
     */
    int newRadius, radius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        addPreferencesFromResource(R.xml.pref_general);

        SwitchPreference swichMain = (SwitchPreference)findPreference("corners");
        intent = new Intent(this, CornerService.class);
        String deviceName = Build.BRAND;


        number = (TextView) findViewById(R.id.number);
        seek = (SeekBar) findViewById(R.id.seek);
        miui = (TextView) findViewById(R.id.miui);
        autostart = (Button) findViewById(R.id.auto);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The stored radius is the seek bar progress plus 5
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        // The default of 40 applies when nothing is saved yet, which places the slider at progress
        // 35.
        radius = sharedPref.getInt("state", 40);
        seek.setProgress(radius - 5);
        number.setText(String.format(Locale.US, "%d", radius));

        // The autostart button and its note stay hidden unless the brand matches, ignoring case;
        // the button opens the activity named by the explicit component below.
        if (deviceName.equalsIgnoreCase("xiaomi")) {
            autostart.setVisibility(View.VISIBLE);
            miui.setVisibility(View.VISIBLE);

            autostart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    startActivity(intent);
                }
            });

        }

        swichMain.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Off stops the service and on starts it; returning true below lets the switch
                // store its new value either way.
                if (!(Boolean) newValue) {
                    stopService(intent);
                } else {
                    // Before API 23 the overlay permission is granted at install, so only newer
                    // versions check it and may open the permission screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(getBaseContext())) {
                            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:com.solvevia.roundedcorners"));
                            startActivityForResult(permissionIntent, 1);
                            sendExtra();
                        } else {
                            sendExtra();
                        }
                    } else {
                        sendExtra();
                    }
                }
                return true;
            }
        });

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the radius, not the raw progress: progress 20 displays 25.
                number.setText(String.format(Locale.US, "%d", seek.getProgress() + 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PreferenceManager preferenceManager = getPreferenceManager();
                final SharedPreferences prfs = preferenceManager.getSharedPreferences();
                // Reads the switch state from the default preferences, treating an unset value as
                // on.
                Boolean enableFeatureMain = prfs.getBoolean("corners", true);
                if (enableFeatureMain) {
                    // Stopping first forces a restart, so the service receives the new progress
                    // extra.
                    stopService(intent);
                    sendExtra();
                } else {
                    stopService(intent);
                }
                SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The saved value uses the same plus-5 offset that onCreate and onResume subtract
                // again.
                newRadius = seek.getProgress() + 5;
                radius = newRadius;
                editor.putInt("state", newRadius);
                editor.apply();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the slider from the last saved radius, so a drag that was never released and
        // saved is undone.
        seek.setProgress(radius - 5);
        number.setText(String.format(Locale.US, "%d", radius));
    }

    @Override
    protected void onDestroy() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();

        editor.apply();
        super.onDestroy();
    }

    public void sendExtra() {
        // The extra is the raw progress as a string, so the service gets the radius minus 5:
        // progress 35 stands for a radius of 40.
        intent.putExtra("progress", String.valueOf(seek.getProgress()));
        startService(intent);
    }
}
