/* Stand-in for the Kuaishou ad SDK: loads no ad. */
package com.kwad.sdk.nativead;

public interface KsImage {

    String getImageUrl();

    boolean isValid();
}
