/*
 * Robolectric tests of the browser's download paths. The page's JavaScript bridge saves data:
 * addresses and refuses bad names or a missing permission. The download panel fetches from a local
 * HttpServer into a fixed folder, can be stopped mid-transfer so that queued reports change
 * nothing, and shows an error when the server is gone. Three click-listener forms copy text, hand
 * a home item to a window callback, and run an action. Reports travel through the main looper, so
 * the tests idle it.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.Screens;
import app.browser2.JsBridge;
import app.browser2.WebViewConfigurator;
import app.core.R;
import app.task.MenuPopupState;
import app.task.MultiActionClickListener;
import app.web.ui.BrowserActivity;
import app.web.ui.StartupApplication;
import app.web.ui.StringDecoder;
import app.webview.menu.AppUtils;
import menu.ContextMenuBuilder;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * 15 bytes; /slow sends the first 4, then the other 11.
     */
    private static final byte[] BODY = "downloaded body".getBytes();
    private HttpServer server;
    /**
     * Each test gets fresh latches, since JUnit builds a new instance for each test method.
     */
    private final CountDownLatch go = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    @After
    public void tearDown() {
        Screens.reset();
        // Opening the latches lets a /slow handler that is still waiting finish before the server
        // stops.
        go.countDown();
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    // Serves BODY at any path but /slow, which sends nothing until go opens, then a part until release opens.
    private String serve(String path) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/slow");
            // The full length is announced even for /slow, so the client knows the total of 15
            // bytes before the first 4 arrive.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (slow) {
                    go.await();
                }
                out.write(BODY, 0, slow ? 4 : BODY.length);
                out.flush();
                if (slow) {
                    release.await();
                    out.write(BODY, 4, BODY.length - 4);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls up to 250 times, 20 ms apart, which is about five seconds. Each round idles the main
     * looper so that posted reports run; the assert fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // The panel's target folder, as MultiActionClickListener decodes it.
    private static final File TARGET = new File(StringDecoder.decodeAltPayload(MultiActionClickListener.decodeTextField(
            "Y8O5xIPDumPEgXg1YkR2TVNOdzdySG1zU0RMM05rWTJGeVpDOVFhV04wZFhKbGM4TzZ4NXJFZys2ZmlHSEVqdz09w7pjxIFiYcSD")));

    /**
     * Permission is granted after the screen is set up but before any bridge call.
     */
    private static BrowserActivity openWithStorage(boolean system) {
        BrowserActivity activity = Screens.open(system);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    @Test
    public void pageBridgeSavesNamedDataUrls() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
        String data = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
        String name = StringDecoder.decodeAltPayload(WebViewConfigurator.decodeText(""));
        // Runs once on the system view and once on the framework view inside the X5 view.
        for (boolean system : new boolean[] {true, false}) {
            BrowserActivity activity = openWithStorage(system);
            Object bridge = shadowOf(Screens.pageView(activity)).getJavascriptInterface(name);
            // Called by reflection because the bridge is only known as Object here; the file name
            // differs in each engine round.
            bridge.getClass().getMethod("down", String.class, String.class).invoke(bridge, data, "s" + system + ".png");
            // Runs what the bridge posted to the main looper before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            // the hidden type suffix is empty, so the rename step puts the detected type between all characters
            File saved = new File(("s" + system + ".png").replace("", ".png"));
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
            // Deleting checks that the file exists and leaves nothing behind for the next round.
            assertTrue(saved.delete());
            assertEquals(String.format(activity.getString(R.string.ar), saved.getPath()), ShadowToast.getTextOfLatestToast());
            // The saved file is passed to the media scanner by its absolute path.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        }
    }

    @Test
    public void pageBridgeRefusesEscapingNamesUnknownTypesAndMissingPermission() {
        // System engine only, and no storage permission yet.
        BrowserActivity activity = Screens.open(true);
        JsBridge bridge = (JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface(
                StringDecoder.decodeAltPayload(WebViewConfigurator.decodeText("")));
        String data = "data:image/png;base64," + Base64.encodeToString(BODY, Base64.NO_WRAP);
        bridge.down(data, "kept.png");
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission nothing is written, and the screen asks for write access instead.
        assertFalse(new File("kept.png").exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission, a name that leaves the folder and a name without a type are each
        // refused with exactly one toast and no file.
        for (String refused : new String[] {"../escaped.png", "no-type"}) {
            // Clears the toast count so that each round counts only its own toast.
            ShadowToast.reset();
            bridge.down(data, refused);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(new File(refused).exists());
            assertEquals(1, ShadowToast.shownToastCount());
        }
        // getSource: the first of the bridge's own words turns it on, the second off, others leave it
        bridge.getSource(JsBridge.decodeText("x5rHlsSTZGHEkXRydWVkYcSRw7nHlMST"));
        assertTrue(StartupApplication.enabled);
        bridge.getSource("other");
        assertTrue(StartupApplication.enabled);
        bridge.getSource(JsBridge.decodeText("x5jDusSVZGHEkWZhbHNlZGHEkcWrx5jEgQ=="));
        // The test ends with the flag off, a flag that Screens.reset does not touch.
        assertFalse(StartupApplication.enabled);
    }

    @Test
    public void panelDownloadsIntoTheTargetFolderUnderTheAddressNames() throws Exception {
        BrowserActivity activity = Screens.open(true);
        TextView panelText = activity.downloadPanel.findViewById(R.id.panel_text);
        // Every path gets BODY, so swapping the name in the address serves the same bytes under a
        // new name.
        String pdf = serve("/report.pdf");
        try {
            for (String name : new String[] {"report.pdf", "notes.txt"}) {
                // setupControls starts the download at once: the panel shows, start is disabled
                // and stop is enabled.
                AppUtils.setupControls(activity, pdf.replace("report.pdf", name));
                assertEquals(View.VISIBLE, activity.downloadPanel.getVisibility());
                assertFalse(activity.startButton.isEnabled());
                assertTrue(activity.stopButton.isEnabled());
                // Start becomes enabled again when the download ends.
                await(() -> activity.startButton.isEnabled());
                File saved = new File(TARGET, name);
                // On success the panel shows the saved path, and the toast uses the same
                // R.string.ar message as the bridge.
                assertEquals(saved.getPath(), panelText.getText().toString());
                assertEquals(new String(BODY), new String(Files.readAllBytes(saved.toPath())));
                assertFalse(activity.stopButton.isEnabled());
                assertEquals(String.format(activity.getString(R.string.ar), saved.getPath()), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Files are deleted first, since File.delete leaves a folder that is not empty in
            // place.
            new File(TARGET, "report.pdf").delete();
            new File(TARGET, "notes.txt").delete();
            TARGET.delete();
            TARGET.getParentFile().delete();
        }
        activity.ignoreButton.performClick();
        assertEquals(View.GONE, activity.downloadPanel.getVisibility());
    }

    @Test
    public void runningAddressStartsAgainAndStopsReportingNothingMore() throws Exception {
        BrowserActivity activity = Screens.open(true);
        TextView panelText = activity.downloadPanel.findViewById(R.id.panel_text);
        // The panel text before any run, compared later once the stopped download's reports have
        // been handled.
        String before = panelText.getText().toString();
        AppUtils.setupControls(activity, serve("/slow"));
        // performClick runs the click listener, so the running address is started again while its
        // fetch waits at go.
        activity.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server now sends 4 bytes, which the fetch reports.
        go.countDown();
        // a report is on its way to the main thread
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // Stop takes effect before the queued report is handled, and the buttons flip at once.
        activity.stopButton.performClick();
        assertTrue(activity.startButton.isEnabled());
        assertFalse(activity.stopButton.isEnabled());
        release.countDown();
        // Gives the fetch thread time to see the stop and remove its partial file.
        Thread.sleep(300);
        // Queued reports run now; the unchanged panel text shows that none of them reached it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, panelText.getText().toString());
        assertFalse(new File(TARGET, "slow").exists());
        // Folder cleanup; File.delete does nothing to a folder that is not empty.
        TARGET.delete();
        TARGET.getParentFile().delete();
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        BrowserActivity activity = Screens.open(true);
        String url = serve("/file");
        // The server is stopped before the download starts, so the connection fails; clearing the
        // field keeps tearDown from stopping it twice.
        server.stop(0);
        server = null;
        AppUtils.setupControls(activity, url);
        await(() -> activity.startButton.isEnabled());
        assertFalse(activity.stopButton.isEnabled());
        // Only the presence of some error text is checked, not its wording.
        assertFalse(((TextView) activity.downloadPanel.findViewById(R.id.panel_text)).getText().toString().isEmpty());
    }

    @Test
    public void callerListenersCopyHandHomeAndPerform() {
        BrowserActivity activity = Screens.open(true);
        EditText field = new EditText(activity);
        field.setText("copied text");
        // This form copies the field's text to the clipboard and shows a toast.
        new MultiActionClickListener(activity, field).onClick(field);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(ShadowToast.getLatestToast());

        MenuItem[] selected = new MenuItem[1];
        // A proxy Window.Callback records the item passed to onMenuItemSelected; its boolean
        // methods return false and all others return null.
        Window.Callback callback = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMenuItemSelected")) {
                        selected[0] = (MenuItem) args[1];
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        MenuPopupState state = new MenuPopupState(field, "Home", callback);
        MultiActionClickListener home = new MultiActionClickListener(state);
        home.onClick(field);
        // Before the menu is marked prepared, a click hands nothing to the callback.
        assertNull(selected[0]);
        state.menuPrepared = true;
        home.onClick(field);
        // Once the menu is prepared, the listener's own host item reaches the callback, carrying
        // the home id and the title given to MenuPopupState.
        assertSame(home.host, selected[0]);
        assertEquals(android.R.id.home, selected[0].getItemId());
        assertEquals("Home", selected[0].getTitle());

        int[] performed = new int[1];
        // This form runs the given action once per click.
        new MultiActionClickListener(null, (action.ActionHolder) () -> performed[0]++, 0).onClick(field);
        assertEquals(1, performed[0]);
    }
}
