/*
 * Turns status and command replies from the camera's socket protocol into changes on a Device and
 * on the shared static RecordingState and CameraService fields. handleCommand switches on the
 * message's sub-mode. A general status reply goes to parseStatus, which runs updateSdStatus first
 * and then reads the mode, recording, microphone, stream-type and delete flags from fixed byte
 * positions. A menu-load reply goes to loadMenu, which reads a cached menu XML and takes the
 * firmware version from it through findVersion. Playback and menu traffic goes unchanged to the
 * two sub-handlers, and the debounce counters carry over between status replies on one instance.
 */
package app.camera.gopluscmd.handler;

import org.greenrobot.eventbus.EventBus;

import android.util.Log;

import app.device.mode.GoPlusUtils;
import app.device.mode.MenuSettingsStore;
import app.device.mode.RecordingState;
import app.util.StringUtils;

import lib.common.core.base.util.ByteUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import generalplus.com.GPCamLib.CamWrapper;
import generalplus.com.GPCamLib.GPXMLParse;
import generalplus.com.GPCamLib.MsgObj;

import java.io.File;
import java.util.ArrayList;

/**
 * 普翔平台,状态改变命令数据解析器
 */
public class GoPlusCmdHandlerHelper {

    public static final String TAG = "GoPlusCmdHandlerHelper";

    /**
     * These count status replies in a row that report stopped or recording. Each one resets the
     * other, and parseStatus only changes recordInfo once a count reaches 2.
     */
    public int consecutiveStopCount = 0;
    public int consecutiveRecordCount = 0;
    public MenuCommandHandler menuHandler;
    public PlaybackCommandHandler playbackHandler;

    public GoPlusCmdHandlerHelper() {
        menuHandler = new MenuCommandHandler();
        playbackHandler = new PlaybackCommandHandler();
    }

    /**
     * 处理设备返回的命令消息
     *
     * @param camera  执行命令的相机对象
     * @param msgObj  通信消息
     */
    public void handleCommand(Device camera, MsgObj msgObj) {
        // The switch below keys on i32Mode, while i32CMDIndex is passed to the sub-handlers as
        // "mode".
        int mode = msgObj.i32CMDIndex;
        int type = msgObj.i32Type;
        int subMode = msgObj.i32Mode;
        int cmdID = msgObj.i32CMDID;
        int dataSize = msgObj.i32DataSize;
        byte[] data = msgObj.pbyData;
        switch (subMode)// 第二模式的定义
        {
            case 0:                                            // 通用命令
                // In the general sub-mode only command IDs 1, 2 and 7 do anything; other IDs reach
                // the break.
                if (cmdID == 1) {        // 获得Device的一般状态信息
                    parseStatus(camera, msgObj);
                } else if (cmdID == 2) {// 载入XML档
                    loadMenu(camera);
                } else if (cmdID == 7) { //更改影片类型
                    CamWrapper.getComWrapperInstance().GPCamSetFileNameMapping("A=MOVI,avi;J=PICT,jpg;L=LOCK,avi;S=SOSO,avi");
                }
                break;
            case 1:                    // 录像模式
                Log.e(TAG, "GPSOCK_MODE_Record ... ");
                if (cmdID == 0) { // 开始录像或停止录像状态
                    // The reply toggles the local state instead of reading it from data, so a
                    // duplicated reply leaves recordInfo inverted until status polling corrects
                    // it.
                    if (camera.recordInfo.isStarted) {
                        camera.recordInfo.stoped();
                    } else {
                        camera.recordInfo.started();
                    }
                } else if (cmdID == 1) { // 麦克风禁用，启用状态
                    // This toggles between 1 and 0, and any value other than 1 becomes 1.
                    camera.params.voiceMicrophone = (camera.params.voiceMicrophone == 1) ? 0 : 1;
                }
                break;
            case 2:            // 单张拍照模式
                Log.e(TAG, "GPSOCK_MODE_CapturePicture OK... ");
                break;
            case 3:                // 回放模式
                Log.e(TAG, "GPSOCK_MODE_Playback ... ");
                // Playback and menu replies get the raw fields without the camera; sub-modes above
                // 4 are ignored.
                playbackHandler.handle(mode, type, subMode, cmdID, dataSize, data);
                break;
            case 4:                        // 菜单模式
                Log.v(TAG, "GPSOCK_MODE_Menu ... ");
                menuHandler.handle(mode, type, subMode, cmdID, dataSize, data);
                break;
        }
    }

