/*
 * Tracks battery, screen and lock state, and whether this app's process runs in the background,
 * and publishes changes as PhoneEventBusMsg events on the default EventBus. init() must run before
 * anything else: it fetches the system services and creates the shared BatteryInfo and
 * ScreenLockInfo holders that both broadcast receivers write into. Screen and run-state changes
 * are reported through a one-second delayed task that checks a static flag for later flips.
 * destroy() unregisters both receivers and drops any held wake lock.
 */
package com.dalterex.app.core.modules.base.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import app.bootstrap.util.DelayUtil;
import app.util.StringUtils;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.common.TaskExecutor;

import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.model.BatteryInfo;
import com.dalterex.app.core.modules.base.model.ScreenLockInfo;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.List;

public class PhoneStatusMgr extends AbsMgr {
    public static final String TAG = ":phoneStatusMgr";

    public PhoneService phoneService;
    public Context context;

    public KeyguardManager keyguardMgr;
    public ActivityManager activityMgr;
    public PowerManager powerMrg;

    public BatteryInfo batteryInfo;
    public ScreenLockInfo screenLockInfo;

    public PowerManager.WakeLock mWakeLock;

    /**
     * Static, so every instance shares these flags; each change flips one of them, and a delayed
     * task posts only if the flag still holds the value it captured.
     */
    public static boolean tagLockScene = true;
    public static boolean tagRunScene = true;
    public boolean isLastBgRun = true;

