/*
 * Drives the game's Facebook jobs through the Lua bridge under Robolectric. Each test sets Lua
 * parameters, calls a NormalEvent or Facebook method, answers the activity the game started for a
 * result as the Facebook app would, and then reads what Lua received under the event's name. A
 * MockWebServer plays the Graph server. Its URL goes into the facebook.graph.url system property,
 * so its queued replies are served in order and each request can be inspected afterwards. The
 * reply and login helpers chain these steps, and every test starts signed out.
 */
package com.lanveria.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.facebook.AccessToken;
import com.lanveria.Lua;
import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.platform.interactive.NormalEvent;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The Facebook jobs from Lua, with the Facebook app's replies and the Graph server played here. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Kept so a test can deliver a new intent to the running game activity.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private MockWebServer graph;

    @Before
    public void setUp() throws Exception {
        // Started before the game is built so that its URL can be published first.
        graph = new MockWebServer();
        graph.start();
        // url("") ends with a slash; stripping it leaves only scheme, host and port, and the
        // recorded paths then begin with "/me/...".
        System.setProperty("facebook.graph.url", graph.url("").toString().replaceAll("/$", ""));
        // The current token is static SDK state, so it is cleared here; otherwise a token from an
        // earlier test would make the game count as signed in.
        AccessToken.setCurrentAccessToken(null);
        controller = Lua.start();
        activity = controller.get();
        // Drops events raised while the game started up, so awaitEvent sees only what the test
        // itself causes.
        Lua.clearEvent();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that nothing later in the run is pointed at the server that is shut down
        // next.
        System.clearProperty("facebook.graph.url");
        graph.shutdown();
    }

    /** The Facebook app answers the last dialog the game opened. */
    private void reply(int resultCode, Intent data) {
        // Consumes the pending request. If no activity was started for a result, request is null
        // and request.intent throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        // Runs the work the result posted, so the callback reaches Lua before the test waits on
        // it.
        Lua.idle();
    }

    /**
     * Signs in through the dialog with the given token, then clears the FBLogin event so later
     * awaits do not match it.
     */
    private void login(String token) {
        Lua.param("LoginType", "FBLogin");
        Lua.call(() -> NormalEvent.getInstance().LoginType("LoginType"));
        Lua.idle();
        reply(Activity.RESULT_OK, new Intent().putExtra("access_token", token));
        Lua.awaitEvent("FBLogin");
        Lua.clearEvent();
    }

    @Test
    public void loginAnswersTheTokenOrTheCancelOrError() {
        Lua.param("LoginType", "FBLogin");
        Lua.call(() -> NormalEvent.getInstance().LoginType("LoginType"));
        Lua.idle();
        // A cancelled dialog answers FBLogin with callResult 0 and shows a toast.
        reply(Activity.RESULT_CANCELED, null);
        Lua.awaitEvent("FBLogin");
        assertEquals(0, Lua.callResult("FBLogin"));
        assertEquals("Login Facebook dibatalkan", ShadowToast.getTextOfLatestToast());

        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().LoginType("LoginType"));
        Lua.idle();
        // RESULT_OK is not enough: an "error" extra still makes the sign-in fail with 0.
        reply(Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        Lua.awaitEvent("FBLogin");
        assertEquals(0, Lua.callResult("FBLogin"));

        Lua.clearEvent();
        login("token-1");
        assertEquals("token-1", AccessToken.getCurrentAccessToken().getToken());

        // signed in already: answered at once
        Lua.call(() -> NormalEvent.getInstance().LoginType("LoginType"));
        Lua.awaitEvent("FBLogin");
        assertEquals("token-1", Lua.result("FBLogin"));
        assertEquals(1, Lua.callResult("FBLogin"));
        // The already-signed-in path started no dialog at all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void sharesAnswerTheMethodTheyWereCalledWith() {
        // With shareContentWay 1, the contentTitle "Win" shows up as the dialog intent's "title"
        // extra.
        Lua.param("fbShare", "{\"contentURL\":\"http://game.example\",\"contentTitle\":\"Win\",\"shareContentWay\":1}");
        Lua.call(() -> NormalEvent.getInstance().fbShare("fbShare"));
        // peek leaves the request in place so reply can still take it.
        Intent share = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("Win", share.getStringExtra("title"));
        reply(Activity.RESULT_OK, new Intent().putExtra("post_id", "post-1"));
        Lua.awaitEvent("fbShare");
        assertEquals("post-1", Lua.result("fbShare"));
        assertEquals(1, Lua.callResult("fbShare"));

        // a second share, under another name, answers that name
        Lua.clearEvent();
        Lua.param("shareAgain", "{\"contentURL\":\"http://game.example\",\"shareContentWay\":1}");
        // The answer goes to the name passed to fbShare ("shareAgain"), not to "fbShare".
        Lua.call(() -> NormalEvent.getInstance().fbShare("shareAgain"));
        reply(Activity.RESULT_CANCELED, null);
        Lua.awaitEvent("shareAgain");
        assertEquals(0, Lua.callResult("shareAgain"));

        // a photo needs the Facebook app
        Lua.clearEvent();
        Lua.param("photo", "{\"shareContentWay\":2}");
        // A bitmap share while the package below is not installed answers -1 at once, without
        // starting a dialog.
        Lua.call(() -> Facebook.getInstance().shareToFaceBook("photo", android.graphics.Bitmap.createBitmap(480, 625,
                android.graphics.Bitmap.Config.ARGB_8888)));
        Lua.awaitEvent("photo");
        assertEquals(-1, Lua.callResult("photo"));
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        // Registers the package with the shadow package manager so the next bitmap share counts
        // the app as installed.
        shadowOf(activity.getPackageManager()).installPackage(app);
        Lua.clearEvent();
        Lua.call(() -> Facebook.getInstance().shareToFaceBook("photo", android.graphics.Bitmap.createBitmap(480, 625,
                android.graphics.Bitmap.Config.ARGB_8888)));
        // photo_sizes holds width x height of the bitmap: 480 by 625 gives "480x625".
        assertEquals("480x625", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringArrayListExtra("photo_sizes").get(0));
        reply(Activity.RESULT_OK, new Intent().putExtra("error", "too large"));
        Lua.awaitEvent("photo");
        // The text of the "error" extra becomes the result itself.
        assertEquals("too large", Lua.result("photo"));
    }

    @Test
    public void theScreenshotShareIsTheSharedImageOfTheScreen() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(app);
        Lua.param("mergeShare", "{\"shareContentWay\":2}");
        // shareMethod names the Lua entry ("mergeShare") whose parameters the share reads and
        // under which it answers.
        Lua.param("callMergeAndShareToFb", "{\"shareMethod\":\"mergeShare\",\"shareUrl\":\"http://game.example/i\",\"language\":\"id_ID\"}");
        Lua.call(() -> NormalEvent.getInstance().callMergeAndShareToFb("callMergeAndShareToFb"));
        // Polled with await rather than idle, because the dialog for the screenshot share is not
        // started within the call.
        Lua.await("the share", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("480x625", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringArrayListExtra("photo_sizes").get(0));
        reply(Activity.RESULT_OK, new Intent().putExtra("post_id", "post-2"));
        Lua.awaitEvent("mergeShare");
        assertEquals(1, Lua.callResult("mergeShare"));
    }

    @Test
    public void anInviteIsAGameRequestWithTheMid() {
        // mid "77" travels as the request's "data" extra and msg as its "message" extra.
        Lua.param("inviteByFacebook", "{\"mid\":\"77\",\"msg\":\"play with me\"}");
        Lua.call(() -> NormalEvent.getInstance().inviteByFacebook());
        Lua.idle();
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("77", request.getStringExtra("data"));
        assertEquals("play with me", request.getStringExtra("message"));
        reply(Activity.RESULT_OK, new Intent().putExtra("request_id", "req-9"));
        Lua.awaitEvent("inviteByFacebook");
        assertEquals("req-9", Lua.result("inviteByFacebook"));

        // An empty parameter starts no invite dialog.
        Lua.param("inviteByFacebook", "");
        Lua.call(() -> NormalEvent.getInstance().inviteByFacebook());
        Lua.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void friendsArePagedThenTheInvitableOnesFollow() throws Exception {
        // Called while signed out, so it opens the sign-in dialog first.
        Lua.call(() -> NormalEvent.getInstance().getAllFriends());
        Lua.idle();
        login("token-2");
        // signing in goes on with the friends
        graph.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"}],\"paging\":{\"cursors\":{\"after\":\"c1\"}}}"));
        graph.enqueue(new MockResponse().setBody("{\"data\":[]}"));
        graph.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"2\",\"name\":\"Bob\"}],\"paging\":{\"cursors\":{}}}"));
        graph.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":{\"message\":\"bad\"}}"));

        Lua.call(() -> NormalEvent.getInstance().getAllFriends());
        Lua.awaitEvent("getAllFriends");
        assertEquals(1, Lua.callResult("getAllFriends"));
        assertTrue(Lua.result("getAllFriends").contains("Ann"));
        RecordedRequest first = graph.takeRequest(5, TimeUnit.SECONDS);
        // The first Graph request targets /me/friends and carries the token as a query parameter.
        assertTrue(first.getPath(), first.getPath().startsWith("/me/friends?") && first.getPath().contains("access_token=token-2"));

        // the next page: the friends are at their end, the invitable friends follow
        Lua.clearEvent();
        // Setting the getAllFriends entry to 1 makes the next call ask for the page after cursor
        // c1, as the after=c1 check below shows.
        Lua.call(() -> com.lanveria.made.AppActivity.mActivity.dict_set_int("getAllFriends", "getAllFriends", 1));
        Lua.call(() -> NormalEvent.getInstance().getAllFriends());
        Lua.await("the invitable friends", () -> Lua.result("getAllFriends").contains("Bob"));
        // callResult 2 marks the invitable list, which follows when the friends page comes back
        // empty.
        assertEquals(2, Lua.callResult("getAllFriends"));
        assertTrue(graph.takeRequest(5, TimeUnit.SECONDS).getPath().contains("after=c1"));
        assertTrue(graph.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/me/invitable_friends"));

        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().getAllFriends());
        // The 400 reply becomes the text "error to get request" with callResult 0.
        Lua.await("the error", () -> "error to get request".equals(Lua.result("getAllFriends")));
        assertEquals(0, Lua.callResult("getAllFriends"));
    }

    @Test
    public void aPageWithoutPagingIsStillHandedOn() {
        login("token-6");
        // No paging object at all, yet the page still reaches Lua.
        graph.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"}]}"));
        Lua.call(() -> NormalEvent.getInstance().getAllFriends());
        Lua.await("the friends", () -> Lua.result("getAllFriends").contains("Ann"));

        // the friends are at their end, the invitable ones follow
        graph.enqueue(new MockResponse().setBody("{\"data\":[]}"));
        graph.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"2\",\"name\":\"Bob\"}]}"));
        Lua.call(() -> NormalEvent.getInstance().getAllFriends());
        Lua.await("the invitable friends", () -> Lua.result("getAllFriends").contains("Bob"));

        graph.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"3\",\"name\":\"Cid\"}]}"));
        Lua.call(() -> NormalEvent.getInstance().getInvitableFriend());
        Lua.await("the invitable friends", () -> Lua.result("getInvitableFriend").contains("Cid"));
        // Three rounds of Graph replies leave the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedSignInIsAskedForOnceMoreThenAnswered() {
        Lua.param("LoginType", "FBLogin");
        Lua.call(() -> NormalEvent.getInstance().LoginType("LoginType"));
        Lua.idle();
        // An authorization-type error makes the game ask for sign-in once more. The second refusal
        // ends in 0 with no third dialog.
        Intent refused = new Intent().putExtra("error", "app removed").putExtra("error_type", "authorization");
        reply(Activity.RESULT_OK, refused);
        reply(Activity.RESULT_OK, refused);
        Lua.awaitEvent("FBLogin");
        assertEquals(0, Lua.callResult("FBLogin"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void anAuthFailureAnswersTheMethodThatNeededIt() {
        Lua.call(() -> NormalEvent.getInstance().getInvitableFriend());
        Lua.idle();
        // Cancelling the sign-in that getInvitableFriend needed answers getInvitableFriend with 0,
        // not FBLogin.
        reply(Activity.RESULT_CANCELED, null);
        Lua.awaitEvent("getInvitableFriend");
        assertEquals(0, Lua.callResult("getInvitableFriend"));
    }

    @Test
    public void rewardsAndInviteLinksAnswerTheRequestOfThisApp() throws Exception {
        // signed out: nothing
        Lua.call(() -> NormalEvent.getInstance().getAllRequestsForReward());
        Lua.idle();
        // Signed out, not a single Graph request went out.
        assertEquals(0, graph.getRequestCount());

        login("token-3");
        // Of the two requests, only the one with application id 000000000000000 counts, and its
        // data string is returned.
        String requests = "{\"data\":[{\"id\":\"55_1\",\"application\":{\"id\":\"999\"},\"data\":\"other\",\"from\":{}},"
                + "{\"id\":\"66_1\",\"application\":{\"id\":\"000000000000000\"},\"data\":\"chessInvite#room-5\","
                + "\"from\":{\"id\":\"3\",\"name\":\"Cid\"}}]}";
        graph.enqueue(new MockResponse().setBody(requests));
        Lua.call(() -> NormalEvent.getInstance().getAllRequestsForReward());
        Lua.awaitEvent("getAllRequestsForReward");
        assertEquals("chessInvite#room-5", Lua.result("getAllRequestsForReward"));
        // a request that names no sender is still this app's
        graph.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"67_1\",\"application\":{\"id\":\"000000000000000\"},"
                + "\"data\":\"chessInvite#room-6\"}]}"));
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().getAllRequestsForReward());
        Lua.awaitEvent("getAllRequestsForReward");
        assertEquals("chessInvite#room-6", Lua.result("getAllRequestsForReward"));
        assertEquals(1, Lua.callResult("getAllRequestsForReward"));

        // an invite link while the game runs
        graph.enqueue(new MockResponse().setBody(requests));
        Lua.clearEvent();
        // The link's action carries the app id. Its request_ids decode to "66_1,77", and the
        // matching request's data after '#' ("chessInvite#room-5") gives "room-5".
        Intent link = new Intent("com.facebook.application.000000000000000",
                Uri.parse("https://fb.example/app?request_ids=66_1%2C77&ref=notif"));
        // The link is delivered to the activity that is already running.
        controller.newIntent(link);
        Lua.awaitEvent("getAllRequestsForFbInvite");
        assertEquals("room-5", Lua.result("getAllRequestsForFbInvite"));
        assertEquals(1, Lua.callResult("getAllRequestsForFbInvite"));
    }

    @Test
    public void anInviteLinkThatStartsTheGameIsAnsweredWhenLuaAsks() {
        graph.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"66_1\",\"application\":{\"id\":\"000000000000000\"},"
                + "\"data\":\"chessInvite#room-8\",\"from\":{}}]}"));
        Intent link = new Intent("com.facebook.application.000000000000000",
                Uri.parse("https://fb.example/app?request_ids=66_1&ref=notif"));
        // Built from the link in a fresh process, the game holds the link until Lua calls fbJump.
        Lua.newProcess();
        activity = org.robolectric.Robolectric.buildActivity(GameActivity.class, link).setup().get();
        Lua.idle();
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().fbJump());
        Lua.idle();
        // a new process signs in first
        reply(Activity.RESULT_OK, new Intent().putExtra("access_token", "token-5"));
        Lua.awaitEvent("getAllRequestsForFbInvite");
        assertEquals("room-8", Lua.result("getAllRequestsForFbInvite"));
    }

    @Test
    public void theTokenTrackerFollowsTheTokenWhileWatched() {
        // While watching, the token set next is picked up by the game.
        Facebook.getInstance().startWatch();
        AccessToken.setCurrentAccessToken(new AccessToken("watched"));
        Lua.call(() -> NormalEvent.getInstance().getAllRequestsForReward());
        Lua.idle();
        // After stopWatch the token is set to null, but the game keeps "watched", so the next call
        // still sends a request.
        Facebook.getInstance().stopWatch();
        AccessToken.setCurrentAccessToken(null);
        // still the watched token: a request goes out
        graph.enqueue(new MockResponse().setBody("{\"data\":[]}"));
        Lua.call(() -> NormalEvent.getInstance().getAllRequestsForReward());
        Lua.awaitEvent("getAllRequestsForReward");
        // An empty data list is answered with this text.
        assertEquals("do not have request data", Lua.result("getAllRequestsForReward"));
    }
}