    /**
     * 解析状态命令数据
     *
     * @param camera 接收数据的相机对象
     * @param msgObj 通信的消息体
     */
    public final void parseStatus(Device camera, MsgObj msgObj) {
        // The payload must cover indexes 0 to 8. The card fields at 15 and beyond are read only
        // when updateSdStatus finds enough bytes.
        byte[] bytes = msgObj.pbyData;

        // This must run first so that a card change can set RecordingState.isCheckRecStatus before
        // the recording check below reads it in the same call.
        updateSdStatus(camera, bytes);

        //判断模式状态
        int mode = bytes[0] & 0xff;
        switch (mode) {
            case 0:// 录像或停止录像状态
                // data[1] bit0
                boolean isRecording = ((((bytes[1] & 0xff) >> 0) & 0x00000001) != 0);
                Logger.info(TAG, "isRecording:" + isRecording + ", isCheckRecStatus:" + RecordingState.isCheckRecStatus);
                // When a re-check was requested, the reported state is applied at once, bypassing
                // the two-reply debounce. The flag is then cleared, so only one reply does this.
                if (RecordingState.isCheckRecStatus) {
                    if (isRecording) {
                        // 当前已录像时间
                        int totalTime = (bytes[5] & 0xff) + ((bytes[6] & 0xff) << 8) + ((bytes[7] & 0xff) << 16) + ((bytes[8] & 0xff) << 24);
                        camera.recordInfo.started(totalTime);
                    } else camera.recordInfo.stoped();
                    RecordingState.isCheckRecStatus = false;
                }

                if (!isRecording) {// 录像停止
                    consecutiveRecordCount = 0;
                    // Example: the replies stop, stop give a count of 2, so recordInfo stops on
                    // the second reply. The replies stop, record, stop never reach 2, because the
                    // opposite reply resets the count.
                    consecutiveStopCount++;
                    // 连续停止2次才认为录像已停止
                    if (consecutiveStopCount >= 2) {
                        if (camera.recordInfo.isStarted) camera.recordInfo.stoped();
                    }
                } else { // 开始录像
                    consecutiveStopCount = 0;
                    consecutiveRecordCount++;
                    // 连续开始录像2次才说明是真的在录像
                    if (consecutiveRecordCount >= 2) {
                        if (!camera.recordInfo.isStarted) camera.recordInfo.started();
                    }
                }
                // isMicOn
                boolean isMicOn = ((((bytes[1] & 0xff) >> 1) & 0x00000001) == 1);
                camera.params.voiceMicrophone = isMicOn ? 1 : 0;
                Logger.info(TAG, "isMicOn:" + isMicOn);
                break;
            case 1:
                CameraService module = DalterexSDK.getModule(CameraService.class);
                // Capture mode sets work mode 0 and clears the recording flag. curWorkMode is
                // replaced again below unless RecordingState.curMode is 3.
                module.curWorkMode = 0;
                RecordingState.isCapturing = ((((bytes[1] & 0xff) >> 0) & 0x00000001) != 0);
                Logger.info(TAG, "isCapturing:" + RecordingState.isCapturing);
                camera.recordInfo.isStarted = false;
                isMicOn = ((((bytes[1] & 0xff) >> 1) & 0x00000001) == 1);
                camera.params.voiceMicrophone = isMicOn ? 1 : 0;
                Logger.info(TAG, "isMicOn:" + isMicOn);
                break;

            case 2:
                Logger.info(TAG, "get status in mode: GPDEVICEMODE_Playback");
                break;

            case 3:
                Logger.info(TAG, "get status in mode: GPDEVICEMODE_Menu");
                break;

            case 4:
                Logger.info(TAG, "get status in mode: GPDEVICEMODE_USB");
                break;
        }

        int sourceMode = mode;
        CameraService module = DalterexSDK.getModule(CameraService.class);
        if (RecordingState.curMode != 3) {// 当前模式为3时不接受设备端切换模式
            // The raw device mode is mapped for CameraService but stored unmapped in
            // RecordingState.curMode, and both change together.
            module.curWorkMode = GoPlusUtils.mapModeValue(sourceMode, false);
            RecordingState.curMode = sourceMode;
            Logger.info(TAG, "the new mode from device:" + RecordingState.getModeName(sourceMode));
        }

        // The stream URL comes only from bit 7 of byte 2, on the first reply that finds it empty.
        // Later replies change neither the URL nor the file-name mapping.
        if (StringUtils.isEmpty(camera.streamLiveUrl)) {
            boolean isStandardRtsp = (1 == (((bytes[2] & 0xff) >> 7) & 0x01));
            if (isStandardRtsp) {
                camera.streamLiveUrl = String.format("rtsp://%s:8080/?action=stream", camera.ipAddrStr);
                // The RTSP branch installs a different mapping table and then runs the library's
                // mapping check. The other branch uses the same table as command 7 in
                // handleCommand.
                CamWrapper.getComWrapperInstance().GPCamSetFileNameMapping("A=MOVI,mov;J=PICT,jpg;L=LOCK,mov;S=SOSO,mov;V=MOVI,avi;K=LOCK,avi;O=SOSO,avi");
                CamWrapper.getComWrapperInstance().GPCamCheckFileMapping();
            }
            else {
                camera.streamLiveUrl = String.format("http://%s:8080/?action=stream", camera.ipAddrStr);
                CamWrapper.getComWrapperInstance().GPCamSetFileNameMapping("A=MOVI,avi;J=PICT,jpg;L=LOCK,avi;S=SOSO,avi");
            }
        }

        // Byte 3 is masked and shifted right by 7, so only bit 7 decides: 0x80 gives true and 0x7F
        // gives false.
        camera.status.isCanDeleteFile = (1 == ((bytes[3] & 0xff) >> 7));
    }

