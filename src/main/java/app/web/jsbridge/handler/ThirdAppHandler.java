package app.web.jsbridge.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * ACTIVATE_THIRD_APP: opens another app by its "package" (its launcher screen); when it is not
 * installed, opens "url" in the browser if the page gave one. Answers code 0 when something was
 * opened, -1 otherwise.
 */
public class ThirdAppHandler {

    public String handle(Activity activity, JsRequest req) {
        String pkg = req.params.optString("package");
        String url = req.params.optString("url");
        Intent intent = pkg.isEmpty() ? null : activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null && !url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (intent == null) {
            return JsRequest.answer(-1, null);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return JsRequest.answer(-1, null);
        }
        return JsRequest.answer(0, null);
    }
}
