/*
 * Tests the media album, its preview screen and the video player fragment under Robolectric. Each
 * album test writes guide 10000's picture and videoURL fields in the backend state, then builds
 * UserMediaAlbumActivity, which loads them into a photo list and a video list. A pick is simulated
 * by answering the activity's pending result with a content Uri that AppTestSupport.galleryAnswers
 * maps to a sized file in the cache dir. Deletions pass through a confirm dialog and are checked
 * against the guide record and the ossObjects list. The player test feeds ShadowMediaPlayer a
 * source of known length and steps the main looper by set amounts of time.
 */
package com.talritix.zhaowoyou.youapplication.ui.album;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.BuildConfig;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.customview.video.VideoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import backend.State;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * The dialog message that the upload tests wait for once an upload is accepted.
     */
    private static final String REVIEW = "上传的媒体文件需要后台审核后才能显示";
    private State state;
    /**
     * The backend's live guide object, so reading it after an action sees what the server changed.
     */
    private JsonObject guide;

    @Before
    public void setUp() {
        state = AppTestSupport.backend().state();
        guide = state.guide("10000");
        loggedIn("10000");
        shadowOf((Application) AppTestSupport.context()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void loadShowsVideosWithoutAddTileAtThreeAndPhotosWithAddTileLast() {
        // Two photos and three videos: the video list shows 3 tiles with no add tile, the photo
        // list shows 2 photos plus the add tile, and the titles count only the media.
        UserMediaAlbumActivity album = album(upload("p1.jpg") + "," + upload("p2.jpg"), "v1,v2,v3");
        assertEquals(3, list(album, R.id.recycler_video).getAdapter().getItemCount());
        assertEquals(3, list(album, R.id.recycler_photo).getAdapter().getItemCount());
        assertEquals("短视频(3)", text(album, R.id.tv_title_video));
        assertEquals("相册(2)", text(album, R.id.tv_title_photo));
    }

    @Test
    public void photoPickedIsUploadedAndAddedForReview() throws Exception {
        UserMediaAlbumActivity album = album("", "");
        // With no photos, position 0 is the add tile, which starts the picker for a result.
        IntentForResult pick = tap(album, R.id.recycler_photo, 0);
        picked(album, pick, file(album, "photo.jpg", 2048));
        waitUntil(() -> REVIEW.equals(message()));
        // upload("") is the bare upload prefix, so the new picture URL has to begin with it.
        assertTrue(State.str(guide, "picture").startsWith(upload("")));
    }

    @Test
    public void videoPickedGoesToOssAndIsAddedUnlessPictureOrTooLarge() throws Exception {
        UserMediaAlbumActivity album = album("", "");
        IntentForResult pick = tap(album, R.id.recycler_video, 0);
        // A .jpg picked for a video is refused with a toast.
        picked(album, pick, file(album, "clip.jpg", 10));
        assertEquals("不能选择图片类型文件", ShadowToast.getTextOfLatestToast());
        // Exactly 50 × 1024 × 1024 = 52,428,800 bytes is already refused, so a file at the limit
        // counts as too large.
        picked(album, pick, file(album, "big.mp4", 50L * 1024 * 1024));
        assertEquals("视频文件大小不能超过50M", message());

        picked(album, pick, file(album, "clip.mp4", 4096));
        waitUntil(() -> REVIEW.equals(message()));
        // the progress dialog followed the upload to its end
        assertEquals("正在更新视频库", ((TextView) album.loadingDialog.findViewById(R.id.dialog_message)).getText().toString());
        String video = State.str(guide, "videoURL");
        // The stored URL points under the resource host's resource-file-store/ path.
        assertTrue(video.startsWith(BuildConfig.server(BuildConfig.RESOURCE_HOST) + "resource-file-store/"));
        // the resource host serves the object the upload stored
        assertEquals(4096, new OkHttpClient().newCall(new Request.Builder().url(video).build()).execute().body().bytes().length);
    }

    @Test
    public void photoDeletedFromViewerExceptTheLastOne() {
        UserMediaAlbumActivity album = album(upload("p1.jpg") + "," + upload("p2.jpg"), "");
        tap(album, R.id.recycler_photo, 0);
        // Tapping a photo opens a viewer dialog whose delete button leads to the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        confirm();
        // Two tiles means one photo plus the add tile.
        waitUntil(() -> list(album, R.id.recycler_photo).getAdapter().getItemCount() == 2);
        assertEquals(upload("p2.jpg"), State.str(guide, "picture"));

        tap(album, R.id.recycler_photo, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        // With one photo left, delete shows a refusal with no confirm step, and the picture field
        // stays unchanged.
        assertEquals("至少要保留一张照片，不能删除完!", message());
        assertEquals(upload("p2.jpg"), State.str(guide, "picture"));
    }

    @Test
    public void videoDeletedFromPreviewWithItsObjectThenAlbumReloads() {
        String key = "resource-file-store/v1.mp4";
        JsonObject object = new JsonObject();
        object.addProperty("key", key);
        // The object is registered with the backend so its removal can be checked after the
        // delete.
        state.list("ossObjects").add(object);
        UserMediaAlbumActivity album = album(upload("p1.jpg"), BuildConfig.server(BuildConfig.RESOURCE_HOST) + key);

        IntentForResult open = tap(album, R.id.recycler_video, 0);
        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, open.intent).setup().get();
        assertEquals("视频 1/1", text(preview, R.id.tv_title));
        preview.findViewById(R.id.img_delete).performClick();
        confirm();
        // Deleting must remove the stored object, clear videoURL and finish the preview with a
        // result holding index 0 and the video's URL.
        waitUntil(() -> preview.isFinishing() && state.find("ossObjects", "key", key) == null);
        assertEquals("", State.str(guide, "videoURL"));
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(0, result.getIntExtra(VideoPreviewFragment.DATA_INDEX, -1));
        assertEquals(BuildConfig.server(BuildConfig.RESOURCE_HOST) + key, result.getStringExtra(VideoPreviewFragment.PREVIEW_URI));

        // The result is passed back to the album, and 300 ms of idling lets its delayed reload
        // run.
        shadowOf(album).receiveResult(open.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> "短视频(0)".equals(text(album, R.id.tv_title_video)));
    }

    @Test
    public void photoDeletedFromPreviewReturnsItsIndexAndUri() {
        guide.addProperty("picture", upload("p1.jpg") + "," + upload("p2.jpg"));
        // Opens the preview directly on the second of two photos.
        Intent open = new Intent(AppTestSupport.context(), AlbumPreviewActivity.class)
                .putExtra(PhotoPreviewFragment.DATA_TYPE, PhotoPreviewFragment.TYPE_PHOTO)
                .putExtra(PhotoPreviewFragment.PREVIEW_URI, upload("p2.jpg"))
                .putExtra(PhotoPreviewFragment.DATA_INDEX, 1)
                .putExtra(PhotoPreviewFragment.DATA_COUNT, 2);
        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, open).setup().get();
        preview.findViewById(R.id.img_delete).performClick();
        confirm();
        waitUntil(preview::isFinishing);
        // Only p1 remains, and the result carries the deleted photo's index 1 and its URL.
        assertEquals(upload("p1.jpg"), State.str(guide, "picture"));
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(1, result.getIntExtra(PhotoPreviewFragment.DATA_INDEX, -1));
        assertEquals(upload("p2.jpg"), result.getStringExtra(PhotoPreviewFragment.PREVIEW_URI));
    }

    @Test
    public void videoPreviewPlaysASecondSourceAfterItsEndAndAfterTheBackground() {
        // the players refuse calls out of their state, as a device's do
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        try {
            String url = "http://video.test/v1.mp4";
            // The source lasts 1000 ms and takes 100 ms to prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 100));
            Bundle args = new Bundle();
            args.putString(VideoPreViewFragment2.PREVIEW_URI, url);
            VideoPreViewFragment2 preview = new VideoPreViewFragment2();
            preview.setArguments(args);
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow();
            VideoPlayerView player = (VideoPlayerView) preview.getView();
            // The SurfaceView is the first child of the player's first child.
            SurfaceHolder surface = ((SurfaceView) ((ViewGroup) player.getChildAt(0)).getChildAt(0)).getHolder();
            // The surface callbacks are invoked by hand here.
            player.surfaceCreated(surface);
            idle(300);
            player.setVideoUri(url); // while the first is still preparing
            // 100 ms is the preparation delay, so the second source is prepared and playing.
            idle(100);
            assertTrue(playing(player));
            // 1000 ms is the full duration, so playback has ended.
            idle(1000);
            assertTrue(!playing(player));
            // Setting the same URL again after the end has to start playback once more.
            player.setVideoUri(url);
            idle(100);
            assertTrue(playing(player));
            // Destroying and recreating the surface, as on going to the background and back, must
            // leave it playing.
            player.surfaceDestroyed(surface);
            player.surfaceCreated(surface);
            idle(100);
            assertTrue(playing(player));
        } finally {
            // Cleared so that later tests get the shadow's default behaviour.
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    private static boolean playing(VideoPlayerView player) {
        // Reads the player's private field, so it reports whichever MediaPlayer the view holds at
        // that moment.
        return ((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private UserMediaAlbumActivity album(String pictures, String videos) {
        guide.addProperty("picture", pictures);
        guide.addProperty("videoURL", videos);
        UserMediaAlbumActivity album = Robolectric.buildActivity(UserMediaAlbumActivity.class).setup().get();
        // Position 0 exists even with no photos, because the add tile is there.
        waitUntil(() -> list(album, R.id.recycler_photo).findViewHolderForAdapterPosition(0) != null);
        return album;
    }

    /** Taps a tile; what it started for a result, if anything. */
    private static IntentForResult tap(Activity activity, int list, int position) {
        waitUntil(() -> list(activity, list).findViewHolderForAdapterPosition(position) != null);
        list(activity, list).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns null when the tap started nothing for a result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The picker answers with an item whose DATA column is the file's path. */
    private static void picked(Activity activity, IntentForResult pick, File file) {
        AppTestSupport.galleryAnswers(activity, file);
        // The Uri is always the same; galleryAnswers decides which file it resolves to.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker.test/1")));
    }

    private static File file(Activity activity, String name, long size) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing any content.
            out.setLength(size);
        }
        return file;
    }

    private static String upload(String name) {
        // With an empty name it gives the bare upload prefix.
        return AppTestSupport.BACKEND.url() + "daoyouservice/upload/files/" + name;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Null when the latest dialog has no android.R.id.message view.
        return message == null ? null : message.getText().toString();
    }

    /**
     * Clicks the positive button of the latest dialog, which has to be an AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
