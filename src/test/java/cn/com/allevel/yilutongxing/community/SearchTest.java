/*
 * Tests the search screen opened through the forum page's bridge. Results come in groups within
 * one ListView, and the adapter's view types tell title rows from results; types() turns them into
 * a string such as "-1,1,-1,2". A search runs from the search button or the Enter key. A group's
 * more link starts a new SearchActivity limited to that group's type.
 */
package cn.com.allevel.yilutongxing.community;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailActivity;
import cn.com.allevel.yilutongxing.userInterface.search.SearchActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** SEARCH-1..6: searching projects, people and posts, opening results, more, cancel. */
public class SearchTest extends CommunityTestSupport {

    /** The search screen as the forum page opens it with mobile.showSearch(type). */
    private static Activity openFromForumPage(String type) throws Exception {
        android.support.v4.app.FragmentActivity forum = openForum();
        // The bridge asks the forum to start SearchActivity; waitFor lets posted work run before
        // the intent is read.
        mobile(webView(forum)).showSearch(type);
        waitFor(() -> true);
        return open(started(forum, SearchActivity.class));
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    private static EditText input(Activity a) {
        return (EditText) a.findViewById(R.id.editText);
    }

    private static void search(Activity a, String key) throws Exception {
        input(a).setText(key);
        a.findViewById(R.id.search).performClick();
        settle();
    }

    /** The row types in list order: -1 group title, 0 person, 1 project, 2 post. */
    private static String types(Activity a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list(a).getCount(); i++) {
            // E.g. a title, a project, a title and a post give "-1,1,-1,2".
            b.append(b.length() > 0 ? "," : "").append(list(a).getAdapter().getItemViewType(i));
        }
        return b.toString();
    }

    @Test // SEARCH-1, with the rules: an empty keyword sends nothing and clears; titles only for two groups or more,
    // and only over groups with results
    public void resultsAreGroupedAndAnEmptyKeywordClearsThem() throws Exception {
        Activity s = openFromForumPage("-1");
        settle();
        // With no keyword the list is empty.
        assertEquals(0, list(s).getCount());

        search(s, "河道");
        // Projects and posts both match, so each group gets a title row.
        assertEquals("-1,1,-1,2", types(s));
        assertEquals("河道清洁行动", text(row(list(s), 1), R.id.title));
        assertEquals("求组队清理河道", text(row(list(s), 3), R.id.title));

        input(s).setText("小明");
        // Enter, sent as a key down and a key up, also runs the search.
        input(s).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input(s).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        // Only people match, so the single group shows without a title: "0".
        assertEquals("0", types(s));
        assertEquals("小明", text(row(list(s), 0), R.id.alias));

        // An empty keyword clears the list.
        search(s, "");
        assertEquals(0, list(s).getCount());
    }

    @Test // SEARCH-2, SEARCH-3, SEARCH-4
    public void aResultOpensItsProjectPersonOrPost() throws Exception {
        Activity s = openFromForumPage("-1");
        search(s, "小");
        // A project group and a people group with two people.
        assertEquals("-1,1,-1,0,0", types(s));
        // Row 1 is the first project after its title; row 3 is the first person.
        row(list(s), 1).performClick();
        assertEquals(101L, started(s, DetailActivity.class).getLongExtra("itemId", 0));
        row(list(s), 3).performClick();
        assertEquals(1L, started(s, UserActivity.class).getLongExtra("userId", 0));

        search(s, "河道");
        row(list(s), 3).performClick();
        Intent post = started(s, WebBrowserActivity.class);
        // A post result opens its pageUrl with the post title as the page title.
        assertEquals(server.posts.get(2L).get("pageUrl"), post.getStringExtra("web_url"));
        assertEquals("求组队清理河道", post.getStringExtra("web_title"));
    }

    @Test // SEARCH-5, SEARCH-6, and the rule: the hint names what a type searches
    public void moreSearchesOneGroupAndCancelCloses() throws Exception {
        Activity s = openFromForumPage("-1");
        search(s, "小");
        // Row 2 is the people group's title row, which holds the more link.
        row(list(s), 2).findViewById(R.id.more).performClick();
        Intent more = started(s, SearchActivity.class);
        // Type 0 is people, and the keyword is carried over.
        assertEquals(0, more.getIntExtra("type", -1));
        assertEquals("小", more.getStringExtra("key"));

        Activity people = open(more);
        settle();
        // The people-only screen shows two people and no title row.
        assertEquals("0,0", types(people));
        assertEquals("小", input(people).getText().toString());
        // The hint depends on the type, so the all-types and people screens differ.
        assertNotEquals(input(s).getHint().toString(), input(people).getHint().toString());

        people.findViewById(R.id.cancel).performClick();
        waitFor(people::isFinishing);
        assertTrue(people.isFinishing());
    }
}
