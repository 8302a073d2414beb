/*
 * Shows the account name and, when the copy button is tapped, puts the app_wechat string on the
 * clipboard and confirms with a short message.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

/**
 * The brand's WeChat official account (opened from About): its name and a button that copies it,
 * to search for it in WeChat.
 */
public class WechatPublicActivity extends AbsActionbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_public);
        setTitleText(getString(R.string.about_row_wechat));
        findViewById(R.id.tv_wechat_copy).setOnClickListener(v -> {
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // "text" is only the clip's label; what gets pasted is the app_wechat string.
            cmb.setPrimaryClip(ClipData.newPlainText("text", getString(R.string.app_wechat)));
            showMessage(getString(R.string.comm_msg_copy_success));
        });
    }
}
