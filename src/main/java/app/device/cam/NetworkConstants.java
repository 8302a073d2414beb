/*
 * Holds the default addresses, URL templates, path fragments and port numbers used to reach
 * cameras of each chipset family. A %s in a template is filled with a host by String.format at the
 * call site, while some detector URLs are formatted once at class load with a fixed host. Fields
 * without final can be reassigned at runtime and are read wherever they are used.
 */
package app.device.cam;

import generalplus.com.GPCamLib.CamWrapper;

public class NetworkConstants {
    public final static String DFT_IPADDR_JIELI= "192.168.1.1";
    public static String DFT_IPADDR_NPD_1= "192.72.1.1";
    public static String DFT_IPADDR_NPD_2 = "192.168.1.1";
    /**
     * Takes its value from the camera library's command URL constant rather than a literal
     * address.
     */
    public final static String DFT_IPADDR_GOPLUS= CamWrapper.COMMAND_URL;
    /**
     * Template whose %s is replaced with the device host, for example
     * String.format(DETECTOR_URL_EEASY, DFT_IPADDR_EEASY).
     */
    public final static String DETECTOR_URL_EEASY= "http://%s/app/getdeviceattr";
    public final static String DFT_IPADDR_EEASY= "192.168.169.1";
    public final static String DFT_IPADDR_ICATCH= "192.168.1.1";
    public final static String DFT_IPADDR_Hisilicon = "192.168.0.1";
    /**
     * Built once when the class loads, so the host is fixed and later changes to DFT_IPADDR_NVT do
     * not reach these two URLs.
     */
    public final static String DETECTOR_URL_NVT_LOGINOUT =String.format("http://%s/?custom=1&cmd=3035","192.168.1.254");
    public final static String DETECTOR_URL_NVT = String.format("http://%s/?custom=1&cmd=3029","192.168.1.254");


    /**
     * Firmware upload and download templates; the caller supplies the host for %s.
     */
    public final static String UPDATE_URI_NVT ="http://%s/FW96655A.bin";
    public final static String UPDATE_URI_NPD ="http://%s/cgi-bin/FWupload.cgi";

    public final static String HTTP_URL_PRE_NVT = "";
    public final static String RTSP_URL_SUFFIX_NVT = "/xxxx.mov";
    public static String NVT_IMG_PATH_FRAGMENT = "/CARDV/PHOTO/";
    public static String NVT_VIDEO_PATH_FRAGMENT = "/CARDV/MOVIE/";
    public static String VII_TRACK_TXT_PATH_FRAGMENT = "/GPSdata/";
    public final static String DFT_HTTP_PORT_JIELI= "8080";
    public final static String RTSP_URL_SUFFIX_JIELI= "/264_pcm_rt/XXX.sd";

    //SOC声明-Hisilicon海思设备有关声明：
    public final static String HTTP_URL_PRE_HISILICON= "/cgi-bin/hisnet/";
    public final static String DETECTOR_URL_HISILICON= "http://%s/cgi-bin/hisnet/getwifi.cgi?";


    /**
     * Socket connect and read timeouts are kept apart so the connect wait can be longer than each
     * read.
     */
    public static final int MAIL_SOCKET_CONN_TIME_OUT=10000;
    public static final  int MAIL_SOCKET_READ_TIME_OUT=5000;
    public static final int CTP_TCP_PORT=3333;

    public static final  int MAIL_SOCKET_SERVER_PORT_SPORT_CAMERA_HISILICON=9000;// Sport Camera Server的端口号 海思
    public static final  int MAIL_SOCKET_SERVER_PORT_DRIVING_RECORD_HISILICON=9002;// Driving Record Server 的端口号 海思
    /**
     * Same value as CTP_TCP_PORT, so changing one port constant moves both.
     */
    public static final int CMD_SOCKET_PORT_JIELI=CTP_TCP_PORT;

    public final  static String RTSP_URL_SUFFIX_NELLO = "/livesubstream.h264";
    public final  static String RTSP_URL_SUFFIX_MSTAR_HP_V3 = "/liveRTSP/v3";
    public final static String DFT_IPADDR_NELLO="192.168.1.1";

    public final static String DFT_IPADDR_ALLWIN="192.168.10.1";

    public final static String DFT_IPADDR_HUIYING="192.168.201.1";

    public final static int DFT_HTTP_PORT_ALLWIN= 8082;
    public final static int MAIL_SOCKET_PORT_ALLWIN=9999;
    public final static String HTTP_URL_PRE_HUIYING= "/?cmd=";
    public final static String HTTP_URL_PRE_NELLO= "/ini.htm?cmd=";
    public final static String RTSP_URL_SUFFIX_HUIYING = "/live/ch00_";//实时视频相关

    public final static String DETECTOR_URL_ALLWIN = String.format("http://%s:%s/api/getdeviceinfo/?custom=1&cmd=2001",DFT_IPADDR_ALLWIN,DFT_HTTP_PORT_ALLWIN);
    public final static String DETECTOR_URL_HUIYING = String.format("http://%s/?cmd=302&param=network_ap",DFT_IPADDR_HUIYING);


    public final static String HTTP_URL_PRE_MSTAR= "/cgi-bin/Config.cgi?action=";
    public final static String HTTP_URL_PRE_ALLWIN= "/api/";
    public final static String HTTP_URL_PRE_EEASY= "/app/";
    public final static String DFT_IPADDR_NVT = "192.168.1.254";
    public final static String RTSP_URL_SUFFIX_MSTAR = "/liveRTSP/av4";//实时视频相关
    public final static String RTSP_URL_SUFFIX_MSTAR_V1 = "/liveRTSP/v1";
    public final static String RTSP_URL_SUFFIX_EEASY= ":554";
    public final static int MAIL_SOCKET_PORT_NVT = 3333;
    public final static String DFT_WIFI_PWD_NVT = "1234567890";
    public static final String DEFAULT_DEV_IP = "192.168.1.1";

    /**
     * Not final, so it can be pointed at another address at runtime; getWifiSsidUrl reads it on
     * every call and picks up the change.
     */
    public static String dft_ipaddr_mstar="192.72.1.1";

    public static String getWifiSsidUrl() {
        return "http://" + dft_ipaddr_mstar + "/cgi-bin/Config.cgi?" + "action=get&property=Net.WIFI_AP.SSID";
    }
}
