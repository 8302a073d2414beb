/*
 * createSettings calls loadMenu, which gets the parsed categories from GoPlusCmdHandlerHelper,
 * stores them on the device's params, and passes each category to applySettings. onStatusChanged
 * runs the same load again. The methods act on the Device passed to them, not on the field set in
 * the constructor.
 */
package app.camera.gopluscmd.setting;

import app.camera.gopluscmd.handler.GoPlusCmdHandlerHelper;
import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import generalplus.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a GoPlus (GeneralPlus) camera, read from the menu file the camera sends (Menu.xml,
 * parsed by GPCamLib): the menu goes into the device's params, and each category's settings are
 * applied in turn. Camera variants override the steps.
 */
public class SettingBase {
    /**
     * This is set by the constructor, but the methods here read only their Device parameter.
     */
    public Device camera;

    public SettingBase(Device camera) {
        this.camera = camera;
    }

    /** Loads the camera's menu into its params and applies every category's settings. */
    public void loadMenu(Device camera) {
        ArrayList<GPXMLParse.GPXMLCategory> categories = GoPlusCmdHandlerHelper.loadMenuCategories();
        if (categories == null) {
            // With no menu, the params are left as they were, including any categories stored by
            // an earlier load.
            return;
        }
        // The new categories replace the old ones before any setting is applied.
        camera.params.xmlGategory = categories;
        for (GPXMLParse.GPXMLCategory category : categories) {
            applySettings(category.aryListGPXMLSettings, camera, camera.params);
        }
    }

    /** The camera's state changed: its menu is read again. */
    public void onStatusChanged(Device camera) {
        loadMenu(camera);
    }

    /**
     * Applies one category's settings: the version setting (GPXMLParse.Version_Setting_ID) names
     * the firmware version in its value at Version_Value_Index.
     */
    public void applySettings(ArrayList<GPXMLParse.GPXMLSetting> aryListGPXMLSettings, Device camera, DeviceParamInfo vconfig) {
        // A category without settings is skipped.
        if (aryListGPXMLSettings == null) {
            return;
        }
        for (GPXMLParse.GPXMLSetting setting : aryListGPXMLSettings) {
            long id;
            try {
                // Long.decode accepts hexadecimal with 0x or #, octal with a leading 0, or
                // decimal. For example, "0x10" and "16" both give 16.
                id = Long.decode(setting.strXMLSettingID);
            } catch (NumberFormatException | NullPointerException e) {
                // A setting whose id is missing or not a number is skipped; the rest of the
                // category is still read.
                continue;
            }
            if (id == GPXMLParse.Version_Setting_ID
                    && setting.aryListGPXMLValues.size() > GPXMLParse.Version_Value_Index) {
                camera.setVersion(setting.aryListGPXMLValues.get(GPXMLParse.Version_Value_Index).strXMLValueName);
            }
        }
    }

    /** Builds the settings from the camera's menu; code 0 when there was a menu, else -1. */
    public ApiResult createSettings(Device camera) {
        // The result reflects whether the params hold a menu. If this load found none but an
        // earlier one did, the code is still 0.
        loadMenu(camera);
        return new ApiResult(camera.params.xmlGategory == null ? -1 : 0);
    }

    /** The variant's map of menu item ids to the app's; the base maps none. */
    public Map<Integer, Integer> loadMenuCategories() {
        // This returns a new, empty, modifiable map on every call. It is separate from
        // GoPlusCmdHandlerHelper.loadMenuCategories, which loadMenu uses.
        return new HashMap<>();
    }
}
