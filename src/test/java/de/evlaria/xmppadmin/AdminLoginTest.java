/*
 * Checks AdminLogin through its real UI under Robolectric. Logging in must store the account in
 * the private "credentials" preferences and lead back to MainActivity. A fresh instance must then
 * show the logged-in view, and logout must clear the entries and reopen AdminLogin on its form.
 * The static login helper is also used by RegisterUserTest to store admin credentials before it
 * registers an account.
 */
package de.evlaria.xmppadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdminLoginTest {

    @Test
    public void loginStoresAccountAndLogoutClearsIt() {
        AdminLogin login = login("admin@localhost", "secret");

        // This handle is kept across the logout below, so the later checks read what logout leaves
        // in the same preferences file.
        SharedPreferences settings = login.getSharedPreferences("credentials", AdminLogin.MODE_PRIVATE);
        assertEquals("admin@localhost", settings.getString("xmpp_admin_jid", null));
        assertEquals("secret", settings.getString("xmpp_admin_password", null));
        assertTrue(settings.getBoolean("xmpp_admin_set", false));
        // Pops the intent the login click started and confirms it opens MainActivity showing the
        // registration button.
        MainActivityTest.assertOpens(login, MainActivity.class, R.id.buttonRegisterUser);

        // A new instance finds the flag and shows the logged-in view instead of the form.
        AdminLogin again = Robolectric.buildActivity(AdminLogin.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.loggedOutLayout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.loggedInLayout).getVisibility());

        again.findViewById(R.id.buttonAdminLogout).performClick();
        assertFalse(settings.contains("xmpp_admin_jid"));
        assertFalse(settings.contains("xmpp_admin_password"));
        // The default of true means this passes only when the flag was written as false; if the
        // key were simply removed, getBoolean would return true and the assertion would fail.
        assertFalse(settings.getBoolean("xmpp_admin_set", true));
        MainActivityTest.assertOpens(again, AdminLogin.class, R.id.loggedOutLayout);
    }

    /** Types the admin account into a new AdminLogin and presses login, as the user does. */
    static AdminLogin login(String jid, String password) {
        AdminLogin login = Robolectric.buildActivity(AdminLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextJID)).setText(jid);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        // The test relies on the click handler's effects being visible as soon as performClick
        // returns, since nothing waits or runs the looper afterwards.
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }
}
