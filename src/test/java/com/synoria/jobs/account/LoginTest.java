package com.synoria.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.fragments.LoginFragment;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

/** Job 13: sign-in from the login screen against a local user service. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private HttpServer server;
    /** Reply by the last part of the request path; a missing one answers code "00". */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            requests.add(path + "?" + exchange.getRequestURI().getRawQuery() + "&" + body);
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] out = replies.getOrDefault(name, "{\"code\":\"00\"}").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        VersionDef.SERVICEURL = CommonVersionDef.SERVICEURL = base + "outer/";
        VersionDef.UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL = base + "social/";
        // the service keeps the address it was made with
        Field instance = HttpServicesImp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoginActivity openLoginWith(String mobile, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("showPos", 0);
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class, intent).create().start().postCreate(null);
        // Pages 3-4 read R.styleable.myView at indexes above its 6 entries (values gap, reported):
        // only the login and register pages are laid out here.
        controller.get().viewPager.setOffscreenPageLimit(1);
        LoginActivity activity = controller.resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                fragment = (LoginFragment) f;
            }
        }
        // the country chosen on the code list (IDDCodeActivity's answer)
        fragment.onActivityResult(301, Activity.RESULT_OK,
                new Intent().putExtra("info", "China  +86").putExtra("nationalAbb", "CN"));
        View page = fragment.getView();
        ((EditText) page.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheUserAndClosesTheScreen() throws Exception {
        replies.put("login.do", "{\"code\":\"00\",\"id\":42,\"loginId\":\"L42\"}");
        replies.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Ann\",\"image\":\"http://127.0.0.1:1/a.jpg\",\"gender\":2}");
        replies.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Oslo\",\"avatar\":\"a.jpg\"}");
        replies.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"photos\":[{}]}]}");
        LoginActivity activity = openLoginWith("13800000000", "secret1");
        View page = activity.findViewById(R.id.view_loginout);
        waitFor(activity::isFinishing);

        // a user with a photo and a filled page is done: the screen closes
        assertTrue(activity.isFinishing());

        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(42, SettingUtil.getInstance().getUserId());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.nickName)).getText().toString());
        assertEquals("CN-+86-13800000000", SettingUtil.getInstance().getDefaultMobile());
        String login = requests.stream().filter(r -> r.contains("login.do")).findFirst().get();
        assertTrue(login, login.contains("password=" + SHA1Util.Md5("secret1")));
        assertTrue(login, !login.contains("secret1"));
    }

    @Test
    public void wrongPasswordStoresNoUserAndOffersRegistration() throws Exception {
        replies.put("login.do", "{\"code\":\"02\"}");
        LoginActivity activity = openLoginWith("13800000000", "wrong12");
        waitFor(() -> activity.viewPager.getCurrentItem() == 1);

        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(-1, SettingUtil.getInstance().getUserId());
        assertEquals(activity.getString(R.string.sAlertWrongLogin), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_login).getVisibility());
    }
}
