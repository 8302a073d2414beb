package app.device.cam;

import android.content.Context;

import app.camera.link.DeviceSettingHelper;
import app.camera.link.NvtDeviceRouter;
import app.camera.link.NvtUtils;
import app.camera.remote.CameraAddress;
import app.util.StringUtils;
import base.network.TransportLayer;
import lib.base.util.Logger;
import lib.net.api.ApiResult;
import lib.net.api.DataApiResult;
import lib.net.api.HttpResponse;
import lib.net.request.RequestOptions;
import lib.shared.framework.net.parser.RawRspPhraser;
import lib.shared.framework.net.parser.impl.socket.SocketMessageParser;

import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the camera on the phone's Wi-Fi and makes the objects that talk to it. The chip family
 * (devApiType: 1 NVT, 2 MStar, 3 Hisilicon, 4 Jieli, 5 Nello, 6 AllWinner, 7 GoPlus, 8 iCatch,
 * 9 Huiying, 10 Vii) comes from the Wi-Fi name where it tells, else from probing the camera's
 * address; the family then gives the address, the push-socket port, the command sender and the
 * router. Camera addresses go through {@link CameraAddress} (the dashcam.address setting).
 * Only the NVT family is probed and connected so far: the others join in the switches of
 * {@link #detectInfoByType}, {@link #createApiSender} and {@link #createRouter}.
 */
public class CgiClient {
    private static final String TAG = "CgiClient";

    /** Wi-Fi name prefixes (compared ignoring case) that tell the chip family. */
    private static final String[][] SSID_PREFIXES = {
            {"NVT_", "1"},
            // MStar: MstarCameraDetector tells these models apart by their Wi-Fi names
            {"BSJ_", "2"}, {"CVR_", "2"}, {"HimDvr_", "2"},
            {"HiDvr_", "3"}, {"himc_", "3"},
            {"wifi_camera_ac54_", "4"},
            {"GPCVR_", "7"}, {"GPLUSPRO", "7"},
            {"IC_", "8"},
    };

    public CgiClient() {
    }

    // ---------------------------------------------------------------- detection

    /** The family the Wi-Fi name tells, or -1 when it tells none. */
    public int detectTypeBySsid(String ssid) {
        if (StringUtils.isEmpty(ssid)) {
            return -1;
        }
        String name = StringUtils.stripQuotes(ssid).toLowerCase();
        for (String[] prefix : SSID_PREFIXES) {
            if (name.startsWith(prefix[0].toLowerCase())) {
                return Integer.parseInt(prefix[1]);
            }
        }
        return -1;
    }

    /**
     * Probes the camera of this family at its address; an unknown family (-1) tries every probe
     * there is. devType -1 in the result means no camera answered.
     */
    public SocDetectInfo detectInfoByType(int devType) {
        switch (devType) {
            case 1:
            case -1:
                return detectNvt();
            // The other families' probes (MStar Config.cgi, Hisi getwifi.cgi, AllWin getdeviceinfo,
            // Huiying network_ap, Vii getdeviceattr, the SDK families' sessions) come here with
            // their family.
            default:
                Logger.w(TAG, "no probe for devType " + devType);
                return new SocDetectInfo();
        }
    }

    /** Probes again for a device the app knows (its family, else the family of its Wi-Fi name). */
    public SocDetectInfo detectDevice(Device device) {
        int devType = device.devType > 0 ? device.devType : detectTypeBySsid(device.ssid);
        SocDetectInfo info = detectInfoByType(devType);
        if (info.devType != -1 && StringUtils.isEmpty(info.ssid) && !StringUtils.isEmpty(device.ssid)) {
            info.ssid = device.ssid;
        }
        return info;
    }

    /**
     * NVT: the Wi-Fi account query (cmd 3029) is the probe, the logon command (3035) the second
     * try; any XML reply means an NVT camera. Its SSID and password come with the reply, the chip
     * and vendor from cmd 9090.
     */
    private SocDetectInfo detectNvt() {
        SocDetectInfo info = new SocDetectInfo();
        SocketMessageParser parser = new SocketMessageParser();
        HttpResponse response = (HttpResponse) request(NetworkConstants.DETECTOR_URL_NVT, parser);
        if (!response.isSuccess()) {
            response = (HttpResponse) request(NetworkConstants.DETECTOR_URL_NVT_LOGINOUT, parser);
        }
        if (!response.isSuccess()) {
            return info;
        }
        info.devType = 1;
        info.ipaddr = getDeviceIp(1);
        String ssid = NvtUtils.getElementText(response, "SSID");
        if (!StringUtils.isEmpty(ssid)) {
            info.ssid = ssid;
        }
        String password = NvtUtils.getElementText(response, "PASSPHRASE");
        info.password = StringUtils.isEmpty(password) ? NetworkConstants.DFT_WIFI_PWD_NVT : password;
        DeviceSettingHelper.fetchDeviceInfo(info, parser);
        Logger.d(TAG, "nvt camera found: " + info);
        return info;
    }

    // ---------------------------------------------------------------- addresses

    /** The port of the family's push socket, 0 when it has none or the camera names it. */
    public int getSocketPort(int devType) {
        int port;
        switch (devType) {
            case 1:
                port = NetworkConstants.MAIL_SOCKET_PORT_NVT;
                break;
            case 3:
                port = NetworkConstants.MAIL_SOCKET_SERVER_PORT_DRIVING_RECORD_HISILICON;
                break;
            case 4:
                port = NetworkConstants.CMD_SOCKET_PORT_JIELI;
                break;
            case 6:
                port = NetworkConstants.MAIL_SOCKET_PORT_ALLWIN;
                break;
            default:
                port = 0;
                break;
        }
        return CameraAddress.port(port);
    }

    /** The camera's IP in the family's own Wi-Fi. */
    public String getDeviceIp(int devType) {
        String ip;
        switch (devType) {
            case 1:
                ip = NetworkConstants.DFT_IPADDR_NVT;
                break;
            case 2:
                ip = NetworkConstants.dft_ipaddr_mstar;
                break;
            case 3:
                ip = NetworkConstants.DFT_IPADDR_Hisilicon;
                break;
            case 4:
                ip = NetworkConstants.DFT_IPADDR_JIELI;
                break;
            case 5:
                ip = NetworkConstants.DFT_IPADDR_NELLO;
                break;
            case 6:
                ip = NetworkConstants.DFT_IPADDR_ALLWIN;
                break;
            case 7:
                ip = NetworkConstants.DFT_IPADDR_GOPLUS;
                break;
            case 8:
                ip = NetworkConstants.DFT_IPADDR_ICATCH;
                break;
            case 9:
                ip = NetworkConstants.DFT_IPADDR_HUIYING;
                break;
            case 10:
                ip = NetworkConstants.DFT_IPADDR_EEASY;
                break;
            default:
                ip = NetworkConstants.DEFAULT_DEV_IP;
                break;
        }
        return CameraAddress.host(ip);
    }

    // ---------------------------------------------------------------- per-family objects

    /** The command sender of the device's family; null for a family not connected yet. */
    public AbsDevApiSender createApiSender(Device device) {
        switch (device.devApiType) {
            case 1:
                return new AbsDevApiSender();
            // The other families' senders come here with their family.
            default:
                return null;
        }
    }

    /**
     * The router of the device's family (made after the sender, which it takes over); null for a
     * family not connected yet. An NVT device gets the command table of the app line first.
     */
    public AbsDeviceRouter createRouter(Context context, Device device) {
        switch (device.devApiType) {
            case 1:
                device.cmdMap = DeviceSettingHelper.createModeSettings(device);
                return new NvtDeviceRouter(context);
            // The other families' routers come here with their family.
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- CGI requests

    /**
     * GET of a camera CGI URL whose reply is "name=value" lines: data maps the lower-case names to
     * the values. code 0 for HTTP 200 (or the status number the first line gives), else the HTTP
     * status, -1 when the camera did not answer.
     */
    public static DataApiResult<Map<String, String>> request(String url, RequestOptions options) {
        DataApiResult<Map<String, String>> result = new DataApiResult<>(-1, new HashMap<String, String>());
        try {
            String[] reply = get(url, options.connectTimeout, options.readTimeout);
            int httpCode = Integer.parseInt(reply[0]);
            String body = reply[1];
            result.body = body;
            result.data = TransportLayer.parseValues(body, true);
            result.code = httpCode == HttpURLConnection.HTTP_OK ? 0 : httpCode;
            String first = body.trim().split("\\r?\\n", 2)[0].trim();
            if (result.code == 0 && first.matches("-?\\d+")) {
                result.code = Integer.parseInt(first);
            }
        } catch (IOException e) {
            Logger.w(TAG, url + " failed: " + e);
            result.message = e.toString();
        }
        result.faultNo = result.code;
        return result;
    }

    /** GET of a camera CGI URL, the reply read by the parser (an unreachable camera: code -1). */
    public static ApiResult request(String url, RawRspPhraser parser) {
        RequestOptions options = new RequestOptions();
        try {
            String[] reply = get(url, options.connectTimeout, options.readTimeout);
            return parser.parse(reply[1], Integer.parseInt(reply[0]));
        } catch (IOException e) {
            Logger.w(TAG, url + " failed: " + e);
            return parser.parse("", -1);
        }
    }

    /** HTTP status and body of a GET, the URL pointed at the camera address setting. */
    private static String[] get(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(CameraAddress.url(url)).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : TransportLayer.readAll(in);
            return new String[]{String.valueOf(status), body};
        } finally {
            conn.disconnect();
        }
    }
}
