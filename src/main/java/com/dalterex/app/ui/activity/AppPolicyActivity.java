/*
 * Picks one of two texts from the from_where extra and, when a consent callback is waiting in the
 * static field, shows an agree button that hands control back to it once and then closes the
 * screen.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lib.base.util.Callback;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

/**
 * Shows the terms of service (extra from_where 0) or the privacy policy (1). When opened from the
 * consent dialog, callBack is set: the agree button then calls it once (agreeing there too) and closes.
 */
public class AppPolicyActivity extends AbsActionbarActivity {
    /**
     * Static so the caller can set it before starting the screen; in this code only the agree
     * button clears it.
     */
    public static Callback callBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_policy);
        // Any value other than 1, including a missing extra, gives the terms of service.
        boolean treaty = getIntent().getIntExtra("from_where", 0) == 1;
        setTitleText(getString(treaty ? R.string.app_treaty_text : R.string.app_service_text));
        ((TextView) findViewById(R.id.tv_policy_content)).setText(treaty ? R.string.policy_content_treaty : R.string.policy_content_service);
        View agree = findViewById(R.id.tv_policy_agree);
        agree.setVisibility(callBack != null ? View.VISIBLE : View.GONE);
        agree.setOnClickListener(v -> {
            // Copied to a local and cleared before the call, so a second tap cannot run the same
            // callback twice.
            Callback cb = callBack;
            callBack = null;
            if (cb != null) {
                cb.call(null);
            }
            finish();
        });
    }
}
