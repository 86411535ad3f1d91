package com.google.android.gms.ads;

import java.util.List;

/**
 * Stand-in for AdMob's RequestConfiguration: the test device ids are taken, and nothing is
 * requested with them.
 */
public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
