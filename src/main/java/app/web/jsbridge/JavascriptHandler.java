/*
 * Registers itself on a WebView under a fixed interface name so that page script can call
 * commWebInvokeAppJsInterface with a JSON string. The string is parsed into a JsRequest and
 * dispatched by its action to a fresh ThirdAppHandler, InnerViewHandler or AppDataHandler, and
 * that handler's string goes back to the script. detach removes the same name.
 */
package app.web.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.web.jsbridge.handler.AppDataHandler;
import app.web.jsbridge.handler.InnerViewHandler;
import app.web.jsbridge.handler.JsRequest;
import app.web.jsbridge.handler.ThirdAppHandler;

import lib.base.util.Logger;

/**
 * Exposes app actions to the page loaded in a WebView.
 */
public class JavascriptHandler {
	private static final String												TAG							= "JavaScriptHandler";

	private Activity activity;
	private WebView															webView;


	public JavascriptHandler(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
		this.webView.addJavascriptInterface(this, "DalterexJavaScriptHandler");
	}

	public void detach() {
		this.webView.removeJavascriptInterface("DalterexJavaScriptHandler");
	}

	/**
	 * Script never gets an exception from this method: an unknown action, a parse failure or a
	 * throwing handler all end in null, and a failure logs only the raw parameter.
	 */
	@JavascriptInterface
	public String commWebInvokeAppJsInterface(String jsonParam) {
		try {
			JsRequest req = new JsRequest(jsonParam);

			if(req.hasAction("ACTIVATE_THIRD_APP")) {
				return new ThirdAppHandler().handle(this.activity, req);
			} else if(req.hasAction("ACTIVATE_INNER_VIEW")) {
				return new InnerViewHandler().handle(this.activity, req);
			} else if(req.hasAction("GET_APP_DATA")) {
				return new AppDataHandler().handle(this.activity, req);
			}
		} catch(Exception e) {
			Logger.debug(TAG, "commWebInvokeAppJavascriptInterface(): " + jsonParam);
		}

		return null;
	}
}
