/*
 * Maps a device API type and a module number to a CommandHandler. The handler is built on the
 * first request and cached, so later calls for the same pair return the same instance. The class
 * also maps a number to an HTTP method and to a base URL prefix. RemoteCommander reaches it
 * through the shared INSTANCE for both handler lookup and, for most device types, the request
 * method.
 */
package app.camera.remote;

import android.util.SparseArray;

import app.camera.api.device.alarm.handler.DetectHandler;
import app.camera.api.device.nvt.handler.ConfigHandler;
import app.camera.api.handler2.DeviceRecordHandler;
import app.camera.api.handler2.DeviceStatusHandler;
import app.camera.api.handler2.SdCardListHandler;
import base.network.http.HttpMethod;

/**
 * Command handler router: creates and caches one {@link CommandHandler} per device API type and module.
 */
public class CommandRouter {
    /**
     * Module numbers. They are the inner cache key in getHandler and the argument to getHttpMethod
     * and getBasePath, and RemoteCommander passes an api's module value in as one of these.
     */
    public static final int DEV_MODULE = 1;
    public static final int ALBUM_MODULE = 2;
    public static final int MEDIA_MODULE = 3;
    public static final int TRACK_MODULE = 4;
    public static final int CONFIG_MODULE = 5;
    public static final int MANAGE_MODULE = 6;
    public static final int BASIC_MODULE = 7;
    public static final int SMART_MODULE = 8;
    public static final int ALARM_MODULE = 9;
    /**
     * The outer key is the device API type and the inner key the module. An inner array is created
     * on the first handler cached for a type. Pairs that yield no handler are never stored, so
     * they return null on every call.
     */
    public SparseArray<SparseArray<CommandHandler>> handlers;

    /**
     * Public and non-final, so it can be reassigned; getInstance returns whatever it holds at call
     * time.
     */
    public static CommandRouter INSTANCE = new CommandRouter();

    public CommandRouter() {
        handlers = new SparseArray<>();
    }

