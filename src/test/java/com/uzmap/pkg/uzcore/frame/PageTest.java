/*
 * Exercises the page-level behaviour of the web frame `main` and the widget frame `widget` that
 * `Started` places in `window`, checking each effect on the shadowed WebView or on the window. The
 * tests cover loading by URL and by content, progress and URL reporting, module creation and
 * reuse, named views, page settings, listener callbacks, JS bridges, teardown, and counting of
 * child frames and module requests. `main`, `widget`, `window`, `activity` and `controller` come
 * from `Started`. `EchoModule.made` is static, so the module test sets it to zero before it
 * counts.
 */
package com.uzmap.pkg.uzcore.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.uzmap.pkg.Started;
import com.uzmap.pkg.base.util.LoadOptions;
import com.uzmap.pkg.uzcore.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.context.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.event.ModuleRequest;
import com.uzmap.pkg.uzcore.window.PageListener;
import com.uzmap.pkg.widget.FrameWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PageTest extends Started {

    @Test
    public void pagesLoadByUrlWithOrWithoutOptionsAndAsContent() {
        // Options with gesture true turn on zoom support and over-scroll ALWAYS, and a value put
        // into the options is sent as an extra HTTP header with the request.
        LoadOptions options = new LoadOptions("{\"gesture\": true}");
        options.put("X-Token", "t1");
        main.loadPage("https://example.test/a", options);
        assertEquals("https://example.test/a", shadowOf(main).getLastLoadedUrl());
        assertEquals("t1", shadowOf(main).getLastAdditionalHttpHeaders().get("X-Token"));
        assertTrue(main.getSettings().supportZoom());
        assertEquals(View.OVER_SCROLL_ALWAYS, main.getOverScrollMode());
        // A later load with null options sets over-scroll back to NEVER, undoing what the gesture
        // option set on the first load.
        main.loadPage("", null);
        main.loadPage("file:///android_asset/b.html", null);
        assertEquals("file:///android_asset/b.html", shadowOf(main).getLastLoadedUrl());
        assertEquals(View.OVER_SCROLL_NEVER, main.getOverScrollMode());

        main.loadContent("https://base.test/", "<p>x</p>");
        main.loadContent("https://base.test/", "");
        // The last loaded data is still the first body, so the call with empty content never
        // reached the WebView.
        assertEquals("<p>x</p>", shadowOf(main).getLastLoadDataWithBaseURL().data);
        assertEquals(FrameWidget.CONTENT_TYPE, shadowOf(main).getLastLoadDataWithBaseURL().mimeType);
        // With a null base URL the content goes through loadData instead of loadDataWithBaseURL,
        // still typed as FrameWidget.CONTENT_TYPE.
        main.loadContent(null, "<p>y</p>");
        assertEquals("<p>y</p>", shadowOf(main).getLastLoadData().data);
        assertEquals(FrameWidget.CONTENT_TYPE, shadowOf(main).getLastLoadData().mimeType);
    }

    @Test
    public void pageProgressReachesTheWindow() {
        // The shadow hands back the clients the frame installed, and calling them directly
        // simulates page events without a real page load.
        WebViewClient client = shadowOf(main).getWebViewClient();
        WebChromeClient chrome = shadowOf(main).getWebChromeClient();
        client.onPageStarted(main, "https://example.test/p", null);
        assertEquals("https://example.test/p", window.getCurrentUrl());
        chrome.onProgressChanged(main, 40);
        chrome.onReceivedTitle(main, "Page");
        assertEquals(40, window.getProgress());
        assertEquals("Page", window.getTitle());
        // At 40 the page does not count as loaded yet, and reaching 100 flips it.
        assertFalse(main.isLoaded());
        chrome.onProgressChanged(main, 100);
        assertTrue(main.isLoaded());
        assertEquals(100, window.getProgress());
        // A history update, such as a change of fragment, moves both the window's current URL and
        // the frame's own page URL.
        client.doUpdateVisitedHistory(main, "https://example.test/p#2", false);
        assertEquals("https://example.test/p#2", window.getCurrentUrl());
        assertEquals("https://example.test/p#2", main.getPageUrl());

        // The widget reports the same events through its own methods, and starting a page sets
        // window progress back from 100 to 0.
        widget.onPageStarted("w://1", null, false);
        assertEquals(0, window.getProgress());
        widget.onProgressChanged(100);
        assertTrue(widget.isLoaded());
        assertEquals("w://1", window.getCurrentUrl());
        widget.onUrlChanged("w://2");
        assertEquals("w://2", window.getCurrentUrl());
        // An error also makes the failing URL the window's current URL.
        widget.onReceivedError("w://bad");
        assertEquals("w://bad", window.getCurrentUrl());
    }

    /**
     * A module class that is looked up by name. The constructor counts instances in `made`, so the
     * test can tell a fresh module from a reused one.
     */
    public static class EchoModule {

        static int made;

        public EchoModule(View frame) {
            made++;
        }

        /**
         * Answers through the context with {"n": n}, reading n from the context's parameters, and
         * returns "pong", which invokeModule, getBridgeValue, queryModule and callModule hand
         * back.
         */
        public String echo(UZModuleContext context) throws Exception {
            context.success(new JSONObject().put("n", context.optInt("n")), true);
            return "pong";
        }
    }

    @Test
    public void modulesAnswerThroughTheirContextOncePerPage() throws Exception {
        EchoModule.made = 0;
        String echo = EchoModule.class.getName();
        List<Object> results = new ArrayList<>();
        // Every result the context delivers is collected in `results`, and its parameters give n =
        // 3.
        UZModuleContext context = new UZModuleContext(new JSONObject("{\"n\":3}"), results::add);
        assertEquals("pong", main.invokeModule(echo, "echo", context));
        main.invokeModule(echo, "echo", context);
        assertEquals("a spent context takes no more", "[{\"n\":3}]", results.toString());
        // A bridge value named "class.method" runs that method on the frame's module. An unknown
        // method or class yields null instead of throwing.
        assertEquals("pong", main.getBridgeValue(echo + ".echo"));
        // Both invokes and the bridge lookup share one EchoModule instance.
        assertEquals(1, EchoModule.made);
        assertNull(main.getBridgeValue(echo + ".missing"));
        assertNull(main.getBridgeValue("no.such.Module.echo"));
        assertNull(main.invokeModule("no.such.Module", "echo", context));

        // The widget keeps modules apart from the web frame, so its first lookup creates a second
        // instance that queryModule and callModule then share.
        assertEquals("pong", widget.queryModule(echo + ".echo"));
        assertEquals("pong", widget.callModule(echo, "echo", context));
        assertEquals(2, EchoModule.made);
        // A new widget page start drops its modules, and the next query builds a third.
        widget.onPageStarted("w://next", null, false);
        widget.queryModule(echo + ".echo");
        assertEquals(3, EchoModule.made);

        // The web frame keeps its modules over its first page and resets them once it has history.
        WebViewClient client = shadowOf(main).getWebViewClient();
        client.onPageStarted(main, "https://example.test/first", null);
        main.getBridgeValue(echo + ".echo");
        assertEquals(3, EchoModule.made);
        shadowOf(main).pushEntryToHistory("https://example.test/first");
        client.onPageStarted(main, "https://example.test/next", null);
        main.getBridgeValue(echo + ".echo");
        assertEquals(4, EchoModule.made);
    }

    @Test
    public void viewsAreAddedFoundAndRemovedByName() {
        View pic = new View(activity);
        // Views added under a name can be found from the window, the web frame and the widget
        // alike.
        main.addFrameView(pic, null, "pic", false, false);
        assertSame(pic, window.findViewByName("pic"));
        assertSame(pic, widget.findViewByName("pic"));
        // An empty name resolves to the window itself.
        assertSame(window, main.findViewByName(""));
        main.removeFrameView(pic);
        assertNull(main.findViewByName("pic"));

        View kid = new View(activity);
        kid.setTag("kid");
        widget.addChildView(kid, false);
        // A "#" prefix finds a view by its tag. `kid` was added with no name, only with tag "kid".
        assertSame(kid, widget.findViewByName("#kid"));
        widget.insertView(pic, null, "pic", false, false);
        assertSame(pic, window.findViewByName("pic"));
        // requestChildView detaches the view from its parent.
        widget.requestChildView(pic);
        assertNull(pic.getParent());
        // BOTTOM yields the window's bottom, and a gravity without an edge, such as CENTER, yields
        // 0.
        assertEquals(window.getBottom(), widget.getEdge(Gravity.BOTTOM));
        assertEquals(0, widget.getEdge(Gravity.CENTER));
    }

    @Test
    public void settingsTakeEffectOnTheView() {
        main.applyVisibility(false);
        assertEquals(View.GONE, main.getVisibility());
        main.applyOverScroll(true);
        main.applyGesture(true);
        assertTrue(main.getSettings().getBuiltInZoomControls());
        // Visible, overScroll and gesture are applied together from JSON. The checks after the
        // malformed call still see the JSON values, so bad text neither throws nor changes the
        // settings.
        main.applyPageSetting("{\"visible\": true, \"overScroll\": false, \"gesture\": false}");
        main.applyPageSetting("not json");
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.OVER_SCROLL_NEVER, main.getOverScrollMode());
        assertFalse(main.getSettings().supportZoom());

        main.setSuspended(true);
        widget.setNoBounce(true);
        assertTrue(main.isSuspended() && widget.isNoBounce());
        main.setSuspended(false);
        assertFalse(main.isSuspended());

        // A second frame is built directly, beside the fixture's main frame.
        WebFrame popup = new WebFrame(1, activity, window);
        // Both frames get identical calls, so any difference in the result comes only from which
        // frame it is.
        for (WebFrame frame : new WebFrame[] {main, popup}) {
            frame.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            frame.restoreLayerType();
        }
        assertEquals(View.LAYER_TYPE_NONE, main.getLayerType());
        assertEquals("only the main frame drops its layer", View.LAYER_TYPE_SOFTWARE, popup.getLayerType());
    }

    @Test
    public void pageListenerHearsModuleResultsAndPageEnterAndLeave() {
        List<String> heard = new ArrayList<>();
        // Each callback is recorded as a string, so both the order and the pageSwipe flag passed
        // through dispatchModuleResult can be checked.
        main.setPageListener(new PageListener() {
            public void onModuleResult(ModuleResult result, boolean pageSwipe) {
                heard.add("result " + pageSwipe);
            }

            public void onPageEnter() {
                heard.add("enter");
            }

            public void onPageLeave() {
                heard.add("leave");
            }
        });
        main.dispatchModuleResult(new ModuleResult(), true);
        main.notifyPageEnter();
        main.notifyPageLeave();
        assertEquals(List.of("result true", "enter", "leave"), heard);
    }

    @Test
    public void jsBridgeIsAddedAndRemoved() {
        // An empty subclass is enough, because only identity under the name "api" is checked.
        JsBridge bridge = new JsBridge() { };
        main.addJsInterface(bridge, "api");
        assertSame(bridge, shadowOf(main).getJavascriptInterface("api"));
        main.removeJsInterface("api");
        assertNull(shadowOf(main).getJavascriptInterface("api"));
    }

    @Test
    public void destroyUnregistersLeavesTheWindowAndIgnoresLaterCalls() {
        onMain(5, null);
        onMain(36, null);
        onWidget(36, null);
        // Ending the activity's lifecycle tears the frames down: the application has no receivers
        // left, both frames leave the window, and both report destruction.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        assertNull(main.getParent());
        assertNull(widget.getParent());
        assertTrue(shadowOf(main).wasDestroyCalled() && widget.isDestroyed());
        // A second destroy after the lifecycle teardown must not throw, and afterwards the getters
        // return null.
        main.destroy();
        widget.destroy();
        assertNull(main.getPageInfo());
        assertNull(main.getCurrentUrl());
        assertNull(widget.getAppInfo());
        assertNull(widget.getModuleScope());
    }

    @Test
    public void childFramesAndModuleRequestsReachTheWindow() {
        // Two opens and one close leave one open child, so the window counts opens minus closes.
        widget.notifyOpen();
        widget.notifyOpen();
        widget.notifyClose();
        assertEquals(1, window.getOpenChildren());
        ModuleRequest request = new ModuleRequest();
        // true adds the request to the window's list, and false takes the same request back out.
        widget.requestModule(request, true);
        assertEquals(List.of(request), window.getModuleRequests());
        widget.requestModule(request, false);
        assertTrue(window.getModuleRequests().isEmpty());
    }
}
