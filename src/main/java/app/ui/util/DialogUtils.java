/*
 * Single factory for the album share sheet; it only forwards its arguments to the
 * BottomShareDialog constructor.
 */
package app.ui.util;

import android.app.Activity;

import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.dialogs.BottomShareDialog;

import java.util.function.Supplier;

/**
 * Builds the album screens' share sheet (the message dialogs are in DialogFactory).
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** A share sheet for files of shareType; content gives the file shown when it opens. */
    public static BottomShareDialog createShareDialog(Activity activity, int shareType,
                                                      Supplier<ShareViewLayout.ShareContent> content) {
        // Each call builds a new sheet, and showing it is left to the caller.
        return new BottomShareDialog(activity, shareType, content);
    }
}
