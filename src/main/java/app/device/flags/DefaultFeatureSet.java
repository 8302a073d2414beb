/*
 * Configuration with caching and preview turned on that always reports its feature as enabled.
 */
package app.device.flags;

import app.camera.config.DefaultCameraConfig;

public class DefaultFeatureSet extends DefaultCameraConfig {

   public DefaultFeatureSet() {
       this.cacheEnabled = true;
       this.previewEnabled = true;
   }

   @Override
   public boolean isFeatureEnabled(){
       return true;
   }
}
