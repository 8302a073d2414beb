/*
 * Creates the three album services in init and forwards the later life-cycle calls to them.
 * initDelay goes to the two resource services, and onDestroy shuts the services down in the
 * reverse order of creation, the download manager first.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import com.dalterex.app.core.modules.album.service.download.CameraDownloadMgr;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

/**
 * SDK module "module_album": owns the album services and runs their life cycle: the phone's own
 * album (LocalResService), the camera's file lists (RemoteResService) and the download of camera
 * files into the phone's album (CameraDownloadMgr).
 */
public class AlbumService extends AbsService {
    public LocalResService localResService;
    public RemoteResService remoteResService;
    public CameraDownloadMgr cameraDownloadMgr;

    public AlbumService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        localResService = new LocalResService(context, this);
        localResService.init();
        remoteResService = new RemoteResService(context, this);
        remoteResService.init();
        // The download manager is handed the CameraService module looked up through DalterexSDK.
        cameraDownloadMgr = new CameraDownloadMgr(DalterexSDK.getModule(CameraService.class));
        cameraDownloadMgr.init();
    }

    @Override
    public void initDelay() {
        localResService.initDelay();
        remoteResService.initDelay();
    }

    @Override
    public void onDestroy() {
        cameraDownloadMgr.destroy();
        remoteResService.onDestroy();
        localResService.onDestroy();
    }
}
