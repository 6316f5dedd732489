/*
 * Theme plugin screen that checks whether the host app package is installed and, on click, either
 * hands this theme to the host or opens a store page to install it. The button and description
 * labels are refreshed in onResume, so returning from the store after installing shows the active
 * state. If the host reports versionCode 300 or higher, a click broadcasts the theme's id, name,
 * type and video flag. After a 400 ms delay it then opens the host's password setup screen with
 * the same details and closes itself.
 */
package com.alpha.applock.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alpha.applock.plugin.christmasGift.R;

import util.AppInstallHelper;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView activeButton;
    private TextView descText;
    private String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activeButton = findViewById(R.id.tv_active);
        descText = findViewById(R.id.tv_desc);
        activeButton.setOnClickListener(this);

        appName = getResources().getString(R.string.app_name);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume rather than once in onCreate, because the install state can
        // change while the user is away in the store.
        boolean installed = AppInstallHelper.isInstalled(getApplicationContext(), "com.alpha.applock");
        activeButton.setText(installed ? R.string.active : R.string.install);
        descText.setText(installed ? R.string.desc_active : R.string.desc_install);
    }

    @Override
    public void onClick(View v) {
        HashMap<String,String> params = new HashMap<String, String>();

        if (AppInstallHelper.isInstalled(getApplicationContext(), "com.alpha.applock")) {
            params.put("Applock_Installed", "true");

            PackageManager packageManager = getPackageManager();
            try {
                PackageInfo info = packageManager.getPackageInfo("com.alpha.applock", 0);
                int versionCode = info.versionCode;
                Log.i("activeMainApp", "versionCode: " + versionCode);
                // Example: a host with versionCode 299 only gets the update toast and nothing is
                // sent; 300 or above takes the broadcast-then-setup path.
                if(versionCode < 300){
                    Toast.makeText(this, "You are using the applock with old version, please update !", Toast.LENGTH_LONG).show();
                }else {
                    sendThemeActiveBroadcast(getApplicationContext());
                    // Give the broadcast time to arrive before opening the setup screen
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openApplockSetup();
                            finish();
                        }
                    },400);
                }
            } catch (Exception e) {
                // getPackageInfo throws if the host is gone by the time of this call; the click
                // then ends with only the logged trace.
                e.printStackTrace();
            }
        } else {
            params.put("Applock_Installed", "false");

            String uri = getResources().getString(R.string.market_uri);
            Log.i("market", uri);
            AppInstallHelper.openMarket(getApplicationContext(), uri);
        }
    }

    /**
     * Starts the host's setup activity by explicit component and marks the start as coming from
     * this plugin. FLAG_ACTIVITY_NEW_TASK starts it in a task apart from this one. If that
     * component cannot be started, it falls back to the host's launcher intent, and a failure
     * there is swallowed silently.
     */
    private void openApplockSetup() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.alpha.applock", "com.locker.app.SetupPasswordActivity"));
            intent.setAction("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("FromThemePlugin", true);
            intent.putExtra("ThemeId", getResources().getInteger(R.integer.theme_id));
            intent.putExtra("ThemePackageName", getPackageName());
            intent.putExtra("ThemeName", getString(R.string.theme_name));
            intent.putExtra("ThemeType", getResources().getInteger(R.integer.theme_type));
            // theme_video is an integer resource; any value above zero is sent as true and zero or
            // below as false.
            intent.putExtra("isVideo", getResources().getInteger(R.integer.theme_video) > 0);
            startActivity(intent);
        } catch (Exception e) {
            try {
                startActivity(getPackageManager()
                        .getLaunchIntentForPackage("com.alpha.applock"));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * setClassName makes this an explicit broadcast aimed at one named receiver in the host
     * package, so delivery does not depend on the action alone.
     */
    private void sendThemeActiveBroadcast(Context context){
        Intent intent = new Intent();
        intent.putExtra("theme_receiver_packagename", context.getPackageName());
        intent.putExtra("theme_receiver_name", context.getString(R.string.theme_name));
        intent.putExtra("theme_receiver_id", context.getResources().getInteger(R.integer.theme_id));
        intent.putExtra("theme_receiver_type", context.getResources().getInteger(R.integer.theme_type));
        intent.putExtra("theme_receiver_is_video", context.getResources().getInteger(R.integer.theme_video) > 0);
        intent.setAction("com.alpha.applock.theme.active");
        intent.setClassName("com.alpha.applock","com.locker.app.receiver.ThemeActiveReceiver");
        context.sendBroadcast(intent);
    }

    public void openGift(View view) {
    }
}
