/*
 * Stand-in for com.google.firebase:firebase-dynamic-links (see FirebaseDynamicLinks): the deep
 * link that a dynamic link leads to.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri mLink;

    PendingDynamicLinkData(Uri link) {
        mLink = link;
    }

    public Uri getLink() {
        return mLink;
    }
}