    /**
     * 更新TF卡相关状态
     *
     * @param camera 接收数据的相机对象
     * @param bytes  通信消息的数据部分
     */
    public final void updateSdStatus(Device camera, byte[] bytes) {
        Logger.debug(TAG, "the dev status data lenght:" + bytes.length);
        // A reply shorter than 16 bytes leaves card state untouched, and the capacity fields also
        // need 24 bytes.
        if (bytes.length < 16) return;
        // 仅该类设备解析内存卡状态及容量
        if (!"HUAXIN".equalsIgnoreCase(camera.sp)) return;

        byte sdState = bytes[15];
        int backup = camera.status.sdcardState;
        // Device codes map to local states as follows: 0 becomes 2, 1 becomes 0 (normal), 2
        // becomes 3, and anything else becomes 99.
        if (sdState == 0) {
            camera.status.sdcardState = 2;
        } else if (sdState == 1) {
            camera.status.sdcardState = 0;
            // 返回的是KByte剩余空间
            if (bytes.length >= 24) {
                // Both values arrive in KB at offsets 16 and 20 and are scaled to bytes; for
                // example 1048576 KB becomes 1073741824. The 1024L keeps the product in long.
                camera.params.sdFree = ByteUtils.readUnsignedInt(bytes, 16) * 1024L;
                camera.sdCapacity = ByteUtils.readUnsignedInt(bytes, 20) * 1024L;
            }
        } else if (sdState == 2) {
            camera.status.sdcardState = 3;
        } else {
            camera.status.sdcardState = 99;
        }

        // SD卡状态改变时广播通知重新检查录像状态
        if (backup != camera.status.sdcardState) {
            Logger.info(TAG, "tfcard, now:" + backup + ", from dev:" + sdState);

            //SD卡从正常变为异常,通知更新录像状态
            if (backup == 0) {
                RecordingState.isCheckRecStatus = true;
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.SD_CARD_STATUS_CHANGED, false));
            } else if (camera.status.sdcardState == 0) //SD卡恢复正常,通知更新录像状态
            {
                RecordingState.isCheckRecStatus = true;
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.SD_CARD_STATUS_CHANGED, true));
            }
        }
    }


    /**
     * 载入设备配置参数
     */
    public final boolean loadMenu(Device camera) {
        ArrayList<GPXMLParse.GPXMLCategory> menuCategories = loadMenuCategories();
        // With no categories, this returns false and leaves the camera untouched. The version is
        // overwritten only with a non-empty value.
        if (menuCategories == null || menuCategories.size() <= 0) return false;
        camera.params.xmlGategory = menuCategories;
        String version = findVersion(menuCategories);
        if (!StringUtils.isEmpty(version)) {
            camera.version = version;
        }
        return true;
    }

    /**
     * 获取设备的配置类型
     *
     * @return 菜单配置
     */
    public static ArrayList<GPXMLParse.GPXMLCategory> loadMenuCategories() {
        final String src1 = StorageMgr.TEMP_CACHE_FILE_PATH + "Menu.xml";
        final String src2 = String.format(StorageMgr.TEMP_CACHE_FILE_PATH + "Default_Menu.xml");
        String xmlName;
        // Menu.xml in the temp cache takes priority over Default_Menu.xml.
        if (new File(src1).exists()) xmlName = src1;
        else if (new File(src2).exists()) xmlName = src2;
        else {
            Logger.info(TAG, "the menu file is not exist.");
            // With neither file present, the categories stored by an earlier call are returned.
            // These may be null, which loadMenu treats as failure.
            return MenuSettingsStore.getInstance().menuCategories;
        }
        GPXMLParse gpxmlParse = new GPXMLParse();
        gpxmlParse.GetCategories();
        ArrayList<GPXMLParse.GPXMLCategory> menuCategories = gpxmlParse.GetGPXMLInfo(xmlName);
        // The parsed list is cached so that later calls without a menu file can still return it.
        MenuSettingsStore.getInstance().menuCategories = menuCategories;
        return menuCategories;
    }

    /**
     * 查找版本号,并根据版本号设定是否为新的文件格式
     *
     * @param menuCategories 菜单配置
     */
    public final String findVersion(ArrayList<GPXMLParse.GPXMLCategory> menuCategories) {
        if (menuCategories == null || menuCategories.size() <= 0) return null;

        for (int c = 0; c < menuCategories.size(); c++)
            for (int s = 0; s < menuCategories.get(c).aryListGPXMLSettings.size(); s++) {
                // Long.decode accepts decimal or 0x-prefixed IDs. An ID it cannot parse throws out
                // of this method, because the try covers only the version split.
                long settingId = Long.decode(menuCategories.get(c).aryListGPXMLSettings.get(s).strXMLSettingID);
                if (settingId == GPXMLParse.Version_Setting_ID) {
                    String version = menuCategories.get(c).aryListGPXMLSettings.get(s)
                            .aryListGPXMLValues
                            .get(GPXMLParse.Version_Value_Index).strXMLValueName;
                    // An empty version sets the new-file flag and the search continues, so null is
                    // returned unless a later setting has a non-empty version.
                    if (StringUtils.isEmpty(version)) {
                        CamWrapper.getComWrapperInstance().setIsNewFile(true);
                    } else {
                        // The split must give exactly two parts; for example "V1.2.3" gives "" and
                        // "1.2.3". A version like "1.2" leaves the flag unchanged but is still
                        // returned.
                        String[] subs = version.split("V");
                        if (2 == subs.length) {
                            try {
                                String[] vs = subs[1].split("\\.");
                                int v = 0;
                                int s1 = 24;
                                // Up to four dotted parts are packed one byte each from the top.
                                // "1.2.3" gives 0x01020300, which is above 0x01000000, so the flag
                                // is set true; "1.0" gives exactly 0x01000000, so it is set false.
                                for (int i = 0; i < vs.length; i++) {
                                    v |= Integer.valueOf(vs[i]) << s1;
                                    if ((s1 -= 8) < 0) break;
                                }
                                CamWrapper.getComWrapperInstance().setIsNewFile(v > 0x01000000);
                            } catch (Exception e) {
                                // 版本号格式无法解析时不更改文件格式设定
                            }
                        }
                        return version;
                    }
                }
            }
        return null;
    }
}
