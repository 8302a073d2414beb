/*
 * Hosts three bottom tabs (camera, album, more) in a view pager driven by a sliding tab strip,
 * caching live fragments in tabFragments and the visible one in currentFragment. onCreate builds
 * the views and adapter, registers a broadcast receiver only in the DeviceFeatures mode that calls
 * for it, then attaches the page listener, which needs tabStrip to exist already. Selecting a page
 * tells the old fragment it was unselected and the new one it was selected, then chooses the
 * status bar style. Back goes to the current fragment first, and otherwise needs a second press
 * within 2000 ms to exit.
 */
package com.dalterex.app.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.device.cam.DeviceFeatures;
import app.web.jsbridge.PermissionManager;
import lib.base.util.Logger;
import app.util.StringUtils;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.MeTabFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.widget.buttomTab.PagerSlidingTabStrip;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

public class MainActivity extends AbsActionbarActivity {// 声明控件

    /**
     * Request code for the add-device page; a RESULT_OK return sets the camera tab's
     * isGotoDiscover flag.
     */
    public static final int KEY_ADD_DEV_PAGE = 2001;

    public MyViewPager viewPager;
    public PagerSlidingTabStrip tabStrip;
    public TabPagerAdapter pagerAdapter;

    /**
     * Indexed by tab position 0 to 2 and filled lazily by getItem and instantiateItem; a null slot
     * means that tab has not been built yet.
     */
    public BaseTabFragment[] tabFragments = new BaseTabFragment[3];
    //当前选中的页面
    public int currentIndex;

