/*
 * Holds the product name separator and two helpers. createProductConfig returns a new command
 * registry for any device, and passThrough returns the detection info unchanged.
 */
package app.camera.allwin.link;

import app.device.cam.SocDetectInfo;
import app.camera.allwin.link.commands.AllwinCommandRegistry;
import app.dashcam.lib.net.protocol.DeviceRequest;

import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceHelper {
   public static final  String PRODUCT_SPLIT = "@";
   public static       AllwinCommandRegistry createProductConfig(Device device) {
      return new AllwinCommandRegistry();
   }

   public static SocDetectInfo passThrough(SocDetectInfo info, DeviceRequest request) {
      return info;
   }

}
