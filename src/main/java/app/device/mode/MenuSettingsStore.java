/*
 * Lazily created, process-wide singleton holding the parsed GoPlus menu and the device it was read
 * from. Calling setDevice on connect discards a menu cached for a different camera; the public
 * fields themselves are read and written without the lock.
 */
package app.device.mode;

import com.dalterex.app.core.modules.camera.model.Device;

import generalplus.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

/**
 * Menu (Menu.xml) of the connected GoPlus camera, kept once parsed so the settings screen and the
 * status handler share it.
 */
public class MenuSettingsStore {
    private static MenuSettingsStore instance;

    /**
     * This is null until a menu is stored and again after setDevice switches cameras, so readers
     * must check for null.
     */
    public ArrayList<GPXMLParse.GPXMLCategory> menuCategories;
    public Device device;

    public static synchronized MenuSettingsStore getInstance() {
        if (instance == null) {
            instance = new MenuSettingsStore();
        }
        return instance;
    }

    /** Binds the store to the camera being connected; another camera's menu is dropped. */
    public synchronized void setDevice(Device dev) {
        // The same device (by equals) keeps the menu, and binding null after a device drops it.
        // The first binding, with no previous device, keeps any menu already stored.
        if (device != null && !device.equals(dev)) {
            menuCategories = null;
        }
        device = dev;
    }
}