    /**
     * Its length of 3 is also the adapter's page count.
     */
    public final String[] tabTitles = new String[3];
    /**
     * Starting at 0 makes the first press always show the hint, since the current time minus 0 far
     * exceeds 2000.
     */
    public long lastBackPressTime = 0;
    public BaseTabFragment currentFragment;
    public PermissionManager permissionHelper;
    /**
     * Set only in the mode that registers it, so onDestroy checks the same mode and a non-null
     * value before unregistering.
     */
    public BroadcastReceiver autonaviReceiver;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == KEY_ADD_DEV_PAGE && resultCode == Activity.RESULT_OK) {
            Logger.d(tag, "onActivityResult:" + KEY_ADD_DEV_PAGE);
            CameraTabFragment.isGotoDiscover = true;
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true has consumed the press, and the exit logic is skipped.
        if (currentFragment != null && currentFragment.handleBackPressed()) {
            return;
        }
        // A second back press within 2000 ms exits the app. Otherwise a hint is shown and the
        // press time recorded.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(getString(R.string.main_msg_press_again_exit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            MyApplication.getInstance().exitApp();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initViews();
        // The receiver is registered after initViews and before the page listener; only
        // setupPageListener depends on initViews having created tabStrip.
        registerAutonaviReceiver();
        setupPageListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(DeviceFeatures.isLlDapingMode()){
            if (autonaviReceiver != null) {
                unregisterReceiver(autonaviReceiver);
            }
        }
    }

    /**
     * Permission results are passed straight to the helper created in initViews; super is not
     * called.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // 回调结果给帮助类处理
        permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission helper is started on every resume, and terminal information is pushed
        // asynchronously each time as well.
        permissionHelper.start();
        DalterexSDK.getModule(MsgerService.class).asyncPushTerminalInfos(false);
    }

    /**
     * In the flagged mode, answers each broadcast with the fixed send action by sending a reply
     * broadcast. The reply carries fixed product, camera and display values, this app's package
     * name and a service action string; other actions are ignored.
     */
    public final void registerAutonaviReceiver() {
        if (DeviceFeatures.isLlDapingMode()) {
            //注册广播接收者
            autonaviReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("AUTONAVI_STANDARD_BROADCAST_SEND".equals(action)) {
                        Logger.d(tag, "onReceive:" + intent.getAction());
                        final Intent intentBack = new Intent("AUTONAVI_STANDARD_BROADCAST_RECV");
                        // The values are sent as written and are not derived from the device.
                        intentBack.putExtra("KEY_TYPE", 12116);

                        intentBack.putExtra("productName", "fullk80bsp");
                        intentBack.putExtra("productModel", "k80bsp");
                        intentBack.putExtra("cameraName", "RJAhd2053720A");
                        intentBack.putExtra("cameraConnect", "AHD");
                        intentBack.putExtra("cameraDisplay", "1024x600");
                        intentBack.putExtra("imu", "");

                        // 客户端apk包名
                        intentBack.putExtra("apkName", getPackageName());
                        // 服务名
                        intentBack.putExtra("serviceAction", "com.autonavi.amapauto.gdarcameraservice");
                        sendBroadcast(intentBack);
                        Logger.d(tag, "send broadcast:AUTONAVI_STANDARD_BROADCAST_RECV"
                                + ",apkName:" + getPackageName()
                                + ",serviceAction:" + "com.autonavi.amapauto.gdarcameraservice");
                    }
                }
            };
            IntentFilter recIntent = new IntentFilter();
            recIntent.addAction("AUTONAVI_STANDARD_BROADCAST_SEND");
            // On API 33 and up the receiver is registered with the exported flag, which lets
            // broadcasts from other apps reach it; older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= 33) registerReceiver(autonaviReceiver, recIntent, Context.RECEIVER_EXPORTED);
            else registerReceiver(autonaviReceiver, recIntent);
        }
    }

    public final void setupPageListener() {
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(final int state) {

            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // A tab whose fragment has not been created yet is ignored, leaving currentIndex
                // and currentFragment unchanged.
                BaseTabFragment selFragment = getTabFragments(MainActivity.this)[position];
                if (selFragment == null) {
                    return;
                }
                if (getCurrentFragment(MainActivity.this) != null) {
                    getCurrentFragment(MainActivity.this).onTabUnselected();
                }
                currentIndex = position;
                currentFragment = selFragment;
                getCurrentFragment(MainActivity.this).onTabSelected();
                if (2 == position) {
                    int c = getColor(R.color.color_me_tab_title);
                    // Weighted luminance of the "me" title color: white gives about 255, above
                    // 192, so the flag is true; a mid gray of 128 gives false. The other tabs use
                    // the status_bar_black setting instead.
                    double gray = (int) (Color.red(c) * 0.299 + Color.green(c) * 0.587 + Color.blue(c) * 0.114);
                    setStatusBarStyle(0, gray > 192);
                } else {
                    setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
                }

            }

        });
    }

    public void initViews() {
        permissionHelper = new PermissionManager(this);
        tabTitles[0] = getString(R.string.main_tab_camera);
        tabTitles[1] = getString(R.string.main_tab_album);
        tabTitles[2] = getString(R.string.main_tab_more);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tabs);

        viewPager = (MyViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollEnable(true);
        // A limit of 3 covers all three tabs, so each fragment stays alive once built.
        viewPager.setOffscreenPageLimit(3);

        // Binding the strip to the pager after the adapter is set lets setupPageListener then hook
        // page changes through the strip.
        tabStrip.setViewPager(viewPager);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabIconProvider {
        public TabPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Drawable getPressedIcon(final int position) {
            // Positions past 2 fall back to the third tab's icon.
            switch (position) {
                case 0:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_camera_pre);
                case 1:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_album_pre);
                case 2:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_my_pre);
                default:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_my_pre);
            }
        }

        @Override
        public Drawable getSelectorIcon(final int position) {
            switch (position) {
                case 0:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_camera);
                case 1:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_album);
                case 2:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_my);
                default:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_my);
            }
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return getTabTitles(MainActivity.this)[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // A fragment the FragmentManager restores differs from the cached slot, so it is
            // attached, titled and cached here. If it is the pager's current item it also becomes
            // currentFragment, so back handling works before any onPageSelected.
            BaseTabFragment fragment = (BaseTabFragment) super.instantiateItem(container, position);
            if (getTabFragments(MainActivity.this)[position] != fragment) {
                fragment.attachActivity(MainActivity.this);
                fragment.tabTitle = getTabTitles(MainActivity.this)[position];
                getTabFragments(MainActivity.this)[position] = fragment;
            }
            if (position == viewPager.getCurrentItem()) {
                setCurrentIndex(MainActivity.this, position);
                setCurrentFragment(MainActivity.this, fragment);
            }
            return fragment;
        }

        @Override
        public BaseTabFragment getItem(final int position) {
            // A cached fragment is returned as is. A new one is attached, titled and
            // stored, and positions past 2 return null.
            BaseTabFragment fragment = getTabFragments(MainActivity.this)[position];
            if (fragment != null) {
                return fragment;
            }
            switch (position) {
                case 0:
                    fragment = new CameraTabFragment();
                    fragment.attachActivity(MainActivity.this);
                    break;
                case 1:
                    fragment = new AlbumTabFragment();
                    fragment.attachActivity(MainActivity.this);
                    break;
                case 2:
                    fragment = new MeTabFragment();
                    fragment.attachActivity(MainActivity.this);
                    break;
                default:
                    return null;
            }
            fragment.tabTitle = getTabTitles(MainActivity.this)[position];
            getTabFragments(MainActivity.this)[position] = fragment;
            return fragment;
        }

    }

    /**
     * These static accessors hand back the activity's own arrays and fields, so writes through
     * getTabFragments land in tabFragments itself.
     */
    public static BaseTabFragment[] getTabFragments(MainActivity instance) {
        return instance.tabFragments;
    }

    public static BaseTabFragment getCurrentFragment(MainActivity instance) {
        return instance.currentFragment;
    }

    public static BaseTabFragment setCurrentFragment(MainActivity instance, BaseTabFragment fragment) {
        instance.currentFragment = fragment;
        return fragment;
    }

    public static String[] getTabTitles(MainActivity instance) {
        return instance.tabTitles;
    }

    public static int setCurrentIndex(MainActivity instance, int index) {
        instance.currentIndex = index;
        return index;
    }
}
