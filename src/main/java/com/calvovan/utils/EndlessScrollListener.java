package com.calvovan.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when the list is scrolled near its end. onLoadMore is called once, then
 * not again until the item count grows (the page arrived); if the count shrinks (the caller
 * cleared the list to refresh), the listener starts over from the first page.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items before the end loading starts (per column for a staggered grid).
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE = 1;

    private final RecyclerView.LayoutManager mLayoutManager;
    private final int mVisibleThreshold;
    private int mCurrentPage = STARTING_PAGE;
    private int mPreviousTotalItemCount = 0;
    /**
     * True while a page is awaited: from creation (the first page is loading) and after each
     * onLoadMore, until the item count grows.
     */
    private boolean mLoading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mVisibleThreshold = VISIBLE_THRESHOLD;
    }

    public EndlessScrollListener(StaggeredGridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mVisibleThreshold = VISIBLE_THRESHOLD * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();

        if (totalItemCount < mPreviousTotalItemCount) {
            // The list was cleared or shortened: start again from the first page.
            mCurrentPage = STARTING_PAGE;
            mPreviousTotalItemCount = totalItemCount;
            mLoading = false;
        }

        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            // The requested page has arrived.
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
        }

        // An empty list has no end to scroll to; its first page is loaded by the caller.
        if (!mLoading && totalItemCount > 0
                && getLastVisibleItemPosition() + mVisibleThreshold >= totalItemCount) {
            mCurrentPage++;
            mLoading = true;
            mPreviousTotalItemCount = totalItemCount;
            onLoadMore(mCurrentPage, totalItemCount, view);
        }
    }

    private int getLastVisibleItemPosition() {
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int position : lastPositions) {
                max = Math.max(max, position);
            }
            return max;
        }
        return ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
    }

    /**
     * Loads the given page; totalItemsCount is the number of items the list holds now.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

}
