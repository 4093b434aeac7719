/*
 * Checks the settings screen under Robolectric. The first test plants a 2048-byte cache file,
 * reads the size shown, clears the cache, then works the sound switch before and after
 * do-not-disturb access is granted and checks the intent the notification row starts. The second
 * test runs with a 1.3 font scale and checks that the version text keeps its unscaled pixel size.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.lorrorix.lmd.aidoor.android.ui.activity.SettingActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J26: settings show the cache size and clear it; the sound and notification rows lead to the system's screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestBase {

    @Test
    public void cacheIsShownAndClearedAndSystemSettingsOpen() throws Exception {
        loggedIn();
        Context app = RuntimeEnvironment.getApplication();
        // The file sits in a subfolder of the cache directory, so the size shown must include
        // nested folders; mkdirs is needed because Files.write fails when the parent folder does
        // not exist.
        File cached = new File(app.getCacheDir(), "pictures/old.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity setting = fromMine(R.id.iv_setting, SettingActivity.class);
        // 2048 bytes at 1024 bytes per KB is exactly 2 KB, shown with one decimal as 2.0KB. The
        // file is written before the screen opens because the size is read straight after opening.
        assertEquals("2.0KB", text(setting, R.id.tv_cache_value));

        click(setting, R.id.rl_clean_cache);
        assertFalse(cached.exists());
        // After clearing, the size falls to zero and is shown in the byte unit rather than KB.
        assertEquals("0.0Byte", text(setting, R.id.tv_cache_value));

        // without do-not-disturb access the sound switch leads there and stays as the ringer is
        CompoundButton voice = setting.findViewById(R.id.switch_voice);
        assertTrue(voice.isChecked());
        voice.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(setting).getNextStartedActivity().getAction());
        assertTrue(voice.isChecked());
        // with it, the switch silences the ringer
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        voice.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT,
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        click(setting, R.id.switch_notice);
        Intent notice = shadowOf(setting).getNextStartedActivity();
        // These literals equal Settings.ACTION_APP_NOTIFICATION_SETTINGS and
        // Settings.EXTRA_APP_PACKAGE.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notice.getAction());
        assertEquals(app.getPackageName(), notice.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    @Config(fontScale = 1.3f)
    public void screensKeepTheirTextSizeWhateverThePhonesFontSize() {
        SettingActivity setting = start(SettingActivity.class);
        TextView version = setting.findViewById(R.id.tv_version); // 15sp
        // Under the 1.3 font scale an sp size would give 15 × density × 1.3; with a density of 1
        // that is 19.5 px against the expected 15 px, within 0.01.
        assertEquals(15 * setting.getResources().getDisplayMetrics().density, version.getTextSize(), 0.01f);
    }
}
