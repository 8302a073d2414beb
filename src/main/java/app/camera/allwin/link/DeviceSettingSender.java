/*
 * Sends a simple setting change as a setdeviceinfo URL and, on success, records the chosen index
 * in the shared setting table.
 */
package app.camera.allwin.link;

import app.device.cam.SettingItem;
import app.camera.remote.RemoteCommander;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

public class DeviceSettingSender extends AbsDevApiSender {
   @Override
   public ApiResult setSimpleItemAction(String settingKey, Device dev, int wantSetVal) {
      // settingKey must exist in the table. When options exist, wantSetVal must be a valid index
      // into them.
      SettingItem item = DalterexSDK.settingTable.items.get(settingKey);
      String[] valueOpts = item.valueOptions;

      // send the option label when the item has one, otherwise the raw index
      Object val = (null != valueOpts) ? valueOpts[wantSetVal] : Integer.valueOf(wantSetVal);
      String param = String.format("setdeviceinfo/?custom=1&cmd=%s&par=%s", settingKey, val);

      AbsApi api = AbsApi.Config_Simple_Setting;
      // The URL is stored on the shared Config_Simple_Setting object, so each call overwrites the
      // url left by the previous one.
      api.url = param;
      ApiResult result = RemoteCommander.send(dev, api);
      if (result.isOk()) {
         item.selectedIndex = wantSetVal;
      }

      return result;
   }

}
