/*
 * Tests ImageRequest against a local HttpServer that counts hits and serves a 200x100 PNG only at
 * /img.png. Each load asks for 50x25 through BitmapDecoder, and the callback records what is
 * delivered into got. await pumps the main looper until something arrives. The tests cover a cache
 * hit with no download, cancelling before delivery, a download followed by a re-download when the
 * cached bytes cannot be decoded, and failures for 404 and unreachable hosts.
 */
package com.fenreria.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ImageRequestTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> got = new ArrayList<>();
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Records the bitmap only when it arrives on the main looper; a delivery from any other thread
     * is stored as "off main", so assertSized fails on the cast.
     */
    private final ImageCallback<Bitmap> cb = new ImageCallback<>() {
        public void onLoaded(Bitmap b) { got.add(Looper.myLooper() == getMainLooper() ? b : "off main"); }
        public void onFailed() { got.add("failed"); }
    };
    private HttpServer server;
    private byte[] png;
    private String url;

    @Before
    public void setUp() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The source is 200x100, and every load requests 50x25, so assertSized checks that the
        // result is scaled to the requested size.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the OS pick a free port; url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            boolean ok = ex.getRequestURI().getPath().equals("/img.png");
            // Any path other than /img.png gets a 404, and a length of -1 means no body is sent.
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? png.length : -1);
            if (ok) ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ImageLoadHandle load(String u, ImageView view) {
        ImageRequest<Bitmap> r = new ImageRequest<>(app, u, 50, 25, new BitmapDecoder());
        if (view != null) r.setTarget(view);
        r.setCallback(cb);
        return r.load();
    }

    /**
     * Loading completes off the main thread and is posted back, so this alternates idling the main
     * looper with short sleeps, about 10 seconds at most, and returns the first delivery.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 1000 && got.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no delivery", got.isEmpty());
        return got.remove(0);
    }

    private File cached() {
        return DiskCache.getInstance(app).getFile(url);
    }

    private void assertSized(Object b) {
        assertEquals(50, ((Bitmap) b).getWidth());
        assertEquals(25, ((Bitmap) b).getHeight());
    }

    @Test
    public void cachedFileIsDecodedWithoutDownloadAndCancelStopsDelivery() throws Exception {
        // Puts the PNG into the cache under DiskCache.keyFor(url), so the load must decode the
        // file without any HTTP hit and set it on the view.
        Files.write(new File(DiskCache.getInstance(app).getDirectory(), DiskCache.keyFor(url)).toPath(), png);
        ImageView view = new ImageView(app);
        load(url, view);
        Object b = await();
        assertSized(b);
        assertSame(b, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals(0, hits.get());

        ImageLoadHandle handle = load(url, null);
        // Waits until a delivery is queued on the main looper, then cancels before it runs; idling
        // afterwards must deliver nothing.
        for (int i = 0; i < 1000 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(10);
        handle.cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }

    @Test
    public void downloadIsCachedAndDelivered() throws Exception {
        load(url, null);
        assertSized(await());
        assertArrayEquals(png, Files.readAllBytes(cached().toPath()));

        // With invalid image data disallowed, a zero-filled cache file fails to decode. The test
        // expects a second download (hits 2) and a delivered bitmap, with the zero bytes left in
        // place as the only cached file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        byte[] same = new byte[png.length];
        Files.write(cached().toPath(), same);
        load(url, null);
        assertSized(await());
        assertEquals(2, hits.get());
        assertArrayEquals(same, Files.readAllBytes(cached().toPath()));
        assertEquals(1, DiskCache.getInstance(app).getDirectory().list().length);
    }

    @Test
    public void notFoundAndUnreachableFail() throws Exception {
        // "/none.png" gets the server's 404, and port 1 on localhost has no listener; both must
        // end in onFailed.
        load(url.replace("img", "none"), null);
        assertEquals("failed", await());
        load("http://127.0.0.1:1/img.png", null);
        assertEquals("failed", await());
    }
}
