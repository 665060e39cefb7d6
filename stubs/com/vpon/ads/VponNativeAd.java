// Stand-in for the Vpon ad SDK (com.vpon.ads, a file download, not served here): initialisation only; no ad is ever served.
package com.vpon.ads;

public class VponNativeAd {
    private VponNativeAd() {
    }

    public static class NativeAdData {
        private final String title;
        private final String callToAction;
        private final Image icon;

        public NativeAdData(String title, String callToAction, Image icon) {
            this.title = title;
            this.callToAction = callToAction;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public Image getIcon() {
            return icon;
        }
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
