/*
 * Stand-in for com.google.firebase:firebase-dynamic-links: the Dynamic Links service that resolves
 * short links ended in 2025, so the real library can't resolve anything. This plain stand-in reads
 * the long form of a link that the starting intent carries: its "link" parameter is the deep link.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks sInstance = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return sInstance;
    }

    /**
     * @return a finished task with the deep link of the intent's dynamic link, null data when the
     * intent carries none
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
