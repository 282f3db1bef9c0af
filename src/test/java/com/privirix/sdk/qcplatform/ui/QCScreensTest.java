/*
 * Runs the account login and user centre screens against a local stub account server built with
 * the app key from the manifest. Actions go through AdditionManager, which starts the screen
 * activities; started() catches each launch intent and builds the activity from it, and find and
 * click locate controls by their visible text or content description, so the tests follow the
 * labels a user sees. Results reach Unity as auth messages, which nextAuth reads in order from the
 * index seen. Server work is asynchronous, so waitFor idles the main looper and polls for up to 10
 * seconds.
 */
package com.privirix.sdk.qcplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.qc.R;
import com.privirix.sdk.unity.PriviRixUnityActivity;
import com.privirix.stubs.QCAccountServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QCScreensTest {
    private static final String ACC = "player@newson3.test";
    private QCAccountServer server;
    private PriviRixUnityActivity game;
    private int seen;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.setupActivity(PriviRixUnityActivity.class);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        server = new QCAccountServer(ToolUtil.FindManifestData("QCSDK_APPKEY"));
        server.start(18765);
        // Messages sent before this test are skipped, because nextAuth only reads from this index
        // onward.
        seen = UnityPlayer.sentMessages.size();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // Idling before each check lets callbacks posted to the main thread run; the do-while
            // makes sure the condition is checked before the first sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("timed out");
    }

    /** The next auth message Unity gets, with its args parsed. */
    private JSONObject nextAuth() throws Exception {
        JSONObject[] got = {null};
        waitFor(() -> {
            synchronized (UnityPlayer.sentMessages) {
                // Each unseen message is read once, and seen advances past non-auth events as
                // well, stopping at the first auth; the lock guards against senders on other
                // threads.
                while (got[0] == null && seen < UnityPlayer.sentMessages.size()) {
                    String m = UnityPlayer.sentMessages.get(seen++);
                    // A message has the form Name.Method(json), so the JSON lies between the first
                    // parenthesis and the last character; for example
                    // PriviRixSDK.OnAdditionEvent({...}) yields {...}.
                    JSONObject o = new JSONObject(m.substring(m.indexOf('(') + 1, m.length() - 1));
                    if (o.getString("event").equals("auth"))
                        got[0] = new JSONObject(o.getString("args")).put("errorCode", o.getInt("errorCode"));
                }
            }
            return got[0] != null;
        });
        return got[0];
    }

    private <T extends Activity> T started(Class<T> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        // The class check gives a clear failure when the wrong screen opens.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so it receives the extras the manager
        // sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private QCLoginActivity openLogin() {
        AdditionManager.evalAuth(new HashMap<String, String>());
        return started(QCLoginActivity.class);
    }

    /** The control in that panel whose text or description is that label. */
    private static View find(View v, String label) {
        // String.valueOf turns a missing description into "null"; a view matches by description
        // or, for text views, by text, and the depth-first search returns the first match.
        if (label.equals(String.valueOf(v.getContentDescription()))
                || v instanceof TextView && label.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null)
                return f;
        }
        return null;
    }

    private static View click(Activity a, int panel, int label) {
        View v = find(a.findViewById(panel), a.getString(label));
        v.performClick();
        return v;
    }

    /**
     * The arguments alternate view id and text, so (id1, "a", id2, "b") fills two fields.
     */
    private static void fill(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2)
            ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loginWindow() throws Exception {
        QCLoginActivity w = openLogin();
        assertFalse(shown(w, R.id.qc_lu_modify_pwd));
        click(w, R.id.qc_lu_login, R.string.qc_login_ui_quick_login);
        JSONObject auth = nextAuth();
        assertEquals(0, auth.getInt("errorCode"));
        assertTrue(auth.has("token") && auth.has("userid"));
        // Quick login answers with code 0, a token and a user id, and it closes the login window.
        assertTrue(w.isFinishing());

        w = openLogin();
        click(w, R.id.qc_lu_login, R.string.qc_login_ui_acc_login);
        fill(w, R.id.qc_lu_et_username, ACC, R.id.qc_lu_et_password, "abcde");
        click(w, R.id.qc_lu_acc_login, R.string.qc_login_ui_login);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled so the toast is posted; a five-character password gets the
        // enter-password notice, and the progress dialog is not left showing.
        assertEquals(w.getString(R.string.qc_login_ui_notify_enter_password), ShadowToast.getTextOfLatestToast());
        assertFalse(w.progDialog.isShowing());

        click(w, R.id.qc_lu_acc_login, R.string.qc_login_ui_back);
        click(w, R.id.qc_lu_login, R.string.qc_login_ui_register);
        fill(w, R.id.qc_lu_et_register_username, ACC, R.id.qc_lu_et_register_password, "secret1",
                R.id.qc_lu_et_re_register_password, "secret1");
        click(w, R.id.qc_lu_register_acc, R.string.qc_login_ui_register);
        String userid = nextAuth().getString("userid");
        assertTrue(w.isFinishing());

        // A new password by a mailed code: the window stays open on account login, account filled in.
        w = openLogin();
        click(w, R.id.qc_lu_login, R.string.qc_login_ui_acc_login);
        click(w, R.id.qc_lu_acc_login, R.string.qc_login_ui_forgot_pwd);
        fill(w, R.id.qc_lu_et_retrieve_email, ACC);
        Button send = (Button) click(w, R.id.qc_lu_retrieve_pwd, R.string.qc_login_ui_retrieve_pwd_lable);
        // The send-code button is disabled immediately after the click.
        assertFalse(send.isEnabled());
        // The stub server records the mailed code for each account, and the test types it back in.
        waitFor(() -> server.sentCode(ACC) != null);
        fill(w, R.id.qc_lu_et_retrieve_code, server.sentCode(ACC));
        click(w, R.id.qc_lu_retrieve_pwd, R.string.qc_login_ui_next);
        fill(w, R.id.qc_lu_et_modify_password, "secret2", R.id.qc_lu_et_re_modify_password, "secret2");
        click(w, R.id.qc_lu_modify_pwd, R.string.qc_login_ui_modify_pwd);
        // The lambda needs an effectively final copy of w.
        QCLoginActivity finalW = w;
        waitFor(() -> shown(finalW, R.id.qc_lu_acc_login));
        assertFalse(shown(w, R.id.qc_lu_modify_pwd) || w.isFinishing());
        assertEquals(ACC, text(w, R.id.qc_lu_et_username));
        assertEquals("", text(w, R.id.qc_lu_et_password));
        // 60 seconds on the main looper's clock re-enable the send button, a countdown that keeps
        // running after the panel changes.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(send.isEnabled());
        fill(w, R.id.qc_lu_et_password, "secret2");
        click(w, R.id.qc_lu_acc_login, R.string.qc_login_ui_login);
        // Logging in with the new password returns the same user id as the registration did, so
        // the change applied to that account.
        assertEquals(userid, nextAuth().getString("userid"));

        w = openLogin();
        click(w, R.id.qc_lu_head, R.string.qc_login_ui_close);
        // Closing the window reports the CanelOperation ordinal as the auth error code.
        assertEquals(QCErrorCode.CanelOperation.ordinal(), nextAuth().getInt("errorCode"));
        assertTrue(w.isFinishing());
    }

    @Test
    public void userCenter() throws Exception {
        AdditionManager.evalAdditions("showUserCenter", new HashMap<String, String>());
        shadowOf(Looper.getMainLooper()).idle();
        // With no one logged in, the user centre shows a toast and starts nothing.
        assertEquals(game.getString(R.string.qc_login_ui_notify_no_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        click(openLogin(), R.id.qc_lu_login, R.string.qc_login_ui_quick_login);
        nextAuth();
        AdditionManager.evalAdditions("showUserCenter", new HashMap<String, String>());
        QCUserCenterActivity c = started(QCUserCenterActivity.class);
        // After a quick login the user centre opens in its guest panel.
        assertTrue(shown(c, R.id.qc_lu_guest_center) && !shown(c, R.id.qc_lu_user_center));

        click(c, R.id.qc_lu_guest_center, R.string.qc_center_ui_stat_bind);
        fill(c, R.id.qc_lu_et_bind_username, ACC, R.id.qc_lu_et_bind_password, "secret1",
                R.id.qc_lu_et_re_bind_password, "secret1");
        click(c, R.id.qc_lu_bind_account, R.string.qc_center_ui_do_bind);
        // Binding an account switches to the user panel once the server answers, and the info text
        // then names the bound account.
        waitFor(() -> shown(c, R.id.qc_lu_user_center));
        assertFalse(shown(c, R.id.qc_lu_bind_account) || shown(c, R.id.qc_lu_tv_title_back));
        assertTrue(text(c, R.id.qc_lu_tx_acc_info).contains(ACC));

        click(c, R.id.qc_lu_user_center, R.string.qc_center_ui_stat_modify);
        fill(c, R.id.qc_lu_et_old_pwd, "secret1", R.id.qc_lu_et_new_password, "secret2",
                R.id.qc_lu_et_re_new_password, "secret2");
        click(c, R.id.qc_lu_modify_pwd, R.string.qc_center_ui_do_modify);
        // A successful change clears all three password fields, and the old-password field is
        // polled as the signal.
        waitFor(() -> text(c, R.id.qc_lu_et_old_pwd).isEmpty());
        assertEquals("", text(c, R.id.qc_lu_et_new_password) + text(c, R.id.qc_lu_et_re_new_password));
        assertTrue(shown(c, R.id.qc_lu_user_center));

        // The support entry starts an ACTION_SEND intent whose first recipient is the address in
        // qc_mail_send_to.
        click(c, R.id.qc_lu_user_center, R.string.qc_center_ui_kefu);
        Intent mail = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(c.getString(R.string.qc_mail_send_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
