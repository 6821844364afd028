/*
 * Keeps up to 20 ad responses in memory and on disk, plus a set of feedback URLs waiting to be
 * sent. The constructor reloads each still-valid numbered slot file and the saved feedback set.
 * After that, NetworkMonitor callbacks drive the rest. A connection sends and drops every queued
 * feedback URL and persists the now-empty set. A network change writes both the feedback set and
 * the cached ads back to disk. AdLoader adds fresh responses and asks getCachedAd for one that
 * matches a template.
 */
package com.evrovan.feedads.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrovan.feedads.data.loader.NetRequests;
import com.evrovan.feedads.data.loader.lifecycle.LifecycleListener;
import com.evrovan.feedads.data.entity.request.TplInfo;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.data.entity.response.AdResponse;
import com.evrovan.feedads.network.NetworkEventListener;
import com.evrovan.feedads.network.NetworkMonitor;
import com.evrovan.feedads.utils.LogUtil;
import com.evrovan.feedads.utils.ObjectStore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AdCache implements LifecycleListener, NetworkEventListener {
    /**
     * Caps both the in-memory list and the number of slot files, which are named 0 to 19 and
     * reused in a ring.
     */
    private static final int MAX_CACHE_SIZE = 20;
    /**
     * Age limit passed to ObjectStore.isCacheValid for every slot file and for the feedback file.
     * Files that fail the check are ignored on load.
     */
    public static final int CACHE_TIMEOUT = 216000;
    private static AdCache instance;
    private List<AdResponse> adResponses = new ArrayList<>();
    private String cacheDir;
    private Context context;
    private HashSet<String> feedbackSet;
    /**
     * Index of the slot written last. It is persisted under "latestCacheIndex" so that writes
     * after a restart continue from the next slot.
     */
    private int latestIndex;

    private AdCache(Context context) {
        this.context = context.getApplicationContext();
        cacheDir = this.context.getFilesDir().getAbsolutePath() + "/SogouCache";

        final String cacheFile = String.format("%s%s%s", cacheDir, File.separator, "FeedbackCacheFile");
        // If the file is missing, too old or unreadable, feedbackSet stays null until the fallback
        // below creates an empty set.
        if (ObjectStore.isCacheValid(cacheFile, CACHE_TIMEOUT)) {
            try {
                feedbackSet = (HashSet<String>) ObjectStore.readObject(cacheFile);
            } catch (Exception e) {
                feedbackSet = null;
            }
        }
        AdInfo adInfo;
        // Each valid slot holds one AdInfo. It is wrapped in a fresh response with status 0 so
        // that getCachedAd treats it like a successful server reply.
        for (int i = 0; i < MAX_CACHE_SIZE; i++) {
            String cache_file = String.format("%s%s%d", cacheDir, File.separator, i);
            if (ObjectStore.isCacheValid(cache_file, CACHE_TIMEOUT)) {
                adInfo = (AdInfo) ObjectStore.readObject(cache_file);
                if (adInfo != null) {
                    AdResponse adResponse = new AdResponse();
                    AdInfoList adInfoList = new AdInfoList();
                    adInfoList.getAdInfos().add(adInfo);
                    adResponse.setAdInfoList(adInfoList);
                    adResponse.setStatus(0);
                    adResponses.add(adResponse);
                }
            }
        }
        if (feedbackSet == null) {
            feedbackSet = new HashSet<>();
        }
        // Registers for network events once, because the constructor runs only on the first
        // getInstance call.
        NetworkMonitor.getInstance().addListener(this);
        try {
            // A stored value that is not a number falls back to slot 0. This includes a null from
            // getString, since Integer.parseInt(null) throws NumberFormatException.
            latestIndex = Integer.parseInt(ObjectStore.getString(context, "latestCacheIndex"));
        } catch (NumberFormatException e) {
            latestIndex = 0;
        }

    }

    private void clearFeedbacks() {
        // Fires each URL without waiting for the result and removes it at once, so a URL is sent
        // at most once even if its request fails.
        Iterator<String> iterator = feedbackSet.iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            NetRequests.requestNoCallback(url);
            iterator.remove();
        }
    }

    public void saveFeedbacks() {
        if (feedbackSet == null) {
            return;
        }

        // Write errors are swallowed, so the file can lag behind the set held in memory.
        try {
            ObjectStore.writeObject(feedbackSet, cacheDir, "FeedbackCacheFile");
        } catch (Exception ignored) {

        }
    }

    public AdInfo loadSplash() {
        try {
            String splashCacheFileName = cacheDir + File.separator + "splash";
            return (AdInfo) ObjectStore.readObject(splashCacheFileName);
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap loadSplashImage() {
        try {
            File file = new File(cacheDir + File.separator + "splashImg");
            // Returns null when the image file is absent or decoding fails. Unlike the slot files,
            // this file gets no age check.
            return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveAdsToFile() {
        try {
            for (AdResponse adResponse : adResponses) {
                // Only the first AdInfo of each response is saved. Example: with latestIndex 19,
                // the next write goes to slot (19+1)%20 = 0. The index advances only on a 0 return
                // code, so after a failed write the next response targets the same slot.
                int ret = ObjectStore.writeObject((Serializable) adResponse.getAdInfoList().getAdInfos().get(0), cacheDir,
                        Integer.toString((latestIndex + 1) % MAX_CACHE_SIZE));
                if (ret == 0) {
                    latestIndex = (latestIndex + 1) % MAX_CACHE_SIZE;
                    // persist the index of the latest written cache slot
                    ObjectStore.putString(context, "latestCacheIndex", Integer.toString(latestIndex));
                } else {
                    LogUtil.debug("writeAdToCache Failed.ret=" + ret);
                }
            }
        } catch (Exception ex) {
            LogUtil.errorStackTrace(ex);
        }
    }

    @Override
    public void onWifiConnected() {
        LogUtil.debug("onWifiState");
        clearFeedbacks();
        saveFeedbacks();
    }

    @Override
    public void onDataNetConnected() {
        LogUtil.debug("onDataNetState");
        clearFeedbacks();
        saveFeedbacks();
    }

    @Override
    public void onNoNetwork() {
        LogUtil.debug("onNoNetworkState");
    }

    @Override
    public void onNetworkChanged() {
        saveFeedbacks();
        saveAdsToFile();
    }

    public static AdCache getInstance(Context context) {
        // Creates the singleton lazily under the class lock. Later calls ignore their context
        // argument.
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run, so a caller can look for the cache without creating
     * it.
     */
    public static AdCache peekInstance() {
        return instance;
    }

    public void addFeedback(String url) {
        feedbackSet.add(url);
    }

    public void addAdResponse(AdResponse adResponse) {
        // Evicts the oldest entry first, so the list never grows past 20.
        if (adResponses.size() >= MAX_CACHE_SIZE) {
            // 如果已缓存的广告数量超过最大值删除队列中的第一个元素
            adResponses.remove(0);
        }
        adResponses.add(adResponse);
    }

    public void saveSplash(final AdInfo adInfo ) {
        // Writes on a new thread so the caller does not block on disk. Failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ObjectStore.writeObject(adInfo, cacheDir, "splash");
                } catch (Exception e) {
                    LogUtil.debugStackTrace(e);
                }
            }
        }).start();
    }

    public AdResponse getCachedAd(List<TplInfo> templates) {
        LogUtil.debug("try to get ad from cache");
        // Collects the requested template ids, then returns the oldest cached response whose first
        // ad matches one of them. The match stays in the cache. Returns null when nothing matches,
        // or when a malformed entry throws and ends the search.
        List<Integer> validTids = new ArrayList<>(templates.size());
        for (TplInfo template : templates) {
            validTids.add(template.getTpl_id());
        }
        try {
            for (int i = 0; i < adResponses.size(); i++) {
                int tid = adResponses.get(i).getAdInfoList().getAdInfos().get(0).getTemplateid();
                if (validTids.contains(tid)) {
                    return adResponses.get(i);
                }
            }
        } catch (Exception e) {
            LogUtil.errorStackTrace(e);
        }
        return null;
    }
}
