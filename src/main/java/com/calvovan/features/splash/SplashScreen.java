package com.calvovan.features.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.features.host.HostActivity;
import com.calvovan.features.language_selection.LanguageSelectonActivity;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Util.constructDiemensions(this);
        showSplashScreen();
    }

    /**
     * Waits about one second on a worker thread and then routes the user. A saved village ID leads
     * to the main host screen, and an empty one leads to language selection. A splash closed by back
     * or being recreated (e.g. on rotation) in the meantime routes no one; its new copy does.
     */
    private void showSplashScreen() {
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            if (isFinishing() || isChangingConfigurations()) return;
            // The stored village ID must not be null here, since isEmpty is called on it directly.
            if (!SharedPreferenceHelper.getInstance(this).getVillageId().isEmpty()) {
                // finish and startActivity are called from the worker thread, not the main thread.
                finish();
                startActivity(new Intent(SplashScreen.this, HostActivity.class));
            } else {
                startActivity(new Intent(SplashScreen.this, LanguageSelectonActivity.class));
                finish();
            }
        }).start();
    }
}
