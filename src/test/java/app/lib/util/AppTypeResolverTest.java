/*
 * Checks the int codes that AppTypeResolver.resolveLaunchType gives for launch targets, using
 * Robolectric's package manager, which starts with none of the named packages. The expected codes
 * are 4 when the needed app is missing, 0 and 1 for the Alipay and WeChat schemes once their apps
 * are installed, 3 for system categories, actions and settings, 2 for an installed package and 5
 * for other URIs.
 */
package app.lib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTypeResolverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String packageName) {
        // A bare PackageInfo with only the name set is enough for the resolver to see the package
        // as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private int type(String target) {
        return AppTypeResolver.resolveLaunchType(app, target);
    }

    @Test
    public void miniProgramsNeedTheirAppInstalled() {
        assertEquals(4, type("alipays://platformapi/startapp?appId=20000056"));
        assertEquals(4, type("weixin://scanqrcode"));
        install("com.eg.android.AlipayGphone");
        install("com.tencent.mm");
        // The same targets that gave 4 above change code within one test once their apps are
        // installed.
        assertEquals(0, type("alipays://platformapi/startapp?appId=20000056"));
        assertEquals(1, type("weixin://scanqrcode"));
    }

    @Test
    public void systemIntentsByCategoryOrAction() {
        assertEquals(3, type("android.intent.category.APP_CALCULATOR"));
        assertEquals(3, type("android.media.action.STILL_IMAGE_CAMERA"));
        assertEquals(3, type("android.intent.action.DIAL"));
        assertEquals(3, type("android.settings.WIFI_SETTINGS"));
        // A settings action outside the android. prefix also gets 3.
        assertEquals(3, type("com.android.settings.TTS_SETTINGS"));
    }

    @Test
    public void otherUrisAndPackages() {
        assertEquals(5, type("https://example.com/page"));
        // A tel: URI gets 5, like https.
        assertEquals(5, type("tel:10086"));
        // An unknown package gets 4, the same code as a mini program whose app is missing.
        assertEquals(4, type("com.example.notes"));
        install("com.example.notes");
        assertEquals(2, type("com.example.notes"));
    }
}
