/*
 * PluginEntryView calls getIsOwned with a row's commodity id on each tap.
 */
package com.lantevik.plugin;

import java.util.HashMap;

/**
 * What the mod panel and the host ask of the plug-in.
 */
public interface d {

    boolean getIsOwned(String commodityId);

    void enableKeypad(boolean enable);

    void dialog(HashMap info);
}
