/*
 * Describes one row of a camera settings screen: key, group, display text, type, the device's
 * current value and its options. resolveType chooses how the row is drawn, isConfigurable decides
 * whether it can be edited, and labelFor maps a 0/1 switch state to the device's own spelling.
 * reset drops only the values loaded from the device.
 */
package app.device.cam;

public class SettingItem {
    /**
     * -1 means no type was given; resolveType then returns -1 unchanged.
     */
    public int itemType = -1;
    /**
     * The setting's key: the camera's command or menu name, and the item's key in
     * SettingsGroup.items.
     */
    public String itemId;
    /**
     * The settings screen group the row goes in: 9000 video, 9001 photo, 9002 advanced, 9003
     * parking.
     */
    public int groupId = -1;
    /**
     * String resources of the row's name and hint line; -1 for none, then name and description
     * are shown.
     */
    public int nameResId = -1;
    public int descriptionResId = -1;
    public String name;
    public String unit;
    /**
     * Index into valueOptions of the device's current value; -1 means the device has not reported
     * one, which makes most rows not configurable.
     */
    public int selectedIndex = -1;
    public int minValue;
    public int maxValue;
    public String description;
    public String[] valueOptions;
    public String[] onOffLabels;
    public String hint = "";

    //item type
    public final static int TYPE_TEXT = 0;
    public final static int TYPE_SWITCH = 1;
    public final static int TYPE_SEEKBAR = 4;
    public final static int TYPE_INPUT = 5;
    public final static int TYPE_PAGE = 6;

    /**
     * Leaves itemType at -1, so resolveType returns -1 for such an item.
     */
    public SettingItem(String itemId, int groupId, int nameResId) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.nameResId = nameResId;
    }

    public SettingItem(String itemId, int groupId, int itemType, int nameResId, int descriptionResId) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.itemType = itemType;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;
    }

    public SettingItem(String itemId, int groupId, int itemType, int nameResId, int descriptionResId, String[] onOffLabels) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.itemType = itemType;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;
        this.onOffLabels = onOffLabels;
    }

    public SettingItem(String itemId, int groupId, int itemType, int nameResId, int descriptionResId, String[] valueOptions, String[] onOffLabels) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.itemType = itemType;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;
        this.valueOptions = valueOptions;
        this.onOffLabels = onOffLabels;
    }

    /**
     * Uses literal unit and description text instead of resource ids, so both resource ids stay at
     * -1.
     */
    public SettingItem(String itemId, int groupId, int itemType, String unit, String description, String[] valueOptions, String[] onOffLabels) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.itemType = itemType;
        this.unit = unit;
        this.description = description;
        this.valueOptions = valueOptions;
        this.onOffLabels = onOffLabels;
    }

    /**
     * With at least two options, returns the option spelled on or off in any case. For example,
     * options {"Off","On"} with me 1 give "On". Otherwise, or when no option matches, it returns
     * "ON" for 1 and "OFF" for any other value.
     */
    public String labelFor(int me) {
        if (valueOptions == null || valueOptions.length < 2) {
            return me == 1 ? "ON" : "OFF";
        } else {
            for (String v : valueOptions) {
                if ((me == 1 && v.equalsIgnoreCase("on"))
                        || (me == 0 && v.equalsIgnoreCase("off"))) {
                    return v;
                }
            }
        }
        return me == 1 ? "ON" : "OFF";
    }

    /**
     * A switch always stays a switch. A text row becomes a switch when it has no options and no
     * labels, or two labels starting with on/off. For example, labels {"off","on"} give
     * TYPE_SWITCH, while options {"720P","1080P"} with no labels keep TYPE_TEXT.
     */
    public int resolveType() {
        if (itemType == TYPE_SWITCH || itemType == TYPE_TEXT) {
            if (itemType == TYPE_SWITCH || (onOffLabels == null && valueOptions == null)) {
                return TYPE_SWITCH;
            }

            if (onOffLabels != null && onOffLabels.length == 2) {
                if (onOffLabels[0].equalsIgnoreCase("on") || onOffLabels[0].equalsIgnoreCase("off")) {
                    return TYPE_SWITCH;
                }
            }

            if (itemType==-1){
                return TYPE_TEXT;
            }
        }

        return itemType;
    }

    /**
     * Input and page rows are always editable. Other rows need a reported selectedIndex, and
     * seekbar or text rows also need at least two options to choose from.
     */
    public boolean isConfigurable() {
        if (itemType == TYPE_INPUT || itemType == TYPE_PAGE) {
            return true;
        } else {
            if (selectedIndex == -1) {
                return false;
            } else if (itemType == TYPE_SEEKBAR || itemType == TYPE_TEXT) {
                if (valueOptions == null || valueOptions.length <= 1) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Clears only the device-supplied state; key, group, names and type are kept.
     */
    public void reset() {
        selectedIndex = -1;
        valueOptions = null;
        onOffLabels = null;
    }
}
