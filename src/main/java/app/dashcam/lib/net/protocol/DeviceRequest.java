package app.dashcam.lib.net.protocol;

/**
 * A detection request for a camera. DeviceHelper.passThrough takes one and reads nothing from it,
 * so it carries no fields.
 */
public class DeviceRequest {
}
