/*
 * Settings router for this camera type: it loads every setting value with one remote command and
 * fills fixed option and label tables for speaker volume and g-sensor.
 */
package app.nello;

import app.camera.remote.RemoteCommander;

import lib.net.api.ApiResult;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

public class NelloSettingRouter extends AbsDeviceSettingRouter {

	
	public NelloSettingRouter(Context context) {
		super(context);
	}


	@Override
	public ApiResult loadingSettingItems(Device device) {
		// A failed first request is retried once, and the second result is returned whether or not
		// it succeeds.
		ApiResult result = RemoteCommander.send(device, AbsApi.Config_All_Items_Value );
		if ( !result.isSuccess() ){
			result  = RemoteCommander.send(device, AbsApi.Config_All_Items_Value );
		}
		return result;
	}

	@Override
	public void updateLabels(Device device) {

	}


	@Override
	public void loadingSettingCapability(Device device) {
		super.loadingSettingCapability(device);
		DeviceParamInfo params = device.params;
		
		// Options and labels are parallel arrays matched by index, so "12" pairs with "middle".
		params.voiceSpeakerOptions =  new String[]{"0","5","12","20"};
		params.voiceSpeakerLabels = new String[]{"off","low","middle","high"};
		

		params.gSensorOptions = new String[]{"254","14","12","8"};
		params.gSensorLabels = new String[]{"off","low","middle","high"};
		
		// updateLabels has an empty body here, so this call does nothing unless a subclass
		// overrides it.
		updateLabels(device);
		
	}

}
