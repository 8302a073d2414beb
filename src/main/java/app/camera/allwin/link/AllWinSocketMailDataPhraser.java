/*
 * Handles raw socket messages from the device. Each payload is parsed as a JSON response, its
 * numeric "event" is mapped to an AllWinMailMsg, and the JSON is forwarded to the handler
 * CommandRouter returns for that message's handler type and the device's API type. Unknown events
 * and payloads without JSON are dropped, and any exception is logged.
 */
package app.camera.allwin.link;

import android.annotation.SuppressLint;

import app.camera.remote.CommandRouter;

import lib.base.util.Logger;
import app.dashcam.lib.net.MessageListener;
import app.dashcam.lib.net.protocol.json.parser.JsonResponseParser;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.impl.soc.allwin.AllWinMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONObject;

public class AllWinSocketMailDataPhraser implements MessageListener {

   /**
    * Passed to the parser so every socket payload is treated as a successful HTTP response.
    */
   public static final int HTTP_OK = 200;

   /**
    * 处理数据使用
    */
   public JsonResponseParser parser;
   public Device device;

   public AllWinSocketMailDataPhraser(Device dev) {
      device = dev;
      parser = new JsonResponseParser();
   }

   @Override
   public void onConnectionState(int state) {

   }

   @Override
   @SuppressLint("LongLogTag")
   public void onDataReceived(byte[] data, int length) {
      try {
         // Only the first length bytes are decoded, using the platform default charset.
         String jsonData = new String(data, 0, length);
         JsonResponse result = (JsonResponse) parser.parse(jsonData, HTTP_OK);
         // Attaching the device lets the handler below receive it with the message.
         result.attachment = device;
         JSONObject json = result.json;
         if (null == json) {
            return;
         }

         AllWinMailMsg msgType =
               AllWinMailMsg.fromEvent(json.getInt("event"));
         if (null != msgType) {
            CommandRouter.getInstance().getHandler(msgType.handlerType,
                  result.attachment.devApiType).onSend((Device)result.attachment, msgType, json);
         }
      } catch (Exception e) {
         Logger.exception("AllWinSocketMailDataPhraser", e);
      }
   }

}
