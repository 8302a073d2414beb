/*
 * Finds out which camera family is on the connected Wi-Fi and builds the per-family objects that
 * talk to it. detectTypeBySsid turns a Wi-Fi name into a family number. detectInfoByType or
 * detectDevice then runs that family's probe and fills a SocDetectInfo whose devType stays -1 when
 * nothing answered. getDeviceIp and getSocketPort supply the addresses, and createApiSender and
 * createRouter read the stored device's devApiType. Every HTTP call in the class passes through
 * get, which returns the status and body as a two-string array for request, json and appInfo to
 * read.
 */
package app.device.cam;

import android.content.Context;

import app.camera.link.DeviceSettingHelper;
import app.camera.link.NvtDeviceRouter;
import app.camera.link.NvtUtils;
import app.camera.remote.CameraAddress;
import app.camera.allwin.link.AllWinDeviceRouter;
import app.camera.api.HisiDeviceRouter;
import app.camera.allwin.link.DeviceHelper;
import app.camera.allwin.link.DeviceSettingSender;
import app.camera.device.api.DeviceApiSenderImpl;
import app.camera.device.api.ICatchDeviceRouter;
import app.camera.gopluscmd.GoPlusCmdSender;
import app.camera.gopluscmd.GoPlusDeviceRouter;
import app.camera.router.CmdSender;
import app.camera.router.JieLiDeviceRouter;
import app.camera.router2.CameraCmdSender;
import app.camera.router2.DeviceRouter;
import app.detect.MStarDeviceRouter;
import app.detect.MstarCameraDetector;
import app.nello.NelloCommandMap;
import app.nello.NelloDeviceRouter;
import app.util.StringUtils;
import device.command.map.DefaultCommandMap;
import device.router.QueryDeviceRouter;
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

