package com.synoria.jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.synoria.CTopWnd;
import com.synoria.billing.GooglePlayBilling;
import com.synoria.db.MapExpireTimeOperDb;
import com.synoria.map.MapPurchaseActivity;
import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.map.bean.MapPriceBean;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 12: the map purchase page and the billing checks behind it. */
@RunWith(RobolectricTestRunner.class)
public class MapPurchaseTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void purchasePageListsPricesAndKeepsAPerpetualPackageUnbuyable() throws Exception {
        MapExpireTimeBean owned = new MapExpireTimeBean();
        owned.setPackageId("country_1000000");
        owned.setOptionType(0);
        owned.setBeginTime(System.currentTimeMillis());
        owned.setExpireTime(System.currentTimeMillis() + 36000 * DAY);
        MapExpireTimeOperDb.getInstance().saveOrUpdate(owned);
        try (LocalServer server = new LocalServer()) {
            StringBuilder infor = new StringBuilder();
            for (int id = 1; id <= 20; id++) {
                infor.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"price\":").append(id + 0.5);
                infor.append('}');
            }
            server.answers.put("queryPrice.do", "{\"code\":\"00\",\"infor\":[" + infor + "]}");
            VersionDef.MAPPURCHASEURL = server.url();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapPurchaseActivity.class)
                    .putExtra("countryId", 1000000).putExtra("countryName", "Testland");
            MapPurchaseActivity activity = Robolectric.buildActivity(MapPurchaseActivity.class, intent).setup().get();
            ListView list = activity.findViewById(com.synoria.buz.R.id.mlistview);
            assertTrue(LocalServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));

            assertEquals(8, list.getAdapter().getCount());
            MapPriceBean single = (MapPriceBean) list.getAdapter().getItem(0);
            MapPriceBean group = (MapPriceBean) list.getAdapter().getItem(3);
            assertEquals(7.5f, single.getPrice(), 0.001f);
            assertFalse(single.isbCanBuy());
            assertTrue(group.isbCanBuy());
            TextView navi = activity.findViewById(com.synoria.buz.R.id.textview_navi_expiretime);
            assertEquals(activity.getString(com.dorlanor.R.string.sPerpetualPaid), navi.getText().toString());

            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals(activity.getString(com.dorlanor.R.string.sPerpetualPaid), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void priceServerFailureClosesThePage() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("queryPrice.do", "{\"code\":\"99\"}");
            VersionDef.MAPPURCHASEURL = server.url();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapPurchaseActivity.class)
                    .putExtra("countryId", 1000000).putExtra("countryName", "Testland");
            MapPurchaseActivity activity = Robolectric.buildActivity(MapPurchaseActivity.class, intent).setup().get();
            assertTrue(LocalServer.idleUntil(activity::isFinishing));
        }
    }

    @Test
    public void theServersExpiryDecidesWhetherThePurchasePageOpens() throws Exception {
        try (LocalServer server = new LocalServer()) {
            VersionDef.MAPPURCHASEURL = server.url();
            long now = System.currentTimeMillis();
            assertEquals(MapPurchaseLogic.RESULT_ALREADY_PAID, jump(server, now + 10 * DAY));
            assertEquals(now + 10 * DAY, MapExpireTimeOperDb.getInstance().getRecordByPackageId("countrygroup_2", 0).getExpireTime());
            assertEquals(MapPurchaseLogic.RESULT_OK, jump(server, now - DAY));
            server.answers.put("queryExpireTime.do", "{\"code\":\"99\"}");
            List<Integer> got = new java.util.concurrent.CopyOnWriteArrayList<>();
            MapPurchaseLogic.getInstance().jumpToPurchasePage(2000000, got::add);
            assertTrue(LocalServer.idleUntil(() -> got.size() == 1));
            assertEquals(MapPurchaseLogic.RESULT_NET_ERROR, (int) got.get(0));
        }
    }

    /** Asks before opening the page for country 2000000, whose navigation group 2 the server says runs to expiry. */
    private static int jump(LocalServer server, long expiry) {
        server.answers.put("queryExpireTime.do", "{\"code\":\"00\",\"eType\":1,\"data\":[{\"packageId\":\"countrygroup_2\","
                + "\"optionType\":0,\"beginTime\":1,\"expireTime\":" + expiry + "}]}");
        List<Integer> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        MapPurchaseLogic.getInstance().jumpToPurchasePage(2000000, got::add);
        assertTrue(LocalServer.idleUntil(() -> got.size() == 1));
        return got.get(0);
    }

    @Test
    public void drivingPastTheFreeDistanceEndsTheTrial() {
        CTopWnd engine = SynoriaApplication.m_topWnd;
        long now = System.currentTimeMillis() / 1000;
        int germany = 6000000;
        // the engine reports the metres driven as it navigates: 10000 km and 600 m are still free
        engine.JavaAddUserDis(10000600, germany, now);
        assertFalse(engine.JavaIsExpired(germany, now, CTopWnd.PRODUCT_CATEGORY_NAVIGATION));
        engine.JavaAddUserDis(400, germany, now);
        assertTrue(engine.JavaIsExpired(germany, now, CTopWnd.PRODUCT_CATEGORY_NAVIGATION));
    }
}
