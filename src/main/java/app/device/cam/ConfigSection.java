/*
 * Base for a lazily built command map. The first getSections call creates the map and runs
 * initialize, which calls load, the hook subclasses override to fill it.
 */
package app.device.cam;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import java.util.HashMap;
import java.util.Map;

public abstract class ConfigSection {

    public final String simpleName;
    public Map<String, CommandEntry> sectionMap;

    public ConfigSection() {
        simpleName = this.getClass().getSimpleName();
    }

    public synchronized Map<String, CommandEntry> getSections() {
        // The map is assigned before initialize so load can put entries into it; synchronized
        // keeps that to one build.
        if (sectionMap == null) {
            sectionMap = new HashMap<>();

            initialize();
        }
        return sectionMap;
    }

    public void initialize(){
        load();
    }

    public void load(){

    }

    public void applySetting(SettingItem item) {

    }

    public void removeSetting(SettingItem item) {

    }


}
