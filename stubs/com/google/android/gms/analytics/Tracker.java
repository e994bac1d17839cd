// Stand-in for Google Analytics' Tracker: takes hits and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
