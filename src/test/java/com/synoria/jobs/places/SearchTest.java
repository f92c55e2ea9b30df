package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.db.shareDb.bean.PoiHistoryRecordBean;
import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.StartAppTest;
import com.synoria.bean.SearchResultItem;
import com.synoria.chat.activitys.BuzMainActivity;
import com.synoria.db.OperDb;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.buz.R;
import com.synoria.map.MoreSearchActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.logics.PoiHistoryLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen as the home screen opens it; the "more" list of a result category; the address history that a tapped result writes; the POI type history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The engine stand-in with a map that holds two places, found by any part of their names. */
    @Implements(CTopWnd.class)
    public static class PlacesEngine extends ShadowCTopWnd {
        static final List<String> asked = new ArrayList<>();

        @Implementation
        public static SearchResultItem[] Search(String szKey, boolean bOnline, boolean bOnlyCurrentFile, int nEnginType) {
            asked.add(szKey);
            List<SearchResultItem> found = new ArrayList<>();
            String[] names = {"Old Harbour", "Harbour Bridge"};
            for (int i = 0; i < names.length; i++) {
                if (names[i].toLowerCase().contains(szKey.toLowerCase())) {
                    SearchResultItem item = new SearchResultItem();
                    item.m_strResultText = item.m_strSimpleName = names[i];
                    item.m_eItemCategory = 1;
                    item.m_fx = 10.5f + i;
                    item.m_fy = 59.9f;
                    found.add(item);
                }
            }
            return found.toArray(new SearchResultItem[0]);
        }

        @Implementation
        public static boolean HasResultInLastSearch() {
            return true;
        }
    }

    private static void idle() {
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home screen's search field and types the text into the search screen, Enter last. */
    private static SearchActivity search(Activity home, String text) {
        home.findViewById(R.id.ll_select_city).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        EditText edit = (EditText) search.findViewById(com.dorlanor.R.id.search_edit);
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        return search;
    }

    @Test
    @Config(shadows = PlacesEngine.class)
    public void pickedPlacesAreListedUnderRecentNewestFirst() {
        BuzMainActivity home = Robolectric.buildActivity(BuzMainActivity.class).setup().get();
        for (String key : new String[] {"harbour", "bridge"}) {
            SearchActivity search = search(home, key);
            ((ListView) search.findViewById(R.id.search_result_listView)).performItemClick(null, 1, 1);
            idle();
            assertTrue(search.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        SearchActivity again = search(home, "");
        ListView recent = (ListView) again.findViewById(R.id.history_list_view);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            if (recent.getAdapter().getItem(i) instanceof AdressHistoryRecordBean) {
                listed.add(((AdressHistoryRecordBean) recent.getAdapter().getItem(i)).getsPlaceName());
            }
        }
        // newest first: what other tests of this run saved comes after
        assertEquals(Arrays.asList("Harbour Bridge", "Old Harbour"), listed.subList(0, 2));
    }

    /** From the start: the home screen's search field; a tap on a tab of the search screen shows its page. */
    @Test
    public void theSearchScreensTabsTakeATap() {
        Activity home = StartAppTest.start();
        home.findViewById(R.id.ll_select_city).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        ViewGroup tabs = search.findViewById(com.dorlanor.R.id.tab_layout);
        ViewPager pages = search.findViewById(R.id.search_viewpager);
        for (int tab : new int[] {2, 0}) {
            tabs.getChildAt(tab).performClick();
            assertEquals(tab, pages.getCurrentItem());
        }
    }

    @Test
    @Config(shadows = PlacesEngine.class)
    public void anEmptySearchStartsNothing() {
        BuzMainActivity home = Robolectric.buildActivity(BuzMainActivity.class).setup().get();
        PlacesEngine.asked.clear();
        SearchActivity search = search(home, "");

        assertEquals(0, PlacesEngine.asked.size());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_listView).getVisibility());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aTypedQueryWithoutMatchesShowsTheNoResultTip() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("isShowMapSelectedBtn", true);
        SynoriaApplication.currState = 6;
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText edit = (EditText) activity.findViewById(com.dorlanor.R.id.search_edit);
        edit.setText("museum");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Set Location Tip", edit.getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_result_listView).getVisibility());
        assertEquals("Search Tip2", ((TextView) activity.findViewById(R.id.no_search_result_tip_tv)).getText().toString());
    }

    @Test
    public void aMoreRowOfTheSecondGroupOpensItsCategoryList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreSearchActivity.class)
                .putExtra("category", 554).putExtra("keyWord", "museum");
        MoreSearchActivity activity = Robolectric.buildActivity(MoreSearchActivity.class, intent).setup().get();
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("More results (504)", ((TextView) activity.findViewById(com.dorlanor.R.id.top_bar_title)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void aTappedResultIsKeptOnceInTheAddressHistory() {
        SearchResultItem item = new SearchResultItem();
        item.m_strResultText = "Central Station";
        item.m_fx = 2.35f;
        item.m_fy = 48.85f;
        item.m_eItemCategory = 1;
        item.m_OrigPoitype = 12;
        SearchLogic.getInstance().saveHistoryItem(item);
        SearchLogic.getInstance().saveHistoryItem(item);

        List<AdressHistoryRecordBean> history = OperSDDb.getInstance().getAllHistoryRecords();
        assertEquals(1, history.size());
        assertEquals("Central Station", history.get(0).getsPlaceName());
    }

    @Test
    public void thePoiTypeHistoryHoldsOneRowPerType() {
        PoiHistoryLogic.insertPoiHistory(5);
        PoiHistoryLogic.insertPoiHistory(7);
        PoiHistoryLogic.insertPoiHistory(5);

        List<PoiHistoryRecordBean> types = OperDb.getInstance().findAllPoiHr();
        assertEquals(2, types.size());
        assertEquals(7 + 5, types.get(0).getnPoitype() + types.get(1).getnPoitype());
    }
}
