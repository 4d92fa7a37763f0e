/*
 * Immutable request for showVideoAds, carrying the placement name to show and whether IronSource
 * should track network state. It is built through Builder, where an unset name stays null and
 * tracking defaults to false.
 */
package vng.com.gtsdk.ironsource;

public class RewardVideo {
    private String placementName;
    private boolean trackNetworkState;

    public String getPlacementName() {
        return placementName;
    }

    public boolean getTrackNetworkState() {
        return trackNetworkState;
    }

    /**
     * Copies the builder's values, so later changes to the builder don't affect this instance.
     */
    public RewardVideo(Builder rewardVideoBuilder) {
        this.placementName = rewardVideoBuilder.placementName;
        this.trackNetworkState = rewardVideoBuilder.trackNetworkState;
    }

    public static class Builder {
        private String placementName;
        private boolean trackNetworkState;

        public Builder setPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public Builder setTrackNetworkState(boolean trackNetworkState) {
            this.trackNetworkState = trackNetworkState;
            return this;
        }

        public RewardVideo build() {
            return new RewardVideo(this);
        }
    }
}
