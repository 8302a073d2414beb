/*
 * Keeps the overlay template in use in one process-wide instance. getCurrentTpl loads the shipped
 * asset template on first use, and setCurrentTpl replaces it.
 */
package lib.core.app.module.osd.tpl;

import base.network.TransportLayer;
import lib.base.util.Logger;
import lib.core.app.module.osd.tpl.model.DataTpl;

import com.dalterex.app.ui.MyApplication;

import org.json.JSONException;

import java.io.IOException;

/**
 * Holds the data overlay template in use: until one is set, the one the app ships (an asset).
 */
public class TplManager {
    /**
     * Created eagerly at class load; getInstance always returns this same object.
     */
    private static final TplManager INSTANCE = new TplManager();

    /** The shipped template, in the assets; it names no images. */
    public static final String DEFAULT_TPL = "default_tpl.json";

    public DataTpl currentTpl;

    public static TplManager getInstance() {
        return INSTANCE;
    }

    public DataTpl getCurrentTpl() {
        // The asset is read only while no template has been set, so a template set earlier is
        // never replaced here.
        if (currentTpl == null) {
            try {
                // The stream is opened from the application context's assets and parsed with the
                // same parser as any other template.
                setCurrentTpl(DataTpl.parse(TransportLayer.readAll(
                        MyApplication.getAppContext().getAssets().open(DEFAULT_TPL)), ""));
            } catch (IOException | JSONException e) {
                // Only the error is logged: currentTpl stays null, null is returned, and the next
                // call tries the asset again.
                Logger.error("TplManager", e);
            }
        }
        return currentTpl;
    }

    public void setCurrentTpl(DataTpl tpl) {
        currentTpl = tpl;
    }
}
