// Stand-in for the Crashlytics crash reporting SDK (com.crashlytics.android.core, not served by
// Maven Central). It keeps nothing and sends nothing; only what OMMan calls is here.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private CrashlyticsCore() {
    }

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
