/*
 * Process-wide holder of the SDK connection to one camera: the transport, the camera and pancam
 * sessions, and the per-feature clients built on them. openDevice tears down any previous session
 * and binds the current Device and its status. connectTo then opens the transport and sessions,
 * and initClients builds the clients; destroy reverses this. The clients stay null until a
 * connection succeeds, so refreshState and the router depend on a prior successful openDevice.
 */
package app.camera.device.api;

import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;
import com.dalterex.app.core.custom.impl.soc.icatch.sdkapi.PanoramaPreviewPlayback;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.stabilization.DeviceSettingsManager;
import app.camera.device.api.client.InfoManager;
import app.camera.device.api.client.LiveManager;
import app.camera.device.api.client.PanoramaManager;
import app.camera.device.api.client.PlaybackManager;
import app.camera.device.api.client.Stabilizer;
import app.camera.device.api.client.StateManager;
import app.camera.device.api.status.CameraStatus;

import lib.base.util.Logger;

public class ICatchManager {
    public static final String TAG = "ICatchMgr";
    public CameraSession session;
    public PancamHolder pancamHolder;
    public PlaybackManager playbackClient;

    public PanoramaManager panoramaClient;

    public LiveManager liveClient;

    public DeviceSettingsManager propertyClient;
    public StateManager stateClient;
    public DeviceSettingsManager controlClient;

    public CameraProxy cameraProxy;

    public InfoManager infoClient;

    public ICatchINETTransport transport;

    /**
     * Mode value chosen by refreshState: 2 for idle or unknown, 3 for playback, 4 for recording;
     * the same value is sent to the camera proxy.
     */
    public int connectStatus;

    public Device device;
    public CameraStatus deviceInfo;

    /**
     * Created lazily by getInstance under a class lock.
     */
    public static ICatchManager instance = null;

    // 0: connected, 1: disconnected
    public int connectState = 1;

    public static ICatchManager getInstance() {
        if (instance == null) {
            synchronized (ICatchManager.class) {
                if (instance == null) {
                    instance = new ICatchManager();
                }
            }
        }
        return instance;
    }

    /**
     * connectState is set to 1 first and reaches 0 only when both sessions connect and the proxy
     * is built; the pancam session connects only after the camera session succeeds. Exceptions are
     * logged, and the result is read from connectState.
     */
    public final boolean connectTo(String ipAddr){
        Logger.d(TAG, "start to connet to device.");
        session = new CameraSession();
        pancamHolder = new PancamHolder();

        transport = new ICatchINETTransport(ipAddr);
        connectState = 1;
        try {
            transport.prepareTransport();
            boolean ret1 = session.connect(transport,true);
            boolean ret2 = ret1 && pancamHolder.connect(transport);
            boolean ret = ret1 && ret2;
            if(ret){
                cameraProxy = new CameraProxy(session.getCameraSession().getControlClient(),
                        ICatchCameraSession.getCameraAssist(transport));
                connectState = 0;
                initClients();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        boolean ret = connectState==0;
        return ret;
    }

    public boolean destroyed = true;

    /**
     * The leading destroy does nothing when already destroyed. On failure, destroyed is cleared
     * first so the second destroy really closes the partly opened transport and sessions, then the
     * device binding is dropped. A device is bound only when the camera service's current device
     * reports connected.
     */
    public synchronized boolean openDevice(String ipAddr){
        destroy(false);
        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if(device!=null && device.isConnected()){
            this.device = device;
            this.deviceInfo = StatusFactory.create(device);
        }
        boolean ret = connectTo(ipAddr);
        if(!ret){
            destroyed = false;
            destroy(false);
            this.device = null;
            this.deviceInfo = null;
            return false;
        }
        destroyed = false;
        return true;
    }

    public boolean isConnected(){
        return connectState==0;
    }

    public final void initClients() {
        Logger.d(TAG, "initClient");
        ICatchCameraSession camSession = session.getCameraSession();
        ICatchPancamSession panSession = pancamHolder.getPancamSession();
        try {
            infoClient = new InfoManager(camSession.getInfoClient());
            // propertyClient and controlClient are the same object, which the playback client
            // receives as its settings manager. An exception is logged and leaves every client
            // after the failing one unset.
            propertyClient = new DeviceSettingsManager(camSession.getPropertyClient(),camSession.getControlClient());
            controlClient = propertyClient;
            stateClient =new StateManager(camSession.getStateClient());
            playbackClient = new PlaybackManager(camSession.getPlaybackClient());
            Stabilizer stabilizer = new Stabilizer(panSession);
            PanoramaPreviewPlayback playback =
                    new PanoramaPreviewPlayback(panSession);
            liveClient = new LiveManager(panSession);
            panoramaClient = new PanoramaManager(panSession);
            playbackClient.setSettingsManager(controlClient);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        PropertyInitializer initer = new PropertyInitializer(controlClient);
    }

    /**
     * The bound device and status are replaced only when none is bound or the uuid differs, so
     * repeated updates for the same camera keep the existing status object.
     */
    public synchronized void updateDevice(Device device){
        if(device==null){
            return;
        }
        Logger.d(TAG, "update device :"+device.deviceName+"，uuid:"+device.devUuid);
        if(this.device==null||(this.device!=null&&!this.device.devUuid.equals(device.devUuid))){
            this.device = device;
            this.deviceInfo = StatusFactory.create(device);
        }
    }

    /**
     * Needs stateClient and cameraProxy, which exist only after a successful connect.
     */
    public void refreshState(){
        if(stateClient.isIdle()){
            connectStatus = 2;
        }else if(stateClient.isRecording()){
            connectStatus = 4;
        }else if(stateClient.isPlayback()){
            connectStatus = 3;
        }else{
            connectStatus = 2;
        }
        cameraProxy.setMode(connectStatus);
    }

    /**
     * busy is set by the router while file lists load; thumbnailAllowed gates
     * ICatchHelper.saveThumbnail.
     */
    public boolean busy = false;
    public  boolean thumbnailAllowed = true;

    /**
     * Returns at once when already destroyed. The transport is destroyed before the sessions
     * close. With isDisconnect, the camera service is notified while device is still set, before
     * it is cleared.
     */
    public synchronized void destroy(boolean isDisconnect){
        if(destroyed){
            return;
        }
        Logger.d(TAG, "icatch mgr destroy...");
        connectState = 1;
        try {
            if(transport!=null){
                transport.destroyTransport();
            }
            if(session!=null){
                session.close();
                pancamHolder.close();
                session = null;
                pancamHolder = null;
            }
        } catch (Exception e) {
            Logger.e(TAG,e);
        }
        if(isDisconnect){
            DalterexSDK.getModule(CameraService.class).deviceDisconnect(device);
        }
        device = null;
        deviceInfo = null;
        destroyed = true;
        Logger.d(TAG, "icatch mgr destroy done");
    }

    
}
