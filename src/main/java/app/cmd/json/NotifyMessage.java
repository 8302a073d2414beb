/*
 * Adds to ApiResult a notification's topic (empty by default), numeric type and Jieli NotifyInfo
 * payload.
 */
package app.cmd.json;

import lib.net.api.ApiResult;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

public class NotifyMessage extends ApiResult {
    public String notifyTopic = "";

    public int notifyType;
    public NotifyInfo notifyInfo;
}
