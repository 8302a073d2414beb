/*
 * Builds camera command strings for the camera-switch, live-stream, record-status, preview-action
 * and work-mode calls, and applies replies to the Device's record info and camera-count options.
 * buildRequest puts the command into the request. handleResponse then reads the parsed HTTP reply
 * document that comes back for it.
 */
package app.camera.api.handler2;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;

import app.album.remote.sync.RemoteImageCreator;
import app.camera.link.NvtUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

public class DeviceRecordHandler extends ApiHandler {

	public DeviceRecordHandler() {
		new RemoteImageCreator();
	}

	@Override
	public String buildRequest(AbsApi api,ApiRequest req) {
		Device dev = (Device)req.target;
		DeviceParamInfo profile = dev.params;
		if (req.param == null) {
			return "";
		} else {
			// The device's command prefix comes first. The five calls below append their raw param
			// after it, and any other call sends the prefix alone.
			String data = resolveCmdForDevice(api,dev);
			switch (api) {
			case Media_Play_SwitchCamera:
				data += req.param;
				break;
			case Media_Start_Live:
				data += req.param;
				break;
			case Media_Video_SetRecordStatus:
				data += req.param;
				break;
			case Media_Video_SetPreviewAction:
				data += req.param;
				break;
			case Media_Work_SetWorkMode:
				data += req.param;
				break;
			default: break;
			}
			req.data = data;
		}
		return "";
	}

	@Override
	public void handleEvent(Device dev,Object event,Object data) {
	}

	@Override
	public void handleResponse(AbsApi api,ApiResult r) {
		// Failed results and non-HTTP results leave the device untouched.
		if (!(r instanceof HttpResponse) || (r.code != 0)) {
			return;
		}
		HttpResponse resp = (HttpResponse) r;
		if (resp.document == null) {
			return;
		}
		Device dev = (Device) r.target;
		DeviceParamInfo cfg = dev.params;
		// calls are matched by their AbsApi ordinal
		int apiIndex = api.ordinal();
		// Only 198 and 202 break out of the switch and reach the status-code step below; every
		// other case returns before it.
		switch (apiIndex) {
		case 198:
		case 202:
			break;
		case 200: {
			// the device reports seconds
			long seconds = NvtUtils.getValueCode(resp);
			// A reply of 90 gives 90000 milliseconds.
			dev.recordInfo.times = seconds * 1000L;
		} return;
		case 199: {
			long rsp_status_val = NvtUtils.getValueCode(resp);
			// Zero or a negative value counts as stopped.
			if (rsp_status_val > 0) {
				dev.recordInfo.started();
			} else {
				dev.recordInfo.stoped();
			}
		} return;
		case 209: {
			long camCount = NvtUtils.getValueCode(resp);
			// With more than one camera, the three options are filled only when none are set yet,
			// and an unset index of -1 becomes 0. Options that are already present are kept as
			// they are.
			if (camCount > 1) {
				String[] camNumOpt = dev.params.camNumOptions;
				if (camNumOpt == null || camNumOpt.length == 0) {
					DeviceParamInfo cameraConfig = dev.params;
					cameraConfig.camNumOptions = new String[]{"0","1","2"};
					if (cameraConfig.camNumIndex == -1) {
						cameraConfig.camNumIndex = 0;
					}
					return;
				}
			}
			// A count of zero or below leaves the options unchanged.
			if (camCount == 1) {
				dev.params.camNumOptions = null;
			}
		} return;
		default: return;
		}
		// keep the status code returned by the device as the result code
		r.code = (int) NvtUtils.getStatusCode(resp);
		// a snapshot taken (202) becomes a new remote image
		if (apiIndex == 202 && r.code == 0) {
			RemoteImageCreator.createRemoteImage(r);
		}
	}

}
