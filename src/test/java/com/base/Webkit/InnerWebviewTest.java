/*
 * Exercises the web layer: InnerWebview's setting wrappers, its clients and JavaScript interface
 * binding, the title handling of InnerWebchromeClient, and how WebDownloadListener turns a
 * download into an activity start. The view's state is read back through Robolectric's
 * ShadowWebView and the WebSettings it hands out. Activity starts are read from the shadows of the
 * application or activity. Starting a service from a page title depends on a package installed in
 * the shadow package manager and on SimpleGMI holding a context.
 */
package com.base.Webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;

import com.base.GMI.GMIInstance;
import com.base.GMI.SimpleGMI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InnerWebviewTest {
	/**
	 * The application is shared by all three tests as both context and the place where started
	 * activities are recorded.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void theViewIsSetUpWithItsClientsAndInterface() {
		InnerWebview view = new InnerWebview(mApp);
		// The shadow records the clients, interfaces and last loaded URL that the real view hides.
		ShadowWebView shadow = shadowOf(view);
		view.setJavaScriptEnabled(true);
		view.setAllowFileAccess(false);
		view.setBuiltInZoomControls(true);
		// setChacheMode(true) maps to LOAD_CACHE_ELSE_NETWORK and false to LOAD_NO_CACHE, as the
		// next assertions check.
		view.setChacheMode(true);
		WebSettings settings = view.getSettings();
		assertTrue(settings.getJavaScriptEnabled() && settings.getBuiltInZoomControls());
		assertFalse(settings.getAllowFileAccess());
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
		view.setChacheMode(false);
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
		// Cookies are checked on the process-wide CookieManager instance, so this toggles a global
		// setting rather than one held by the view.
		view.enableCookies(false);
		assertFalse(CookieManager.getInstance().acceptCookie());
		view.enableCookies(true);
		assertTrue(CookieManager.getInstance().acceptCookie());

		view.setInnerWebviewClient();
		view.setInnerWebchromeClient();
		assertTrue(shadow.getWebViewClient() instanceof InnerWebviewClient);
		assertTrue(shadow.getWebChromeClient() instanceof InnerWebchromeClient);

		GMIInstance gmi = new GMIInstance(mApp, Activity.class);
		// Neither an empty name nor a null object leaves anything bound under "gmi"; only the
		// third call, with both given, binds the instance.
		view.setJavascriptInterface(gmi, "");
		view.setJavascriptInterface(null, "gmi");
		assertNull(shadow.getJavascriptInterface("gmi"));
		view.setJavascriptInterface(gmi, "gmi");
		assertSame(gmi, shadow.getJavascriptInterface("gmi"));

		view.loadWebOrLocalHtml("file:///sdcard/app/index.html");
		assertEquals("file:///sdcard/app/index.html", shadow.getLastLoadedUrl());
		view.loadWebOrLocalImage("file:///sdcard/app/logo.png");
		assertEquals("file:///sdcard/app/logo.png", shadow.getLastLoadedUrl());
		// The client returns true for an http link and loads it into the same view itself, so the
		// view's last loaded URL changes to it.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://pages.invalid/next.html"));
		assertEquals("http://pages.invalid/next.html", shadow.getLastLoadedUrl());
	}

	@Test
	public void aCommandTitleStartsItsServiceAndAnOrdinaryTitleNothing() {
		// Installs a package with a main activity, through the helper in GMIInstanceTest, so that
		// a title naming this package can be resolved to a launchable component.
		com.base.GMI.GMIInstanceTest.install(shadowOf(mApp.getPackageManager()), "com.example.notes", "com.example.notes.Main");
		// SimpleGMI needs a context before it can start anything. Without this line, the command
		// title below would have nothing to start from.
		SimpleGMI.instance().setContext(mApp);
		InnerWebchromeClient client = new InnerWebchromeClient();
		// A title without the package-and-colon form starts nothing; the view argument is never
		// needed, so null is passed.
		client.onReceivedTitle(null, "Welcome");
		assertNull(shadowOf(mApp).getNextStartedActivity());
		// A title of the form package:args starts that package's activity and passes the text
		// after the colon, here "page=3", as EXTRA_ARGS.
		client.onReceivedTitle(null, "com.example.notes:page=3");
		assertEquals("page=3", shadowOf(mApp).getNextStartedActivity().getStringExtra(SimpleGMI.EXTRA_ARGS));
		// The receiver is empty, so only the result recorded on the JsResult is checked
		// afterwards.
		JsResult alert = new JsResult(result -> { });
		assertTrue(client.onJsAlert(null, "file:///index.html", "hi", alert));
		assertTrue(alert.getResult());
	}

	@Test
	public void aDownloadOpensAViewerForItsTypeOrTheGivenAction() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		WebDownloadListener listener = new WebDownloadListener(page);
		// With no action set, the listener starts ACTION_VIEW with the URL as data and the
		// reported MIME type as type.
		listener.onDownloadStart("http://files.invalid/a.pdf", "agent", "attachment", "application/pdf", 10);
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://files.invalid/a.pdf", view.getDataString());
		assertEquals("application/pdf", view.getType());

		// A set action replaces ACTION_VIEW on the next download.
		listener.setIntentAction("com.example.DOWNLOAD");
		listener.onDownloadStart("http://files.invalid/b.zip", "agent", "", "application/zip", 10);
		assertEquals("com.example.DOWNLOAD", shadowOf(page).getNextStartedActivity().getAction());

		// With activity checking on, an intent that no installed activity resolves is not recorded
		// as started. The listener built with an empty action still returns normally.
		shadowOf(mApp).checkActivities(true);
		new WebDownloadListener(page, "").onDownloadStart("http://files.invalid/c.bin", "agent", "", "x/none", 1);
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
