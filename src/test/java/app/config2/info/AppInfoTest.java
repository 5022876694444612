package app.config2.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void linksAndShareSwitchComeFromStoredServerSettings() {
        assertEquals("", AppInfo.getPrivacyPolicyUrl());
        assertFalse(AppInfo.isShareEnabled());

        MMKV.mmkvWithID("appInfo").putString("appConfig",
                "{\"adCount\":3,\"privacyPolicyUrl\":\"http://127.0.0.1/policy.html\",\"shareEnabled\":true}");

        assertEquals("http://127.0.0.1/policy.html", AppInfo.getPrivacyPolicyUrl());
        assertTrue(AppInfo.isShareEnabled());
    }
}
