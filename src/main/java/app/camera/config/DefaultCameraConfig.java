/*
 * Supplies a fixed camera configuration: mutable cache and preview flags, debug mode taken from
 * the SDK's global app mode, an OS API-level gate, and constant answers for download, share and
 * cloud support.
 */
package app.camera.config;

import android.os.Build;

import com.dalterex.app.core.modules.base.DalterexSDK;

public class DefaultCameraConfig implements CameraConfig {
    public boolean cacheEnabled=true;
    public boolean previewEnabled=true;
    @Override
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    @Override
    public boolean isDebugMode() {
        // Debug only when the global app mode value is exactly 1; any other value reads as
        // non-debug.
        return DalterexSDK.appMode.mode == 1;
    }

    @Override
    public boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }

    @Override
    public boolean isDownloadSupported() {
        return true;
    }

    @Override
    public boolean isShareSupported() {
        return true;
    }

    @Override
    public boolean isCloudSupported() {
        return false;
    }
}
