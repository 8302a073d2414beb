/*
 * Builds the camera config for this device by turning on the motion, photo, WDR and GPS flags
 * after the base config is set up. HDR is turned on only when the SDK runs in papago app mode.
 */
package app.camera.allwin.link;

import app.camera.config.DeviceCameraConfig;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

public class AllWinDeviceConfig extends DeviceCameraConfig {

   public AllWinDeviceConfig(Device dev) {
      super(dev);
      motionEnabled = true;
      photoEnabled = true;
      wdrEnabled = true;
      gpsEnabled = true;
      if (DalterexSDK.appMode == AppMode.papago) {
         hdrEnabled = true;
      }
   }
}
