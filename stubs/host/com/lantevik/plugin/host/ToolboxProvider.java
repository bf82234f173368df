/*
 * Stand-in for the host toolbox's content provider (not part of this plug-in). It answers the plug-in's
 * calls from the catalogue in catalogue.json: pay types, rewards, goods and trials, orders, and the
 * billing, which answers unpaid unless a test has called setPaying(true). It keeps the tracker events.
 */
package com.lantevik.plugin.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolboxProvider extends ContentProvider {

    public JSONObject catalogue;
    public final List<Bundle> events = new ArrayList<>();
    private final HashSet<String> bought = new HashSet<>();
    private boolean paying;
    private int orders;

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    @Override
    public boolean onCreate() {
        try (InputStream in = ToolboxProvider.class.getResourceAsStream("/catalogue.json")) {
            catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json", e);
        }
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        try {
            switch (method) {
                case "ACTION_CONFIG":
                    JSONObject data = new JSONObject().put("config", catalogue.getJSONObject("config"));
                    result.putString("REQUEST_RESULT", new JSONObject().put("data", data).toString());
                    break;
                case "ACTION_REWARD_METHOD":
                    JSONObject reward = catalogue.getJSONObject("reward");
                    result.putInt("cutCoolDownTime", reward.getInt("cutCoolDownTime"));
                    result.putInt("addTryPlayTime", reward.getInt("addTryPlayTime"));
                    break;
                case "ACTION_GET_CONFIG_MESSAGE":
                    result.putString("CONFIG_MESSAGE", configMessage());
                    break;
                case "ACTION_NET_WORKREQUEST":
                    result.putString("REQUEST_RESULT", request(extras.getString("REQUEST_URL"), extras.getString("REQUEST_PARAMS")));
                    break;
                case "ACTION_PAY":
                    if (paying) {
                        bought.add(extras.getString("GOOD_ID_PARAM"));
                        result.putInt("RESULT_CODE", 0);
                    } else {
                        result.putInt("RESULT_CODE", 1);
                        result.putInt("PAY_ERROR_CODE", 6001);
                    }
                    break;
                case "ACTION_TO_TRACKEREVENT":
                    synchronized (events) {
                        events.add(extras);
                    }
                    break;
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(method, e);
        }
        return result;
    }

    private String configMessage() throws JSONException {
        JSONArray goods = new JSONArray();
        JSONArray all = catalogue.getJSONArray("freeAdGoods");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = new JSONObject(all.getJSONObject(i).toString());
            if (bought.contains(item.getString("goodsId"))) {
                item.put("hasBuy", true);
            }
            goods.put(item);
        }
        JSONObject data = new JSONObject().put("freeAdGoods", goods).put("trialInfo", catalogue.getJSONArray("trialInfo"));
        return new JSONObject().put("rc", catalogue.getInt("rc")).put("data", data).toString();
    }

    private synchronized String request(String url, String params) throws JSONException {
        if (!"/box/charge/create_order".equals(url)) {
            return "";
        }
        JSONObject order = new JSONObject(params);
        order.put("orderId", "order-" + (++orders));
        return order.toString();
    }

    public List<String> eventActions() {
        List<String> actions = new ArrayList<>();
        synchronized (events) {
            for (Bundle event : events) {
                actions.add(event.getString("EVENT_ACTION") + " " + event.getSerializable("EVENT_HASHMAP_PARAMS"));
            }
        }
        return actions;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
