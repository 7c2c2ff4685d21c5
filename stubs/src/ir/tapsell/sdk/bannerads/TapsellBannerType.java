// Stand-in for the Tapsell ad SDK: the banner sizes the app asks for.
package ir.tapsell.sdk.bannerads;

public enum TapsellBannerType {
    BANNER_320x50
}