    public static CommandRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the cached handler for the pair, or else builds one, stores it and returns it. The
     * result is null for an unlisted device type or for a module that type does not handle. For
     * example, getHandler(MEDIA_MODULE, 3) creates a MediaCommandHandler the first time and
     * returns that same object on every later call.
     */
    public CommandHandler getHandler(int module, int deviceType) {
        CommandHandler handler = null;
        // A cache hit returns at once and skips the switch; a miss falls through to construction.
        SparseArray<CommandHandler> ados = handlers.get(deviceType);
        if (ados != null) {
            handler = ados.get(module);
            if (handler != null) {
                return handler;
            }
        }
        // Each case builds a fresh handler for the module, and a module the type does not list
        // leaves the handler null.
        switch (deviceType) {
            case 1:
                switch (module) {
                    case DEV_MODULE:
                        handler = new DeviceStatusHandler();
                        break;
                    case ALBUM_MODULE:
                        handler = new app.camera.api.device.nvt.handler.AlbumHandler();
                        break;
                    case MEDIA_MODULE:
                        handler = new DeviceRecordHandler();
                        break;
                    case CONFIG_MODULE:
                        handler = new ConfigHandler();
                        break;
                    case BASIC_MODULE:
                        handler = new app.camera.api.device.nvt.handler.BasicHandler();
                        break;
                    case MANAGE_MODULE:
                        handler = new SdCardListHandler();
                        break;
                }
                break;
            case 2:
                switch (module) {
                    case ALARM_MODULE:
                        handler = new app.camera.api.device.alarm.handler.AlarmHandler();
                        break;
                    case CONFIG_MODULE:
                        handler = new app.camera.api.device.alarm.handler.AlarmConfigHandler();
                        break;
                    case BASIC_MODULE:
                        handler = new app.camera.api.device.alarm.handler.AlarmBasicHandler();
                        break;
                    case DEV_MODULE:
                        handler = new app.camera.api.device.alarm.handler.AlarmDeviceHandler();
                        break;
                    case ALBUM_MODULE:
                        handler = new app.camera.api.device.alarm.handler.AlarmAlbumHandler();
                        break;
                    case MEDIA_MODULE:
                        handler = new app.camera.api.device.alarm.handler.AlarmMediaHandler();
                        break;
                    case MANAGE_MODULE:
                        handler = new DetectHandler();
                        break;
                }
                break;
            case 3:
                switch (module) {
                    case DEV_MODULE:
                        handler = new app.camera.api.handler.DeviceStatusHandler();
                        break;
                    case ALBUM_MODULE:
                        handler = new app.camera.api.handler.AlbumCommandHandler();
                        break;
                    case MEDIA_MODULE:
                        handler = new app.camera.api.handler.MediaCommandHandler();
                        break;
                    case CONFIG_MODULE:
                        handler = new app.camera.api.handler.ConfigCommandHandler();
                        break;
                    case BASIC_MODULE:
                        handler = new app.camera.api.handler.BasicCommandHandler();
                        break;
                    case MANAGE_MODULE:
                        handler = new app.camera.api.handler.WifiCommandHandler();
                        break;
                }
                break;
            // Types 4 and 7 handle only BASIC_MODULE; any other module yields null.
            case 4:
                switch (module) {
                    case BASIC_MODULE:
                        handler = new app.jieli.cmd.handler.DefaultCmdHandler();
                        break;
                }
                break;
            case 5:
                // every module of this type shares the handler cached under BASIC_MODULE
                if (handlers.get(5) != null)
                    handler = handlers.get(5).get(BASIC_MODULE);
                if (handler == null) {
                    handler = new app.camera.api.device.link.handler.DefaultLinkHandler();
                }
                // Rewriting module makes the store below key the handler under BASIC_MODULE. A
                // first call with, say, DEV_MODULE therefore creates the handler that later
                // BASIC_MODULE calls reuse. A non-BASIC module still misses the fast path on every
                // call and comes here to read the shared entry.
                module = BASIC_MODULE;
                break;
            case 6:
                // every module of this type shares the handler cached under BASIC_MODULE
                if (handlers.get(6) != null)
                    handler = handlers.get(6).get(BASIC_MODULE);
                if (handler == null) {
                    handler = new app.camera.api.device.link.handler.DefaultLinkHandler();
                }
                // Same rekeying as type 5, so this type's cache only ever holds a BASIC_MODULE
                // entry.
                module = BASIC_MODULE;
                break;
            case 7:
                switch (module) {
                    case BASIC_MODULE:
                        handler = new app.camera.gopluscmd.handler.GoPlusMessageHandler();
                        break;
                }
                break;
            case 9:
                // every module of this type shares the handler cached under BASIC_MODULE
                if (handlers.get(9) != null)
                    handler = handlers.get(9).get(BASIC_MODULE);
                if (handler == null) {
                    handler = new device.response.parse.CommandHandler();
                }
                // Same rekeying as types 5 and 6.
                module = BASIC_MODULE;
                break;
            // BASIC and MANAGE each get a separate BasicApiHandler instance; DEV and MEDIA each
            // get a separate MediaApiHandler.
            case 10:
                switch (module) {
                    case BASIC_MODULE:
                        handler = new app.remote.handler.BasicApiHandler();
                        break;
                    case MANAGE_MODULE:
                        handler = new app.remote.handler.BasicApiHandler();
                        break;
                    case DEV_MODULE:
                        handler = new app.remote.handler.MediaApiHandler();
                        break;
                    case ALBUM_MODULE:
                        handler = new app.remote.handler.AlbumApiHandler();
                        break;
                    case MEDIA_MODULE:
                        handler = new app.remote.handler.MediaApiHandler();
                        break;
                    case CONFIG_MODULE:
                        handler = new app.remote.handler.ConfigApiHandler();
                        break;
                    // Any other module, including TRACK_MODULE, SMART_MODULE and ALARM_MODULE,
                    // gives null for this type, and nothing is cached.
                    default:
                        handler = null;
                        break;
                }
                break;
        }
        // Stores only non-null handlers, under the possibly rewritten module. Device types with no
        // case, such as 8, reach here with null and cache nothing.
        if (handler != null) {
            if (handlers.get(deviceType) == null) {
                SparseArray<CommandHandler> forDevices = new SparseArray<>();
                forDevices.put(module, handler);
                handlers.put(deviceType, forDevices);
            } else {
                handlers.get(deviceType).put(module, handler);
            }
        }
        return handler;
    }

    /**
     * HTTP method for a device API type.
     *
     * @param module device API type; values <= 0 return POST.
     */
    public int getHttpMethod(int module) {
        if (module <= 0) {
            return HttpMethod.HTTP_METHOD_POST;
        }
        // ALARM, DEV, ALBUM, MEDIA, CONFIG and 10 return GET. TRACK, BASIC, SMART, MANAGE and any
        // other positive value fall through to POST. For example, 9 gives GET and 6 gives POST.
        switch (module) {
            case TRACK_MODULE:
            case BASIC_MODULE:
                break;
            case ALARM_MODULE:
            case DEV_MODULE:
            case ALBUM_MODULE:
            case MEDIA_MODULE:
            case CONFIG_MODULE:
            case 10:
                return HttpMethod.HTTP_METHOD_GET;
            case SMART_MODULE:
            case MANAGE_MODULE:
                break;
        }
        return HttpMethod.HTTP_METHOD_POST;
    }

    /**
     * Returns the URL prefix for a module number. DEV, BASIC, SMART, TRACK and any unlisted value
     * give an empty string, never null, so callers can append to it directly.
     */
    public String getBasePath(int module) {
        String path = "";
        switch (module) {
            case DEV_MODULE:
                break;
            case ALBUM_MODULE:
                path = "/cgi-bin/Config.cgi?action=";
                break;
            case MEDIA_MODULE:
                path = "/cgi-bin/hisnet/";
                break;
            case CONFIG_MODULE:
                path = "/ini.htm?cmd=";
                break;
            case MANAGE_MODULE:
                path = "/api/";
                break;
            case BASIC_MODULE:
                break;
            case SMART_MODULE:
                break;
            case ALARM_MODULE:
                path = "/?cmd=";
                break;
            case 10:
                path = "/app/";
                break;
        }
        return path;
    }
}
