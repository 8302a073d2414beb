/*
 * Wraps the account HTTP API for the app: verification codes, registration, login and logout,
 * profile read and update, deletion, QR scan reporting, and a two-step WeChat OAuth exchange. Each
 * call builds an HttpRequest, reads the status and body, parses them into an HttpResult and logs
 * the exchange; most failures are caught and returned as false, null or -1 instead of thrown. A
 * successful login merges the server data into a User, makes it accountService.user, saves it
 * through userDao and posts it on the default EventBus. Registration and reset end by calling
 * login. The WeChat calls must run in order, because getWechatUserInfo reads the token and openid
 * that getWechatAccessToken writes into the same OAuthInfo.
 */
package com.dalterex.app.core.modules.account.db;

import lib.sdk.app.core.cloud.store.BaseNao;
import lib.sdk.app.core.cloud.web.HttpResult;
import shared.sdk.core.app.cloud.api.ApiUrls;
import app.util.StringUtils;
import lib.base.util.Logger;
import lib.sdk.common.net.http.client.HttpRequest;

import com.dalterex.app.core.fw.msg.UserEBusMsg;
import com.dalterex.app.core.modules.account.model.OAuthInfo;
import com.dalterex.app.core.modules.account.model.ThridAuthInfo;
import com.dalterex.app.core.modules.account.model.User;
import com.dalterex.app.core.modules.account.service.AccountService;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserNao extends BaseNao {
	
	/**
	 * Holds the current user; login sets it and delete clears it, so other code reading it sees
	 * the result of these calls.
	 */
	public AccountService accountService;
	/**
	 * Local store of users; login, logout, delete and updateUserinfo keep it in step with the
	 * server.
	 */
	public UserDaoPlus userDao;
	
	public UserNao(AccountService accountService, UserDaoPlus userDao) {
		super();
		this.accountService = accountService;
		this.userDao = userDao;
	}

	/**
	 * Returns true only when the server accepts the code for this account; any exception gives
	 * false.
	 */
	public boolean checkVcode(String account, String vcode) {
		try {
			HttpRequest httpReq = HttpRequest.post(ApiUrls.USER_VCODE_CHECK);
			httpReq.setContentType("application/json");
			//send body.
			JSONObject json = new JSONObject();
			// The same account string is sent as a phone number when StringUtils.isPhone accepts
			// it, and as an email otherwise.
			if(StringUtils.isPhone(account)) {
				json.put("phone", account);
			} else {
				json.put("email", account);
			}
			json.put("verifyCode", vcode);
			httpReq.send(json.toString());
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parse(rspCode, rbody);
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_VCODE_CHECK, json, rspCode, rbody));
			return rst.isSuccess();
		} catch (Exception e) {
			Logger.error(TAG, e);
		}

		return false;		
	}

	public boolean delete(User user) {
		// When cloud calls are intercepted, nothing is sent and neither the local row nor
		// accountService.user is touched.
		if (isInterceptCloudApi()) {
			return false;
		}
		
		try {
			//send http request.
			HttpRequest httpReq = HttpRequest.delete(String.format(ApiUrls.USER_DELETE, user.username));
			httpReq.setContentType("application/json");
			httpReq.setHeader("Cookie", getCookie());			
			
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parse(rspCode, rbody);
			
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_DELETE, user.username, rspCode, rbody));
			
			// Local cleanup happens only after the server confirms, so a failed request leaves the
			// stored row and the current user in place.
			if (rst.isSuccess()) {
				//del database.
				userDao.delete(user.id);
				accountService.user = null;
				
				//notify others.
				EventBus.getDefault().post(new UserEBusMsg(327938, user));
				
				return true;
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		
		return false;
	}
	
	/**
	 * Asks the server to send a code to a phone or email. The configured language and app mode go
	 * with it, and the result is true only on a successful HttpResult.
	 */
	public boolean getVcode(String account) {
		try {
			HttpRequest httpReq = HttpRequest.post(ApiUrls.USER_VCODE);
			httpReq.setContentType("application/json");
			//send body.
			JSONObject json = new JSONObject();
			if(StringUtils.isPhone(account)) {
				json.put("phone", account);
			} else {
				json.put("email", account);
			}
			json.put("language", DalterexSDK.configMgr.config.language);
			json.put("appModel", DalterexSDK.appMode.value); 
			httpReq.send(json.toString());
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parse(rspCode, rbody);
			
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_VCODE_CHECK, json, rspCode, rbody));
			
			return rst.isSuccess();
		} catch (Exception e) {
			Logger.error(TAG, e);
		}

		return false;
	}
	
	/**
	 * Fills info.accessToken and info.openid from the token response, so the same info can be
	 * passed to getWechatUserInfo next. Any 2xx status with a non-empty body counts as success,
	 * even if the JSON lacks those keys, in which case optString leaves them as empty strings.
	 */
	public boolean getWechatAccessToken(OAuthInfo info) {
		try {
			//params
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("appid", info.appid);
			params.put("secret", info.secret);
			params.put("code", info.code);
			params.put("grant_type", "authorization_code");			
			
			//url
			String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
			url = HttpRequest.buildUrl(url, params); 
			
			//send http request.
			HttpRequest httpReq = HttpRequest.get(url);			
			
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			// the response carries the access token, so its body is not logged
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_GET_INFO, "", rspCode, "***"));
			
			// Success here is judged on the raw status, since the response is read directly as
			// JSON instead of going through HttpResult.
			if(rspCode>=200 && rspCode< 300 && !StringUtils.isEmpty(rbody)) {
				JSONObject json = new JSONObject(rbody);
				info.accessToken = json.optString("access_token");
				info.openid = json.optString("openid");
				return true;
			}								
		} catch (Throwable e) {
			Logger.error(TAG, "getWechatAccessToken...", e);
		}

		return false;
	}
	
	/**
	 * Returns null for a non-2xx status, an empty body or any thrown error; otherwise the result
	 * links back to the given oAuthInfo.
	 */
	public ThridAuthInfo getWechatUserInfo(OAuthInfo oAuthInfo) {
		try {
			//params
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("access_token", oAuthInfo.accessToken);
			params.put("openid", oAuthInfo.openid);
			
			//url
			String url = "https://api.weixin.qq.com/sns/userinfo";
			url = HttpRequest.buildUrl(url, params); 
			
			//send http request.
			HttpRequest httpReq = HttpRequest.get(url);			
			
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_GET_INFO, "", rspCode, rbody));
			
			ThridAuthInfo info = null;

			if(rspCode>=200 && rspCode< 300 && !StringUtils.isEmpty(rbody)) {
				JSONObject json = new JSONObject(rbody);
				info = new ThridAuthInfo();
				info.oAuthInfo = oAuthInfo;
				info.nickname = json.optString("nickname");
				info.sex = json.optInt("sex");
				info.avatar = json.optString("headimgurl");
				// The uid comes from unionid, not openid.
				info.uid = json.optString("unionid");
			}								
			return info;
		} catch (Throwable e) {
			Logger.error(TAG, "getWechatUserInfo...", e);
		}

		return null;
	}
	
	/**
	 * Returns the server result code, or -1 when the request fails or when the user has neither a
	 * WeChat code nor a password, in which case nothing is sent.
	 */
	public int login(User user) {		
		try {
			//send http request.
			HttpRequest httpReq = HttpRequest.post(ApiUrls.USER_LOGIN);
			httpReq.setContentType("application/x-www-form-urlencoded");
			
			//params
			Map<String, Object> bodyParams = new HashMap<String, Object>();
			bodyParams.put("client", "app");
			bodyParams.put("appmodel", DalterexSDK.appMode.value); 
			
			bodyParams.put("username", user.username);
			// A non-empty wechatCode takes precedence; the password is sent only when there is no
			// code.
			if(!StringUtils.isEmpty(user.wechatCode)) {
				bodyParams.put("wechat_code", user.wechatCode);
			} else if (StringUtils.isEmpty(user.password)) {
				return -1;
			}else {
				bodyParams.put("password", user.password);
			}
			
			httpReq.send(bodyParams);			
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parse(rspCode, rbody);
			
			// a successful response carries session and token, so its body is not logged
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_LOGIN, user.username, rspCode, rst.isSuccess() ? "***" : rbody));
			
			if(rst.isSuccess()) {
				//update user.
				String username = rst.data.optString("username");
				
				// An existing row for the server's username is reused and only its password is
				// taken from the argument; otherwise the passed user object itself becomes the
				// stored one.
				User user2 = userDao.queryByUsername(username);
				if(user2==null) {
					user2 = user;
				} else {
					user2.password = user.password;
				}
				
				user2.loginPhoneTime = System.currentTimeMillis();
				user2.loginServerTime = rst.data.optLong("system_time");
				
				user2.userid = rst.data.optLong("user_id");
				user2.username = username;
				// The server token is kept in wechatCode, so a later login with this user takes
				// the code branch instead of sending the password.
				user2.wechatCode = rst.data.optString("token");
				user2.sessionRefreshTime = System.currentTimeMillis();				
				user2.sessionId = rst.data.optString("session");
				// Converts seconds to milliseconds, with 1800 s assumed when the key is missing: a
				// missing value gives 1800 × 1000 = 1,800,000 ms.
				user2.sessionTimeout = rst.data.optLong("session_timeout", 1800L)*1000L;
				user2.roles = rst.data.optString("roles");
				user2.tenant = rst.data.optString("tenant");
				user2.isManualLogout = false;
				user2.isLogon = true;
				
				//update current user.
				accountService.user = user2;
				
				//get user info.
				getUserinfo(user2);
				
				//save to db.
				userDao.save(user2);
				
				//notify others..
				EventBus.getDefault().post(new UserEBusMsg(327681, user2));
			} else if(rst.code==3 || rst.code==5 || rst.code==6 || rst.code==7) {
				// For these server codes the stored token is dropped and the user is marked logged
				// out, so the next login needs a password. The original argument is saved, not a
				// merged row.
				user.isManualLogout = true;
				user.isLogon = false;
				user.wechatCode = null;
				userDao.save(user);
			}
			return rst.code;
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		
		return -1;
	}

	public boolean logout(User user) {
		try {
			//send http request.
			HttpRequest httpReq = HttpRequest.get(ApiUrls.USER_LOGOUT);
			httpReq.setContentType("application/json");
			httpReq.setHeader("Cookie", getCookie());
			
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_LOGOUT, "", rspCode, rbody));						
		} catch (Exception e) {
			Logger.error(TAG, e);
		}

		// The local state is updated even when the request throws, so logout always succeeds from
		// the caller's view.
		user.isManualLogout = true;
		user.isLogon = false;
		
		userDao.save(user);
		
		//notify others.
		EventBus.getDefault().post(new UserEBusMsg(327682, user));
		return true;
	}
	
	/**
	 * Returns the registration result code, not the login's. On success, the event is posted
	 * before the automatic login runs.
	 */
	public int registerPhone(String username, String password, String vcode) {
		try {
			//api
			String url = StringUtils.isPhone(username)?ApiUrls.USER_REGISTER_PHONE:ApiUrls.USER_REGISTER_EMAIL;
			
			//send http request.
			HttpRequest httpReq = HttpRequest.post(url);
			httpReq.setContentType("application/json");
			//send body.
			JSONObject json = new JSONObject();
			json.put("username", username);
			json.put("password", password);
			json.put("verifyCode", vcode);
			json.put("appmodel", DalterexSDK.appMode.value);			
			httpReq.send(json.toString());
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parse(rspCode, rbody);
			
			// the body holds the password, so only the account is logged
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					url, username, rspCode, rbody));
			
			if (rst.isSuccess()) {
				//notify others.
				User user = new User();
				user.username = username;
				user.password = password;
				EventBus.getDefault().post(new UserEBusMsg(327937, user));
				
				//auto login.
				login(user);
			}
			return rst.code;
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		
		return -1;

	}
	
	/**
	 * Works like registerPhone, but the password argument is sent under verifyCode and the new
	 * user logs in with wechatCode instead of a password.
	 */
	public int registerWachat(String username, String password, String wechatCode) {
		try {
			//send http request.
			HttpRequest httpReq = HttpRequest.post(ApiUrls.USER_REGISTER_WECHAT);
			httpReq.setContentType("application/json");
			//send body.
			JSONObject json = new JSONObject();
			json.put("username", username);
			json.put("verifyCode", password);
			json.put("code", wechatCode);
			httpReq.send(json.toString());
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parse(rspCode, rbody);
			
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_REGISTER_WECHAT, json, rspCode, rbody));
			
			if (rst.isSuccess()) {
				//notify others.
				User user = new User();
				user.username = username;
				user.wechatCode = wechatCode;
				EventBus.getDefault().post(new UserEBusMsg(327937, user));
				
				//auto login.
				login(user);
			}
			return rst.code;
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		
		return -1;
	}
	
	/**
	 * On success it logs in again with the new password, so accountService.user and the stored row
	 * pick up the fresh session.
	 */
	public int resetPhone(String username, String password, String vcode) {
		try {
			//send http request.
			HttpRequest httpReq = HttpRequest.post(ApiUrls.USER_RESET_PHONE);
			httpReq.setContentType("application/json");
			httpReq.setHeader("Cookie", getCookie());
			//send body.
			JSONObject json = new JSONObject();
			json.put("username", username);
			json.put("password", password);
			json.put("verifyCode", vcode);
			httpReq.send(json.toString());
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parse(rspCode, rbody);
			
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_RESET_PHONE, username, rspCode, rbody));
			
			if (rst.isSuccess()) {
				//auto login.
				User user = new User();
				user.username = username;
				user.password = password;

				//login.
				login(user);
			}
			return rst.code;
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		
		return -1;
	}
	
	/**
	 * The request is built outside the try, so an exception while creating it or setting headers
	 * reaches the caller instead of giving -1. The result comes from HttpResult.parseSimple, not
	 * parse.
	 */
	public int saveQrscanResult(String qrcode) {
		//send http request.
		HttpRequest httpReq = HttpRequest.post(ApiUrls.SAVE_QRSCAN_RESULT);
		httpReq.setContentType("application/json");
		httpReq.setHeader("Cookie", getCookie());

		try {
			// The qrcode string is sent unchanged as the whole body.
			httpReq.send(qrcode);
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parseSimple(rspCode, rbody);
			
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.SAVE_QRSCAN_RESULT, qrcode, rspCode, rbody));									
			
			return rst.code;
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		
		return -1;
	}
	
	/**
	 * Called from login before the save, so the profile fields are stored with the session in one
	 * write. A false result is ignored there.
	 */
	private boolean getUserinfo(User user) {
		try {
			//send http request.
			HttpRequest httpReq = HttpRequest.get(String.format(ApiUrls.USER_GET_INFO, user.username));
			httpReq.setContentType("application/json");
			httpReq.setHeader("Cookie", getCookie());
			
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parse(rspCode, rbody);
			
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_GET_INFO, user.username, rspCode, rbody));						
			
			if (rst.isSuccess()) {
				user.status = rst.data.optString("status");
				user.nickname = rst.data.optString("nickname");
				user.avatar= rst.data.optString("avatar");
				user.contact= rst.data.optString("contact");
				user.sex= rst.data.optInt("sex");
				user.city= rst.data.optString("city");
				user.sign= rst.data.optString("sign");								
				
				return true;
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		
		return false;
	}
	
	/**
	 * The passed user already holds the new values; they are written to userDao only after the
	 * server accepts them, so a failure leaves the stored row unchanged.
	 */
	public boolean updateUserinfo(User user) {
		try {
			//send http request.
			HttpRequest httpReq = HttpRequest.post(ApiUrls.USER_UPDATE_INFO);
			httpReq.setContentType("application/json");
			httpReq.setHeader("Cookie", getCookie());			
			
			JSONObject json = new JSONObject();
			json.put("username", user.username);
			json.put("nickname", user.nickname);
			json.put("avatar", user.avatar);
			json.put("contact", user.contact);
			json.put("sex", user.sex);
			json.put("city", user.city);
			json.put("sign", user.sign);
			
			httpReq.send(json.toString());
			int rspCode = httpReq.code();
			String rbody = httpReq.body();
			HttpResult<JSONObject> rst = HttpResult.parse(rspCode, rbody);
			
			Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
					ApiUrls.USER_UPDATE_INFO, json, rspCode, rbody));
						
			if (rst.isSuccess()) {
				//update to db.
				userDao.save(user);
				
				return true;
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}

		return false;		
	}
}
