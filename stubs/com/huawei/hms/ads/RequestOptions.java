// Stand-in for Huawei Ads (com.huawei.hms:ads-lite, Huawei's repository, not served here): every load answers "no ad".
package com.huawei.hms.ads;

public class RequestOptions {
    private final Integer tagForChildProtection;
    private final Integer tagForUnderAgeOfPromise;
    private final String adContentClassification;
    private final Integer nonPersonalizedAd;

    RequestOptions(Builder builder) {
        this.tagForChildProtection = builder.tagForChildProtection;
        this.tagForUnderAgeOfPromise = builder.tagForUnderAgeOfPromise;
        this.adContentClassification = builder.adContentClassification;
        this.nonPersonalizedAd = builder.nonPersonalizedAd;
    }

    public Integer getTagForChildProtection() {
        return tagForChildProtection;
    }

    public Integer getTagForUnderAgeOfPromise() {
        return tagForUnderAgeOfPromise;
    }

    public String getAdContentClassification() {
        return adContentClassification;
    }

    public Integer getNonPersonalizedAd() {
        return nonPersonalizedAd;
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.tagForChildProtection = tagForChildProtection;
        builder.tagForUnderAgeOfPromise = tagForUnderAgeOfPromise;
        builder.adContentClassification = adContentClassification;
        builder.nonPersonalizedAd = nonPersonalizedAd;
        return builder;
    }

    public static final class Builder {
        private Integer tagForChildProtection;
        private Integer tagForUnderAgeOfPromise;
        private String adContentClassification;
        private Integer nonPersonalizedAd;

        public Builder setTagForChildProtection(Integer tag) {
            this.tagForChildProtection = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfPromise(Integer tag) {
            this.tagForUnderAgeOfPromise = tag;
            return this;
        }

        public Builder setAdContentClassification(String classification) {
            this.adContentClassification = classification;
            return this;
        }

        public Builder setNonPersonalizedAd(Integer nonPersonalized) {
            this.nonPersonalizedAd = nonPersonalized;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(this);
        }
    }
}
