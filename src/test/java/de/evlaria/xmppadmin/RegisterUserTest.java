/*
 * Drives RegisterUser against a live XMPP server on localhost. Each test first stores admin
 * credentials through AdminLoginTest.login, fills in and submits the registration form, and then
 * polls the main looper until the activity reports back with a toast or starts another activity.
 * Success is confirmed by logging in as the new account directly with Smack. A duplicate account
 * must produce the server's conflict error. A wrong admin password must hide the progress view and
 * close the connection the activity opened.
 */
package de.evlaria.xmppadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs against the server that xmpp-server.sh starts (admin@localhost). */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserTest {

    @Test
    public void newAccountIsCreatedAndCanLogIn() throws Exception {
        // System.nanoTime makes the local part differ on every run, so the account cannot already
        // exist from an earlier run against the same server.
        String jid = "user" + System.nanoTime() + "@localhost";
        RegisterUser register = register("secret", jid, "pw");
        await(register, 20000);
        assertEquals(register.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
        MainActivityTest.assertOpens(register, MainActivity.class, R.id.buttonAdminLogin);

        XMPPTCPConnection user = new XMPPTCPConnection(jid, "pw");
        user.connect().login();
        user.disconnect();
    }

    @Test
    public void existingAccountIsRefusedWithTheServersError() throws Exception {
        RegisterUser register = register("secret", "admin@localhost", "pw");
        await(register, 20000);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(register.getString(R.string.toast_fail)) && toast.contains("conflict"));
        // Null means a failed registration stays on the form instead of returning home.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void wrongAdminPasswordIsShownAndTheConnectionClosed() throws Exception {
        List<XMPPConnection> opened = new CopyOnWriteArrayList<>();
        // Records every connection Smack creates from this point on; opened.get(0) below takes the
        // first one as the activity's connection.
        XMPPConnectionRegistry.addConnectionCreationListener(opened::add);
        RegisterUser register = register("wrong", "user" + System.nanoTime() + "@localhost", "pw");
        await(register, 20000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(register.getString(R.string.toast_fail)));
        assertEquals(View.GONE, register.findViewById(R.id.registerProgress).getVisibility());
        assertNull(shadowOf(register).getNextStartedActivity());
        // The close may land after the toast, so this polls at most 100 times with a 50 ms pause,
        // about 5 seconds, before the final check.
        for (int i = 0; i < 100 && opened.get(0).isConnected(); i++) {
            Thread.sleep(50);
        }
        assertFalse(opened.get(0).isConnected());
    }

    /** Stores the admin through AdminLogin, then submits the new account on RegisterUser. */
    private static RegisterUser register(String adminPassword, String jid, String password) {
        // Pops the intent the login click started, so the started-activity checks in the tests see
        // only what RegisterUser starts.
        shadowOf(AdminLoginTest.login("admin@localhost", adminPassword)).getNextStartedActivity();

        RegisterUser register = Robolectric.buildActivity(RegisterUser.class).setup().get();
        EditText newJid = register.findViewById(R.id.editTextNewJID);
        newJid.setText(jid);
        ((EditText) register.findViewById(R.id.editTextNewPassword)).setText(password);
        shadowOf(register).setCurrentFocus(newJid);
        register.findViewById(R.id.createUserButton).performClick();
        return register;
    }

    /** Runs the main looper until a toast or a started activity shows, at most for the given time. */
    private static void await(RegisterUser register, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The loop stops on either outcome: failure shows only a toast, while success also starts
        // MainActivity. When the 20000 ms deadline passes first, the loop simply returns and the
        // caller's assertions report the failure.
        while (System.currentTimeMillis() < end && ShadowToast.getTextOfLatestToast() == null
                && shadowOf(register).peekNextStartedActivity() == null) {
            Thread.sleep(50);
            // idle runs the tasks posted to the main looper, which is how results from the
            // background work reach the toast and startActivity. Without it, the loop could only
            // end by timing out.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
