/*
 * Replacement for the FishBun image picker, which no registry here serves: it keeps only the
 * members the app calls. startAlbum() opens FishBunActivity, which lets the system picker choose
 * the images and answers request 27 with their Uris under "intent_path", within the min/max counts.
 */
package com.sangcomz.fishbun;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class FishBun {

    public static final int ALBUM_REQUEST_CODE = 27;
    public static final String INTENT_PATH = "intent_path";
    static final String MIN_COUNT = "min_count";
    static final String MAX_COUNT = "max_count";

    private final Fragment fragment;
    private int minCount = 1;
    private int maxCount = 10;

    private FishBun(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(fragment);
    }

    public FishBun MultiPageMode() {
        return this;
    }

    public FishBun setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    public FishBun setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** The system picker draws its own bars, so the colours have nothing to paint. */
    public FishBun setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        return this;
    }

    public void startAlbum() {
        Intent intent = new Intent(fragment.getContext(), FishBunActivity.class)
                .putExtra(MIN_COUNT, minCount)
                .putExtra(MAX_COUNT, maxCount);
        fragment.startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }
}
