/*
 * Each launch either goes on at once, when consent was stored before, or shows the privacy dialog
 * and goes on only from its confirm button. Going on means waiting on a background thread for the
 * SDK modules, then starting MainActivity and finishing from the UI thread.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import app.base.util.NamedThread;
import app.bootstrap.AppBootstrap;
import app.bootstrap.data.prefs.PreferenceUtil;
import app.ui.dialog.PrivacyDialog;

import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * The launcher: applies the stored language, asks for privacy consent on the first run (declining
 * exits the app, agreeing is remembered), waits for the SDK modules off the UI thread, then opens
 * MainActivity.
 */
public class SplashActivity extends BaseActivity {
    /**
     * The stored consent flag; once true, later launches skip the dialog.
     */
    public static final String KEY_POLICY_AGREE = "APP_POLICY_AGREE_tagboolean";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigMgr.initLanguageForSplash(this);
        if (PreferenceUtil.getBoolean(KEY_POLICY_AGREE, false)) {
            openMain();
            return;
        }
        final PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setConfirmListener(v -> {
            // Saved before openMain, so consent is kept even if the app is killed while the
            // modules load.
            PreferenceUtil.putBoolean(KEY_POLICY_AGREE, true);
            dialog.dismiss();
            openMain();
        });
        dialog.showInActivity(this);
    }

    public final void openMain() {
        new NamedThread("splash_wait_modules") {
            @Override
            public void vrun() {
                // Blocks this worker thread instead of the UI thread, so the splash stays
                // responsive while the modules start.
                AppBootstrap.getInstance().waitForModules();
                runOnUiThread(() -> {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                });
            }
        }.start();
    }
}
