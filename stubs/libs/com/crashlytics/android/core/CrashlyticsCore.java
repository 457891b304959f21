// Stand-in for the Crashlytics SDK, which no registry here serves: called members only.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/**
 * The core crash-reporting kit; keeps only its disabled flag.
 */
public class CrashlyticsCore extends Kit {
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
