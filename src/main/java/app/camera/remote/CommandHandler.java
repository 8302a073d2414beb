/*
 * Defines the per-module steps RemoteCommander takes for one device command: buildParams makes the
 * parameter string, buildPath then makes the URL, and handleResponse reads the result after the
 * transport returns.
 */
package app.camera.remote;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Command handler by {@link com.dalterex.app.core.custom.api.AbsApi} defined.
 */
public interface CommandHandler {

    /** 构造请求参数 */
    String buildParams(AbsApi api, Device device);

    /** 解析返回结果 */
    void handleResponse(AbsApi api, ApiResult result);

    /** 请求URL路径 */
    String buildPath(AbsApi api, ApiRequest request);

    void onSend(Device device, Object cmd, Object param);
}
