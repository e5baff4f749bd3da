// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    public static class Builder {
        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
