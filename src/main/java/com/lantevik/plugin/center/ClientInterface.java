/*
 * Bridges the plugin to a host app through ContentResolver.call on a provider URI built from
 * PluginEntry.toolboxPkgName, using PluginEntry.targetContext for every call. Requests such as
 * config, reward values, network calls and payment are sent as named actions with Bundle
 * arguments, and the answers come back in Bundles. The purchase path runs order on a background
 * thread, which creates an order through a network request and then passes the returned string to
 * pay. pay confirms success to PluginEntry and reports tracking events. Most failures are printed
 * and turned into "" or a failure event rather than thrown.
 */
package com.lantevik.plugin.center;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantevik.plugin.a;
import com.lantevik.plugin.b;

import java.util.HashMap;

import org.json.JSONObject;

public class ClientInterface {
    /**
     * Bundle keys that getRewardInfo reads from the reward answer.
     */
    private static final String PARAMS_CUTCOOLDOWNTIME_KEY = "cutCoolDownTime";
    private static final String PARAMS_ADDTRYPLAYTIME_KEY = "addTryPlayTime";

    /**
     * Key for this app's own package name, sent with payment requests.
     */
    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String ACTION_PAY = "ACTION_PAY";
    public static final String ACTION_PAY_PLATFORM = "ACTION_PAY_PLATFORM";
    public static final String ACTION_CONFIG = "ACTION_CONFIG";
    public static final String ACTION_CREATE_ORDER = "ACTION_CREATE_ORDER";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    public static final String AMOUNTS = "AMOUNTS";
    public static final String ORDER = "ORDER";
    public static final String ORDER_INFO = "orderInfo";
    public static final String PAY = "PAY";
    public static final String CONFIG_MESSAGE = "CONFIG_MESSAGE";
    public static final String PAY_SUCCESS = "PAY_SUCCESS";
    public static final String PAY_FAIL = "PAY_FAIL";
    public static final String ORDER_FAIL = "ORDER_FAIL";
    public static final String ORDER_SUCCESS = "ORDER_SUCCESS";

    public static final String PAY_PARAMS = "PAY_PARAMS";
    public static final String PAY_PLAT_FORM = "PAY_PLAT_FORM";
    public static final String ACTIVITY_NAME = "ACTIVITY_NAME";

    public static final String ACTION_NET_WORKREQUEST = "ACTION_NET_WORKREQUEST";
    public static final String ACTION_TO_TRACKEREVENT = "ACTION_TO_TRACKEREVENT";
    public static final String ACTION_GET_CONFIG_MESSAGE = "ACTION_GET_CONFIG_MESSAGE";
    public static final String REQUEST_PARAMS = "REQUEST_PARAMS";
    public static final String REQUEST_URL = "REQUEST_URL";
    public static final String REQUEST_RESULT = "REQUEST_RESULT";

    /**
     * The "[MOD]"-prefixed names are used as EVENT_ACTION values in tracking calls. ACTION_PAY0
     * tags every order and payment event in this class.
     */
    public static final String ACTION_CANCEL = "[MOD]ACTION_CANCEL";
    public static final String ACTION_PAY0 = "[MOD]ACTION_PAY";
    public static final String ACTION_ERROR = "[MOD]ACTION_ERROR";

    public static final String RESULT_CODE = "RESULT_CODE";

    public static final String ACTION_REWARD_METHOD = "ACTION_REWARD_METHOD";

    public static final String ACTION_PROTECT_TIME = "ACTION_PROTECT_TIME";
    public static final String ACTION_BIGGIFT = "[MOD]ACTION_BIGGIFT";
    public static final String ACTION_SHOWALL = "[MOD]ACTION_SHOWALL";
    public static final String ACTION_SHOWMOD = "[MOD]ACTION_SHOWMOD";
    public static final String ACTION_SHOWTIME = "[MOD]ACTION_SHOWTIME";

    public static final String EVENT_ACTION = "EVENT_ACTION";

    public static final String EVENT_HASHMAP_PARAMS = "EVENT_HASHMAP_PARAMS";

    public static final String DETAIL = "DETAIL";
    public static final String ERROR_MSG_KEY = "ERROR_MSG_KEY";

    /**
     * This is read once, when the class is initialised, so PluginEntry.toolboxPkgName must already
     * be set by then; later changes do not alter pluginUri.
     */
    private static String applicationId = PluginEntry.toolboxPkgName;
    static Uri pluginUri = Uri.parse("content://" + applicationId + ".plugin.PluginProvider");

