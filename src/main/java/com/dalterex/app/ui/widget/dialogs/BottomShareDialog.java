/*
 * Shows no dialog of its own: show pulls the current ShareContent from the supplier and hands the
 * uri's path and the type to ShareManager. The supplier must return content with a non-null uri
 * each time it is asked.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;

import common.kit.app.ui.util.ShareManager;

import com.dalterex.app.ui.widget.ShareViewLayout;

import java.util.function.Supplier;

/**
 * The share sheet that opens from the bottom of a photo or video screen (the system share
 * chooser); the content is asked for when it opens, so it is the file shown at that time.
 */
public class BottomShareDialog {
    public Activity activity;
    public Supplier<ShareViewLayout.ShareContent> contentSupplier;

    public BottomShareDialog(Activity activity, int shareType, Supplier<ShareViewLayout.ShareContent> contentSupplier) {
        this.activity = activity;
        this.contentSupplier = contentSupplier;
    }

    public void show() {
        ShareViewLayout.ShareContent content = contentSupplier.get();
        // getPath passes only the uri's path part, not its scheme.
        ShareManager.getInstance().shareFile(activity, content.uri.getPath(), content.type);
    }
}
