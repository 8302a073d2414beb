/*
 * Static entry point that brings the app's core up in two steps and hands out the running modules.
 * initBase fills the shared context, database session, settings and storage paths. initModules
 * then builds each module with that context, so it must come after initBase. Modules live in one
 * insertion-ordered map guarded by its own lock, while initModules and destroy also lock the class
 * so the two never overlap. isAllModelesInited turns true only once the background initDelay pass
 * has finished.
 */
package com.dalterex.app.core.modules.base;

import android.content.Context;

import app.base.util.NamedThread;
import app.bootstrap.common.core.data.db.session.DaoMaster;
import app.bootstrap.common.core.data.db.session.DaoSession;
import app.device.cam.SettingsGroup;
import lib.base.util.Logger;
import lib.core.sdk.app.util.storage.BaseStorage;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.llmgr.LlService;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.model.AccountType;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.cloud.service.CloudService;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.core.modules.update.service.UpdateService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's SDK core, all static. initBase (on start, after AppBootstrap chose appMode) opens the
 * database, the settings and the storage paths; initModules creates the business modules, runs
 * their init() in order and their initDelay() on one background thread; getModule finds a module
 * by class or by name ("module_phone", "module_camera", "module_album" ...).
 */
public class DalterexSDK {
    public static final String TAG = "DalterexSDK";
    public static final String DB_NAME = "dalterex_app.db";

    public static final String MODULE_PHONE = "module_phone";
    public static final String MODULE_CAMERA = "module_camera";
    public static final String MODULE_ALBUM = "module_album";
    public static final String MODULE_UPDATE = "module_update";
    public static final String MODULE_CLOUD = "module_cloud";
    public static final String MODULE_MSGER = "module_msger";
    public static final String MODULE_LL = "module_ll";

    public static AppMode appMode;
    public static AccountType accountType;
    public static ConfigMgr configMgr;
    public static BaseStorage baseStorage;
    /** Settings table of the camera being connected (CameraTabFragment sets it). */
    public static SettingsGroup settingTable;
    public static DaoSession daoSession;

    /**
     * Set by initBase and null before it, so modules built earlier would get a null context.
     */
    private static Context context;
    /** Modules by name, in registration (and init) order. */
    private static final Map<String, AbsService> modules = new LinkedHashMap<>();
    /**
     * Volatile because the background thread writes it and other threads poll it through
     * isAllModelesInited.
     */
    private static volatile boolean allModulesInited;

    public static Context getContext() {
        return context;
    }

    /**
     * Debug logging on or off (custom_build.properties release_type).
     */
    public static void debugLog(boolean enable) {
        Logger.setDebug(enable);
    }

    /**
     * Needs appMode. Runs on the starting thread.
     */
    public static void initBase(Context ctx) {
        context = ctx;
        // Must precede building any ConfigDaoPlus, which reads daoSession in its constructor.
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(ctx, DB_NAME).getWritableDb()).newSession();
        configMgr = new ConfigMgr(ctx);
        configMgr.init();
        StorageMgr.initGlobalPath(ctx);
    }

    /**
     * Creates, registers and inits the modules in order, then runs every initDelay() on one
     * background thread and sets the all-inited flag. A second call does nothing.
     */
    public static synchronized void initModules() {
        // Modules exist only between initModules and destroy, so a non-empty map means they are
        // already up.
        if (!modules.isEmpty()) {
            return;
        }
        // Order matters: each init() runs right after its own registration, so a module can find
        // itself and the ones above it through getModule. A later one, such as LlService, is still
        // null at that point.
        registerModule(MODULE_PHONE, new PhoneService(context));
        registerModule(MODULE_CAMERA, new CameraService(context));
        registerModule(MODULE_ALBUM, new AlbumService(context));
        registerModule(MODULE_UPDATE, new UpdateService(context));
        registerModule(MODULE_CLOUD, new CloudService(context));
        registerModule(MODULE_MSGER, new MsgerService(context));
        registerModule("module_account", new com.dalterex.app.core.modules.account.service.AccountService(context));
        registerModule(MODULE_LL, new LlService(context));

        // A snapshot taken on this thread, so the background loop walks exactly these modules in
        // registration order.
        final List<AbsService> delayed = new ArrayList<>(modules.values());
        new NamedThread("sdk_modules_init_delay") {
            @Override
            public void vrun() {
                for (AbsService module : delayed) {
                    // Runs one after another; a module that blocks here delays every later
                    // initDelay() and the all-inited flag.
                    module.initDelay();
                }
                allModulesInited = true;
                Logger.info(TAG, "all modules inited: " + modules.keySet());
            }
        }.start();
    }

    /**
     * Registers the module under name and runs its init().
     */
    public static void registerModule(String name, AbsService module) {
        // Only the map update is locked; init() runs outside the lock, so other threads looking up
        // modules are not held up while a module initialises.
        synchronized (modules) {
            modules.put(name, module);
        }
        module.init();
    }

    public static boolean isAllModelesInited() {
        return allModulesInited;
    }

    /**
     * The registered module of that class, or null.
     */
    public static <T> T getModule(Class<T> clazz) {
        synchronized (modules) {
            for (AbsService module : modules.values()) {
                // isInstance matches subclasses too, so the first registered match wins:
                // getModule(AbsService.class) returns the PhoneService registered under
                // module_phone.
                if (clazz.isInstance(module)) {
                    return clazz.cast(module);
                }
            }
        }
        return null;
    }

    /**
     * The module registered under name, or null.
     */
    public static AbsService getModule(String name) {
        synchronized (modules) {
            return modules.get(name);
        }
    }

    /**
     * onDestroy() of every module, last registered first; then the modules are gone and
     * initModules may run again.
     */
    public static synchronized void destroy() {
        List<AbsService> list;
        // Copying and clearing under the lock means lookups from here on already get null while
        // the modules are still shutting down.
        synchronized (modules) {
            list = new ArrayList<>(modules.values());
            modules.clear();
        }
        // Cleared before the onDestroy calls, so a poll during teardown no longer sees the modules
        // as ready.
        allModulesInited = false;
        // Reverse order: with the order of initModules, LlService stops first and PhoneService
        // last.
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).onDestroy();
        }
    }
}
