// Stand-in for the Umeng share SDK (6.0.x) UMImage: an image to share, given by URL (unused: nothing is shared).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * Keeps nothing; the SDK's image holds what it uploads.
     */
    public UMImage(Context context, String url) {
    }
}
