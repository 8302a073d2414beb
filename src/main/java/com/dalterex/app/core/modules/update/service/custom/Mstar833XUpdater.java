/*
 * Updates a camera over its CGI interface with three requests. updateDev first asks the device to
 * switch into firmware-update mode. Only if that succeeds does uploadDevFw post the local firmware
 * file, under a fixed name, to the device's upload script. The wrapping listener's onFinish then
 * asks the device to write the received image to flash. Progress and errors are forwarded to the
 * caller's listener, which hears onUpgradeFinish(true, true) only after the flash request
 * succeeds.
 */
package com.dalterex.app.core.modules.update.service.custom;

import app.device.cam.CgiClient;
import lib.base.util.Logger;
import lib.net.http.download.DownloadException;
import lib.shared.framework.net.listener.UploadListener;
import lib.shared.framework.net.parser.RawRspPhraser;
import lib.shared.framework.net.parser.impl.raw.RawRspParser;
import lib.net.api.ApiResult;
import lib.shared.framework.net.upload.FwUploader;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;

import java.io.File;

public class Mstar833XUpdater {

    public static final String TAG = "Mstar833XUpdater";
    /**
     * Created on the first upload and reused for later ones.
     */
    public FwUploader fwUploader;

    public boolean updateDev(final Device device, final Version ver, final UploadListener uploadListener) {
        //向设备发送自定义的cgi命令，让其进入升级模式
        RawRspPhraser phraser = new RawRspParser();
        String cgiUrl = "http://" + device.ipAddrStr + "/cgi-bin/Config.cgi?action=set&property=UIMode&value=UPDATEFW";
        Logger.debug(TAG, "send url:" + cgiUrl);
        ApiResult apiResult = CgiClient.request(cgiUrl, phraser);
        // A failed mode switch ends the update with code 2 before any file is read or sent.
        if(apiResult.isSuccess()) {
            try {
                uploadDevFw(device, ver, new UploadListener() {
                    @Override
                    public void onStart(long totalSize) {
                        uploadListener.onStart(totalSize);
                    }

                    @Override
                    public void onUploadSize(long uploadSize) {
                        uploadListener.onUploadSize(uploadSize);
                    }

                    @Override
                    public void onFinish(String filePath, String rsp) {
                        Logger.debug(TAG, "onFinish:" + filePath);
                        uploadListener.onFinish(filePath, rsp);

                        //发命令让设备写入flash
                        String flashUrl = "http://" + device.ipAddrStr + "/cgi-bin/FWupload.cgi?action=flash";
                        Logger.debug(TAG, "write flash:" + flashUrl);
                        ApiResult rst = CgiClient.request(flashUrl, phraser);
                        if(rst.isSuccess()) {
                            uploadListener.onUpgradeFinish(true, true);
                        }else {
                            uploadListener.onUpError(new UpdateException(rst.faultNo, "write to flash failed."));
                        }
                    }

                    @Override
                    public void onUpgradeFinish(boolean success, boolean exit) {
                    }

                    @Override
                    public void onUpError(Exception e) {
                        uploadListener.onUpError(e);
                    }
                });
            } catch (Exception e) {
                uploadListener.onUpError(e);
                return false;
            }
        }else { //进入升级模式异常
            uploadListener.onUpError(new UpdateException(2, "Make Camera into Update Firmware mode failed."));
            return false;
        }
        return true;
    }

    /**
     * Device fw upload.
     *
     * @throws DownloadException the download exception
     */
    private boolean uploadDevFw(final Device device, final Version ver, UploadListener uploadListener) throws DownloadException {
        if (fwUploader == null) {
            fwUploader = new FwUploader();
        }

        // Error codes here: 1 when the local file is missing, 3 when the camera module has no
        // router.
        File uploadFile = new File(ver.localPath);
        if (!uploadFile.exists()) {
            uploadListener.onUpError(new UpdateException(1, "the upload file is not exist."));
            return false;
        }

        CameraService cs = DalterexSDK.getModule(CameraService.class);

        final AbsDeviceRouter router = cs.deviceRouter;
        if(router == null) {
            uploadListener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        }

        // The router is only checked for presence. The URL is built from the device's IP address
        // and the file name "SD_CarDV.bin" is fixed; neither comes from the router.
        String uploadUrl = "http://" + device.ipAddrStr + "/cgi-bin/FWupload.cgi";
        String fileName = "SD_CarDV.bin";
        Logger.debug(TAG, "uploadUrl:" + uploadUrl);
        Logger.debug(TAG, "fileName:" + fileName);
        return fwUploader.upload(uploadUrl, fileName, uploadFile, uploadListener);
    }
}
