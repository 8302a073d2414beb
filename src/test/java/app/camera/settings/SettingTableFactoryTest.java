package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.common.util.TextHelper;
import app.device.cam.SettingItem;
import app.device.cam.SettingsGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.Test;

/** The settings tables per camera family, and the row rules the settings screen reads from their items. */
public class SettingTableFactoryTest {

    private static Device device(int devType, String sp) {
        Device dev = new Device();
        dev.devType = devType;
        dev.sp = sp;
        return dev;
    }

    @Test
    public void tablesAndRowRules() {
        SettingTableFactory factory = new SettingTableFactory();
        assertNull(factory.getTable(device(5, null)));
        SettingsGroup nvt = factory.getTable(device(1, null));
        assertSame(nvt, factory.getTable(device(1, "X")));
        SettingItem fov = nvt.items.get("9038");
        assertEquals("9038", fov.itemId);
        assertEquals(9000, fov.groupId);
        assertEquals(R.string.setting_table_name_fov, fov.nameResId);
        assertEquals(-1, fov.descriptionResId);

        SettingsGroup region = new RegionSettingTable(device(8, "FH"));
        SettingItem sensor = region.items.get("0XD7B2");
        assertEquals(9002, sensor.groupId);
        assertEquals(R.string.setting_table_name_sensor_sensitivity_hit, sensor.descriptionResId);
        assertEquals("LOW", sensor.onOffLabels[1]);
        // no value from the camera yet: no row
        assertFalse(sensor.isConfigurable());
        sensor.selectedIndex = 2;
        sensor.valueOptions = new String[]{"0", "1", "2", "3"};
        assertTrue(sensor.isConfigurable());
        assertEquals(SettingItem.TYPE_TEXT, sensor.resolveType());
        SettingItem park = region.items.get("0XD7B3");
        park.onOffLabels = new String[]{"OFF", "ON"};
        assertEquals(SettingItem.TYPE_SWITCH, park.resolveType());
        region.refresh();
        assertEquals(-1, sensor.selectedIndex);
        assertEquals(R.string.setting_table_name_sensor_sensitivity, sensor.nameResId);

        assertTrue(TextHelper.compareVersion("F666_V1.00.18", "F666_V1.00.9") > 0);
        assertTrue(TextHelper.compareVersion("F666_V1.00.17", "F666_V1.00.18") < 0);
        assertEquals(0, TextHelper.compareVersion("V1.2", "V1.2.0"));
        assertEquals("NVT_STUB_LONG", TextHelper.truncate("NVT_STUB_LONG_NAME", 13));
    }
}