    //需要减少的冷却时间
    public static int cutCoolDownTime = 0;
    //需要增加的试玩时间
    public static int addTryPlayTime = 0;

    /**
     * Refreshes the reward values first, then asks for the config string. It returns "" when the
     * provider answers null or throws, and null when the answer lacks REQUEST_RESULT.
     */
    static String getConfig() {
        getRewardInfo();
        Bundle result = null;
        try {
            result = PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_CONFIG, null, null);
            if (result != null) {
                return result.getString(REQUEST_RESULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Tracking events carry a HashMap that is serialised into the Bundle, and the event name goes
     * under EVENT_ACTION. Failures are only printed, so a lost event never reaches the caller.
     */
    static void actionForEvent(String action, String error) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("error", error);
        Bundle args = new Bundle();
        args.putSerializable(EVENT_HASHMAP_PARAMS, params);
        args.putString(EVENT_ACTION, action);
        try {
            PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_TO_TRACKEREVENT, null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void actionForEvent(String action, String id, String mod) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goodid", id);
        params.put("modid", mod);
        Bundle args = new Bundle();
        args.putSerializable(EVENT_HASHMAP_PARAMS, params);
        args.putString(EVENT_ACTION, action);
        try {
            PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_TO_TRACKEREVENT, null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above, and also records the page the event came from under "from_page".
     */
    static void actionForEvent(String action, String id, String mod, String fromWithinMod) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goodid", id);
        params.put("modid", mod);
        params.put("from_page", fromWithinMod);
        Bundle args = new Bundle();
        args.putSerializable(EVENT_HASHMAP_PARAMS, params);
        args.putString(EVENT_ACTION, action);
        try {
            PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_TO_TRACKEREVENT, null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Payment tracking event. paction is one of the stage constants such as PAY, ORDER_SUCCESS or
     * PAY_SUCCESS, and pay names the platform.
     */
    static void actionForEvent_PAY(String action, String paction, String id, String mod, String pay) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("param_task_action_pay", paction);
        params.put("goodid", id);
        params.put("modid", mod);
        params.put("platform", pay);
        Bundle args = new Bundle();
        args.putSerializable(EVENT_HASHMAP_PARAMS, params);
        args.putString(EVENT_ACTION, action);
        try {
            PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_TO_TRACKEREVENT, null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant used for failures that adds an "error" entry. pay passes either the provider's
     * PAY_ERROR_CODE or the literal "-100".
     */
    private static void actionForEvent_PAY(String action, String paction, String id, String mod, String pay, String error) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("param_task_action_pay", paction);
        params.put("goodid", id);
        params.put("modid", mod);
        params.put("platform", pay);
        params.put("error", error);
        Bundle args = new Bundle();
        args.putSerializable(EVENT_HASHMAP_PARAMS, params);
        args.putString(EVENT_ACTION, action);
        try {
            PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_TO_TRACKEREVENT, null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the payment request and blocks until the host answers. It runs on the caller's thread,
     * which is the thread started by order in the shown flow. PluginEntry.targetContext and
     * PluginManagerView.currentActivity are dereferenced before the try, so both must be non-null.
     */
    static void pay(String pay, String paytype, a commodityInfo) {
        b.b("pay" + commodityInfo.q());
        Bundle args = new Bundle();
        args.putString(PAY_PARAMS, pay);
        args.putString("GOOD_ID_PARAM", commodityInfo.q());
        args.putString(PAY_PLAT_FORM, paytype);
        args.putString(PACKAGE_NAME, PluginEntry.targetContext.getPackageName());
        b.b("pay" + PluginManagerView.currentActivity.getClass().getName());
        args.putString(ACTIVITY_NAME, PluginManagerView.currentActivity.getClass().getName());
        // The static PluginEntry.paylock flag stays true for the whole provider call and is
        // cleared after both the success and the failure paths.
        PluginEntry.paylock = true;
        try {
            Bundle result = PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_PAY, null, args);
            assert result != null;
            // Only RESULT_CODE 0 counts as success. A missing code reads as -1 and takes the
            // failure branch.
            if (result.getInt(RESULT_CODE, -1) == 0) {
                b.b("pay success");
                PluginEntry.getInstance().paySuccess(0, 0, commodityInfo);
                actionForEvent_PAY(ACTION_PAY0, PAY_SUCCESS, commodityInfo.q(), commodityInfo.e(), paytype);
            } else {
                b.b("pay fail");
                // A missing PAY_ERROR_CODE reads as -100, the same value the exception branch
                // reports, so an error of "-100" can mean either case.
                actionForEvent_PAY(ACTION_PAY0, PAY_FAIL, commodityInfo.q(), commodityInfo.e(), paytype, String.valueOf(result.getInt("PAY_ERROR_CODE", -100)));
            }
        } catch (Exception e) {
            actionForEvent_PAY(ACTION_PAY0, PAY_FAIL, commodityInfo.q(), commodityInfo.e(), paytype, "-100");
            e.printStackTrace();
        }
        PluginEntry.paylock = false;

    }

    /**
     * Fetches the initial config message. It returns "" on a null answer or an exception, and null
     * when CONFIG_MESSAGE is absent.
     */
    static String getConfigInit() {
        Bundle result = null;
        try {
            result = PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_GET_CONFIG_MESSAGE, null, null);
            if (result != null) {
                return result.getString(CONFIG_MESSAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stores the host's reward values in the public static fields. A null answer or an exception
     * leaves the previous values unchanged.
     */
    private static void getRewardInfo() {

        try {
            Bundle result = PluginEntry.targetContext.getContentResolver().call(
                    pluginUri, ACTION_REWARD_METHOD, null, null);

            if (result != null) {
                // Bundle.getInt yields 0 for a missing key, so an answer without these keys resets
                // both values to 0.
                cutCoolDownTime = result.getInt(PARAMS_CUTCOOLDOWNTIME_KEY);
                addTryPlayTime = result.getInt(PARAMS_ADDTRYPLAYTIME_KEY);
                b.b("cutCoolDownTime:"+cutCoolDownTime+"-"+"addTryPlayTime:"+addTryPlayTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            b.b(e.getMessage());
        }

    }

    /**
     * Wraps the single value as a JSON object under "id"; e.g. parmas "42" is sent as {"id":"42"}
     * together with the given URL. It returns "" when anything throws.
     */
    static String networkRequest(String parmas, String url) {
        String result = "";
        try {
            Bundle args = new Bundle();
            args.putString(REQUEST_URL, url);
            JSONObject p = new JSONObject();
            p.put("id", parmas);
            args.putString(REQUEST_PARAMS, p.toString());
            Bundle res = PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_NET_WORKREQUEST, null, args);
            assert res != null;
            result = res.getString(REQUEST_RESULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on a new thread so that the blocking provider calls, including the following call to
     * pay, stay off the caller's thread. Nothing is returned, and the outcome is visible only
     * through events and PluginEntry.paySuccess.
     */
    static void order(final a commodityInfo, final String platform) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Bundle args = new Bundle();
                    // The order request body uses a fixed outOrderId of "0" and chargeType 1, plus
                    // the platform and the values of q() and k() from commodityInfo.
                    args.putString(REQUEST_URL, "/box/charge/create_order");
                    JSONObject p = new JSONObject();
                    p.put("outOrderId", "0");
                    p.put("platform", platform);
                    p.put("commodityId", commodityInfo.q());
                    p.put("amount", commodityInfo.k());
                    p.put("chargeType", 1);

                    args.putString(REQUEST_PARAMS, p.toString());
                    Bundle result = PluginEntry.targetContext.getContentResolver().call(pluginUri, ACTION_NET_WORKREQUEST, null, args);
                    assert result != null;
                    String s = result.getString(REQUEST_RESULT);
                    // Any non-empty result is treated as a created order and passed unparsed to
                    // pay as its PAY_PARAMS. The ORDER_SUCCESS event and then the PAY event are
                    // sent before payment starts.
                    if (!TextUtils.isEmpty(s)) {
                        b.b("<result>" + s);
                        actionForEvent_PAY(ACTION_PAY0, ORDER_SUCCESS, commodityInfo.q(), commodityInfo.e(), platform);
                        actionForEvent_PAY(ACTION_PAY0, PAY, commodityInfo.q(), commodityInfo.e(), platform);
                        pay(s, platform, commodityInfo);
                    } else {
                        b.b("创建订单失败");
                        actionForEvent_PAY(ACTION_PAY0, ORDER_FAIL, commodityInfo.q(), commodityInfo.e(), platform);
                    }
                } catch (Exception e) {
                    // An exception at any point, including one thrown inside pay before its own
                    // try, is reported as ORDER_FAIL.
                    actionForEvent_PAY(ACTION_PAY0, ORDER_FAIL, commodityInfo.q(), commodityInfo.e(), platform);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
