/*
 * Runs one MediaStore query for images or videos and builds the beans from it, filling a flat list
 * and a LinkedHashMap of folder groups in the same pass. Both loaders share the private load
 * method and differ only in the content URI and the video flag. The listener always receives both
 * collections, which may be empty, after the cursor is closed.
 */
package app.common.feature.media.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvero.wallpaper.mvc.bean.LocalMediaBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the user's photos or videos from MediaStore, newest first, and hands over the whole list
 * and the same items grouped by folder (folders in order of their newest item). With async the
 * query runs on a worker thread and the listener is told there; otherwise on the caller's thread.
 */
public final class LocalMediaLoader {

    public interface OnLoadListener {
        void onLoaded(List<LocalMediaBean> list, HashMap<String, List<LocalMediaBean>> folders);
    }

    public void loadStaticMedia(Context context, OnLoadListener listener, boolean async) {
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, listener, async);
    }

    public void loadDynamicMedia(Context context, OnLoadListener listener, boolean async) {
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, listener, async);
    }

    private void load(Context context, Uri uri, boolean video, OnLoadListener listener, boolean async) {
        // The task holds only the application context, not the one passed in, so a worker thread
        // does not keep the caller alive.
        Context app = context.getApplicationContext();
        Runnable task = () -> {
            List<LocalMediaBean> list = new ArrayList<>();
            HashMap<String, List<LocalMediaBean>> folders = new LinkedHashMap<>();
            // For images the sixth column repeats _ID so column indexes match for both kinds; that
            // value is never read, because duration is taken only when video is true.
            String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED,
                    MediaStore.MediaColumns.SIZE, video ? MediaStore.Video.VideoColumns.DURATION : MediaStore.MediaColumns._ID};
            // The DESC sort together with LinkedHashMap insertion order makes each folder first
            // appear at its newest item, which gives the folder order.
            try (Cursor cursor = app.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                // A null cursor skips the loop, and the listener still gets empty results.
                while (cursor != null && cursor.moveToNext()) {
                    // DATE_ADDED is in seconds, so it is multiplied by 1000 to get milliseconds;
                    // for example, 1500 becomes 1500000.
                    LocalMediaBean bean = new LocalMediaBean(cursor.getLong(0), cursor.getString(1),
                            video ? cursor.getLong(5) : 0, cursor.getLong(3) * 1000, cursor.getLong(4));
                    list.add(bean);
                    // Items with no bucket name are grouped under the empty-string key.
                    String folder = cursor.getString(2) == null ? "" : cursor.getString(2);
                    List<LocalMediaBean> group = folders.get(folder);
                    if (group == null) {
                        folders.put(folder, group = new ArrayList<>());
                    }
                    group.add(bean);
                }
            }
            listener.onLoaded(list, folders);
        };
        // Each async call starts its own thread, and the listener runs on that thread.
        if (async) {
            new Thread(task, "LocalMediaLoader").start();
        } else {
            task.run();
        }
    }
}
