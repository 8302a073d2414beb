/*
 * Supplies the device position from a location client as GeoPoint values, with the last fix cached
 * in memory and in preferences. A caller of getLocation adds a LocStatus with a deadline to locs,
 * starts the client and polls until the client's callback fills it or time runs out.
 * onReceiveLocation serves every pending LocStatus with the same fix, saves that fix, drops
 * finished entries and stops the client once none remain. locs is the state shared between waiting
 * threads and the callback and is guarded by its own monitor. init must run first: it restores the
 * cached fix, builds the client and starts a short background request.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.location.LocationManager;

import app.bootstrap.data.prefs.PreferenceUtil;
import app.core.main.module.ui.map.model.GeoPoint;
import app.bootstrap.util.DelayUtil;
import lib.kit.common.base.util.JsonUtil;
import app.util.StringUtils;
import lib.base.util.Logger;
import app.base.util.NamedThread;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashSet;

/**
 *<li>描述：定位管理器</li>
 */
public class LocationMgr implements BDLocationListener {
    
    public static final String TAG = "LocationMgr";
    
    /**
     * Upper bound, in seconds, on how long one getLocation call waits.
     */
    public static final int MAX_SECOND = 20;
    public static final String COOR_GCJ02 = "gcj02";
    public static final String COOR_BD09LL = "bd09ll"; 
    
    public Context mContext;
    public ArrayList<LocStatus> locs = new ArrayList<LocStatus>();
    /**
     * Scratch set reused by onReceiveLocation to collect finished requests before removing them
     * from locs.
     */
    public HashSet<LocStatus> oldLocs = new HashSet<LocStatus>(); 
    public GeoPoint lastLatlng;
    public LocationClient client;
    public static final int TIME_SPAN = 1000;
    /**
     * A freshly constructed fix whose coordinates serve as the marker of a fix without a position.
     */
    public final BDLocation errorLoc = new BDLocation();
    
    public LocationMgr(Context context)
    {
        this.mContext = context;
    } 
    
    /***
     * 
     * <li>描述：初始化定位参数</li>
     */
    private  void initLocation(){
        LocationClientOption option = new LocationClientOption();
        //可选，设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //可选，设置定位间隔
        option.setScanSpan(TIME_SPAN);

        //可选，设置是否需要设备方向结果
        option.setNeedDeviceDirect(true);

        // Client timeout of 2000 ms; while the client runs, fixes repeat every TIME_SPAN (1000
        // ms), and those callbacks are also what let waiting requests be checked for expiry.
        option.setTimeOut(2000);
        option.setCoorType(COOR_GCJ02); //设置返回的定位结果坐标系

        //不需要地址及详细信息
        option.setIsNeedAddress(false);

        // The client is only created here; until initLocation runs, getLocation cannot start it
        // and waits out the full deadline before falling back to the cached fix.
        client = new LocationClient(mContext.getApplicationContext());     //声明LocationClient类
        client.registerLocationListener( this );    //注册监听函数
        client.setLocOption(option);
    }
    
    private boolean isBDLocationOk(BDLocation bdLoc)
    {
        Logger.info(TAG, "onReceiveLocation(BDLocation).isBDLocationOk= " + bdLoc);
        // Rejects a null fix or one sharing either coordinate with errorLoc; otherwise only GPS
        // and network fixes count.
        if(bdLoc == null
                || errorLoc.getLatitude() == bdLoc.getLatitude() || errorLoc.getLongitude() == bdLoc.getLongitude()) return false;
        int type = bdLoc.getLocType();
        return type == BDLocation.TypeGpsLocation
            || type == BDLocation.TypeNetWorkLocation;
    }
    
    public static boolean isLocServiceEnable(Context context){
        LocationManager locationManager
            = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
            .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager
            .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        // True when at least one of the GPS or network providers is enabled.
        return gps || network;
    }
    
