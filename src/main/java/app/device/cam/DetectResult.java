/*
 * Carries one detection outcome: success flag, found info, code.
 */
package app.device.cam;

public class DetectResult {
    public boolean success;
    public SocDetectInfo info;
    public int code;
}
