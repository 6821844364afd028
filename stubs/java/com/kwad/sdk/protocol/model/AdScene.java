/* Stand-in for the Kuaishou ad SDK: loads no ad. */
package com.kwad.sdk.protocol.model;

public class AdScene {

    private final long posId;
    public int adNum = 1;

    public AdScene(long posId) {
        this.posId = posId;
    }
}
