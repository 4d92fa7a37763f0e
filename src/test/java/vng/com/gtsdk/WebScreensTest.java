/*
 * Checks that the SDK's web screens, shown in MainActivity, load the URL asked for and report
 * their closing through their listeners, and that the support and notification pages fail until a
 * user is logged in. game, heard, sdkScreen, loadedUrl, logIn and statusOf are inherited from
 * SdkTestCase. Page records both kinds of screen, closings and errors alike, into the shared heard
 * list.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;

/**
 * C4: web pages in the SDK's own activity (showPage, showWebView, showCustomerSuppport,
 * showUserNotification) load their URL and answer onComplete when closed; the customer-support
 * and notification pages need a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebScreensTest extends SdkTestCase {

    @Test
    public void pagesLoadTheirUrlAndCompleteWhenClosed() {
        // showPage is closed with its close button and showWebView with back; each fires its own
        // callback once, so heard ends with both in that order.
        GTSDK.showPage(game, "https://game.example/policy/terms", () -> heard.add("page"));
        ActivityController<MainActivity> screen = sdkScreen();
        assertEquals("https://game.example/policy/terms", loadedUrl());
        screen.get().findViewById(R.id.btnClose).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        GTSDK.showWebView(game, "https://about.example/gg", () -> heard.add("web view"));
        screen = sdkScreen();
        assertEquals("https://about.example/gg", loadedUrl());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        assertEquals(Arrays.asList("page", "web view"), heard);
    }

    @Test
    public void supportAndNotificationPagesNeedUserAndAreSignedForIt() throws Exception {
        // With no logged-in user, both calls fail at once with "Please log in first." and open no
        // screen.
        GTSDK.showCustomerSuppport(game, new CustomerSupportInfo("Hero", "12", "Guild", "help", "s1"), new Page("support"));
        GTSDK.showUserNotification(game, new UserNotificationInfo("Hero", "12", "Guild", "s1", "r1"), new Page("notification"));
        assertEquals(Arrays.asList("support: Please log in first.", "notification: Please log in first."), heard);
        heard.clear();

        // After logIn, the support page URL must carry do=Cskh.show, accType GU_VN and the user
        // id, and the server must answer it with 200.
        logIn("1001", 5);
        GTSDK.showCustomerSuppport(game, new CustomerSupportInfo("Hero", "12", "Guild", "help", "s1"), new Page("support"));
        ActivityController<MainActivity> screen = sdkScreen();
        Uri support = Uri.parse(loadedUrl());
        assertEquals("Cskh.show", support.getQueryParameter("do"));
        assertEquals("GU_VN", support.getQueryParameter("accType"));
        assertEquals("1001", support.getQueryParameter("userId"));
        assertEquals(200, statusOf(support.toString()));
        screen.get().findViewById(R.id.btnClose).performClick();
        screen.pause().stop().destroy();

        // The notification page uses do=WebView.show and the role id from the
        // UserNotificationInfo.
        GTSDK.showUserNotification(game, new UserNotificationInfo("Hero", "12", "Guild", "s1", "r1"), new Page("notification"));
        screen = sdkScreen();
        Uri inbox = Uri.parse(loadedUrl());
        assertEquals("WebView.show", inbox.getQueryParameter("do"));
        assertEquals("r1", inbox.getQueryParameter("roleID"));
        assertEquals(200, statusOf(inbox.toString()));
        screen.get().findViewById(R.id.btnClose).performClick();
        assertEquals(Arrays.asList("support closed", "notification closed"), heard);
    }

    /** Hears a support or notification page: its closing or its error. */
    private class Page implements CustomerSupportListener, UserNotificationListener {
        /**
         * Prefix for every entry this listener adds to heard.
         */
        private final String name;

        Page(String name) {
            this.name = name;
        }

        @Override
        public void onComplete() {
            heard.add(name + " closed");
        }

        @Override
        public void onError(Error error) {
            heard.add(name + ": " + error.getMessage());
        }
    }
}
