// Stand-in for the Crashlytics crash reporting SDK (com.crashlytics.android, not served by Maven
// Central). It keeps nothing and sends nothing; only what OMMan calls is here.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private Crashlytics() {
    }

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
