/*
 * Makes one blocking HTTP GET for the app's versions. The query string is built from the app
 * model, the update region and the update type. The body is read only on HTTP 200, parsed as a
 * JSON tree, rejected unless "code" is 0, and each element of "data" is mapped to a Version while
 * unknown properties are ignored. Any exception is logged and turns the result into an empty list.
 * The connection is disconnected on every path. The call waits on the network, so it should run
 * off the main thread.
 */
package com.dalterex.app.core.modules.update.db;

import base.network.TransportLayer;
import lib.base.util.Logger;
import lib.kit.common.base.util.JsonUtil;
import lib.sdk.app.core.cloud.web.Urls;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the version list from the cloud: GET Urls.VERSION_LIST?app=&lt;app model&gt;&amp;region=&lt;china|other&gt;
 * &amp;type=&lt;UpdateService.updateType&gt;, answered with {"code":0,"data":[version, ...]}, each version
 * with the server fields of Version (model, version, desc, downloadPath, md5, oldversion, resp,
 * suggest, category).
 */
public class UpdateNao {

    public static final String TAG = "UpdateNao";
    /**
     * Applied to the connect step and to each read separately, so a slow server can hold the
     * caller longer than 15 seconds in total.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Never null: empty when the cloud is off, the query fails or the server reports an error.
     */
    public List<Version> queryVersion() {
        List<Version> vers = new ArrayList<>();
        if (!Urls.isCloudOn()) {
            return vers;
        }
        HttpURLConnection conn = null;
        try {
            // Only the app model is URL-encoded; the region and type values are appended as they
            // are.
            String url = Urls.VERSION_LIST + "?app=" + URLEncoder.encode(DalterexSDK.appMode.getAppModel(), "UTF-8")
                    + "&region=" + UpdateService.getUpdateRegion() + "&type=" + UpdateService.updateType;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            // The body is read only on success, so a failure is logged with an empty body.
            String body = code == HttpURLConnection.HTTP_OK ? TransportLayer.readAll(conn.getInputStream()) : "";
            Logger.debug(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            if (code != HttpURLConnection.HTTP_OK) {
                return vers;
            }
            JsonNode root = JsonUtil.getMapper().readTree(body);
            // asInt(-1) turns a missing or non-numeric code into a failure, so only an explicit 0
            // lets the data through.
            if (root.path("code").asInt(-1) != 0) {
                return vers;
            }
            // Ignoring unknown properties lets the server add fields without breaking parsing. A
            // field that is present but of the wrong type still throws, which lands in the catch
            // below.
            ObjectReader reader = JsonUtil.getMapper().readerFor(Version.class)
                    .without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // path returns a missing node when "data" is absent, and iterating it yields nothing,
            // so the result is then an empty list.
            for (JsonNode item : root.path("data")) {
                vers.add(reader.<Version>readValue(item));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            // Cleared so that an exception partway through the loop never returns a partial list.
            vers.clear();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return vers;
    }
}
