/*
 * Holds a camera's current mode, starting at 1, and its previous mode, starting at -1, as public
 * fields with plain getters and setters. The other setters and the nested Options.applyOptions
 * take values but their bodies are empty.
 */
package app.cmd.json;

import java.util.List;

public class CameraSettings {

    public int mode = 1;
    /**
     * Nothing in this class changes lastMode except setLastMode; setMode does not copy the old
     * mode into it.
     */
    public int lastMode = -1;

    public int getLastMode() {
        return lastMode;
    }

    public int getMode() {
        return mode;
    }

    public void setLastMode(int lastMode) {
        this.lastMode = lastMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public static class Options {
        public void applyOptions(List<String> options) {
        }
    }

    public void setOptions(Options options) {
    }

    public void setName(String name) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setNames(String[] names) {
    }

    public void setLabel(String label) {
    }

    public void setVisible(boolean visible) {
    }

    public void setValues(String[] values) {
    }

    public void setSummary(String summary) {
    }

    public void setKeys(String[] keys) {
    }

    public void setDescription(String description) {
    }

    public void setTags(String[] tags) {
    }

    public void setHint(String hint) {
    }

    public void setItems(String[] items) {
    }

    public void setAliases(String[] aliases) {
    }
}
