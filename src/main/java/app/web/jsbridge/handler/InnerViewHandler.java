package app.web.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.activity.AppFeedbackOptionActivity;
import com.dalterex.app.ui.activity.AppPolicyActivity;

/**
 * ACTIVATE_INNER_VIEW: opens one of the app's screens named by "view": "about", "feedback",
 * "service" or "privacy" (the two policy texts). Answers code 0, or -1 for an unknown view.
 */
public class InnerViewHandler {

    public String handle(Activity activity, JsRequest req) {
        Intent intent;
        switch (req.params.optString("view")) {
            case "about":
                intent = new Intent(activity, AppAboutActivity.class);
                break;
            case "feedback":
                intent = new Intent(activity, AppFeedbackOptionActivity.class);
                break;
            case "service":
                intent = new Intent(activity, AppPolicyActivity.class).putExtra("from_where", 0);
                break;
            case "privacy":
                intent = new Intent(activity, AppPolicyActivity.class).putExtra("from_where", 1);
                break;
            default:
                return JsRequest.answer(-1, null);
        }
        activity.startActivity(intent);
        return JsRequest.answer(0, null);
    }
}
