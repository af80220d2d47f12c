/*
 * Exercises StaticParameter's static activity-centre rules under Robolectric: parsing an activity
 * list, the flag that checkHuodongCount reports as the count changes, and the reachability probes
 * with their fallbacks. These fields are static and outlive a test, so setUp resets mid and
 * huodongAPI, and each test assigns the URLs it needs before a probe runs. Probes answer through a
 * LanveriaCallBack, which probe() collects with a timeout.
 */
package com.solmelor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solmelor.base.LanveriaCallBack;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The activity centre's data rules: the activity list, the new-activity flag and the probes. */
@RunWith(RobolectricTestRunner.class)
public class StaticParameterTest {

    /** A port nothing listens on. */
    private static final String CLOSED = "http://127.0.0.1:9/";

    /**
     * Every test starts from mid 42 on the shared LanveriaData and a fixed huodongAPI, whatever an
     * earlier test left there.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanveriaAPI.getInstance(activity).getLanveriaData(activity).setMid("42");
        StaticParameter.huodongAPI = "api=1";
    }

    @Test
    public void aListWithoutActivitiesIsNoList() {
        // A reply without actList gives null rather than an empty list.
        assertNull(StaticParameter.getDataList("{\"code\":1}"));
        assertEquals(1, StaticParameter.getDataList("{\"actList\":[{\"id\":\"11\"}]}").size());
    }

    @Test
    public void aNewActivityIsToldOnceAndKeptNew() {
        List<Integer> told = new ArrayList<>();
        LanveriaAPI.HuodongFlagCallBack callBack = new LanveriaAPI.HuodongFlagCallBack() {
            @Override
            public void LoadedSuccess(int status) {
                told.add(status);
            }

            @Override
            public void LoadedFailed(String error) {
                told.add(-1);
            }
        };
        // The first two calls take the count from none to one and their answers are discarded.
        // Only the jump from one to three activities is checked, and it must be reported as
        // NEW_ACTIVITY_FLAG exactly once and kept in huodong_count_flag.
        StaticParameter.checkHuodongCount("{\"actList\":[]}", callBack);
        StaticParameter.checkHuodongCount("{\"actList\":[{\"id\":\"1\"}]}", callBack);
        told.clear();
        StaticParameter.checkHuodongCount("{\"actList\":[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"}]}", callBack);
        assertEquals(List.of(StaticParameter.NEW_ACTIVITY_FLAG), told);
        assertEquals(StaticParameter.NEW_ACTIVITY_FLAG, StaticParameter.huodong_count_flag);
        told.clear();
        // The same three-entry list again does not grow the count, so the callback hears
        // HAS_ACTIVITY_FLAG instead.
        StaticParameter.checkHuodongCount("{\"actList\":[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"}]}", callBack);
        assertEquals(List.of(StaticParameter.HAS_ACTIVITY_FLAG), told);
    }

    /** Runs a probe and returns its one answer; fails if it answers again. */
    private static boolean probe(Consumer<LanveriaCallBack> check) throws InterruptedException {
        LinkedBlockingQueue<Boolean> answers = new LinkedBlockingQueue<>();
        check.accept(answers::add);
        // Waits up to ten seconds for the first answer. If none comes, answer is null and unboxing
        // it on return throws.
        Boolean answer = answers.poll(10, TimeUnit.SECONDS);
        // Waits a further 300 ms; any second answer, such as one from both a try and its fallback,
        // fails the test.
        assertEquals(null, answers.poll(300, TimeUnit.MILLISECONDS));
        return answer;
    }

    @Test
    public void eachProbeAnswersOnceForItsOwnTryAndTheCountFallbackFixesTheCountAddress() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Two empty responses, one for each probe that is expected to succeed.
            server.enqueue(new MockResponse());
            server.enqueue(new MockResponse());
            StaticParameter.huodongUrl = server.url("/index?").toString();
            StaticParameter.huodongCountUrl = server.url("/count?").toString();
            assertTrue(probe(StaticParameter::AutoNetWorkCheck));
            assertTrue(probe(StaticParameter::AutoHuodongCountCheck));

            // the probes fail, and so do the fallbacks
            StaticParameter.huodongUrl = CLOSED;
            StaticParameter.huodongCountUrl = CLOSED;
            StaticParameter.SecondUrl = CLOSED;
            // With every address closed, each probe and each fallback answers false exactly once.
            assertFalse(probe(StaticParameter::AutoNetWorkCheck));
            assertFalse(probe(StaticParameter::AutoNetWorkCheck2));
            assertFalse(probe(StaticParameter::AutoHuodongCountCheck));
            assertFalse(probe(StaticParameter::AutoHuodongCountCheck2));

            // the count probe fails and the fallback names the count address
            server.enqueue(new MockResponse().setBody("{\"act_push\":\"http://127.0.0.1:8/push?\"}"));
            StaticParameter.SecondUrl = server.url("/second").toString();
            StaticParameter.huodongUrl = "http://127.0.0.1:8/index?";
            // The fallback reads act_push from the SecondUrl reply, but the probe itself still
            // answers false.
            assertFalse(probe(StaticParameter::AutoHuodongCountCheck));
            assertEquals("http://127.0.0.1:8/push?&", StaticParameter.huodongCountUrl);
            assertEquals("http://127.0.0.1:8/index?", StaticParameter.huodongUrl);
        }
    }
}
