/*
 * Drives ViewPagerActivity under Robolectric through its type and id2 extras, checking the title,
 * the starting page, the image each live page holds, and what back, Save and Share do. Offline
 * types read drawables; online types download from a local HTTP server that serves files out of
 * stubs/online. Downloads run on the calling thread, but their results arrive only when the main
 * looper is idled, so tests idle after every action that downloads. Failed saves and shares come
 * from making the resolver throw when a chosen gallery entry is opened for writing.
 */
package com.mileria.mehndidesign2020;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {
    private HttpServer server;

    @Before
    public void runDownloadsInStep() {
        // Runs each AsyncTask's background work synchronously inside execute; onPostExecute is
        // still posted to the paused main looper and needs an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Tests that never serve leave server null; stop(0) closes without waiting for open
        // exchanges.
        if (server != null) server.stop(0);
    }

    /** Serves stubs/online where R.array.online points. */
    private void serveStubs() throws IOException {
        // Bound to loopback only; a backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/", exchange -> {
            // The request path maps onto the stubs directory, so a request for /x.png reads
            // stubs/online/x.png.
            byte[] body = Files.readAllBytes(Paths.get("stubs/online" + exchange.getRequestURI().getPath()));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private ViewPagerActivity start(String type, String id2) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)
                .putExtra("type", type).putExtra("id2", id2);
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        // Delivers results posted during setup, such as finished downloads for the first pages,
        // before any assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The shadow resolver gives inserts ids 1, 2, and so on, in order, so the id picks which
     * insert's write throws: 2 fails the second save, 1 fails the first share.
     */
    private void failInsert(ViewPagerActivity activity, int id) {
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), () -> {
                    throw new SecurityException();
                });
    }

    private Uri sharedStream(ViewPagerActivity activity) {
        // Takes the started intent off the queue, so a second call sees only later starts.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void opensCategoryAtPage() {
        ViewPagerActivity activity = start("bridal", "Image#1");
        assertEquals("Baridal Design", activity.textView.getText().toString());
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The page on screen and the ones a swipe either way shows.
        Set<Integer> shown = new HashSet<>();
        // With one page kept alive on each side, page 1 leaves pages 0, 1 and 2 as children; their
        // order isn't relied on, hence a set.
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            shown.add(shadowOf(((ImageView) activity.viewPager.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(Set.of(R.drawable.bridal_1, R.drawable.bridal_2, R.drawable.bridal_3), shown);
    }

    @Test
    public void unknownTypeShowsAttractiveDesigns() {
        // An unknown type falls back to the attractive designs.
        ViewPagerActivity activity = start("mystery", "Image#0");
        assertEquals("Attractive Design", activity.textView.getText().toString());
        assertEquals(R.drawable.attractive_1, activity.myPager.getCurrentImageResource(0));
    }

    @Test
    public void backClosesScreen() {
        ViewPagerActivity activity = start("hand", "Image#0");
        activity.back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveStoresDesignOnScreen() {
        ViewPagerActivity activity = start("finger", "Image#1");
        activity.Save.performClick();
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertTrue(shadowOf(activity.getContentResolver()).getDeleteStatements().isEmpty());
        assertEquals("Image is saved successfully.", ShadowToast.getTextOfLatestToast());
        // The second insert gets id 2 and fails; the toast count staying at 1 shows that a failed
        // save adds no toast.
        failInsert(activity, 2);
        activity.Save.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsGalleryEntry() {
        ViewPagerActivity activity = start("simple", "Image#0");
        failInsert(activity, 1);
        activity.Share.performClick();
        // The first share's write failed, so no chooser was started; the retry gets id 2 and
        // succeeds.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.Share.performClick();
        assertTrue(sharedStream(activity).toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void browsesOnlineDesigns() throws IOException {
        serveStubs();
        ViewPagerActivity activity = start("online", "Image#1");
        // Online paging follows the three URLs, not the drawable array.
        assertEquals(3, activity.myPager.getCount());
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            ImageView page = (ImageView) activity.viewPager.getChildAt(i);
            // Each live page holds the 32-pixel-wide stub bitmap, showing the download reached the
            // page.
            assertEquals(32, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void savesOnlineDesign() throws IOException {
        serveStubs();
        ViewPagerActivity activity = start("online", "Image#0");
        activity.Save.performClick();
        // The dialog stays up until the download result is delivered by the idle below.
        assertTrue(activity.loading.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertTrue(shadowOf(activity.getContentResolver()).getDeleteStatements().isEmpty());
        // This wording differs from the offline save's toast, so it confirms the online path ran.
        assertEquals("Image saved successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loading.isShowing());
    }

    @Test
    public void sharesOnlineDesign() throws IOException {
        serveStubs();
        ViewPagerActivity activity = start("online", "Image#2");
        activity.Share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sharedStream(activity));
        assertFalse(activity.loading.isShowing());
    }

    @Test
    public void unreachableServerSavesAndSharesNothing() {
        // No server is started, so every download fails: no toast, no chooser, and the dialog is
        // dismissed afterwards.
        ViewPagerActivity activity = start("online", "Image#0");
        activity.Save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.Share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.loading.isShowing());
    }
}
