package com.lantevik.plugin.center;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lantevik.plugin.ActivityCallback;
import com.lantevik.plugin.Plugin;
import com.lantevik.plugin.a;
import com.lantevik.plugin.b;
import com.lantevik.plugin.d;
import com.lantevik.plugin.entry.PluginEntryView;
import com.lantevik.plugin.toolbox.terra.R;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginEntry extends Plugin implements d {

	private static final String LIB_LUA_HOOKER = "pgod";

	static HashSet supportPayType = new HashSet();
	static boolean paylock = false;

	static PluginEntryView pluginEntryView;
	static PluginManagerView pmView;
	static CountdownView countdownView;

	static Context selfContext;
	static Context targetContext;

	HashMap pluginManagerMap = new HashMap();
	private String error = "";

	static String toolboxPkgName = "com.ixtatec.assistant.toolbox.terra";
	Vector listinfo = new Vector();
	private a commodityInfoAllMod = new a();
	static boolean buy = false;
	private static PluginEntry instance;
	private static String targetvc = "*";//默认支持所有版本
	static boolean isCanHide = true;
	static PluginEntry getInstance(){
		return instance;
	}

	private boolean isSupported() {
		boolean isSupport = true;
		error = selfContext.getResources().getString(R.string.error_support);
		ApplicationInfo appinfo=this.getPluginInfo().applicationInfo;
		if (appinfo == null) {
			isSupport = false;
		}else{
			try {
				PackageManager manager = targetContext.getPackageManager();
				PackageInfo packageInfo=manager.getPackageInfo(targetContext.getPackageName(), 0);
				int version =packageInfo.versionCode;
				targetvc = String.valueOf(version);
				b.b("name"+this.getPluginName()+"vc"+targetvc);
				Bundle bundle = appinfo.metaData;
				b.b("GameInfoList"+bundle.getString("GameInfoList"));
				//解析GameInfoList
				JSONArray array = new JSONArray(bundle.getString("GameInfoList"));
				for(int i=0;i<array.length();i++){
					JSONObject j = array.getJSONObject(i);
					b.b("j"+j.toString());
					b.b("target"+targetContext.getPackageName());
					if(j.getString("pkgName").equals(targetContext.getPackageName())){
						if(j.getString("supportVerCode").contentEquals("*")||Arrays.asList(j.getString("supportVerCode").split("\\D+")).contains(targetvc) ){
							return true;
						}else{
							error = selfContext.getResources().getString(R.string.error_support)+" VersionCode";
						}
					}else{
						error = selfContext.getResources().getString(R.string.error_support)+" PackageName";
					}
				}
			} catch (JSONException | PackageManager.NameNotFoundException e) {
				b.b(e.getMessage());
				error = selfContext.getResources().getString(R.string.error_support)+" Exception";
			}
			isSupport = false;
		}
		return isSupport;
	}


	final void getToken() {
		String strData = ClientInterface.getConfig();

		loadConfig(strData);
		updateData(ClientInterface.getConfigInit());

	}

	final void loadConfig(String strData) {
		b.b("getConfig"+ strData);
	       if(!TextUtils.isEmpty(strData)) {
	           try {
	             JSONObject postResult = new JSONObject(strData);
	             JSONObject data = postResult.getJSONObject("data");
	             JSONObject config = data.getJSONObject("config");
	             if(config.optBoolean("showAlipay"))supportPayType.add("showAlipay");
	             if(config.optBoolean("showWeChatPay"))supportPayType.add("showWeChatPay");
	             if(config.optBoolean("showQQPay"))supportPayType.add("showQQPay");
	             b.b("payType"+supportPayType.toString());
	           } catch (JSONException e) {
	             e.printStackTrace();
	           }
	     }
	}

	final void updateData(String info) {
		final Vector newinfos=new Vector();
		if (!TextUtils.isEmpty(info)) {
			JSONObject response = null;
			JSONObject jsondata = null;

			try {
				response = new JSONObject(info);
				int rc = response.optInt("rc", -1);
				if (rc == 0) {
					String strdata = response.optString("data");
					jsondata = new JSONObject(strdata);
				} else {
					Toast.makeText(selfContext, selfContext.getResources().getString(R.string.error) + rc, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (jsondata != null) {
				
				try {
					JSONArray array= jsondata.getJSONArray("freeAdGoods");
					b.b("freeAdGoods"+array.toString());
					
					for(int i=0;i< array.length();i++)
					{
						JSONObject json_commodityInfo = array.getJSONObject(i);
						if(json_commodityInfo.optBoolean("isAllMod")){
							commodityInfoAllMod.b(json_commodityInfo);
							if(json_commodityInfo.optBoolean("hasBuy")){
								for( a commodityInfo:(Vector<a>)listinfo){
									commodityInfo.a( true);
								}
							}
						}else{
							JSONArray relateMods = json_commodityInfo.getJSONArray("relateMods");
							for(int j=0;j<relateMods.length();j++){
								JSONObject json_relateMods = relateMods.getJSONObject(j);
								for( a commodityInfo:(Vector<a>)listinfo){
									if(commodityInfo.e().contentEquals(json_relateMods.optString("modId"))){
										commodityInfo.a(json_commodityInfo,json_relateMods.optString("modName"));
									}
								}
							}
						}
						
						

					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				try {
					JSONArray array= jsondata.getJSONArray("trialInfo");
					b.b("trialInfo"+array.toString());
					for(int i=0;i< array.length();i++)
					{
						JSONObject json_commodityInfo = (JSONObject) array.get(i);
						String commodityId = json_commodityInfo.optString("commodityId", "");
						for( a commodityInfo:(Vector<a>)listinfo){
							if(commodityInfo.e().contentEquals(commodityId)){
								commodityInfo.a(json_commodityInfo);
								newinfos.add(commodityInfo);
								b.b(i+":"+commodityInfo.f()+"-"+commodityId+ "-"+commodityInfo.h()+"-isSupportTrial-"+commodityInfo.d()+"-cnt:"+commodityInfo.c()+commodityInfo.q());
							}
						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					b.b(e.getMessage());
				}
			}

		}else{
			Toast.makeText(selfContext, selfContext.getResources().getString(R.string.error) + "-1", Toast.LENGTH_SHORT).show();
		}
        setListinfo(newinfos);
	}

	@Override
	public void OnPlguinDestroy() {


	}

	@Override
	public boolean OnPluginCreate() {
		instance = this;
		selfContext = getContext();
		targetContext = getTargetApplication();
		if(!isSupported()){
			Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
		}
		System.loadLibrary(LIB_LUA_HOOKER);
		b.b("OnPluginCreate~~~");
		if(!buy) {
			Configuration config = selfContext.getResources().getConfiguration();
			DisplayMetrics metrics = selfContext.getResources().getDisplayMetrics();
			if(config.locale.toString().contentEquals("zh_CN")){
				config.locale = Locale.ENGLISH;
				b.b("locale"+config.locale);
			}
			selfContext.getResources().updateConfiguration(config, metrics);
		}
		if(pluginEntryView == null) {
			pluginEntryView = new PluginEntryView(getContext(),targetContext,this);
		}
		if(listinfo.isEmpty()){
			listinfo = pluginEntryView.getListinfo();
		}

		registerActivityCallback(new ActivityCallback() {
			@Override
			public void OnActivityCreate(Activity activity, Bundle savedInstanceState) {
				try {
					b.c("OnActivityCreate----");
					if (!pluginEntryView.OnActivityResumeFilter(activity)) {
						PluginManagerView pmView = new PluginManagerView(activity);
						pmView.onActivityCreate(activity, savedInstanceState);
						pluginManagerMap.put(activity, pmView);
						setWindowCallback(activity);
					}
				} catch (Exception e) {
					b.a(e);
				}
			}

			@Override
			public void OnActivityDestroy(Activity activity) {
				PluginManagerView pmView = (PluginManagerView) pluginManagerMap.get(activity);
				if(pmView != null) {
					pmView.onActivityDestroy(activity);
					pluginManagerMap.remove(activity);
				}
			}

			@Override
			public void OnActivityPause(Activity activity) {
				PluginManagerView pmView = (PluginManagerView) pluginManagerMap.get(activity);
				if(pmView != null) {
					pmView.onActivityPaused(activity);
				}
			}

			@Override
			public void OnActivityResume(Activity activity) {
				if (!pluginEntryView.OnActivityResumeFilter(activity)) {
					pmView = (PluginManagerView) pluginManagerMap.get(activity);
					if(pmView == null) {
						pmView = new PluginManagerView(activity);
					}
					pmView.onActivityResumed(activity);

					if(!paylock) {
						getToken();
					}
				}
			}
		});
		return true;
	}

	private void setListinfo(Vector listinfo) {
		this.listinfo = listinfo;
		pluginEntryView.setListinfo(this.listinfo);
		
	}
	private void setWindowCallback(Activity activity) {
		Window.Callback original = activity.getWindow().getCallback();
		b.b("setWindowCallback"+activity.getPackageName());
		Window.Callback callback = new WindowCallback(original) {
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
			}
		};
		activity.getWindow().setCallback(callback);
	}
	@Override
	public void OnPluginUIHide() {

	}

	@Override
	public View OnPluginUIShow() {
		return pluginEntryView;
	}

	@Override
	public boolean pluginAutoHide() {
		return true;
	}

	@Override
	public boolean pluginHasUI() {
		return true;
	}
	public int getPlugin(int index) {
		int funcPtr = 0;
		try {
			Class<?> cls = getPluginManager().getClass();
			Method method = cls.getDeclaredMethod("getFuncPtr", int.class);
			method.setAccessible(true);

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				int func = (int) method.invoke(getPluginManager(), i);
				sb.append("Func ").append(i).append(" == ").append(Integer.toHexString(func)).append("\n");
			}

			funcPtr = (int) method.invoke(getPluginManager(), index);

		} catch (Exception e) {
		}
		return funcPtr;
	}
	void getAllFunction(int type){
		if(pmView!=null){
			pmView.openPurchaseDialog(commodityInfoAllMod, type);
		}
	}
	void trialEnd(final a commodity ){
		for( a commodityInfo:(Vector<a>)listinfo){
			if(commodityInfo.e().contentEquals(commodity.e())){
				commodityInfo.a(false);//试用结束了
				commodityInfo.b(false);
				break;
			}
		}
				pluginEntryView.post(new Runnable() {
					@Override
					public void run() {
						pluginEntryView.setListinfo(listinfo);
						pluginEntryView.closeFunction(commodity);
					}
				});
	}
	void cooldownEnd(a commodityInfo ){
		for( a info:(Vector<a>)listinfo){
			if(info.e().contentEquals(commodityInfo.e())){
				info.a(1);
				break;
			}
		}
	}

	void paySuccess(int payType, int ret, a cinfo ){
		b.b("pay"+ret+"---getGoodsId"+cinfo.q());

		if(cinfo.p()){
			commodityInfoAllMod.a( true);
			for( a commodityInfo:(Vector<a>)listinfo){
				commodityInfo.a( true);
			}
			if(countdownView != null){
				countdownView.countdown_list.clear();
				countdownView.cooldown_list.clear();
			}
		}else {
			for (a c : (Vector<a>) listinfo) {
				if (c != null) {
					b.b("goodid2" + c.q());
					if (!TextUtils.isEmpty(c.q()) && c.q().contentEquals(cinfo.q())) {
						c.a(true);
						b.b("goodid2" + c.q() + "commodityid" + c.e() + "owned:" + c.h());
						if (countdownView != null) {
							countdownView.countdown_list.remove(c);
							countdownView.cooldown_list.remove(c);
						}
					}
				}
			}
		}


		new InitAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	static class InitAsyncTask extends AsyncTask<Void, Void, Void> {
		PluginEntry pluginEntry;
		InitAsyncTask(PluginEntry pluginEntry) {
			this.pluginEntry = pluginEntry;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				pluginEntry.pluginEntryView.attachAd();
				pluginEntry.pluginEntryView.post(new Runnable() {
					@Override
					public void run() {
						if(PluginEntry.pmView!=null&&PluginEntry.pmView.purchaseView !=null&& PluginEntry.pmView.purchaseDialog!=null)PluginEntry.pmView.purchaseDialog.dismiss();
						pluginEntry.enableKeypad( true);
					}
				});
				b.b("pay InitAsyncTask------------");
			} catch (Exception e) {
				e.printStackTrace();
				b.b("Exception--"+e.getMessage());
			}
			return null;
		}

	}

	

	@Override
	public boolean getIsOwned(String packname) {
		b.b("commodity_id"+packname);
		try {
		a findCommodityInfo = null;

			for(a info:(Vector<a>)listinfo){
				if (info.e().equals(packname)) {
					findCommodityInfo = info;
					break;
				}
			}
			if (findCommodityInfo != null) {
				b.b("goodid"+findCommodityInfo.q()+"name"+findCommodityInfo.f());
				if (findCommodityInfo.h()) {
					return true;
				}
				if (countdownView != null) {
					for (Object item : countdownView.countdown_list) {
						a cInfo = (a) item;
						if (findCommodityInfo.e().contentEquals(cInfo.e())) {
							if(cInfo.u() > 1)
								return true;
						}
					}
				}
				if (findCommodityInfo.d() && findCommodityInfo.b() >= 1) {
					findCommodityInfo.a( findCommodityInfo.b() - 1);
					if (findCommodityInfo.a() <= 0) {
						Toast.makeText(getContext(), String.format(selfContext.getResources().getString(R.string.trial_begin1), findCommodityInfo.b()), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(getContext(), String.format(selfContext.getResources().getString(R.string.trial_begin2), findCommodityInfo.b()), Toast.LENGTH_SHORT).show();
					}

					//启动计时
					trialBegin( findCommodityInfo);

					return true;
				}

				if (!buy) {
					if(countdownView!=null){
						countdownView.setHide(false);
						countdownView.cool_ll.setVisibility(View.VISIBLE);
						countdownView.count_ll.setVisibility(View.GONE);
						countdownView.currentState = CountdownView.State.COOL;
					}
					Toast.makeText(getContext(),
							findCommodityInfo.f() + (findCommodityInfo.d() ?
									selfContext.getResources().getString(R.string.cooldown_suffix) :
									selfContext.getResources().getString(R.string.no_support_trial)),
							Toast.LENGTH_LONG).show();
				} else {
					if(TextUtils.isEmpty(commodityInfoAllMod.q())){
						Toast.makeText(getContext(),R.string.net_error,Toast.LENGTH_SHORT).show();
						ClientInterface.actionForEvent("[MOD]ACTION_ERROR",selfContext.getResources().getString(R.string.net_error));
					}else {
						if(pmView != null) {
							if (TextUtils.isEmpty(findCommodityInfo.q())) {
								pmView.openPurchaseDialog(commodityInfoAllMod, 2);
							}else {
								pmView.openPurchaseDialog(findCommodityInfo, 0);
							}
						}
					}
				}
			}else {
				Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT).show();
				ClientInterface.actionForEvent("[MOD]ACTION_ERROR",selfContext.getResources().getString(R.string.error));
			}
		} catch (Exception e) {
			e.printStackTrace();
			b.b(e.getMessage());
		}
		return false;
	}

	private void trialBegin( a cinfo){
		cinfo.a( true);
		cinfo.b(true);
		if(pmView!=null){
			if(countdownView == null){
				countdownView = new CountdownView(getContext());
			}else {
				countdownView.setVisibility(View.VISIBLE);
			}
			if (cinfo.a() <= 0) {
				cinfo.a( false);
				countdownView.addDataCoolDown( cinfo);
			}else {
				countdownView.addDataCountDown( cinfo);
			}

		}
	}

	@Override
	public void enableKeypad(boolean enable) {
		pmView.enableKeypadFocus(enable);
	}

	@Override
	public void dialog(HashMap info) {
		if(pmView!=null){
			pmView.post(new Runnable() {
				@Override
				public void run() {
					PluginManagerView.Ad_dialog des = null;
					String size=(String) info.get("size");
					switch(size){
					case "720*1400":
						des = PluginManagerView.Ad_dialog.Screen1;
						break;
					case "804*1200":
						des = PluginManagerView.Ad_dialog.Screen2;
						break;
					case "864*1000":
						des = PluginManagerView.Ad_dialog.Screen3;
						break;
					case "840*780":
						des = PluginManagerView.Ad_dialog.Screen4;
						break;
					default:
						des = PluginManagerView.Ad_dialog.Ad;
					}
					pmView.openAdDialog(des,info.get("url").toString(),info.get("thumb").toString());
				}
			});
		}
	}

}
