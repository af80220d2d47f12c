package com.lanveria.admobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.admobile.db.AdDataBaseManager;
import com.lanveria.admobile.entity.BasicMessageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdDataBaseManagerTest {

    @Test
    public void storesReadsAndDeletesReportsByRecordId() {
        AdDataBaseManager db = AdDataBaseManager.getInstance(RuntimeEnvironment.getApplication());
        BasicMessageData data = new BasicMessageData();
        data.recordId = "r1";
        data.eventType = "4";
        data.amount = "10";
        data.serverUrl = "http://127.0.0.1/report";
        data.androidId = "aid";

        assertTrue(db.insert(data));
        List<BasicMessageData> rows = db.queryReportData();
        assertEquals(1, rows.size());
        assertEquals("r1", rows.get(0).recordId);
        assertEquals("4", rows.get(0).eventType);
        assertEquals("10", rows.get(0).amount);
        assertEquals("http://127.0.0.1/report", rows.get(0).serverUrl);
        assertEquals("aid", rows.get(0).androidId);

        assertFalse(db.delete("unknown"));
        assertTrue(db.delete("r1"));
        assertTrue(db.queryReportData().isEmpty());
    }
}
