/*
 * Drives the app's sign-in, registration, logout and visibility switches through Robolectric
 * against a LocalService that answers named endpoints with canned JSON and keeps what each
 * endpoint was sent. Each test puts replies into service.replies before it touches a screen. It
 * then acts through the Screens helpers or direct clicks and waits with LocalService.waitFor or
 * Screens.idleUntil for the UI to settle. Finally it checks the user stored in the SettingUtil
 * singleton and the recorded request bodies. VersionDef's static chat host and port are set before
 * each test, and the service is stopped after it.
 */
package com.synoria.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.synoria.jobs.Screens.loginPage;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.ListView;

import com.synoria.StartAppTest;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.IDDCodeActivity;
import com.synoria.jobs.Screens;
import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.fragments.PersonalInfoFragment;
import com.synoria.buz.login.fragments.RegisterFragment;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** Job 13: sign-in from the login screen against a local user service. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * One service per test; its replies map is keyed by endpoint name, and request(name) gives the
     * body that endpoint received, which is null until it has been called, as the logout wait
     * relies on.
     */
    private LocalService service;

    @Before
    public void startService() throws Exception {
        // A new service each time keeps one test's canned replies and recorded requests out of the
        // next test.
        service = new LocalService();
        // The VersionDef fields are static and read by the app later, so they must be set before
        // StartAppTest.start() in any test.
        VersionDef.XMPP_HOST = "127.0.0.1"; // no chat server: a closed port of this machine
        VersionDef.XMPP_PORT = 9;
    }

    @After
    public void stopService() {
        // JUnit runs this after failing tests too, so the service is stopped whatever the outcome.
        service.stop();
    }

    /** From the start: the chat search sends the signed-out user to the login page, which is filled in and sent. */
    private LoginActivity openLoginWith(String mobile, String password, boolean pickCode) throws Exception {
        LoginActivity activity = Screens.openLogin(StartAppTest.start());
        if (pickCode) { // the country chosen on the code list
            loginPage(activity).findViewById(R.id.ll_region).performClick();
            // Screens.next takes the IDDCodeActivity that the region row started from the login
            // activity.
            IDDCodeActivity codes = Screens.next(activity, IDDCodeActivity.class).get();
            ListView list = ((LetterListView) codes.findViewById(R.id.lv)).getListView();
            // Scans the rows until the code list is finishing, which the click on the CN row
            // causes; null items are skipped; if no row matches, every row is checked and nothing
            // is clicked.
            for (int i = 0; i < list.getAdapter().getCount() && !codes.isFinishing(); i++) {
                IDDCodeBean country = (IDDCodeBean) list.getAdapter().getItem(i);
                if (country != null && "CN".equals(country.getCountryAbbreviation())) {
                    // No row view is needed here: position and id are both the row index i.
                    list.performItemClick(null, i, i);
                }
            }
            // Hands the finished code list's result back to the login activity before the form is
            // filled.
            Screens.returnResult(activity, codes);
        }
        View page = loginPage(activity);
        ((EditText) page.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        // The request is sent asynchronously; the tests wait on the service or on the activity,
        // not here.
        page.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheUserAndClosesTheScreen() throws Exception {
        // The four endpoints the sign-in reaches; the user info with an image and the POI list
        // with one photo entry make the user complete enough for the screen to close.
        service.replies.put("login.do", "{\"code\":\"00\",\"id\":42,\"loginId\":\"L42\"}");
        service.replies.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Ann\",\"image\":\"http://127.0.0.1:1/a.jpg\",\"gender\":2}");
        service.replies.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Oslo\",\"avatar\":\"a.jpg\"}");
        service.replies.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"photos\":[{}]}]}");
        // pickCode is true, so the CN row is chosen and the stored mobile becomes
        // "CN-+86-13800000000": country abbreviation, dialling code and number joined by hyphens.
        LoginActivity activity = openLoginWith("13800000000", "secret1", true);
        // Looked up before waiting, while the activity's views are still current.
        View page = activity.findViewById(R.id.view_loginout);
        LocalService.waitFor(activity::isFinishing);

        // a user with a photo and a filled page is done: the screen closes
        assertTrue(activity.isFinishing());

        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(42, SettingUtil.getInstance().getUserId());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.nickName)).getText().toString());
        assertEquals("CN-+86-13800000000", SettingUtil.getInstance().getDefaultMobile());
        String login = service.request("login.do");
        // The password goes out as SHA1Util.Md5 of the typed text; the next check makes sure the
        // plain text never appears in the body.
        assertTrue(login, login.contains("password=" + SHA1Util.Md5("secret1")));
        assertTrue(login, !login.contains("secret1"));
    }

    @Test
    @Config(qualifiers = "en-rUS") // a phone in the United States
    public void wrongPasswordWithoutAPickedCodeStoresNoUserAndOffersRegistration() throws Exception {
        // Only login.do is answered; code "02" is the refusal that must leave the user signed out.
        service.replies.put("login.do", "{\"code\":\"02\"}");
        // no dialling code picked: the phone's country's (+1) is sent
        LoginActivity activity = openLoginWith("13800000000", "wrong12", false);
        // Page 1 of the pager is the registration page that a wrong password leads to.
        LocalService.waitFor(() -> activity.viewPager.getCurrentItem() == 1);

        assertEquals(1, activity.viewPager.getCurrentItem());
        // -1 is the stored user id when nobody is signed in.
        assertEquals(-1, SettingUtil.getInstance().getUserId());
        assertEquals(activity.getString(R.string.sAlertWrongLogin), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_login).getVisibility());
        String login = service.request("login.do");
        // "%2B1" is the URL-encoded "+1", the dialling code taken from the en-rUS locale
        // qualifier.
        assertTrue(login, login.contains("%2B1"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void registrationSignsTheNewUserInAndLeadsToThePhotoPage() throws Exception {
        service.replies.put("login.do", "{\"code\":\"00\",\"id\":43,\"loginId\":\"L43\"}");
        service.replies.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Bea\",\"gender\":2}");
        // An empty avatar and an empty POI list below mean the new user has no photo, which keeps
        // the screen open at the photo page.
        service.replies.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"0\",\"city\":\"\",\"avatar\":\"\"}");
        service.replies.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[]}");
        LoginActivity activity = Screens.openLogin(StartAppTest.start());
        // The mobile "2125550100" checked below is not passed here, so it comes from
        // Screens.register.
        Screens.register(activity, "secret2"); // no dialling code picked: the phone's country's is used
        LocalService.waitFor(() -> activity.viewPager.getCurrentItem() == 2);

        String added = service.request("addUser.do");
        // A single assertion with the body as message: hashed password, gender and mobile present,
        // plain password absent.
        assertTrue(added, added.contains("password=" + SHA1Util.Md5("secret2")) && added.contains("gender=2")
                && added.contains("mobile=2125550100") && !added.contains("secret2"));
        assertEquals(43, SettingUtil.getInstance().getUserId());
        // Same stored format as the CN case, now with the locale's "US" and "+1".
        assertEquals("US-+1-2125550100", SettingUtil.getInstance().getDefaultMobile());
        // no photo yet: the photo page is next, and the call center chat opens
        assertEquals(2, activity.viewPager.getCurrentItem());
        // Robolectric's record of the activities this one started shows that the chat screen was
        // launched.
        assertEquals(CallcenterChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutOnTheInfoPageSignsTheUserOut() throws Exception {
        service.replies.put("login.do", "{\"code\":\"00\",\"id\":42,\"loginId\":\"L42\"}");
        service.replies.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Ann\",\"gender\":2}");
        service.replies.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"0\",\"city\":\"\",\"avatar\":\"\"}");
        service.replies.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[]}");
        LoginActivity activity = Screens.openLogin(StartAppTest.start());
        // With no photo the login activity is not finished, so the info fragment can be looked up
        // on it.
        Screens.logIn(activity, "13800000000", "secret1"); // no photo yet: the screen stays, with the info page
        // findFirst().get() throws if no PersonalInfoFragment is attached, which fails the test
        // there.
        View info = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonalInfoFragment).findFirst().get().getView();
        info.findViewById(R.id.logout).performClick();
        // Waits for both the request and the cleared user id, because the following assertions
        // need both.
        LocalService.waitFor(() -> service.request("logout.do") != null && SettingUtil.getInstance().getUserId() < 0);

        assertEquals(-1, SettingUtil.getInstance().getUserId());
        assertTrue(service.request("logout.do").contains("id=42"));
        assertEquals(View.VISIBLE, loginPage(activity).findViewById(R.id.view_login).getVisibility());
        // After logout, slot 1 of the pager adapter holds a RegisterFragment again.
        assertTrue(activity.slidTabAdapter.getItem(1) instanceof RegisterFragment); // the info page gives way to registration
    }

    @Test
    public void aPhoneNumberTooLongIsAskedForAgainOnRegistration() throws Exception {
        LoginActivity activity = Screens.openLogin(StartAppTest.start());
        loginPage(activity).findViewById(R.id.register).performClick();
        // Lets the fragment transaction run so that RegisterFragment is in the fragment manager.
        Screens.idle();
        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RegisterFragment).findFirst().get().getView();
        ((EditText) page.findViewById(R.id.regis_et_phone)).setText("21255501002125550100");
        page.findViewById(R.id.register_submit).performClick();
        // Checked right after the click with no idling, and no canned reply is set for
        // registration.
        assertEquals(activity.getString(R.string.sAlertInputMobile), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signed in, the home menu's visibility switches: a refused profile fetch closes the loading
     * dialog; turning public on again after the contacts were turned off also shows the user to them.
     */
    @Test
    public void theMenusPublicSwitchAlsoShowsTheUserToTheContacts() throws Exception {
        // Only login is answered at first; the profile replies are set right before each switch
        // below.
        service.replies.put("login.do", "{\"code\":\"00\",\"id\":42,\"loginId\":\"L42\"}");
        Activity home = StartAppTest.start();
        Screens.logIn(Screens.openLogin(home), "13800000000", "secret1");
        // Back on the home activity, whose menu holds the public and contacts switches.
        Screens.comeBack(home);
        home.findViewById(R.id.btnMenuView).performClick();

        service.replies.put("getBoobuzInfor.do", "{\"code\":\"01\"}");
        home.findViewById(R.id.buz_public_view).performClick();
        // The static dialog is read right after the click, so it is the loading dialog that this
        // switch opened.
        Dialog loading = DialogShowLogic.dialog;
        // idleUntil returns false if the condition never holds, so the assert fails instead of
        // hanging.
        assertTrue(Screens.idleUntil(() -> !loading.isShowing()));
        assertEquals(home.getString(R.string.sAlertModifyFail), ShadowToast.getTextOfLatestToast());

        // Every later profile fetch gets this success reply, for both switches below.
        service.replies.put("getBoobuzInfor.do", "{\"code\":\"00\",\"city\":\"Oslo\",\"country\":\"NO\","
                + "\"language\":\"en\",\"avatar\":\"1\",\"category\":\"1\"}");
        home.findViewById(R.id.buz_contact_view).performClick(); // contacts off, and so public off
        assertTrue(Screens.idleUntil(() -> !SettingUtil.getInstance().getIsPublic()));
        home.findViewById(R.id.buz_public_view).performClick();
        assertTrue(Screens.idleUntil(() -> SettingUtil.getInstance().getIsPublic()));
        // Turning public back on also sets show-on-map, the contacts' visibility.
        assertTrue(SettingUtil.getInstance().isShowMeOnMap());
    }
}
