/*
 * Loads device settings by sending the full capability and item-value commands on top of the base
 * setting router. Each command is retried once if it fails.
 */
package app.camera.allwin.link;

import android.content.Context;

import app.camera.remote.RemoteCommander;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;

public class AllWinSettingRouter extends AbsDeviceSettingRouter {

   public AllWinSettingRouter(Context ctx) {
      super(ctx);
   }

   @Override
   public void loadingSettingCapability(Device dev) {
      // Base capability loading runs first. The capability command's retry result is not checked,
      // and updateLabels runs afterwards.
      super.loadingSettingCapability(dev);
      ApiResult result = RemoteCommander.send(dev, AbsApi.Config_All_Capability);
      if (!result.isSuccess()) {
         RemoteCommander.send(dev, AbsApi.Config_All_Capability);
      }
      updateLabels(dev);
   }

   @Override
   public ApiResult loadingSettingItems(Device dev) {
      ApiResult result = RemoteCommander.send(dev, AbsApi.Config_All_Items_Value);
      if (!result.isSuccess()) {
         // When the first attempt fails, the retry's result is returned, so the caller sees the
         // last attempt.
         result = RemoteCommander.send(dev, AbsApi.Config_All_Items_Value);
      }
      return result;
   }

   @Override
   public void updateLabels(Device dev) {
   }
}
