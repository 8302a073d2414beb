/*
 * Maps raw camera labels to display text by looking up a string resource derived from the label,
 * and falls back to the label itself when no resource matches.
 */
package app.ui.common;

import android.content.Context;

import app.util.StringUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * Display texts for the labels a camera reports ("OFF", "ON", "1MIN" ...): a label with a string
 * resource named label_<label> (lower case, other characters as '_') shows that text, any other
 * label shows as the camera gave it.
 */
public final class LabelUtils {

    private LabelUtils() {
    }

    /** The text for a camera label; devType is the camera family the label came from. */
    public static String localize(String label, int devType) {
        // Null and empty labels come back unchanged.
        if (StringUtils.isEmpty(label)) {
            return label;
        }
        String text = getTextByKey(label);
        return StringUtils.isEmpty(text) ? label : text;
    }

    /** The text of the resource label_<key>, or "" when there is none. */
    public static String getTextByKey(String key) {
        Context context = DalterexSDK.getContext();
        if (context == null || StringUtils.isEmpty(key)) {
            return "";
        }
        // Example: "1MIN" becomes "label_1min" and "10 SEC" becomes "label_10_sec".
        String name = "label_" + key.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such resource exists; that gives "", which makes
        // localize fall back to the raw label.
        return id == 0 ? "" : context.getString(id);
    }
}
