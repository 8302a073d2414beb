package app.camera.api.device.alarm.handler;

/**
 * MStar (devApiType 2) handler of the MANAGE module (card format, factory reset): the commands
 * answer only a status, which is the result code, so there is nothing to apply.
 */
public class DetectHandler extends AlarmHandler {
}
