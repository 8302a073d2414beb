/*
 * Keeps the app's language, locale and time-format settings and applies them to Android resources.
 * init builds the DAO, reads the package name and version, loads the first stored ConfigInfo,
 * picks a locale (matched to the system or taken from storage) and then a time format. Each locale
 * change through setCurLocal updates resources and the JVM default, re-derives the time format and
 * posts an event. setTimeFormat is where settings are persisted: it saves config through the DAO
 * and mirrors language, country and the follow-system flag into preferences, which
 * initLanguageForSplash reads at cold start before this service exists.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.bootstrap.data.prefs.PreferenceUtil;
import app.util.StringUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.db.ConfigDaoPlus;
import com.dalterex.app.core.modules.base.model.AppInfo;
import com.dalterex.app.core.modules.base.model.ConfigInfo;
import com.dalterex.app.core.modules.base.model.VTimeFormat;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfigMgr extends AbsService {

	public static final String TAG = "ConfigMgr";
	public static final int DFT_LANGUAGE_INDEX = 0;
	/**
	 * The locale the system had before this class changed the default, so getFollowSystemLanguage
	 * still sees the system choice after setCurLocal has called Locale.setDefault.
	 */
	public static Locale sysDftLocal;
	public ConfigInfo config = new ConfigInfo();
	/**
	 * Shared across instances; curLocale must be set before setTimeFormat or getTimeFormates run,
	 * since both dereference it.
	 */
	public static AppInfo appInfo =  new AppInfo();
	public Context mContext; 
	/**
	 * The style chosen by the latest setTimeFormat call; null until then.
	 */
	public static VTimeFormat timeFormat;
	public ConfigDaoPlus configDao;  


	
	public ConfigMgr(Context paramContext) {
		super(paramContext);
        this.mContext = paramContext;
        // Only the first construction captures it, before any Locale.setDefault from this class
        // replaces the default.
        if (sysDftLocal == null)
		{
			sysDftLocal = Locale.getDefault();
		}
	}

	@Override
	public void init()
	{
		// Created first because initConfigInfo reads through it and setTimeFormat saves through
		// it.
		configDao = new ConfigDaoPlus();
		initAppInfo();
		initConfigInfo();
		initLanguageAndLocale();  //当前语言
		// Runs even when setCurLocal has already called it, so the stored format is applied and
		// saved at least once per start.
		setTimeFormat(config.timeFormat);

	}

	@Override
	public void initDelay()
	{
	}

	@Override
	public void onDestroy()
	{
	}

	private void initAppInfo()
	{  
		try
		{
			String pkName = mContext.getPackageName();
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(pkName, 0);
			appInfo.appPackage = pkName;
			appInfo.appVersion = info.versionName;
		} catch (Exception e)
		{
			// On failure appPackage and appVersion keep their previous values.
			Logger.error(TAG, "init sdk error, please check app right.", e);
		}
	}

	private void initConfigInfo()
	{
		List<ConfigInfo> all = configDao.findAll();
		// Only the first stored row is used; with none, the default ConfigInfo created with the
		// field stays.
		if (all.size() > 0)
		{
			this.config = all.get(0);
		}
	}

	private void initLanguageAndLocale()
	{
		Locale newLocale;
		appInfo.supportLanguages = DalterexSDK.appMode.supportLanguages;
		// An empty stored language also means following the system, so a fresh install takes the
		// system locale.
		boolean isNeedFollowSystem = StringUtils.isEmpty(config.language) ||
				config.isLanguageFollowSystem == 1;
		if (isNeedFollowSystem)
		{
			newLocale = getFollowSystemLanguage();
			// Writes the chosen locale back into config; it reaches the database and preferences
			// when setTimeFormat saves.
			config.language = newLocale.getLanguage();
			config.country = newLocale.getCountry();
		} else
		{
			newLocale = new Locale(config.language, config.country);
		}
		setCurLocal(newLocale);
	}

	public static void initLanguageForSplash(Context context)
	{
		// 冷启动初始化语言设置，不触发广播
		sysDftLocal = Locale.getDefault();
		// These keys are written by setTimeFormat; on a first launch they are empty and the
		// resources are left untouched.
		String app_local_language_tagstring = PreferenceUtil.get("app_local_language_tagstring", "");
		String app_local_country_tagstring = PreferenceUtil.get("app_local_country_tagstring", "");
		int app_local_follow_system_tagint =
				PreferenceUtil.get("app_local_follow_system_tagint", 0);

		// Applies the stored locale directly rather than through setCurLocal, so appInfo.curLocale
		// stays unset and no event is posted.
		if (!StringUtils.isEmpty(app_local_language_tagstring)
				&& app_local_follow_system_tagint != 1)
		{
			Locale newLocale = new Locale(app_local_language_tagstring, app_local_country_tagstring);
			Resources resources = context.getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = newLocale;
			resources.updateConfiguration(configuration, null);
			Locale.setDefault(configuration.locale);
			Resources.getSystem().updateConfiguration(configuration, null);
		}
	}

	 //当前语言
	public Locale getFollowSystemLanguage()
	{
		Locale match = null;
		if (sysDftLocal != null)
		{
			// Support entries are compared as language_COUNTRY; for example, a system locale zh_CN
			// matches the entry "zh_CN".
			String sys_local = sysDftLocal.getLanguage() + "_" + sysDftLocal.getCountry();
			for (int i = 0; i < appInfo.supportLanguages.length; i++)
			{
				if (appInfo.supportLanguages[i].equals(sys_local))
				{
					match = sysDftLocal;
					break;
				}
			}
		}
		if (match == null)
		{
			// The second pass matches the language alone: for system zh_TW and entries
			// {"en_US","zh_CN"}, the "zh" part matches and sysDftLocal (zh_TW) is returned with
			// its own country.
			for (int i = 0; i < appInfo.supportLanguages.length; i++)
			{
				String tmp = appInfo.supportLanguages[i].split("_")[0];
				if (sysDftLocal.getLanguage().equalsIgnoreCase(tmp))
				{
					match = sysDftLocal;
					break;
				}
			}
		}
		if (match == null)
		{
			// /如果setting语言在支持列表中找不到匹配项，就设置为默认语言
			String[] strings = appInfo.supportLanguages[DFT_LANGUAGE_INDEX].split("_");
			match = new Locale(strings[0], strings[1]);
		}
		return match;
	}

     //获取时间格式匹配项索引
	public int getTimeFormatIndex()
	{
		String timeFormat = config.timeFormat;
		if (StringUtils.isEmpty(timeFormat)) return -1;
		List<String> formates = this.getTimeFormates();
		for (VTimeFormat format : VTimeFormat.LIST)
		{
			if (timeFormat.equals(format.full)||timeFormat.equals(format.fullRu))
			{
				// The list holds either full or fullRu strings depending on the locale, so both
				// are tried; -1 means the matched style's string is not in the list.
				int idx = formates.indexOf(format.full);
				if(idx==-1)
					idx = formates.indexOf(format.fullRu);
				return idx;
			}
		}
		return  -1;
	}

	public List<String> getTimeFormates()
	{
		String curLocalLang = appInfo.curLocale.toString();
		// Only an exact ru_RU locale switches to the fullRu variants.
		boolean isRuLanguage = "ru_RU".equals(curLocalLang);
		List<String> formateList = new ArrayList<>();
		for (VTimeFormat f : VTimeFormat.LIST)
		{
			String format = isRuLanguage? f.fullRu : f.full; 
		    // Styles sharing the same string collapse to one entry in first-seen order, so indexes
		    // here can differ from indexes in VTimeFormat.LIST.
		    if (!formateList.contains(format))
			{
				formateList.add(format);
			}
		}
		return formateList;
	}

	//设置本地语言
	public void setCurLocal(Locale local)
	{
		// Setting the same locale again does nothing, so repeated calls post no duplicate event.
		if (!local.equals(this.appInfo.curLocale))
		{
			Resources resources = this.mContext.getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = local;
			resources.updateConfiguration(configuration, null);
			Locale.setDefault(configuration.locale);
			Resources.getSystem().updateConfiguration(configuration, null);
			appInfo.curLocale = local;
			Logger.debug(TAG, "set appInfo.curLocale:" + local);
			// Re-derives the time format because an empty stored format depends on the locale;
			// this also saves config.
			setTimeFormat(config.timeFormat);

			// 告知应用更新语言变化
			EventBus.getDefault().post(new PhoneEventBusMsg(65537, local));
		}
	}

	//监听语言变化
	public void updateAppLocale()
	{
		String languageCode = this.mContext.getResources().getConfiguration().locale.getLanguage();
		String countryCode = this.mContext.getResources().getConfiguration().locale.getCountry();

		// 监听到系统语言发生变化时，如果应用的语言没有发生变化，需要重新设置一次本地语言接口
		Locale curLocale = appInfo.curLocale;
		if (curLocale != null)
		{
			if (!curLocale.getLanguage().equals(languageCode)
					|| !appInfo.curLocale.getCountry().equals(countryCode))
			{
				// setCurLocal does nothing for the locale it already holds, so it is given the
				// system's first.
				appInfo.curLocale = this.mContext.getResources().getConfiguration().locale;
				// Reapplies the app's own locale to resources, re-derives the time format and
				// posts the locale event again.
				this.setCurLocal(curLocale);
			}
		}
	}

	public boolean setTimeFormat(String fullFormatStr)
	{
		String lang = this.appInfo.curLocale.getLanguage().toLowerCase();
		String curLocalStr = this.appInfo.curLocale.toString();

		// Null is treated as empty, which means picking the style for the current locale.
		if (fullFormatStr == null) fullFormatStr = "";

		// With no styles, nothing is stored or saved.
		if (VTimeFormat.LIST.isEmpty()) return false;
		VTimeFormat dftStyle = VTimeFormat.LIST.get(DFT_LANGUAGE_INDEX);
		for (VTimeFormat style : VTimeFormat.LIST)
		{
			// With an empty format, a style whose langStr equals the locale exactly wins at once;
			// otherwise the last style whose langStr starts with the locale's language becomes the
			// choice. For locale de_AT and styles en_US, de_DE, no exact match exists and de_DE is
			// picked.
			if (StringUtils.isEmpty(fullFormatStr))
			{
			  if (!curLocalStr.equals(style.langStr)) {
				  if(style.langStr.toLowerCase().startsWith(lang))
				     dftStyle = style; //locale指定了语言,则选择它 
				  continue;
			  } 
			}
			else if (!fullFormatStr.equals(style.full) && !fullFormatStr.equals(style.fullRu))
			{
				// With a non-empty format, only a style whose full or fullRu equals it is taken;
				// with no match, the first style in the list stays.
				continue;
			}
			dftStyle = style;
			break;
			
		}
		timeFormat = dftStyle;
		// The raw string is stored, so an empty value keeps the format following the locale on
		// later calls.
		config.timeFormat = fullFormatStr;
		// Mirrors the language settings into preferences so initLanguageForSplash can apply them
		// at the next cold start.
		PreferenceUtil.put("app_local_language_tagstring", config.language);
		PreferenceUtil.put("app_local_country_tagstring", config.country);
		PreferenceUtil.put("app_local_follow_system_tagint", config.isLanguageFollowSystem);
		configDao.save(config);  
		Logger.info(TAG, "setTimeFormat(), fullFormatStr:  "+fullFormatStr+" timeFormat:"+timeFormat);
		return true;
	}
}
