/*
 * Round-trips one ad report through the AdDataBaseManager singleton, which is backed by the
 * Robolectric application. The test inserts a report, reads its fields back by record id, then
 * deletes it. Rows are looked up by record id and not by position, so reports already in the store
 * do not disturb the check.
 */
package com.lanveria.admobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

    /** The row of that record; the store may hold other reports. */
    private static BasicMessageData find(List<BasicMessageData> rows, String recordId) {
        for (BasicMessageData row : rows) {
            if (recordId.equals(row.recordId)) {
                return row;
            }
        }
        // Returning null for a missing record id lets the final assertion confirm that the row is
        // gone.
        return null;
    }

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
        BasicMessageData row = find(db.queryReportData(), "r1");
        assertEquals("4", row.eventType);
        assertEquals("10", row.amount);
        assertEquals("http://127.0.0.1/report", row.serverUrl);
        assertEquals("aid", row.androidId);

        // Deleting a record id the store never held reports false, while deleting the stored one
        // reports true.
        assertFalse(db.delete("unknown"));
        assertTrue(db.delete("r1"));
        assertNull(find(db.queryReportData(), "r1"));
    }
}
