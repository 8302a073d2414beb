/*
 * Tracks the Wi-Fi and cellular networks the system offers and chooses which one the whole process
 * is bound to. init registers two network requests whose callbacks store the current Network
 * objects in networkConfig and post a PhoneEventBusMsg carrying it on each change; when Wi-Fi
 * appears, a background probe decides whether it reaches the internet. switchToPriorityNetwork
 * reads networkConfig to bind the process to device Wi-Fi, internet Wi-Fi or cellular, records the
 * choice in curBindNetwork and turns the camera heartbeat on or off. Losing Wi-Fi disconnects the
 * current camera device and rebinds away from Wi-Fi. init must run first, since the system service
 * fields are only set there.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import app.util.StringUtils;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import lib.kit.common.net.http.client.NetworkUtil;
import lib.kit.common.net.http.client.HttpHelper;

import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.handler.WifiHandler;
import com.dalterex.app.core.modules.base.model.NetworkConfig;
import com.dalterex.app.core.modules.base.model.VWifiInfo;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * <li>描述：网络管理模块</li>
 */
public class NetworkMgr extends AbsMgr {
    /**
     * Values of curBindNetwork; NETWORK_TYPE_WIFI and NETWORK_TYPE_CELLULAR also select the slot a
     * MyNetworkCallback fills.
     */
    public static final int NETWORK_TYPE_UNKNOWN = -1;
    public static final int NETWORK_TYPE_CELLULAR = 1;
    public static final int NETWORK_TYPE_WIFI = 2;
    public static final int NETWORK_TYPE_DEV_WIFI = 3;
    public static final int NETWORK_TYPE_INTERNET_WIFI = 4;

    public static final String TAG = "NetworkMgr";
    /**
     * The network the process is currently bound to; set in switchToPriorityNetwork and reset to
     * UNKNOWN by onLost.
     */
    public int curBindNetwork = NETWORK_TYPE_UNKNOWN;
    /**
     * Filled by MyNetworkCallback; wifi and cellular are null while that transport is unavailable.
     */
    public NetworkConfig networkConfig = new NetworkConfig();
    public Context context;
    public WifiHandler wifiHandler;
    public ConnectivityManager netConnMgr;
    public WifiManager wifiMgr;
    public PhoneService phoneService;

    public NetworkMgr(PhoneService phoneService, Context paramContext)
    {
        this.phoneService = phoneService;
        this.context = paramContext;
    }

