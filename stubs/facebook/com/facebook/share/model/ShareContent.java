/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook.share.model;

import android.content.Intent;

/** What a share dialog sends the Facebook app. */
public interface ShareContent {
    Intent toIntent();
}
