package com.calvovan.features.search;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.calvovan.R;
import com.calvovan.features.feed.FeedGrievanceDetailActivity;
import com.calvovan.features.feed.FeedScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.calvovan.TestSupport.await;
import static com.calvovan.TestSupport.signedIn;
import static com.calvovan.TestSupport.next;
import static com.calvovan.TestSupport.row;
import static com.calvovan.TestSupport.server;
import static com.calvovan.TestSupport.settle;
import static com.calvovan.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed's search action; a query shows its matches, one that matches nothing says so. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        server();
        signedIn("1");
    }

    @Test
    public void aQueryShowsItsMatchesAndNoMatchSaysNoResults() {
        FeedScreenActivity feed = Robolectric.buildActivity(FeedScreenActivity.class).setup().get();
        shadowOf(feed).clickMenuItem(R.id.item_search);
        SearchActivity search = next(feed, SearchActivity.class);
        SearchView box = search.findViewById(R.id.id_sv_grievance_search);
        RecyclerView results = search.findViewById(R.id.id_rcv_search);
        View none = search.findViewById(R.id.id_tv_no_search_results);

        // "ROAD": the Roads category (#107, #102) and comments ("Station Road" #103, "over the road" #108)
        box.setQuery("ROAD", true);
        await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 4);
        String found = "";
        for (int i = 0; i < 4; i++) found += texts(row(results, i)).split("\n")[0];
        assertEquals("#103#107#108#102", found);
        assertEquals(View.GONE, none.getVisibility());

        // a new query empties the shown list at once: scrolling back before its reply is safe
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 400);
        results.scrollBy(0, 5000);
        box.setQuery("xyzzy", true);
        results.scrollBy(0, -5000);
        assertEquals(0, results.getChildCount());

        await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());

        // a new query replaces the results; a result opens under its owner's id
        box.setQuery("tap water", true);
        await(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getItemCount());
        row(results, 0).findViewById(R.id.id_layout_feed).performClick();
        FeedGrievanceDetailActivity detail = next(search, FeedGrievanceDetailActivity.class);
        await(() -> detail.findViewById(R.id.id_card_current_status).isShown());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("#106\n"));

        // #106's card, which had one type, shows both of #103's
        box.setQuery("street lights", true);
        await(() -> texts(row(results, 0)).startsWith("#103"));
        String card = texts(row(results, 0));
        assertTrue(card, card.contains("1.Street lights not working\n2.Frequent power cuts\n"));
    }

    @Test
    public void aSearchTheServerRefusesStopsTheProgressBar() {
        signedIn("99");   // a user the server does not know: the search answers an error
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.id_sv_grievance_search)).setQuery("road", true);
        settle();
        assertEquals(View.GONE, search.findViewById(R.id.view_progress_bar).getVisibility());
    }
}
