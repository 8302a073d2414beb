/*
 * Checks that the settings table factory picks a table by devType, and how a setting item decides
 * whether it gets a row and of which type. Items are looked up by key in a table's items map.
 * isConfigurable and resolveType read the item's selectedIndex, valueOptions and onOffLabels,
 * which the reply handlers fill. The second test installs a table as the SDK's static
 * settingTable, which the handler writes into, and resets it to null in finally so later tests see
 * no table. No Robolectric runner is used; the XML is parsed with the JDK's DocumentBuilder.
 */
package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.camera.api.device.nvt.handler.ConfigHandler;
import app.common.util.TextHelper;
import app.device.cam.SettingItem;
import app.device.cam.SettingsGroup;
import lib.net.api.HttpResponse;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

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
        // devType 5 has no table, so the factory returns null.
        assertNull(factory.getTable(device(5, null)));
        SettingsGroup nvt = factory.getTable(device(1, null));
        // The factory returns the same table object for devType 1, whether sp is null or "X".
        assertSame(nvt, factory.getTable(device(1, "X")));

        SettingsGroup region = new RegionSettingTable(device(8, "FH"));
        SettingItem sensor = region.items.get("0XD7B2");
        assertEquals("LOW", sensor.onOffLabels[1]); // this sp's order
        // no value from the camera yet: no row
        assertFalse(sensor.isConfigurable());
        // A value plus options turns the row on. selectedIndex 2 falls within the four options.
        sensor.selectedIndex = 2;
        sensor.valueOptions = new String[]{"0", "1", "2", "3"};
        assertTrue(sensor.isConfigurable());
        // With four options and no on/off pair set, the item resolves to a text row.
        assertEquals(SettingItem.TYPE_TEXT, sensor.resolveType());
        SettingItem park = region.items.get("0XD7B3");
        park.onOffLabels = new String[]{"OFF", "ON"};
        // Two on/off labels make a switch row.
        assertEquals(SettingItem.TYPE_SWITCH, park.resolveType());
        region.refresh();
        // refresh resets selectedIndex to -1.
        assertEquals(-1, sensor.selectedIndex);

        // Version parts compare as numbers, so 18 ranks above 9, and a missing trailing part
        // counts as 0.
        assertTrue(TextHelper.compareVersion("F666_V1.00.18", "F666_V1.00.9") > 0);
        assertTrue(TextHelper.compareVersion("F666_V1.00.17", "F666_V1.00.18") < 0);
        assertEquals(0, TextHelper.compareVersion("V1.2", "V1.2.0"));
        // truncate keeps the first 13 characters.
        assertEquals("NVT_STUB_LONG", TextHelper.truncate("NVT_STUB_LONG_NAME", 13));
    }

    private static HttpResponse reply(String body) throws Exception {
        // Built by hand instead of through the socket parser: the body is wrapped in a Function
        // element and parsed directly into the document.
        HttpResponse r = new HttpResponse(0);
        r.document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<Function>" + body + "</Function>")));
        return r;
    }

    @Test
    public void nvtRepliesFillTheTableRows() throws Exception {
        Device dev = device(1, null);
        DalterexSDK.settingTable = new CaptureSettingTable(dev);
        try {
            ConfigHandler handler = new ConfigHandler();
            // Capability is read before values, so 9036 already has its OFF/ON options when its
            // value arrives.
            handler.readCapability(dev, reply("<Item><Cmd>9036</Cmd><Option><Index>0</Index><Id>OFF</Id></Option>"
                    + "<Option><Index>1</Index><Id>ON</Id></Option></Item>"));
            handler.readValues(dev, reply("<Cmd>9036</Cmd><Status>1</Status><Cmd>9038</Cmd><Status>1</Status>"));
            SettingItem cycle = DalterexSDK.settingTable.items.get("9036");
            // Two options, OFF and ON, make 9036 a switch. Its value of 1 becomes selectedIndex 1
            // and cycleRecSwitch 1.
            assertEquals(SettingItem.TYPE_SWITCH, cycle.resolveType());
            assertEquals(1, cycle.selectedIndex);
            assertEquals(1, dev.params.cycleRecSwitch);
            // a value without options from the camera: no row
            assertFalse(DalterexSDK.settingTable.items.get("9038").isConfigurable());
        } finally {
            DalterexSDK.settingTable = null;
        }
    }
}
