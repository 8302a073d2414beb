package run;

import app.bootstrap.AppBootstrap;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: runs the app as Android would start it, under Robolectric, and prints
 * what came up. Not a test (surefire runs it only when named: -Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        System.out.println("application started: " + app.started
                + ", bootstrap initialized: " + AppBootstrap.getInstance().isInitialized());
        System.out.println("app mode: " + DalterexSDK.appMode + " (value " + DalterexSDK.appMode.value + ")");
        System.out.println("locale: " + ConfigMgr.appInfo.curLocale + ", version " + ConfigMgr.appInfo.appVersion);
        System.out.println("log folder: " + StorageMgr.APP_LOG_PATH);
        System.out.println("modules all inited: " + DalterexSDK.isAllModelesInited());
        for (String name : new String[] {"module_phone", "module_camera", "module_album"}) {
            System.out.println("  " + name + ": " + DalterexSDK.getModule(name));
        }
    }
}
