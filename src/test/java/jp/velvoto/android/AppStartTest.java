package jp.velvoto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTestBase;

public class AppStartTest extends AppTestBase {
    @Test
    public void startShowsFirstPageLoadingTheSite() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(0, activity.viewPage2.getCurrentItem());
        WebView webView = activity.findViewById(R.id.web_view);
        assertNotNull(webView);
        assertEquals("https://app.example/", Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
