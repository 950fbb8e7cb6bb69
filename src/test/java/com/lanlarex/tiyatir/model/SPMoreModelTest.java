package com.lanlarex.tiyatir.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanlarex.tiyatir.fragment.common.SPMoreFragment;
import com.lanlarex.tiyatir.general.SPConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The params a "more" link gives its list screen, page after page. */
@RunWith(RobolectricTestRunner.class)
public class SPMoreModelTest {

    @Test
    public void aMoreLinkGivesTheListItsApiOrderFilterAndPageSize() {
        SPMoreModel more = SPMoreModel.createFromUrl(
                "/more?api=vbook@book.all&type=book_list&column=2&order=top&filter=10&filter_field=category&filter_selected=11");
        assertEquals(SPBook.class, SPMoreFragment.modelClass(more));
        assertEquals("vbook@book.list", more.getApi());
        Map<String, String> p = more.getFilterParam();
        assertEquals(10, ((Object) p.get("per_page"))); // 2 columns x 5 rows
        assertEquals("DESC", p.get("order[view_count]"));
        assertEquals("11", p.get("having[category]"));

        // The filter bar took the preselected category (SPMoreFragment.loadFilterView), then the
        // user picks Text books, the newest first, and a category of their own.
        more.filterSelected = null;
        more.bookType = SPConstant.BookType.Text;
        more.orderType = SPConstant.OrderType.New;
        more.order = "new";
        more.filterNewSelected = "12";
        p = more.getFilterParam();
        assertEquals("12", p.get("having[category]"));
        assertEquals(2, ((Object) p.get("filter[content_type]")));
        assertEquals("DESC", p.get("order[created_at]"));
        assertFalse(p.containsKey("order[view_count]"));

        more.filterNewSelected = null; // "All" again
        assertFalse(more.getFilterParam().containsKey("having[category]"));

        // A list of collections, most viewed first.
        SPMoreModel lists = SPMoreModel.createFromUrl("/more?api=movie@list.all&type=movie_collection_list&order=top");
        assertEquals(SPMovieCollection.class, SPMoreFragment.modelClass(lists));
        assertEquals("DESC", lists.getFilterParam().get("order[view_count]"));
    }
}
