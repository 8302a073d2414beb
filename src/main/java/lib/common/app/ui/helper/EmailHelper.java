package lib.common.app.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the phone's mail app with a new message to the given address.
 */
public class EmailHelper {

    public static void sendEmail(Activity activity, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        activity.startActivity(intent);
    }
}