    /**
     * 切换网络到优先级的指定网络
     * @param isBindCamera
     */
    public void switchToPriorityNetwork(boolean isBindCamera)
    {
        // Process binding needs API 23; below it nothing is bound and curBindNetwork is unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(isBindCamera)
            {
                //处理切换到连接相机wifi网络才绑定切换到wifi，否则走蜂窝网络
                Network network = networkConfig.wifi;
                // With no Wi-Fi, the binding is cleared so traffic takes the system default, and
                // the heartbeat setting is left as it was.
                if(network == null){
                    netConnMgr.bindProcessToNetwork(null);
                    curBindNetwork = NETWORK_TYPE_UNKNOWN;
                    Logger.info(TAG,"bind network clear: "+curBindNetwork);
                    return;
                }

                // Hands the Wi-Fi network to the HTTP helper before binding the process to it.
                NetworkUtil.setNetwork(network);

                netConnMgr.bindProcessToNetwork(networkConfig.wifi); //切换到局域网
                Logger.info(TAG,"bind network wifi type: "+networkConfig.wifi);
                // An internet-capable Wi-Fi is recorded as INTERNET_WIFI with the heartbeat
                // untouched; otherwise it is recorded as DEV_WIFI and the camera heartbeat is kept
                // running.
                if(networkConfig.isInternetWifi)
                    curBindNetwork = NETWORK_TYPE_INTERNET_WIFI;
                else {
                    curBindNetwork = NETWORK_TYPE_DEV_WIFI;

                    DalterexSDK.getModule(CameraService.class).setHearbeatEnable(true);   //保持心跳
                }
            }else
            {
                // When leaving the camera network, the heartbeat stops first, then internet Wi-Fi
                // is preferred over cellular.
                DalterexSDK.getModule(CameraService.class).setHearbeatEnable(false);   //停止心跳

                //恢复到Camera相机数据，往网络切换, 优先网络连接为外网鉴权wifi，其次是cellular
                if(networkConfig.isInternetWifi) {
                    netConnMgr.bindProcessToNetwork(networkConfig.wifi);
                    Logger.info(TAG,"bind network internet wifi type: "+networkConfig.wifi);
                    curBindNetwork = NETWORK_TYPE_INTERNET_WIFI;
                }
                else {
                    // If cellular is null here, binding to null clears the process binding while
                    // curBindNetwork still records CELLULAR.
                    netConnMgr.bindProcessToNetwork(networkConfig.cellular);
                    Logger.info(TAG,"bind network cellular type: "+networkConfig.wifi);
                    curBindNetwork = NETWORK_TYPE_CELLULAR;
                }
            }

        }
    }

    /**
     *  检测当网络的连接, connectivityManager.bindProcessToNetwork设置有效
     * @return
     */
    public boolean checkCurNetworkLink() {
        // Probes through the default connection factory, so the request follows the current
        // process binding; it blocks for up to about 1 s of connect plus 3 s of read per URL, so
        // call it off the main thread.
        ArrayList<String> urls = new ArrayList<>();
        urls.add("http://www.baidu.com");
        urls.add("http://www.google.com");
        HttpURLConnection connection = null;
        for (String url : urls) {
            try {
                connection = HttpHelper.ConnectionFactory.DEFAULT.openConnection(new URL(url));
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(3000);
                // Any exception or a non-200 answer moves on to the next URL; the result is true
                // on the first 200 and false if neither URL answers 200.
                int code = connection.getResponseCode();
                if (code == 200)
                {
                    return true;
                }
            }catch (Exception e){
            }
        }
        return  false;
    }


    /**
     *  检测网络是否可用 - 需要切换到正确的网络绑定下
     * @return
     */
    public boolean checkInternetLink()
    {
        // Meaningful only after switchToPriorityNetwork has bound the network to be tested.
        return checkCurNetworkLink();
    }

    /**
     * 检验当前指定备用网络连接
     * @param network
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean retryNetworkLink(Network network)
    {
        if(network == null)
            return false;

        ArrayList<String> urls = new ArrayList<>();
        urls.add("http://www.baidu.com");
        urls.add("http://www.google.com");

        HttpURLConnection connection = null;
        for (String url : urls) {
            try {
                // Opening through the given Network tests that network regardless of the process
                // binding, which lets Wi-Fi be probed while the process stays bound elsewhere.
                connection = (HttpURLConnection) network.openConnection(new URL(url));
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(3000);
                int code = connection.getResponseCode();
                if (code == 200)
                {
                    return true;
                }
            }catch (Exception e){
            }
        }

        return  false;
    }

    @Override
    public void init()
    {
        netConnMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);  // 获取系统的连接服务
        wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);  // 获取系统的wifi服务

        wifiHandler = new WifiHandler(this, wifiMgr,netConnMgr);

       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            NetworkRequest.Builder builder  = new NetworkRequest.Builder();
            // The Wi-Fi request asks for no internet capability, so a Wi-Fi network without
            // internet access is still reported.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            netConnMgr.requestNetwork(builder.build(), new MyNetworkCallback(NETWORK_TYPE_WIFI));

            builder  = new NetworkRequest.Builder();
            // Cellular is requested only with internet capability.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            ;
            netConnMgr.requestNetwork(builder.build(), new MyNetworkCallback(NETWORK_TYPE_CELLULAR));
         }
    }

    @Override
    public void destroy()
    {
    }

    /**
     * 当前是否连接上wifi
     * @return
     */
    public boolean isWifiConnected()
    {
        // Reflects the callback state rather than querying WifiManager.
        return networkConfig.wifi != null;
    }

    public NetworkConfig getConfig() {
        return networkConfig;
    }  // 获取网络配置

    /**
     * 获取连接有效的ssid
     */
    public String getValidConnectedSsid(){
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if(wifiInfo != null)
        {
             String currentSSID = StringUtils.stripQuotes(wifiInfo.getSSID());
             // An SSID containing "unknown", as the platform reports when the name is hidden,
             // yields an empty string.
             if (!currentSSID.contains("unknown"))
                return currentSSID;
          }
      return "";
    }

    public boolean isBindDevNetwork()
    {
        // True only while bound to Wi-Fi without internet, as set by
        // switchToPriorityNetwork(true).
        return curBindNetwork == NETWORK_TYPE_DEV_WIFI;
    }

    public VWifiInfo getCurrWifi() {
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if(wifiInfo != null){
            return new VWifiInfo(wifiInfo);
        }
        return null;
    }

    public class MyNetworkCallback extends ConnectivityManager.NetworkCallback
    {
        /**
         * Selects which networkConfig slot this callback maintains.
         */
        public int type;
        public MyNetworkCallback(int type)
        {
            this.type = type;
        }

        @Override
        public void onAvailable(Network network)
        {
            super.onAvailable(network);
            // Used only in the log, to show which thread delivered the callback.
            boolean isMain = Looper.myLooper() == Looper.getMainLooper();
            Logger.info(TAG,"[MyNetworkCallback.onAvailable] type: "+(type == NETWORK_TYPE_CELLULAR?"cellular":"wifi")
                    +",network "+network+ "  "+isMain);
            switch (type)
            {
                case NETWORK_TYPE_CELLULAR:
                    networkConfig.cellular = network;
                    EventBus.getDefault().post(new PhoneEventBusMsg(131840, networkConfig));
                    break;
                case NETWORK_TYPE_WIFI:
                    networkConfig.wifi = network;
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // The probe blocks on HTTP, so it runs on its own thread, and the Wi-Fi
                        // event is posted only after isInternetWifi is known.
                        new NamedThread("retry_wifi_network_link") {
                            @Override
                            public void vrun() {
                                // The null check runs after the probe, so if onLost cleared the
                                // Wi-Fi in the meantime, the flag ends up false.
                                networkConfig.isInternetWifi = retryNetworkLink(networkConfig.wifi) && networkConfig.wifi != null;
                               EventBus.getDefault().post(new PhoneEventBusMsg(131840, networkConfig));
                            }
                        }.start();
                    }
                    break;

            }
        }

        @Override
        public void onLost(Network network)
        {
            super.onLost(network);
            Logger.info(TAG,"[MyNetworkCallback.onLost] type: "+(type == NETWORK_TYPE_CELLULAR?"cellular":"wifi")
                    +" "+network);
            switch (type)
            {
                case NETWORK_TYPE_CELLULAR:
                    networkConfig.cellular = null;
                    EventBus.getDefault().post(new PhoneEventBusMsg(131840, networkConfig));
                    // Only a cellular binding is reset here.
                    if(curBindNetwork == NETWORK_TYPE_CELLULAR)
                       curBindNetwork = NETWORK_TYPE_UNKNOWN;
                    break;
                case NETWORK_TYPE_WIFI:
                    networkConfig.wifi = null;
                    // Cleared before the event so listeners never see internet Wi-Fi without a
                    // Wi-Fi network.
                    networkConfig.isInternetWifi = false;  //网络中断
                    EventBus.getDefault().post(new PhoneEventBusMsg(131840, networkConfig));
                    if(curBindNetwork == NETWORK_TYPE_WIFI)
                        curBindNetwork = NETWORK_TYPE_UNKNOWN;

                    // The connected camera device is dropped, since its link was on the lost
                    // Wi-Fi.
                    CameraService service = DalterexSDK.getModule(CameraService.class);
                    if(service != null)
                    {
                        //保证设备已经连接完成之后
                        Device device =  service.curConnectedDevice;
                        if(device != null){
                            service.deviceDisconnect(device);
                        }
                    }

                    // With wifi null and isInternetWifi false, this stops the camera heartbeat and
                    // binds the process to cellular.
                    switchToPriorityNetwork(false); //切换到非wifi网络
                    break;

            }
        }

    }
}
