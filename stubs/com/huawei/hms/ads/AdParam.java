// Stand-in for Huawei Ads (com.huawei.hms:ads-lite, Huawei's repository, not served here): every load answers "no ad".
package com.huawei.hms.ads;

public class AdParam {
    public static final class ErrorCode {
        public static final int NO_AD = 3;

        private ErrorCode() {
        }
    }

    private AdParam() {
    }

    public static final class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
