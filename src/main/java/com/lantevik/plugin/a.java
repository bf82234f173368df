/*
 * Holds one purchasable mod, or with allMod set the pack of all mods, filled from the host's JSON
 * by the three parse methods and then read by the panel, the purchase dialog and the countdown.
 * The tries left are changed through a(int) after the first read. secondsLeft is the countdown's
 * working counter: CountdownView sets it from a() or c() and lowers it once per tick.
 */
package com.lantevik.plugin;

import com.lantevik.plugin.center.ClientInterface;

import org.json.JSONObject;

/**
 * One mod's goods and trial state, or the all-mods pack.
 */
public class a {

    private String commodityId = "";
    private String name = "";
    private String goodsId = "";
    private String amount = "";
    private boolean owned;
    private boolean allMod;
    private boolean supportTrial;
    /**
     * -1 means not yet read; b() reports it as 0, so callers never see the marker.
     */
    private int trialCount = -1;
    private int tryPlayTime;
    private int coolDownTime;
    private boolean running;
    private int secondsLeft;

    public a() {
    }

    public a(String commodityId) {
        this.commodityId = commodityId;
    }

    /** Reads one trialInfo entry; the tries left are taken from the host once, then counted here. */
    public void a(JSONObject trial) {
        supportTrial = trial.optBoolean("isSupportTrial");
        if (trialCount < 0) {
            trialCount = trial.optInt("trialCount");
        }
        tryPlayTime = trial.optInt("tryPlayTime");
        coolDownTime = trial.optInt("coolDownTime");
    }

    /** Reads one freeAdGoods entry for a mod it relates to. */
    public void a(JSONObject goods, String modName) {
        name = modName;
        goodsId = goods.optString("goodsId");
        amount = goods.optString("amount");
        // A missing or false hasBuy leaves owned as it was, so a parse never takes ownership back;
        // only a(boolean) clears it.
        if (goods.optBoolean("hasBuy")) {
            owned = true;
        }
    }

    /** Reads the all-mods goods entry. */
    public void b(JSONObject goods) {
        allMod = true;
        name = goods.optString("goodsName");
        goodsId = goods.optString("goodsId");
        amount = goods.optString("amount");
        if (goods.optBoolean("hasBuy")) {
            owned = true;
        }
    }

    public String e() {
        return commodityId;
    }

    public String f() {
        return name;
    }

    public String q() {
        return goodsId;
    }

    public String k() {
        return amount;
    }

    public boolean h() {
        return owned;
    }

    public void a(boolean owned) {
        this.owned = owned;
    }

    public boolean p() {
        return allMod;
    }

    public boolean d() {
        return supportTrial;
    }

    public int b() {
        return Math.max(trialCount, 0);
    }

    public void a(int tries) {
        trialCount = tries;
    }

    /** The trial's length in seconds, with the host's reward added. */
    public int a() {
        // With tryPlayTime 50 and addTryPlayTime 10 this gives 60.
        return tryPlayTime + ClientInterface.addTryPlayTime;
    }

    /** The cooldown in seconds, less the host's reward. */
    public int c() {
        // Clamped at zero: coolDownTime 30 with cutCoolDownTime 40 gives 0 rather than -10.
        return Math.max(0, coolDownTime - ClientInterface.cutCoolDownTime);
    }

    public void b(boolean running) {
        this.running = running;
    }

    public int u() {
        return secondsLeft;
    }

    public void b(int seconds) {
        secondsLeft = seconds;
    }
}