    public GeoPoint getLastLatlng(){
        
        // Tries the in-memory cache (also restored from preferences in init) first, then the
        // client's last known fix; a fix found there is cached so later calls return it directly.
        if(null != lastLatlng)
        {
            return lastLatlng;
        }
        if(null == client){
            return null;
        }
        
        BDLocation bdLocation = client.getLastKnownLocation();
        if(null == bdLocation){
            return null;
        }
        BDLocation errorLoc = new BDLocation();
        // Both coordinates equal to those of a fresh BDLocation mean the client has no real
        // position.
        if(bdLocation.getLatitude() == errorLoc.getLatitude()
                && bdLocation.getLongitude() == errorLoc.getLongitude())
        {
            return null;
        }
        lastLatlng = new GeoPoint(
                bdLocation.getLatitude(),
                bdLocation.getLongitude(),
                2);
        
        Logger.info(TAG, "getLastLatlng() = " + lastLatlng.toString());
        
        return lastLatlng;
    }
    /** 
      *    获取位置
      *    
      *    <li>注意：不要在主线程调用，因为它会阻塞一定时间。
      *        不要在主线程调用，因为它会阻塞一定时间。
      *        不要在主线程调用，因为它会阻塞一定时间。</li>
      *    
    **/
    public GeoPoint getLocation(int second)
    {
        // Zero or negative seconds returns the cached fix without starting the client or waiting.
        if(second <= 0)
        {
            Logger.info(TAG, "getLocation getLastLatlng() = " + getLastLatlng());
            return getLastLatlng();
        }
        LocStatus status = new LocStatus(second);
        // The lock is shared with onReceiveLocation, which iterates over and prunes locs on the
        // client's thread.
        synchronized ( locs ) {
            locs.add( status );
            if(null != client && !client.isStarted())
            {
                client.start();
            }
        }
        // Polls every 100 ms; with no fix arriving, a request of 5 s returns after about 5 s, and
        // one of 60 s after about 20 s because of MAX_SECOND.
        while(!status.isFinish())
        {
            DelayUtil.sleep(100L);
        }
        synchronized ( locs ) {
            // The callback may already have removed it; removing an absent entry changes nothing.
            locs.remove(status);
        }
        
        Logger.info(TAG, "getLocation second = " + second + ", status.location = " + status.latLng);
        
        // Falls back to the cache, which may still be null.
        if(null == status.latLng)
        {
            status.latLng = getLastLatlng();
        }
            
        return status.latLng;
    }
    
    
    public void init() {
        
        try {
            // A missing or unreadable saved fix leaves lastLatlng null; parse errors are
            // swallowed.
            String lastLatlngJson = PreferenceUtil.get("app_last_location_tagstring", "");
            if(!StringUtils.isEmpty(lastLatlngJson))
            {
                lastLatlng = JsonUtil.getMapper().readValue(lastLatlngJson, GeoPoint.class);
            }
        } catch (Exception e) {
         }
        
        initLocation();
        // A background 3-second request warms the cache without blocking the caller of init.
        new NamedThread("text_location"){

            @Override
            public void vrun() {
             
               getLocation(3);
                
            }
            
        }.start();
    }

    @Override
    public void onReceiveLocation(BDLocation loc) {
        
        synchronized ( locs ) {
            oldLocs.clear();
            for(LocStatus status : locs)
            {
                // A good fix is saved and given to each pending request that has none yet; with no
                // pending requests, it is neither saved nor used.
                if(isBDLocationOk(loc))
                {
                    GeoPoint geopoint = new GeoPoint(
                            loc.getLatitude(),
                            loc.getLongitude(),
                            2); 
                    saveLastLatlng(geopoint);
                    
                    if(null == status.latLng)
                    {
                        status.latLng = geopoint;
                    }
                }
                
                // Requests are dropped once filled or past their deadline, so expiry is only
                // detected when a callback arrives.
                if(status.isFinish())
                {
                    oldLocs.add(status);
                }
            }
            
            locs.removeAll(oldLocs);
            
            // Stops the client when no request is waiting; getLocation starts it again on demand.
            if(locs.isEmpty() && null != client)
            {
                client.stop();
            }
        }
    }
    
    public void saveLastLatlng(GeoPoint geopoint)
    {
        try {
            // Only valid points replace the cache and the preference that init reads.
            if(null != geopoint && geopoint.isValid())
            {
                lastLatlng = geopoint;
                PreferenceUtil.put("app_last_location_tagstring", JsonUtil.getMapper().writeValueAsString(lastLatlng));
            }
        } catch (Exception e) {
           Logger.error(TAG, e);
        } 
    }
    
    public static class LocStatus{
        public long endTime;
        public int time;
        public GeoPoint latLng;
        public LocStatus(int second)
        {
            
            // Clamps the wait to MAX_SECOND: second 5 gives a deadline 5000 ms ahead, and second
            // 60 gives 20000 ms.
            int time = second > MAX_SECOND ? MAX_SECOND : second;
            this.endTime = System.currentTimeMillis() + (time * 1000L) ;
        }
        
        public boolean isFinish(){
            return System.currentTimeMillis() > endTime || null != latLng;
        }
    }

    
}
