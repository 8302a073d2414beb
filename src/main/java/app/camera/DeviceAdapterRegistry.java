/*
 * Chooses the camera adapters used by the app. selectAdapter picks one process-wide CameraConfig
 * from the AppMode, and getDeviceAdapter builds a DeviceCameraConfig for each Device it is given.
 * A device's adapter is chosen first by its model string, then by its numeric devApiType, and
 * falls back to a plain DeviceCameraConfig. Matched adapters are cached per Device in a HashMap,
 * so lookups rely on Device's equals and hashCode and return the same object on later calls, while
 * fallback objects are rebuilt each time.
 */
package app.camera;

import app.detect.ApiType2Device;
import app.camera.link.ApiType1Device;
import app.device.mode.ApiType7Device;
import app.camera.router.DeviceModeConfig;
import app.camera.router2.ProDeviceRouter;
import app.lib.base.core.camera.adapter.api.type3.ApiType3Device;
import app.nello.ApiType5Device;
import app.camera.allwin.link.AllWinDeviceConfig;
import app.camera.device.api.DeviceCapabilities;
import app.lib.base.core.camera.adapter.api.type9.ApiType9Device;
import app.device.capability.BaseCapability;
import app.device.capability.DisabledCapability;
import app.device.capability.DisabledCapabilityB;
import app.device.capability.DisabledCapabilityD;
import app.device.capability.DisabledOnlyCapability;
import app.device.capability.EnabledCapability;
import app.device.capability.EnabledCapabilityC;
import app.device.capability.EnabledOnlyCapability;
import app.device.capability.ExtendedCapability;
import app.device.capability.FullyDisabledCapability;
import app.device.capability.FullyDisabledCapabilityAlt;
import app.device.capability.FullyDisabledCapabilityB;
import app.device.capability.LegacyDisabledCapability;
import app.device.capability.ModeCapability;
import app.device.capability.NeoMeCapability;
import app.device.capability.PartialCapability;
import app.device.capability.PlainCapability;
import app.device.flags.DefaultFeatureSet;
import app.device.models.DeviceModelVariant;
import app.device.capability.special.SpecialModeCapability;
import app.device.capability.stub.StubCapability;
import app.device.capability.tuned.TunedModeCapability;
import app.device.capability.unit.UnitCapability;
import app.device.capability.wide.WideEnabledCapability;
import app.camera.config.CameraConfig;
import app.camera.config.DefaultCameraConfig;
import app.camera.config.DeviceCameraConfig;
import app.util.StringUtils;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理device 和 依赖设备类型的对应 适配类，使用时统一选择
 */
public class DeviceAdapterRegistry {
    /**
     * Replaced on each selectAdapter call; null until the first one.
     */
    public CameraConfig adapter;
    /**
     * Holds only adapters found through a model or devApiType match; the generic fallback is never
     * stored here.
     */
    public Map<Device, DeviceCameraConfig> deviceAdapters = new HashMap<>();

    public void selectAdapter(AppMode appMode) {

        // A null appMode makes this enum switch throw a NullPointerException. Modes with no case,
        // such as pioneer or baoshida, get DefaultCameraConfig, and xbhk and kaedear each get
        // their own ModeCapability instance.
        switch (appMode) {
            case lenovo:
            case yilu:
            case yilu_daping:
                adapter = new DefaultFeatureSet();
                break;
            case onreal:
                adapter = new NeoMeCapability();
                break;
            case xiaoshuai:
            case xiaoshuai_daping:
                adapter = new WideEnabledCapability();
                break;
            case hpmizhi:
                adapter = new FullyDisabledCapability();
                break;
            case pasens:
            case carpotato:
                adapter = new DisabledOnlyCapability();
                break;
            case mufuvideo:
                adapter = new FullyDisabledCapabilityAlt();
                break;
            case feichang:
                adapter = new EnabledCapability();
                break;
            case kroad:
                adapter = new DisabledCapabilityB();
                break;
            case papago:
                adapter = new EnabledOnlyCapability();
                break;
            case xbhk:
                adapter = new ModeCapability();
                break;
            case navycrest:
            case peztio:
                adapter = new BaseCapability();
                break;
            case gocam:
                adapter = new EnabledCapabilityC();
                break;
            case sargo:
                adapter = new PlainCapability();
                break;
            case honourrobot:
                adapter = new StubCapability();
                break;
            case lufengzhe:
                adapter = new UnitCapability();
                break;
            case wuling:
                adapter = new FullyDisabledCapabilityB();
                break;
            case fitcamx:
                adapter = new ExtendedCapability();
                break;
            case kaedear:
                adapter = new ModeCapability();
                break;
            case theta:
                adapter = new DisabledCapabilityD();
                break;
            case Viidure:
            case Viidure_daping:
                adapter = new SpecialModeCapability();
                break;
            case luzhitong:
                adapter = new PartialCapability();
                break;
            case motocam:
                adapter = new LegacyDisabledCapability();
                break;
            case helloxd:
                adapter = new DisabledCapability();
                break;
            case looking:
                adapter = new TunedModeCapability();
                break;
            default:
                adapter = new DefaultCameraConfig();
                break;
        }
    }


    /**
     * 根据设备获取适配器，没有则重头开始
     */
    public DeviceCameraConfig getDeviceAdapter(Device device) {
        // A null device gets no adapter, and nothing is cached.
        if (device == null) {
            return null;
        }
        DeviceCameraConfig cc = deviceAdapters.get(device);
        if (cc != null) {
            return cc;
        }

        //优先判断 设备类型
        if (!StringUtils.isEmpty(device.model)) {
            // Model takes precedence, so a device with model "D23" gets DeviceModelVariant
            // whatever its devApiType.
            switch (device.model) {
                case "D23":
                    cc = new DeviceModelVariant(device);
                    break;
            }
        }

        //设备类型不匹配，则判断devApiType
        if (cc == null) {
            // Codes 1 to 10 each map to one adapter; any other value, such as 0 or 11, leaves cc
            // null for the fallback below.
            switch (device.devApiType) {
                case 6:
                    cc = new AllWinDeviceConfig(device);
                    break;
                case 4:
                    // If this factory or the one for code 7 returns null, the device still ends up
                    // with the fallback below.
                    cc = DeviceModeConfig.create(device);
                    break;
                case 7:
                    cc = ApiType7Device.newInstance(device);
                    break;
                case 1:
                    cc = new ApiType1Device(device);
                    break;
                case 2:
                    cc = new ApiType2Device(device);
                    break;
                case 3:
                    cc = new ApiType3Device(device);
                    break;
                case 5:
                    cc = new ApiType5Device(device);
                    break;
                case 9:
                    cc = new ApiType9Device(device);
                    break;
                case 8:
                    cc = new DeviceCapabilities(device);
                    break;
                case 10:
                    cc = new ProDeviceRouter(device);
                    break;
            }
        }

        // The fallback is returned uncached, so a device of unknown type gets a new
        // DeviceCameraConfig on every call.
        if (cc == null) {
            //默认值
            cc = new DeviceCameraConfig(device);
        } else {
            //不为null的才缓存起来
            deviceAdapters.put(device, cc);
        }


        return cc;
    }
}
