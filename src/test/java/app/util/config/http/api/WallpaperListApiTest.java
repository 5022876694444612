/*
 * Checks that a wallpaper list request sent with EasyHttp reaches a local WallpaperBackend and
 * that its outcome reaches an OnHttpListener through HttpCallback. TestSupport starts the backend
 * once per class on a free port and stops it afterwards. The first test sets the global basicData
 * and logicData params on EasyConfig, posts WallpaperListApi, and decodes the reply with
 * ResponseCodec and Gson into WallpaperBean items. The second test sends requests to an unknown
 * path and to a backend that has already stopped. awaitEnd runs the main looper until the listener
 * records "end", so the tests can read the recorded sequence.
 */
package app.util.config.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.fenvero.wallpaper.TestSupport;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.base.core.http.bean.WallpaperPageResult;
import app.core.common.http.bean.RequestParams;
import app.util.common.ResponseCodec;
import app.util.config.http.model.HttpData;
import backend.WallpaperBackend;
import okhttp3.Call;

/** The request path of every list: global params, an Api class, HttpCallback, the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListApiTest {

    private static WallpaperBackend backend;

    /** Records what reaches the activity's OnHttpListener, and on which thread. */
    private final List<String> events = new ArrayList<>();
    /**
     * HttpCallback(host) forwards each stage to this listener. The tests compare the whole events
     * list, so the order and the exact text of each entry both count.
     */
    private final OnHttpListener<Object> host = new OnHttpListener<Object>() {
        @Override
        public void onStart(Call call) {
            events.add("start");
        }

        @Override
        public void onSucceed(Object result) {
            // A call on any thread but the main looper's adds " off main", so a plain "succeed" in
            // the expected list shows the result was delivered on the main thread.
            events.add("succeed" + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        @Override
        public void onFail(Exception e) {
            events.add("fail" + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        @Override
        public void onEnd(Call call) {
            events.add("end");
        }
    };

    @BeforeClass
    public static void startBackend() throws Exception {
        // TestSupport sets the wallpaper.server system property here, before any test builds an
        // activity, so the app finds the backend's URL when it starts.
        backend = TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        // Stops the server and clears the property, so later test classes do not point at a dead
        // port.
        TestSupport.stopBackend(backend);
    }

    @Test
    public void secondPageOfOneCategoryArrivesDecodedOnTheMainThread() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Asks for category 11, page 2 with 10 items per page. buildBasicData takes this logicData
        // as input, so logicData must exist before basicData is built.
        String logicData = new RequestParams().put("sortId", 11).put("pageSize", 10).put("pageNum", 2).toJson();
        String basicData = new RequestParams().setLogicData(logicData).buildBasicData(activity);
        // These params live on the EasyConfig singleton and go with every later request in the
        // process, not only this one.
        EasyConfig.getInstance().addParam("basicData", basicData).addParam("logicData", logicData);
        List<WallpaperBean> page = new ArrayList<>();
        // The override decodes the page before calling super.onSucceed, so the page list is
        // already filled when host records "succeed".
        EasyHttp.post(activity).api(new WallpaperListApi()).request(new HttpCallback<HttpData<String>>(host) {
            @Override
            public void onSucceed(HttpData<String> result) {
                // getData() holds an encoded string. ResponseCodec.decode turns it into JSON, and
                // the TypeToken keeps the generic WallpaperBean type for Gson.
                WallpaperPageResult<WallpaperBean> data = new Gson().fromJson(ResponseCodec.decode(result.getData()),
                        new TypeToken<WallpaperPageResult<WallpaperBean>>() {
                        }.getType());
                page.addAll(data.getResources());
                super.onSucceed(result);
            }
        });
        // Without this wait, the assertions would run before any reply has come back.
        awaitEnd();

        assertEquals(List.of("start", "succeed", "end"), events);
        // Category 11 holds 12 wallpapers: page 2 of 10 is the last two, the second one paid.
        assertEquals(2, page.size());
        assertEquals("s1111", page.get(0).getId());
        assertTrue(page.get(1).getName().startsWith("Scenery") && page.get(1).isPaid());
    }

    @Test
    public void badPathAndServerDownArriveInOnFail() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Port 0 makes the server take a free port. Stopping it at once leaves a URL that nothing
        // listens on, so a request to it fails to connect.
        WallpaperBackend stopped = WallpaperBackend.start(0, Paths.get("stubs/server/data"));
        String down = stopped.getUrl() + "app/config";
        stopped.stop();
        // The first lambda gives a relative path, resolved against the configured server, that the
        // backend does not serve. The second gives the absolute URL of the stopped server.
        for (IRequestApi api : new IRequestApi[]{() -> "wallpaper/nowhere", () -> down}) {
            // Cleared on each round, so each request's sequence is checked on its own.
            events.clear();
            // No method is overridden, so every stage goes straight to host.
            EasyHttp.post(activity).api(api).request(new HttpCallback<HttpData<String>>(host) {
            });
            awaitEnd();
            assertEquals(List.of("start", "fail", "end"), events);
        }
    }

    /**
     * Runs at most 1000 rounds of main-looper idling plus a 10 ms sleep, about ten seconds in all,
     * and stops early once "end" appears. On timeout it returns quietly, and the caller's
     * assertEquals shows which entries are missing.
     */
    private void awaitEnd() {
        for (int i = 0; i < 1000 && !events.contains("end"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of carrying on with a partial
                // sequence.
                throw new AssertionError(e);
            }
        }
    }
}
