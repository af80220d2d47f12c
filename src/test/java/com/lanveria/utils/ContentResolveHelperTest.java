/*
 * Drives ContentResolveHelper against Robolectric's application context, checking that a stored
 * status reads back as written and that refresh rewrites a stored "1" as "3". Every call in the
 * test shares one stored value, so the order of the calls matters.
 */
package com.lanveria.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanveria.utils.application_data_share.ContentResolveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentResolveHelperTest {

    @Test
    public void providerStoresTheStatusAndRefreshMarksItHandled() {
        Context context = RuntimeEnvironment.getApplication();
        // nothing stored yet: the provider's -2, which refresh leaves alone
        assertEquals("-2", ContentResolveHelper.queryCKLDownloadStatus(context));
        ContentResolveHelper.refreshCKLDownloadStatus(context);
        assertEquals("-2", ContentResolveHelper.queryCKLDownloadStatus(context));

        ContentResolveHelper.updateCKLDownloadStatus(context, "1");
        assertEquals("1", ContentResolveHelper.queryCKLDownloadStatus(context));
        // Refresh acts on the value that update has just stored, so moving it before the update
        // would only repeat the unset case.
        ContentResolveHelper.refreshCKLDownloadStatus(context);
        assertEquals("3", ContentResolveHelper.queryCKLDownloadStatus(context));
    }
}
