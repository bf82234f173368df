/*
 * Stand-in for the host toolbox's plug-in manager (not part of this plug-in): it answers the entries
 * of the native function table that the host hands it.
 */
package com.lantevik.plugin.host;

public class PluginManager {

    private final int[] funcTable;

    public PluginManager(int[] funcTable) {
        this.funcTable = funcTable;
    }

    private int getFuncPtr(int i) {
        return funcTable[i];
    }
}
