/*
 * Holds a version record mapped by Gson: a version number, a timestamp and a minimum Android
 * version read from the key android-min-version.
 */
package com.norravik.vollago.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Version {

    private long version;

    private long ts;

    @SerializedName("android-min-version")
    private int minVersion;

    public long getVersion() {
        return version;
    }

    public long getTs() {
        return ts;
    }

    public int getMinVersion() {
        return minVersion;
    }
}
