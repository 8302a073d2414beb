/*
 * This carries a GPCamLib callback and its Device into the message handler's handleResponse, which
 * takes ApiResult-shaped input.
 */
package app.camera.gopluscmd.model;

import lib.net.api.ApiResult;

import generalplus.com.GPCamLib.MsgObj;

/**
 * A status callback of a GoPlus camera as a result: the GPCamLib message and, in {@code data},
 * the Device it came from. Valid when the code is 0 and a message is present.
 */
public class StatusMessage extends ApiResult {
    public MsgObj msgObj;

    @Override
    public boolean isValid() {
        // A default code of 0 with no message still counts as not valid.
        return code == 0 && msgObj != null;
    }
}
