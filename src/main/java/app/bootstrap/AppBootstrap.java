/*
 * Bootstraps the app process as a lazily created singleton. The caller sets context, then init2
 * reads the bundled custom_build.properties asset to pick an AppMode and publishes it on
 * DalterexSDK. init2 then initializes the SDK base and the skin service and hands the mode to a
 * DeviceAdapterRegistry. waitForModules then starts the SDK's business modules and polls until
 * they report ready or a shared time budget runs out. The static initialized flag is set only at
 * the end of init2 and cleared by destroy, which also drops the singleton so the next getInstance
 * builds a fresh, uninitialized one.
 */
package app.bootstrap;

import android.content.Context;

import app.camera.DeviceAdapterRegistry;
import app.bootstrap.data.prefs.PreferenceUtil;
import app.util.StringUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.AccountType;
import com.dalterex.app.core.modules.skin.service.SkinService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppBootstrap {
    public static  final String TAG = "AppLib";
    public static AppBootstrap instance;
    /**
     * Set true only as the last step of init2 and false by destroy; volatile so other threads
     * calling isInitialized see the update.
     */
    public static volatile boolean initialized;
    /**
     * Must be assigned before init2 or selectAppMode runs, since both read assets and SDK state
     * through it; nothing in this class sets it.
     */
    public Context context;
    public SkinService skinService;
    public DeviceAdapterRegistry cameraRegistry;
    /**
     * Total polling budget in milliseconds for waitForModules; each poll subtracts 200 and nothing
     * resets it, so every call in the process draws on the same budget.
     */
    public static int initWaitMs = 5 * 1000;
    /**
     * When non-empty, replaces the app_type read from the properties asset and is saved to
     * preferences each time selectAppMode runs.
     */
    public static String testToolSelectAppMode;


    /**
     * The class lock is taken on every call while initialization is incomplete, but a new instance
     * is created only when none exists, so callers may get an existing one whose init2 has not run
     * yet.
     */
    public static AppBootstrap getInstance() {
        if (instance == null || !initialized) {
            synchronized (AppBootstrap.class) {
                if (instance == null) {
                    instance = new AppBootstrap();
                }
            }
        }
        return instance;
    }

    /**
     * The flag is cleared before the SDK is torn down, and the instance is dropped last so a later
     * getInstance returns a new object that needs context and init2 again.
     */
    public void destroy() {
        initialized = false;
        DalterexSDK.destroy();
        instance = null;
    }

    /**
     * 选择app
     */
    public synchronized void selectAppMode() {
        // Fallback if the asset cannot be opened or app_type names no known case; the switch has
        // no default, so an unknown name such as "foo" keeps Viidure without touching its
        // modeType.
        AppMode selectMode = AppMode.Viidure;

        InputStream input = null;
        try {
            input = context.getAssets().open("custom_build.properties");
            Properties properties = new Properties();
            properties.load(input);

            String modeString = properties.getProperty("app_type");
            String allLanStr = properties.getProperty("all_lan");
            String accountTypesStr = properties.getProperty("account_types");
            String releaseType = properties.getProperty("release_type");

            // Boolean.valueOf is true only for a case-insensitive "true", so release_type=true
            // turns debug logging off, while a missing or other value such as "1" turns it on.
            DalterexSDK.debugLog(!Boolean.valueOf(releaseType));

            // An empty app_type falls back to the Viidure key, which also resets Viidure's
            // modeType to 0.
            if (StringUtils.isEmpty(modeString)) {
                modeString = "6zhentan";
            }

            //if 测试工具传入的mode不为空 则用它
            if(!StringUtils.isEmpty(testToolSelectAppMode)){
                modeString = testToolSelectAppMode;
                PreferenceUtil.putString("app_last_testtool_model_tagstring",modeString);
            }

            // The AppMode constants are shared enum values, so assigning modeType or matchPatterns
            // here changes them for the whole process, and the change stays if selectAppMode later
            // runs with another key.
            switch (modeString) {
                case "6zhentan":
                    selectMode = AppMode.Viidure;
                    selectMode.modeType = 0;
                    break;
                case "lufengzhe":
                    selectMode = AppMode.lufengzhe;
                    selectMode.modeType = 0;
                    break;
                case "yilu":
                    selectMode = AppMode.yilu;
                    // Overwrites the first match pattern with a wildcard; skipped when the mode
                    // has no pattern array.
                    if (selectMode.matchPatterns != null) {
                        selectMode.matchPatterns[0] = "*";
                    }
                    break;
                case "lenovo":
                    selectMode = AppMode.lenovo;
                    break;
                case "hpmizhi":
                    selectMode = AppMode.hpmizhi;
                    break;
                case "xiaoshuai":
                    selectMode = AppMode.xiaoshuai;
                    if (selectMode.matchPatterns != null) {
                        selectMode.matchPatterns[0] = "*";
                    }
                    break;
                case "carpotato":
                    selectMode = AppMode.carpotato;
                    break;
                case "mufu":
                    selectMode = AppMode.mufuvideo;
                    break;
                case "xbhk":
                    selectMode = AppMode.xbhk;
                    selectMode.modeType = 1;
                    break;
                case "feichang":
                    selectMode = AppMode.feichang;
                    break;
                case "pasens":
                    selectMode = AppMode.pasens;
                    break;
                case "xiaoshuai_daping":
                    selectMode = AppMode.xiaoshuai_daping;
                    if (selectMode.matchPatterns != null) {
                        selectMode.matchPatterns[0] = "*";
                    }
                    break;
                case "6zhentan_daping":
                    selectMode = AppMode.Viidure_daping;
                    break;
                case "yilu_daping":
                    selectMode = AppMode.yilu_daping;
                    if (selectMode.matchPatterns != null) {
                        selectMode.matchPatterns[0] = "*";
                    }
                    break;
                case "onreal":
                    selectMode = AppMode.onreal;
                    break;
                case "zjty":
                    selectMode = AppMode.zjty;
                    selectMode.modeType = 1;
                    break;
                case "papago":
                    selectMode = AppMode.papago;
                    break;
                case "fenghang":
                    selectMode = AppMode.fenghang;
                    break;
                case "honourrobot":
                    selectMode = AppMode.honourrobot;
                    break;
                case "lingjing":
                    selectMode = AppMode.lingjing;
                    break;
                case "onlookcam":
                    selectMode = AppMode.onlookcam;
                    break;
                case "sargo":
                    selectMode = AppMode.sargo;
                    selectMode.modeType = 1;
                    break;
                case "mobiletech":
                    selectMode = AppMode.mobiletech;
                    break;
                case "luzhitong":
                    selectMode = AppMode.luzhitong;
                    break;
                case "looking":
                    selectMode = AppMode.looking;
                    if (selectMode.matchPatterns != null) {
                        selectMode.matchPatterns[0] = "*";
                    }
                    break;
                case "heaboli":
                    selectMode = AppMode.heaboli;
                    break;
                case "rpgcam":
                    selectMode = AppMode.rpgcam;
                    break;
                case "veecar":
                    selectMode = AppMode.veecar;
                    break;
                case "peztio":
                    selectMode = AppMode.peztio;
                    break;
                case "navycrest":
                    selectMode = AppMode.navycrest;
                    break;
                case "pacam":
                    selectMode = AppMode.pacam;
                    break;
                case "pioneer":
                    selectMode = AppMode.pioneer;
                    break;
                case "aspiring":
                    selectMode = AppMode.aspiring;
                    break;
                case "aoedi":
                    selectMode = AppMode.aoedi;
                    break;
                case "wuling":
                    selectMode = AppMode.wuling;
                    break;
                case "fitcamx":
                    selectMode = AppMode.fitcamx;
                    break;
                case "kycam2":
                    selectMode = AppMode.kycam2;
                    selectMode.modeType = 1;
                    break;
                case "ruicam":
                    selectMode = AppMode.ruicam;
                    break;
                case "motocam":
                    selectMode = AppMode.motocam;
                    break;
                case "kroad":
                    selectMode = AppMode.kroad;
                    break;
                case "alpine":
                    selectMode = AppMode.alpine;
                    break;
                case "redtiger":
                    selectMode = AppMode.redtiger;
                    break;
                case "wolfbox":
                    selectMode = AppMode.wolfbox;
                    break;
                case "skycamm":
                    selectMode = AppMode.skycamm;
                    break;
                case "feixiang":
                    selectMode = AppMode.feixiang;
                    break;
                case "km99":
                    selectMode = AppMode.km99;
                    break;
                case "gocam":
                    selectMode = AppMode.gocam;
                    break;
                case "finalcamx":
                    selectMode = AppMode.finalcamx;
                    break;
                case "kinta":
                    selectMode = AppMode.kinta;
                    break;
                case "helloxd":
                    selectMode = AppMode.helloxd;
                    break;
                case "kaedear":
                    selectMode = AppMode.kaedear;
                    break;
                case "theta":
                    selectMode = AppMode.theta;
                    break;
                case "joyhouse":
                    selectMode = AppMode.joyhouse;
                    break;
                case "baoshida":
                    selectMode = AppMode.baoshida;
                    break;
            }


            //设置账号相关
            DalterexSDK.accountType = AccountType.parses(accountTypesStr);

            // all_lan is a slash-separated list, so "zh/en/ja" becomes three entries; when it is
            // empty the mode keeps its own supportLanguages.
            if (!StringUtils.isEmpty(allLanStr)) {
                selectMode.supportLanguages = allLanStr.split("/");
            }


        } catch (IOException e) {
            // A failed open or load is only logged; the account type and language list set after
            // that point are not applied.
            Logger.error(TAG, e);
        } finally {
            IoUtils.closeQuietly(input);
            // Runs even when opening or loading fails, so DalterexSDK.appMode is assigned on that
            // path too, with Viidure if the asset could not be opened.
            DalterexSDK.appMode = selectMode;
        }


    }

    public void init2() {
        // Must run first, because selectAdapter below reads DalterexSDK.appMode, which
        // selectAppMode sets.
        selectAppMode();
        DalterexSDK.initBase(context);

        //初始化 皮肤
        skinService = new SkinService(context);
        skinService.init();

        //设备 适配器
        cameraRegistry = new DeviceAdapterRegistry();
        cameraRegistry.selectAdapter(DalterexSDK.appMode);


        // Reached only when every step above finished; an exception leaves the flag false.
        initialized = true;
    }

    /**
     * 等待业务模块初始化完毕
     */
    public void waitForModules() {
        // Starts module initialization, then polls every 200 ms; with the default 5000 ms budget
        // that is at most 25 sleeps before giving up.
        DalterexSDK.initModules();
        while (initWaitMs > 0) {
            if (DalterexSDK.isAllModelesInited()) {
                break;
            }
            ThreadUtil.sleep(200L);
            initWaitMs -= 200;
            Logger.debug(TAG, "wait business model init... ");
        }
        // Logged whether the modules finished or the budget ran out; the method does not tell the
        // caller which happened.
        Logger.debug(TAG, "wait business model init done. ");
    }

    public boolean isInitialized() {
        return initialized;
    }
}