    //电量改变监听
    public BroadcastReceiver batteryBroadRev = new BroadcastReceiver() {
        // Scratch copy filled from each broadcast, so the shared batteryInfo is written, and an
        // event posted, only when equals reports a difference.
        public BatteryInfo realInfo = new BatteryInfo();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Missing extras fall back to level 0, scale 100 and an unknown status, so a
                // partial intent still yields a comparable value.
                realInfo.level = intent.getIntExtra("level", 0);
                realInfo.scale = intent.getIntExtra("scale", 100);
                realInfo.status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

                if (!realInfo.equals(batteryInfo)) {
                    batteryInfo.level = realInfo.level;
                    batteryInfo.scale = realInfo.scale;
                    batteryInfo.status = realInfo.status;
                    // Posts a fresh copy from getBatteryInfo(), so subscribers never hold the live
                    // object that later broadcasts overwrite.
                    EventBus.getDefault().post(new PhoneEventBusMsg(131073, getBatteryInfo()));
                }
            }
        }
    };

    //on off用户解锁后锁屏状态改变监听
    public BroadcastReceiver lockStateRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only SCREEN_OFF and SCREEN_ON change the cached screen flag; USER_PRESENT leaves it
            // as is but still refreshes the lock state below.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                //screenlight off
                screenLockInfo.isScrrenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                //screenlight on
                screenLockInfo.isScrrenOn = true;
            }

            //lock status
            screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();

            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                //user unlock screen
            }

            // Every one of the three filtered actions ends here, so each one starts a delayed
            // lock-scene report.
            updateLockScreenStatus();
        }
    };

    public PhoneStatusMgr(PhoneService phoneService, Context context) {
        this.phoneService = phoneService;
        this.context = context;
    }

    //利用PowerManager的isScreenOn方法准确判断屏幕状态
    private void initLockScreenStatus() {
        try {
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            // Reflection reaches isScreenOn; any failure is logged, the screen flags keep the
            // ScreenLockInfo defaults, and no initial report is scheduled.
            Method method = PowerManager.class.getMethod("isScreenOn");
            screenLockInfo.isScrrenOn = (Boolean) method.invoke(pm);

            //锁屏或解锁屏幕状态
            screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();
            updateLockScreenStatus();
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Finds the process whose name equals pkgPath, defaulting to this app's package name when
     * pkgPath is empty. It returns true when that process is not IMPORTANCE_FOREGROUND or the
     * keyguard restricts input, and false when the process is not listed or the list is null or
     * empty.
     */
    private boolean isBgRun(final boolean isForeground, String pkgPath) {
        if (StringUtils.isEmpty(pkgPath)) {
            pkgPath = context.getPackageName();
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityMgr.getRunningAppProcesses();
        if (processes != null && !processes.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                //判断包名
                if (process.processName.equals(pkgPath)) {
                    boolean isBg = false;
                    if (isForeground) {
                        isBg = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    } else {
                        isBg = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }

                    //进入待机模式（即锁屏）
                    boolean isInLockMode = keyguardMgr.inKeyguardRestrictedInputMode();

                    Logger.debug(TAG, "process.importance: " + process.importance + "  RestrictedInputMode: " + isInLockMode);

                    return (isBg) || isInLockMode;
                }
            }
        }
        return false;
    }

    @Override
    public void init() {
        // Services and info holders are set before the receivers are registered, because both
        // receivers dereference keyguardMgr, batteryInfo and screenLockInfo.
        keyguardMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        activityMgr = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));

        powerMrg = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        batteryInfo = new BatteryInfo();

        screenLockInfo = new ScreenLockInfo();

        IntentFilter batFilter = new IntentFilter();
        batFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        IntentFilter lockFilter = new IntentFilter();
        lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
        lockFilter.addAction(Intent.ACTION_SCREEN_ON);
        lockFilter.addAction(Intent.ACTION_USER_PRESENT);
        lockFilter.setPriority(800);

        context.registerReceiver(batteryBroadRev, batFilter);

        context.registerReceiver(lockStateRecv, lockFilter);

        initLockScreenStatus();
    }

    @Override
    public void destroy() {
        releaseWakeLock();

        context.unregisterReceiver(batteryBroadRev);

        context.unregisterReceiver(lockStateRecv);
    }

    public void acquireWakeLock() {
        if (mWakeLock == null) {
            mWakeLock = powerMrg.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
            // Not reference-counted, so a single release() undoes any number of acquire() calls.
            mWakeLock.setReferenceCounted(false);
        }
        // Acquired with no timeout; the lock stays held until releaseWakeLock() or destroy().
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        //release all wakelock
        if (mWakeLock != null) {
            mWakeLock.release();
            // Cleared so the next acquireWakeLock() builds a new lock.
            mWakeLock = null;
        }
    }

    public boolean isLastBgRun() {
        return isLastBgRun;
    }

    public boolean isProcessLive(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityMgr.getRunningAppProcesses();
        if (null != processes && !processes.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches by exact process name, so a process running under a name other than the
                // package name is not counted.
                if (process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isBgRunning() {
        return isBgRun(false, null);
    }

    public boolean isProcessBgRunning() {
        return isBgRun(true, null);
    }

    public boolean isProcessBgRunning(String pkgPath) {
        // Unlike isBgRun, an empty name returns false here instead of falling back to this app's
        // package.
        if (StringUtils.isEmpty(pkgPath)) {
            return false;
        }
        return isBgRun(true, pkgPath);
    }

    //获取当前执行进程信息
    public ActivityManager.RunningAppProcessInfo getProcessInfo() {
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = activityMgr.getRunningAppProcesses();

        if (null != processes && !processes.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // 得到当前调用的app的进程
                if (process.processName.equals(packageName)) {
                    return process;
                }
            }
        }
        // Null when this app's package name is not among the running processes.
        return null;
    }

    private void updateLockScreenStatus() {
        //锁定或解锁一段时间后才推送, 所以在此变量值改变
        tagLockScene = !tagLockScene;

        // Example: screen off flips the flag from true to false and task A captures false; screen
        // on within a second flips it back to true and task B captures true. After the delay A
        // sees true and skips, while B posts.
        TaskExecutor.execute(new NamedThread("update_lock_scene_status") {
            public boolean need = tagLockScene;

            @Override
            public void vrun() {
                DelayUtil.sleep(1000L);

                if (tagLockScene == need) {
                    EventBus.getDefault().post(new PhoneEventBusMsg(131074, getScreenLockInfo()));
                }
            }
        });
    }

    public ScreenLockInfo getScreenLockInfo() {
        // The screen-on value is the cached one, while the lock state is queried live on each
        // call.
        return new ScreenLockInfo(screenLockInfo.isScrrenOn, keyguardMgr.inKeyguardRestrictedInputMode());
    }

    public BatteryInfo getBatteryInfo() {
        return new BatteryInfo(batteryInfo.level, batteryInfo.scale, batteryInfo.status);
    }

    //后台运行状态改变
    public void updateRunSceneStatus() {
        //运行的状态变化后一段时间才推送
        tagRunScene = !tagRunScene;
        try {
            // Uses the same flip-and-recheck scheme as the lock scene, but starts its own thread
            // instead of going through TaskExecutor.
            new NamedThread("update_run_scene_status") {
                public boolean need = tagRunScene;

                @Override
                public void vrun() {
                    DelayUtil.sleep(1000L);

                    if (tagRunScene == need) {
                        //实时获取后台状态
                        boolean tmpStatus = isBgRunning();
                        boolean beforeStatus = isLastBgRun;

                        //保存起来，下一次比较
                        isLastBgRun = tmpStatus;

                        // Carries the inverse of the stored background flag, so true means the app
                        // is not in the background.
                        EventBus.getDefault().post(new PhoneEventBusMsg(131075, !isLastBgRun));
                    }
                }
            }.start();
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }
}
