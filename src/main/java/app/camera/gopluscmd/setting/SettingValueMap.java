/*
 * A setting whose loadMenuCategories returns a fixed table from one set of integer codes to
 * another, instead of reading a menu.
 */
package app.camera.gopluscmd.setting;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.HashMap;
import java.util.Map;

public class SettingValueMap extends SettingBase {

    public SettingValueMap(Device camera) {
        super(camera);
    }

    /**
     * (Integer) -> (Integer) 映射
     *
     * @return 映射表
     */
    @Override
    public Map<Integer, Integer> loadMenuCategories() {
        // A new HashMap is built on each call, so callers may change it freely. For example, 514
        // maps to 519, 768 and 769 map to themselves, and keys such as 3 or 519 are absent, so get
        // returns null.
        Map<Integer, Integer> map =
                new HashMap<>();
        map.put(0, 0);
        map.put(1, 3);
        map.put(2, 5);
        map.put(512, 11);
        map.put(513, 14);
        map.put(514, 519);
        map.put(515, 520);
        map.put(516, 521);
        map.put(517, 63);
        map.put(518, 65);
        map.put(768, 768);
        map.put(769, 769);
        return map;
    }

}
