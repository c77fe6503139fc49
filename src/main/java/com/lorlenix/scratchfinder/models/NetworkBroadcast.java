/*
 * Carries a single connectivity flag, true when connected.
 */
package com.lorlenix.scratchfinder.models;

public class NetworkBroadcast {

    public boolean isConnected;

    public NetworkBroadcast(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
