package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): fetches nothing. The app
 * sets no defaults, so every key answers the value of a key that has none.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }
}
