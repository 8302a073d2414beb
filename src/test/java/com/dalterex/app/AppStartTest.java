/*
 * Tests the start Robolectric runs before each test: MyApplication, AppBootstrap, and DalterexSDK
 * with all of its modules. It also covers how selectAppMode picks an AppMode from the packaged
 * properties file or from the test-tool string, and how ConfigMgr matches the system language.
 * tearDown clears the static test-tool string before shutting the SDK down, because selectAppMode
 * reads it.
 */
package com.dalterex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.bootstrap.AppBootstrap;
import app.bootstrap.data.prefs.PreferenceUtil;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.llmgr.LlService;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.cloud.service.CloudService;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.MyApplication;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: Application → AppBootstrap → DalterexSDK and its modules, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        AppBootstrap.testToolSelectAppMode = null;
        AppTestSupport.shutDown();
    }

    @Test
    public void startsWithTheModeOfThePropertiesFileAndEveryModule() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.started);
        assertTrue(AppBootstrap.getInstance().isInitialized());
        // navycrest is the mode named in the properties file packaged with the tests.
        assertEquals(AppMode.navycrest, DalterexSDK.appMode);
        assertNotNull(AppBootstrap.getInstance().cameraRegistry.adapter);
        assertTrue(DalterexSDK.isAllModelesInited());
        Class<?>[] modules = {PhoneService.class, CameraService.class, AlbumService.class,
                UpdateService.class, CloudService.class, LlService.class};
        for (Class<?> module : modules) {
            assertNotNull(module.getSimpleName(), DalterexSDK.getModule(module));
        }
        // Looking a module up by class and by its module name must return the same instance.
        assertSame(DalterexSDK.getModule(CameraService.class), DalterexSDK.getModule("module_camera"));
        assertSame(DalterexSDK.getModule(AlbumService.class), DalterexSDK.getModule("module_album"));
        assertSame(DalterexSDK.getModule(PhoneService.class), DalterexSDK.getModule("module_phone"));
        // all_lan of the properties file reaches the language list ConfigMgr matches against
        assertEquals("zh_CN", ConfigMgr.appInfo.supportLanguages[1]);
        // storage paths are set on start on every Android version
        assertTrue(new File(StorageMgr.APP_LOG_PATH).isDirectory());
    }

    @Test
    public void aPropertiesFileWithoutAppTypeSelectsTheDefaultMode() throws Exception {
        // Builds a minimal APK that holds only custom_build.properties, with a language list and
        // no app type.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/custom_build.properties"));
            zip.write("all_lan=de_DE/en_US\n".getBytes(StandardCharsets.UTF_8));
        }
        // A fresh AssetManager gets the APK through its hidden addAssetPath method, called by
        // reflection.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        AppBootstrap boot = AppBootstrap.getInstance();
        // Only getAssets is overridden, so selectAppMode reads the new file while everything else
        // still comes from the application.
        boot.context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        boot.selectAppMode();
        // A missing app type falls back to Viidure, which still takes the file's languages: de_DE
        // comes first from "de_DE/en_US".
        assertEquals(AppMode.Viidure, DalterexSDK.appMode);
        assertEquals("de_DE", AppMode.Viidure.supportLanguages[0]);
    }

    @Test
    public void selectAppModeTakesTheModeStringAndItsCaseRules() {
        AppBootstrap boot = AppBootstrap.getInstance();
        // A test-tool string decides the mode over the packaged file and is saved under
        // app_last_testtool_model_tagstring.
        AppBootstrap.testToolSelectAppMode = "xbhk";
        boot.selectAppMode();
        assertEquals(AppMode.xbhk, DalterexSDK.appMode);
        assertEquals(1, AppMode.xbhk.modeType);
        assertEquals("xbhk", PreferenceUtil.get("app_last_testtool_model_tagstring", ""));

        AppBootstrap.testToolSelectAppMode = "looking";
        boot.selectAppMode();
        // looking matches every model through its "*" pattern.
        assertEquals("*", AppMode.looking.matchPatterns[0]);

        AppBootstrap.testToolSelectAppMode = "mufu";
        boot.selectAppMode();
        // "mufu" selects mufuvideo, so the string need not equal the mode's own name.
        assertEquals(AppMode.mufuvideo, DalterexSDK.appMode);

        AppBootstrap.testToolSelectAppMode = "no_such_brand";
        boot.selectAppMode();
        // An unknown string falls back to Viidure.
        assertEquals(AppMode.Viidure, DalterexSDK.appMode);
    }

    @Test
    public void followSystemLanguageMatchesExactThenLanguageThenFallsBack() {
        ConfigMgr mgr = DalterexSDK.configMgr;
        ConfigMgr.sysDftLocal = Locale.SIMPLIFIED_CHINESE;
        // Simplified Chinese is in the supported list and comes back unchanged.
        assertEquals(Locale.SIMPLIFIED_CHINESE, mgr.getFollowSystemLanguage());
        ConfigMgr.sysDftLocal = Locale.UK;
        assertEquals(Locale.UK, mgr.getFollowSystemLanguage());
        ConfigMgr.sysDftLocal = Locale.GERMANY;
        // German is not matched in this mode, so the fallback, US English, is returned.
        assertEquals(Locale.US, mgr.getFollowSystemLanguage());
    }
}
