/*
 * Writes user data and reader settings through one API and reads them back through another, after
 * dropping Robolectric's per-process SharedPreferences cache. This shows that writers and readers
 * meet in the same file under the same keys, not just in a shared in-memory copy.
 */
package app.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The preferences written through one of the app's paths are read back through another after a
 * new process would have read the file again.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechPrefsTest {

    /**
     * The readers are given this context; SessionHelper's save takes none, so it must reach the
     * same file by itself.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Android keeps each preferences file in memory per process: drop that copy, as a new process starts without it. */
    private static void newProcess() {
        // Clears Robolectric's cached SharedPreferences, so the next read goes back to what was
        // stored.
        ShadowContextImpl.reset();
    }

    @Test
    public void userSavedBySessionIsReadByRequestsAfterRestart() {
        UserSaveInfo info = new UserSaveInfo();
        info.setUserId("u42");
        info.setToken("t-42");
        info.isBind = 1;
        info.phone = "13800000000";
        // Saved through SessionHelper, then read both by AppPrefs's single-value getters and by
        // SessionHelper again after the restart.
        SessionHelper.getInstance().saveUserSaveInfo(info);

        newProcess();

        assertEquals("u42", AppPrefs.getUserId(app));
        assertEquals("t-42", AppPrefs.getToken(app));
        assertTrue(AppPrefs.isUserBind(app));
        assertEquals("u42", SessionHelper.getInstance().getUserSaveInfo().getUserId());
        assertEquals("13800000000", SessionHelper.getInstance().getUserSaveInfo().phone);
    }

    @Test
    public void readerSettingsSavedByReaderAreReadByOtherScreensAfterRestart() {
        ReadSettingInfo settings = new ReadSettingInfo();
        settings.setFontSize(22);
        settings.setFlipPageMode(4);
        settings.setNight(true);
        // save takes the context and writes the file that AppPrefs.getReadSettingInfo reads back
        // after the restart.
        settings.save(app);

        newProcess();

        ReadSettingInfo read = AppPrefs.getReadSettingInfo(app);
        assertEquals(22, read.getFontSize());
        assertEquals(4, read.getFlipPageMode());
        assertTrue(read.isNight());
    }
}
