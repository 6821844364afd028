/*
 * Static wrappers over AppPrefs and SpeechPrefs, so the request classes can read the bind state
 * and user id and store cloud reports without using the preference classes directly.
 */
package ad.user;

import android.content.Context;

import com.umeng.umzid.pro.AppPrefs;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;

import app.landevex.SpeechPrefs;

/**
 * The user facts the older request classes ask for: whether the cloud shelf may be synced, who the
 * user is, and the last reading position reported to the cloud.
 */
public class UserHelper {

    /**
     * The cloud shelf is kept only for a user who logged in (a bound account).
     */
    public static boolean canSync(Context context) {
        return AppPrefs.isUserBind(context);
    }

    public static String getUserId(Context context) {
        // Comes from the same source as the userId that AdUrlHelper adds to every URL.
        return SpeechPrefs.getUserId(context);
    }

    /**
     * Keeps the reading position last reported for the bean's book.
     */
    public static void saveCloudyBook(Context context, CloudyBookReportBean bean) {
        AppPrefs.saveCloudyBookReport(context, bean);
    }
}