import org.json.JSONObject;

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
 * A family joins in the switches of {@link #detectInfoByType}, {@link #createApiSender} and
 * {@link #createRouter}.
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
            {"Nello_", "5"},
            {"GPCVR_", "7"}, {"GPLUSPRO", "7"},
            {"IC_", "8"},
    };

    /**
     * The class keeps no instance state; every method works only from its arguments and static
     * constants, so any instance behaves like any other.
     */
    public CgiClient() {
    }

    // ---------------------------------------------------------------- detection

    /** The family the Wi-Fi name tells, or -1 when it tells none. */
    public int detectTypeBySsid(String ssid) {
        // An empty name returns -1 without looking at the prefix table.
        if (StringUtils.isEmpty(ssid)) {
            return -1;
        }
        // Both the stripped name and each prefix are lower-cased before comparing, so a reported
        // name "HIDVR_x" becomes "hidvr_x", matches "HiDvr_" and gives family 3.
        String name = StringUtils.stripQuotes(ssid).toLowerCase();
        // Table order decides, since the first matching prefix wins and the loop returns at once.
        for (String[] prefix : SSID_PREFIXES) {
            if (name.startsWith(prefix[0].toLowerCase())) {
                // The family number is stored as text and parsed here. Families 6, 9 and 10 have
                // no prefix, so this method never returns them and they are reached only through
                // probing.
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
        // Families 7 and 8 get no network probe: their result is built from the family number
        // alone.
        switch (devType) {
            case 1:
                return detectNvt();
            case 2:
                return detectMstar();
            case 3:
                return detectHisi();
            case 4:
                return detectJieli();
            case 5:
                return detectNello();
            case 6:
                return detectAllwin();
            case 7:
            case 8:
                return detectBySsid(devType);
            case 9:
                return detectHuiying();
            case 10:
                return detectVii();
            case -1: {
                // No family in the Wi-Fi name: the HTTP families' probes in turn.
                SocDetectInfo info = detectNvt();
                // Each probe returns a fresh SocDetectInfo, so the first probe that sets a devType
                // ends the chain and earlier probes take precedence. A failing probe can cost its
                // full request timeouts, so an unknown camera may wait through all eight. Families
                // 7 and 8 are never tried here.
                if (info.devType == -1) {
                    info = detectMstar();
                }
                if (info.devType == -1) {
                    info = detectVii();
                }
                if (info.devType == -1) {
                    info = detectAllwin();
                }
                if (info.devType == -1) {
                    info = detectHuiying();
                }
                if (info.devType == -1) {
                    info = detectHisi();
                }
                if (info.devType == -1) {
                    info = detectNello();
                }
                if (info.devType == -1) {
                    info = detectJieli();
                }
                return info;
            }
            default:
                // Any other number, such as 0 or 11, is logged and gives an empty result that
                // reads like a camera that did not answer.
                Logger.w(TAG, "no probe for devType " + devType);
                return new SocDetectInfo();
        }
    }

    /** Probes again for a device the app knows (its family, else the family of its Wi-Fi name). */
    public SocDetectInfo detectDevice(Device device) {
        // A stored family above 0 wins over the Wi-Fi name. For example, devType 0 with ssid
        // "NVT_ab" probes family 1, and with neither known the full -1 chain runs.
        int devType = device.devType > 0 ? device.devType : detectTypeBySsid(device.ssid);
        SocDetectInfo info = detectInfoByType(devType);
        // Probes that read no Wi-Fi name from the camera leave ssid unset, as do those whose JSON
        // lacks it (optString gives ""). In those cases the device's known name is copied in,
        // while a name the camera reported is kept.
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
        // One parser serves both requests and is then handed to fetchDeviceInfo for the chip and
        // vendor query.
        SocketMessageParser parser = new SocketMessageParser();
        HttpResponse response = (HttpResponse) request(NetworkConstants.DETECTOR_URL_NVT, parser);
        // The camera counts as NVT if either URL succeeds; only when both fail does the empty
        // result return.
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
        // An empty or absent PASSPHRASE element falls back to the family's default Wi-Fi password
        // constant.
        info.password = StringUtils.isEmpty(password) ? NetworkConstants.DFT_WIFI_PWD_NVT : password;
        DeviceSettingHelper.fetchDeviceInfo(info, parser);
        Logger.d(TAG, "nvt camera found: " + info);
        return info;
    }

    /**
     * MStar: the firmware version property of Config.cgi is the probe; a camera that answers it is
     * MStar, and MstarCameraDetector reads the rest (brand, model, sp, uuid, menu XML).
     */
    private SocDetectInfo detectMstar() {
        SocDetectInfo info = new SocDetectInfo();
        RequestOptions options = new RequestOptions();
        // The probe uses the fixed MStar address constant directly; get still routes it through
        // CameraAddress.url.
        DataApiResult<Map<String, String>> result = request("http://" + NetworkConstants.dft_ipaddr_mstar
                + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.FWversion", options);
        // request lower-cases the names, so the property Camera.Menu.FWversion is looked up as
        // camera.menu.fwversion. A successful reply without that key is not MStar.
        if (!result.isSuccess() || !result.data.containsKey("camera.menu.fwversion")) {
            return info;
        }
        info.devType = 2;
        info.ipaddr = getDeviceIp(2);
        // The same options object goes to fillDeviceInfo for its further requests.
        MstarCameraDetector.fillDeviceInfo(info, options);
        Logger.d(TAG, "mstar camera found: " + info);
        return info;
    }

    /**
     * Vii / Eeasytech: /app/getdeviceattr answering JSON with result 0 is the probe; its info
     * names the uuid, firmware and Wi-Fi, /app/getproductinfo the model, brand, sp and chip.
     */
    private SocDetectInfo detectVii() {
        SocDetectInfo info = new SocDetectInfo();
        String ip = NetworkConstants.DFT_IPADDR_EEASY;
        // DETECTOR_URL_EEASY is a format string that takes the IP. appInfo returns null unless the
        // reply is HTTP 200 with result 0 and an info object.
        JSONObject attr = appInfo(String.format(NetworkConstants.DETECTOR_URL_EEASY, ip));
        if (attr == null) {
            return info;
        }
        info.devType = 10;
        info.ipaddr = getDeviceIp(10);
        // org.json's optString gives "" for an absent key, so these fields are never null but may
        // be empty.
        info.uuid = attr.optString("uuid");
        info.fwVersion = attr.optString("softver");
        info.ssid = attr.optString("ssid");
        info.bssid = attr.optString("bssid");
        // The product query is optional: when it fails, model, brand, sp and serialNumber keep
        // their defaults and the camera still counts as found.
        JSONObject product = appInfo("http://" + ip + NetworkConstants.HTTP_URL_PRE_EEASY + "getproductinfo");
        if (product != null) {
            info.model = product.optString("model");
            info.brand = product.optString("company");
            info.sp = product.optString("sp");
            // The soc field, the chip name, is stored in serialNumber.
            info.serialNumber = product.optString("soc");
        }
        Logger.d(TAG, "vii camera found: " + info);
        return info;
    }

    /**
     * AllWinner: the base-info query (getdeviceinfo cmd 2001 on :8082) answering JSON with result 0
     * is the probe; its info names the Wi-Fi, uuid, firmware, model and brand.
     */
    private SocDetectInfo detectAllwin() {
        SocDetectInfo info = new SocDetectInfo();
        // A reply with result 0 but no info object also gives null here, so such a camera is not
        // taken as AllWinner.
        JSONObject attr = appInfo(NetworkConstants.DETECTOR_URL_ALLWIN);
        if (attr == null) {
            return info;
        }
        info.devType = 6;
        info.ipaddr = getDeviceIp(6);
        info.ssid = attr.optString("ssid");
        info.uuid = attr.optString("uuid");
        info.fwVersion = attr.optString("version");
        info.model = attr.optString("model");
        info.brand = attr.optString("brand");
        Logger.d(TAG, "allwinner camera found: " + info);
        return info;
    }

    /**
     * Huiying: the Wi-Fi account query (cmd 302 network_ap, "value": "ssid:password") answering
     * JSON is the probe; the version comes from cmd 305.
     */
    private SocDetectInfo detectHuiying() {
        SocDetectInfo info = new SocDetectInfo();
        // Unlike appInfo, json checks only for HTTP 200 and a JSON object, with no result field.
        JSONObject account = json(NetworkConstants.DETECTOR_URL_HUIYING);
        if (account == null) {
            return info;
        }
        info.devType = 9;
        info.ipaddr = getDeviceIp(9);
        // The split stops at the first colon, so "a:b:c" gives ssid "a" and password "b:c". With
        // no colon, the password is empty, and an absent value gives an empty ssid.
        String[] value = account.optString("value").split(":", 2);
        info.ssid = value[0];
        info.password = value.length > 1 ? value[1] : "";
        // The version query is optional, and fwVersion stays unset when it fails.
        JSONObject version = json("http://" + NetworkConstants.DFT_IPADDR_HUIYING + NetworkConstants.HTTP_URL_PRE_HUIYING + "305");
        if (version != null) {
            info.fwVersion = version.optString("version");
        }
        Logger.d(TAG, "huiying camera found: " + info);
        return info;
    }

    /**
     * Hisilicon: the hisnet Wi-Fi query (getwifi.cgi, "var wifissid=...; var wifikey=...;")
     * answering is the probe; the firmware comes from getdeviceattr.cgi ("softversion").
     */
    private SocDetectInfo detectHisi() {
        SocDetectInfo info = new SocDetectInfo();
        String ip = NetworkConstants.DFT_IPADDR_Hisilicon;
        // DETECTOR_URL_HISILICON takes the IP as a format argument. Only a reply whose parsed
        // names include wifissid counts as Hisilicon.
        DataApiResult<Map<String, String>> wifi = request(String.format(NetworkConstants.DETECTOR_URL_HISILICON, ip),
                new RequestOptions());
        if (!wifi.isSuccess() || !wifi.data.containsKey("wifissid")) {
            return info;
        }
        info.devType = 3;
        info.ipaddr = getDeviceIp(3);
        info.ssid = wifi.data.get("wifissid");
        // An absent or empty wifikey becomes an empty password rather than null.
        info.password = StringUtils.isEmpty(wifi.data.get("wifikey")) ? "" : wifi.data.get("wifikey");
        DataApiResult<Map<String, String>> attr = request("http://" + ip + NetworkConstants.HTTP_URL_PRE_HISILICON
                + "getdeviceattr.cgi", new RequestOptions());
        // Firmware and model are set only when softversion is present, and the model defaults to
        // "" when absent.
        if (attr.isSuccess() && attr.data.get("softversion") != null) {
            info.fwVersion = attr.data.get("softversion");
            info.model = attr.data.get("model") == null ? "" : attr.data.get("model");
        }
        Logger.d(TAG, "hisilicon camera found: " + info);
        return info;
    }

    /**
     * Jieli: the camera's description file on its HTTP port 8080 (dev_desc.txt, read again on
     * connect) is the probe; the command session (CTP) opens on connect.
     */
    private SocDetectInfo detectJieli() {
        SocDetectInfo info = new SocDetectInfo();
        String url = "http://" + NetworkConstants.DFT_IPADDR_JIELI + ":" + NetworkConstants.DFT_HTTP_PORT_JIELI
                + "/mnt/spiflash/res/dev_desc.txt";
        RequestOptions options = new RequestOptions();
        try {
            // Only the status is checked and the body is ignored. Any 200 counts, and any other
            // status, such as a 404 read from the error stream, fails.
            if (!"200".equals(get(url, options.connectTimeout, options.readTimeout)[0])) {
                return info;
            }
        } catch (IOException e) {
            Logger.w(TAG, url + " failed: " + e);
            return info;
        }
        // ssid stays unset, so detectDevice copies it from the stored device.
        info.devType = 4;
        info.ipaddr = getDeviceIp(4);
        return info;
    }

    /**
     * Nello: the device info on its HTTP CGI (/ini.htm?cmd=getdeviceinfo) answering JSON with
     * result 0 is the probe; its info names the Wi-Fi, uuid, firmware, model and brand. The
     * command socket opens on connect.
     */
    private SocDetectInfo detectNello() {
        SocDetectInfo info = new SocDetectInfo();
        // The same appInfo rules as for Vii and AllWinner apply: HTTP 200, result 0 and an info
        // object.
        JSONObject attr = appInfo("http://" + NetworkConstants.DFT_IPADDR_NELLO + NetworkConstants.HTTP_URL_PRE_NELLO
                + "getdeviceinfo");
        if (attr == null) {
            return info;
        }
        info.devType = 5;
        info.ipaddr = getDeviceIp(5);
        info.ssid = attr.optString("ssid");
        info.uuid = attr.optString("uuid");
        info.fwVersion = attr.optString("version");
        info.model = attr.optString("model");
        info.brand = attr.optString("brand");
        Logger.d(TAG, "nello camera found: " + info);
        return info;
    }

    /**
     * The SDK families answer no HTTP probe: the Wi-Fi name that named the family stands, and the
     * camera's SDK session opens on connect.
     */
    private SocDetectInfo detectBySsid(int devType) {
        SocDetectInfo info = new SocDetectInfo();
        // devType comes straight from the caller, so this result always reports a camera, even
        // when none is on the network.
        info.devType = devType;
        info.ipaddr = getDeviceIp(devType);
        return info;
    }

    /** The JSON object a GET answers with HTTP 200; null when there is none. */
    private static JSONObject json(String url) {
        // The default RequestOptions give the connect and read timeouts.
        RequestOptions options = new RequestOptions();
        try {
            String[] reply = get(url, options.connectTimeout, options.readTimeout);
            Object json = TransportLayer.parseJson(reply[1]);
            // Only a 200 reply whose body parses to a JSON object is returned; an array, another
            // value or another status gives null.
            return "200".equals(reply[0]) && json instanceof JSONObject ? (JSONObject) json : null;
        } catch (IOException e) {
            Logger.w(TAG, url + " failed: " + e);
            return null;
        }
    }

    /** The "info" object of a JSON reply (Vii /app/, AllWinner /api/) with result 0; null when there is none. */
    private static JSONObject appInfo(String url) {
        RequestOptions options = new RequestOptions();
        try {
            String[] reply = get(url, options.connectTimeout, options.readTimeout);
            Object json = TransportLayer.parseJson(reply[1]);
            if (!"200".equals(reply[0]) || !(json instanceof JSONObject)
                    || ((JSONObject) json).optInt("result", -1) != 0) {
                return null;
            }
            return ((JSONObject) json).optJSONObject("info");
        } catch (IOException e) {
            Logger.w(TAG, url + " failed: " + e);
            return null;
        }
    }

    // ---------------------------------------------------------------- addresses

    /** The port of the family's push socket, 0 when it has none or the camera names it. */
    public int getSocketPort(int devType) {
        // Families 2, 5, 7, 8, 9 and 10 fall to 0 before CameraAddress.port gives the final value.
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
        // Families 7 and 8 get fixed addresses here even though they are never probed over HTTP,
        // and any other number gets the generic default address.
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
        // This switch reads device.devApiType, whereas detectDevice reads device.devType; the two
        // fields are separate.
        switch (device.devApiType) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 9:
                // Families 1, 2, 3, 5 and 9 share the base AbsDevApiSender class with no family
                // subclass.
                return new AbsDevApiSender();
            case 4:
                return new CmdSender();
            case 6:
                return new DeviceSettingSender();
            case 7:
                return new GoPlusCmdSender();
            case 8:
                return new DeviceApiSenderImpl();
            case 10:
                return new CameraCmdSender();
            default:
                // Numbers 0 and above 10 return null, so callers must check the result.
                return null;
        }
    }

    /**
     * The router of the device's family (made after the sender, which it takes over); null for a
     * family not connected yet. An NVT device gets the command table of the app line first.
     */
    public AbsDeviceRouter createRouter(Context context, Device device) {
        // Families 1, 2, 5, 6 and 9 set device.cmdMap before constructing the router, so the map
        // is in place when the router is built. Families 3, 4, 7, 8 and 10 leave cmdMap as it was.
        switch (device.devApiType) {
            case 1:
                device.cmdMap = DeviceSettingHelper.createModeSettings(device);
                return new NvtDeviceRouter(context);
            case 2:
                device.cmdMap = MstarCameraDetector.loadCmdMap(device);
                return new MStarDeviceRouter(context);
            case 3:
                return new HisiDeviceRouter(context);
            case 4:
                return new JieLiDeviceRouter(context);
            case 5:
                device.cmdMap = new NelloCommandMap();
                return new NelloDeviceRouter(context);
            case 6:
                device.cmdMap = DeviceHelper.createProductConfig(device);
                return new AllWinDeviceRouter(context);
            case 7:
                return new GoPlusDeviceRouter(context);
            case 8:
                return new ICatchDeviceRouter(context);
            case 9:
                device.cmdMap = new DefaultCommandMap();
                return new QueryDeviceRouter(context);
            case 10:
                return new DeviceRouter(context);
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
        // The result starts as code -1 with an empty map, so an IOException leaves a failed result
        // whose data is still a map, never null.
        DataApiResult<Map<String, String>> result = new DataApiResult<>(-1, new HashMap<String, String>());
        try {
            String[] reply = get(url, options.connectTimeout, options.readTimeout);
            // The status string cannot fail to parse, because get writes it from an int.
            int httpCode = Integer.parseInt(reply[0]);
            String body = reply[1];
            result.body = body;
            result.data = TransportLayer.parseValues(body, true);
            result.code = httpCode == HttpURLConnection.HTTP_OK ? 0 : httpCode;
            // Only after HTTP 200 can the first non-blank body line override the code. For
            // example, "0\nx=1" keeps 0, "-5\nx=1" turns into code -5, and a first line "ok"
            // leaves 0.
            String first = body.trim().split("\\r?\\n", 2)[0].trim();
            if (result.code == 0 && first.matches("-?\\d+")) {
                result.code = Integer.parseInt(first);
            }
        } catch (IOException e) {
            Logger.w(TAG, url + " failed: " + e);
            result.message = e.toString();
        }
        // faultNo mirrors the final code, including -1 when the request threw.
        result.faultNo = result.code;
        return result;
    }

    /** GET of a camera CGI URL, the reply read by the parser (an unreachable camera: code -1). */
    public static ApiResult request(String url, RawRspPhraser parser) {
        // The parser always produces the result: it gets the body and HTTP status, or an empty
        // body with -1 when get threw.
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
        // The connection goes to the URL as rewritten by CameraAddress.url, not necessarily the
        // one passed in.
        HttpURLConnection conn = (HttpURLConnection) new URL(CameraAddress.url(url)).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // getResponseCode sends the request. For 400 and above the body comes from the error
            // stream, which HttpURLConnection may leave null, and that gives an empty body.
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : TransportLayer.readAll(in);
            return new String[]{String.valueOf(status), body};
        } finally {
            // disconnect runs on every path, including a timeout thrown by getResponseCode or
            // while reading.
            conn.disconnect();
        }
    }
}
