/*
 * Builds storage and Wi-Fi management commands and turns a storage-list reply into DeviceSdCard
 * entries on the device. buildRequest appends a value to the device command prefix: the Wi-Fi name
 * or password from a JSON param, or the raw param for the card select, default and format calls.
 * handleResponse reads each Option element of the reply, sorts the cards, and stores them in
 * dev.params with matching option and label arrays.
 */
package app.camera.api.handler2;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;

import app.util.StringUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SdCardListHandler extends ApiHandler {

	@Override
	public String buildRequest(AbsApi api,ApiRequest req) {
		Device dev = (Device)req.target;
		String data = resolveCmdForDevice(api,dev);
		switch (api) {
		case Manage_Wifi_Name:
			// optString gives an empty string when the key is absent, so the command is then sent
			// with an empty value.
			data += ((JSONObject)req.param).optString("username");
			break;
		case Manage_Wifi_Password:
			data += ((JSONObject)req.param).optString("password");
			break;
		case Manage_Sdcard_Select:
		case Manage_Sdcard_SetDefault:
		case Manage_Sdcard_Format:
			data += req.param;
			break;
		default: break;
		}
		req.data = data;
		return "";
	}

	@Override
	public void handleEvent(Device dev,Object event,Object data) {
	}

	@Override
	public void handleResponse(AbsApi api,ApiResult r) {
		if (!(r instanceof HttpResponse) || (r.code != 0)) {
			return;
		}
		HttpResponse resp = (HttpResponse) r;
		Device dev = (Device)r.target;
		if (resp.document == null) {
			return;
		}
		switch (api) {
		case Manage_Sdcard_List:{
			// each <Option> element describes one storage card
			NodeList sdcardListNode = resp.document.getElementsByTagName("Option");
			int sdcardCount = sdcardListNode.getLength();
			if(sdcardCount > 0) {
				List<DeviceSdCard> sdCardList = new ArrayList<>(sdcardCount);
				for (int i=0; sdcardCount>i; i++) {
					DeviceSdCard sdCard = new DeviceSdCard();
					sdCardList.add(sdCard);
					NodeList elements = sdcardListNode.item(i).getChildNodes();
					for (int j = 0; j < elements.getLength(); j++) {
						Node node = elements.item(j);
						// Child elements with other names are ignored. A field whose element is
						// absent keeps its DeviceSdCard default.
						if ("Driver".equals(node.getNodeName())) {
							sdCard.driver = node.getTextContent();
						} else if("Name".equals(node.getNodeName())){
							sdCard.name = node.getTextContent();
							if("SD Card".equalsIgnoreCase(sdCard.name)) {
								sdCard.name = "TF Card";
							}
						}else if ("FreeSize".equals(node.getNodeName())) {
							// Size text that is not a number makes Long.parseLong throw
							// NumberFormatException out of this method.
							sdCard.sdFree = Long.parseLong(node.getTextContent());
						}  else if ("TotalSize".equals(node.getNodeName())) {
							sdCard.sdCapacity = Long.parseLong(node.getTextContent());
						}  else if ("Index".equals(node.getNodeName())) {
							sdCard.index = node.getTextContent();
						} else if ("Type".equals(node.getNodeName())) {
							sdCard.type = node.getTextContent();
						}
					}
					// A card with no Type falls back to its Index text.
					if(StringUtils.isEmpty(sdCard.type)) {
						sdCard.type = sdCard.index;
					}
				}
				if (sdCardList.size() > 0) {
					dev.status.emmcState = 0;
					// Sorting uses DeviceSdCard's own ordering. sdcardOptions and sdcardLabels are
					// filled after it, so index i in both arrays names the same card as
					// storageList.get(i).
					Collections.sort(sdCardList);
					DeviceParamInfo cfg = dev.params;
					cfg.storageList = sdCardList;
					cfg.sdcardOptions = new String[sdCardList.size()];
					cfg.sdcardLabels = new String[sdCardList.size()];
					for (int i = 0; sdCardList.size() > i; i++) {
						DeviceSdCard sdCard = sdCardList.get(i);
						// TotalSize 32000 and FreeSize 12000 give sdUsed 20000.
						sdCard.sdUsed = sdCard.sdCapacity-sdCard.sdFree;
						cfg.sdcardOptions[i] = sdCard.index;
						cfg.sdcardLabels[i] = sdCard.name;
					}
				}
			}
		} break;
		default:break;
		}
	}

}
