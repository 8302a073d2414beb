/*
 * Supplies the arguments for logon, logout and clock-setting commands, and passes a successful
 * base-info reply to BasicHelper. All other APIs get an empty argument and have their replies
 * ignored.
 */
package app.camera.api.handler;

import app.camera.api.helper.BasicHelper;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

public class BasicCommandHandler extends BaseCommandHandler {

    public BasicHelper basicHelper = new BasicHelper();

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        Device device = (Device) request.device;
        switch (api) {
            case Basic_Auth_Logon:
            case Basic_Auth_Logout:
                // Logon and logout both send the device's app IP, so request.device must be a
                // non-null Device.
                return device.appIp;
            case Basic_Device_SetDate:
                // Reads the current local time in the default time zone at the moment the path is
                // built.
                Calendar c = new GregorianCalendar();
                int year = c.get(Calendar.YEAR);
                // Calendar months start at zero, so one is added to send months 1 to 12.
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DATE);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                int second = c.get(Calendar.SECOND);
                // Produces 14 digits with no separators: a four-digit year, then zero-padded
                // two-digit month, day, hour, minute and second.
                return String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);
        }
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult data) {
        // Only successful JSON replies with a value map reach the switch. Every other result is
        // ignored.
        if (!(data instanceof JsonResponse) || data.code != 0)
            return;
        Map<String, String> values = ((JsonResponse) data).values;
        if (null == values)
            return;
        Device device = (Device) data.device;
        switch (api) {
            case Basic_Device_GetBaseinfo:
                basicHelper.handleDeviceInfo(device, values);
                break;
        }
    }
}
