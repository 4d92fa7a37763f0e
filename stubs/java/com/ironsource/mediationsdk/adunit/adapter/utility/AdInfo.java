/*
 * Stand-in for the IronSource SDK's AdInfo: which loaded ad a callback is about.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String auctionId;
    private final String adUnit;

    public AdInfo(String auctionId, String adUnit) {
        this.auctionId = auctionId;
        this.adUnit = adUnit;
    }

    @Override
    public String toString() {
        return "{auctionId: " + auctionId + ", adUnit: " + adUnit + ", adNetwork: stand-in}";
    }
}
