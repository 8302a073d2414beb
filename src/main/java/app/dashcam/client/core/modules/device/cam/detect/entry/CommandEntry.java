/*
 * A plain holder whose constructors chain from one argument up to four. The one-argument form sets
 * cmd to "". Every shorter form leaves options and labels null.
 */
package app.dashcam.client.core.modules.device.cam.detect.entry;

/**
 * One device-specific command in a camera's command map (ConfigSection), keyed by the AbsApi name.
 * {@code command} is the request text the family sends (an NVT query such as
 * "/?custom=1&amp;cmd=2006&amp;par=", an MStar "set&amp;property=..&amp;value=", a Hisi CGI, a
 * Jieli topic ...); "" marks a command the device does not support. {@code cmd} is the NVT command
 * number (or the MStar property key); {@code options}/{@code labels} list the values the device
 * accepts and their display names.
 */
public class CommandEntry {
    public String command;
    public String cmd;
    public String[] options;
    public String[] labels;

    public CommandEntry(String command) {
        this(command, "");
    }

    public CommandEntry(String command, String cmd) {
        this.command = command;
        this.cmd = cmd;
    }

    public CommandEntry(String command, String cmd, String[] options) {
        this(command, cmd);
        // The arrays are stored as given, not copied, so they stay shared with the caller.
        this.options = options;
    }

    public CommandEntry(String command, String cmd, String[] options, String[] labels) {
        this(command, cmd, options);
        this.labels = labels;
    }
}
