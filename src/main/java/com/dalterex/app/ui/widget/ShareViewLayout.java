/*
 * Only a holder: ShareContent is a plain value with public, mutable fields, and BottomShareDialog
 * reads its uri and type when the share opens.
 */
package com.dalterex.app.ui.widget;

import android.net.Uri;

/**
 * Holds ShareContent, what a share from the photo and video screens sends (no view of its own).
 */
public class ShareViewLayout {

    /** One item to share: the file's uri, its type (ShareManager.SHARE_TYPE_*) and a text. */
    public static class ShareContent {
        public Uri uri;
        public int type;
        public String text;

        public ShareContent(Uri uri, int type, String text) {
            this.uri = uri;
            this.type = type;
            this.text = text;
        }
    }
}
