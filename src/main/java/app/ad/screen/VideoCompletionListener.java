/*
 * Receives the context and ad when a RewardVideoAd of the matching slot reports completion.
 */
package app.ad.screen;

import android.content.Context;

import com.evveza.adreader.bean.ad.AdContent;

public interface VideoCompletionListener {
    void onVideoCompleted(Context context, AdContent ad);
}
