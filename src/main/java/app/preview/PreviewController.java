/*
 * Starts and stops camera live preview on a background task queue and lets callers wait for the
 * outcome. startLive switches the camera's work mode, pauses or sets recording according to device
 * kind, turns preview on and starts the player; stopPreviewAsync stops the player and turns
 * preview off. The queued tasks set taskDone, which startPreviewSync and stopPreview poll. Both
 * paths write cameraService.isPreviewRunning, and recordInfo.uiHistoryStatus holds a recording
 * state to restore, with -1 meaning none.
 */
package app.preview;

import app.device.mode.GoPlusUtils;
import app.device.mode.RecordingState;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.camera.remote.CameraAddress;
import app.util.StringUtils;
import app.common.TaskExecutor;
import app.kit.base.common.util.ThreadUtil;
import app.nello.NelloUtils;
import player.base.PlayerInterface;
import player.base.PlayerState;
import lib.net.api.ApiResult;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.RecordInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs preview start and stop as tasks on the shared TaskExecutor. The Sync variants wait by polling
 * taskDone, which the queued task sets, rather than joining the task.
 */
public class PreviewController {
    public String tag = PreviewController.class.getSimpleName();
    public PlayerState player;
    public CameraService cameraService;
    /**
     * The sync callers set this false before posting, and the queued task sets it true when it
     * finishes.
     */
    public boolean taskDone = false;

    public PreviewController(PlayerState player, CameraService cameraService) {
        this.player = player;
        this.cameraService = cameraService;
    }

    public void startLive(final Device device) {
        TaskExecutor.clear();
        TaskExecutor.post(new NamedThread("toPlayLive") {
            @Override
            public void vrun() {
                try {
                    String url;
                    // devApiType 1 always switches to mode 1. A 2-second pause follows only when
                    // the mode actually changed and the device is brand "WJC", model "3970".
                    if(device.devApiType == 1) {
                        boolean needSleep = false;
                        if (cameraService.curWorkMode != 1) {
                            needSleep = true;
                        }
                        cameraService.swithchWorkMode(device, 1);
                        if(needSleep && !StringUtils.isEmpty(device.brand) && device.brand.equals("WJC") &&
                                !StringUtils.isEmpty(device.model) && device.model.equals("3970")) {
                            ThreadUtil.sleep(2000);
                        }
                    } else {
                        // Other device types switch only out of mode 2: type 7 goes to the mode
                        // mapped from RecordingState.curCaptureOrRecordMode, and the rest go to
                        // mode 1.
                        if (cameraService.curWorkMode == 2) {
                            if (device.devApiType == 7) {
                                cameraService.swithchWorkMode(device, GoPlusUtils.mapModeValue(RecordingState.curCaptureOrRecordMode, false));
                            } else {
                                cameraService.swithchWorkMode(device, 1);
                            }
                        }
                    }
                    //预览前暂停录制
                    if(NelloUtils.isOnrealDevice(device)) {
                        // For these devices recording is stopped if it is running, then restored
                        // at the end of the task, after preview has started.
                        if(device.recordInfo.isStarted) {
                            cameraService.cmdSender.setMediaRecordStatus(device, false);
                        }
                    } else if(device.devApiType == 9) {
                        cameraService.cmdSender.setMediaRecordStatus(device, true);
                        //-1表示之后不再恢复录制状态
                        device.recordInfo.uiHistoryStatus = -1;
                    } else {
                        // Other devices apply any pending restore now, before preview is enabled.
                        restoreRecordStatus(device);
                    }
                    cameraService.cmdSender.setMediaPreviewStatus(device, true);
                    ((PlayerInterface) player).setDataPort(device.avDataPort);
                    player.reset();
                    url = device.getLiveUrl();
                    if (StringUtils.isEmpty(url)) {
                        Logger.warn(tag, "get url failed:" + url);
                    } else {
                        int ret = player.startPreview(CameraAddress.url(url), 0);
                        // Only a 0 return marks preview as running. startPreviewSync reset the
                        // flag to false, so a failure leaves it false.
                        if (ret == 0) {
                            cameraService.isPreviewRunning = true;
                        }
                    }

                    //开始预览后恢复录制状态
                    if(NelloUtils.isOnrealDevice(device)) {
                        ThreadUtil.sleep(2000);
                        restoreRecordStatus(device);
                    }

                } catch (Exception e) {
                    Logger.error(tag, e);
                } finally {
                    // This is set in finally so that a waiting startPreviewSync returns early even
                    // when the task throws.
                    taskDone = true;
                }
            }
        });

    }

    public void startPreviewSync(Device device) {
        taskDone = false;
        cameraService.isPreviewRunning = false;
        startLive(device);
        // Polls every 300 ms starting from 5000, so there are at most 17 sleeps (about 5.1 s)
        // before giving up. A timeout only logs a warning; the task may still run afterwards.
        int delay = 5000;
        //等待任务池所有任务执行完
        while(delay > 0 && !taskDone) {
            ThreadUtil.sleep(300);
            delay -= 300;
        }
        if(delay <= 0) {
            Logger.warn(tag, "wait player start task pool timeout !");
        }
    }

    public void stopPreview() {
        taskDone = false;
        stopPreviewAsync();
        // If player is null the stop task never sets taskDone, so this waits the full time.
        int delay = 5000;
        //等待任务池所有任务执行完
        while(delay > 0 && !taskDone) {
            ThreadUtil.sleep(300);
            delay -= 300;
        }
        if(delay <= 0) {
            Logger.warn(tag, "wait player stop task pool timeout !");
        }
    }

    /**
     * 按记录的uiHistoryStatus恢复录制状态。
     */
    public final void restoreRecordStatus(final Device device) {
        RecordInfo recordInfo = device.recordInfo;
        // With uiHistoryStatus 1 and isStarted false, the code sends "start recording". A failed
        // send is retried once after 300 ms, and the event is posted only on success.
        if (recordInfo.uiHistoryStatus != -1) {
            if(recordInfo.uiHistoryStatus != (recordInfo.isStarted ? 1 : 0)) {
                Logger.info(tag, "player resume rec status 1");
                ApiResult res = cameraService.cmdSender.setMediaRecordStatus(device,
                        (device.recordInfo.uiHistoryStatus == 1) ? true : false);
                if (!res.isSuccess()) {
                    ThreadUtil.sleep(300);
                    res = cameraService.cmdSender.setMediaRecordStatus(device,
                            (device.recordInfo.uiHistoryStatus == 1) ? true : false);
                }
                if (res.isSuccess()) {
                    EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, device.recordInfo.isStarted));
                }
            }
        }
        // This reset happens in every case, so a stored state is applied at most once.
        device.recordInfo.uiHistoryStatus = -1;
        Logger.info(tag, "player resume rec status 2");
    }

    public void stopPreviewAsync() {
        // isPreviewRunning is set true here and is cleared only when the stop task runs with a
        // non-null player.
        cameraService.isPreviewRunning = true;
        TaskExecutor.clear();
        TaskExecutor.post(new NamedThread("toStop") {
            @Override
            public void vrun() {
                if(player != null){
                    player.stop();
                    // Preview-off is sent to the CameraService module's curConnectedDevice, looked
                    // up through DalterexSDK, not to the device that startLive used.
                    cameraService.cmdSender.setMediaPreviewStatus(DalterexSDK.getModule(CameraService.class).curConnectedDevice, false);
                    DalterexSDK.getModule(CameraService.class).isPreviewRunning = false;
                    taskDone = true;
                }
            }
        });
    }


}
