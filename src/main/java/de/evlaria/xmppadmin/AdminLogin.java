/*
 * Lets an administrator enter an XMPP JID and password, stores them in the private "credentials"
 * preferences with a flag set to true, and moves on to MainActivity, while RegisterUser later
 * reads the same keys to connect. On start the flag decides which of two layouts is shown. Logout
 * removes both values, clears the flag and opens this screen again so that the logged-out layout
 * appears.
 */
package de.evlaria.xmppadmin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AdminLogin extends AppCompatActivity {

    private EditText mEditTextJID;
    private EditText mEditTextPassword;
    private ConstraintLayout loggedInLayout;
    private LinearLayout loggedOutLayout;
    private Button buttonLogout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);

        Button buttonLogin = findViewById(R.id.buttonLogin);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { doLogin(); }
        });

        // Define Input Fields
        mEditTextJID = findViewById(R.id.editTextJID);
        mEditTextPassword = findViewById(R.id.editTextPassword);

        loggedInLayout = findViewById(R.id.loggedInLayout);
        loggedOutLayout = findViewById(R.id.loggedOutLayout);
        buttonLogout = findViewById(R.id.buttonAdminLogout);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag is what makes the next start show the logged-out layout,
                // because removing the two keys alone would leave the flag true.
                SharedPreferences settings = getSharedPreferences("credentials", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("xmpp_admin_jid");
                editor.remove("xmpp_admin_password");
                editor.putBoolean("xmpp_admin_set", false);
                editor.apply();
                // Starts a fresh instance of this activity instead of switching the layouts here,
                // so onCreate reads the now false flag again; the current instance is not finished
                // and stays on the back stack.
                Intent intent = new Intent(AdminLogin.this, AdminLogin.class);
                startActivity(intent);
            }
        });

        // Admin already logged in?
        SharedPreferences settings = getSharedPreferences("credentials", MODE_PRIVATE);
        // Defaults to false, so a first launch with no saved preferences leaves both layouts as
        // inflated from the XML.
        boolean xmpp_admin_set = settings.getBoolean("xmpp_admin_set", false);

        if (xmpp_admin_set) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loggedOutLayout.setVisibility(View.GONE);
                    loggedInLayout.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    private void doLogin() {

        // Reset errors
        mEditTextJID.setError(null);
        mEditTextPassword.setError(null);

        // Store values
        String JID = mEditTextJID.getText().toString();
        String PASSWORD = mEditTextPassword.getText().toString();

        // save to settings
        SharedPreferences settings = getSharedPreferences("credentials", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Nothing is checked before saving: whatever the fields hold, even empty text, is stored
        // and the flag is still set to true.
        editor.putString("xmpp_admin_jid", JID);
        editor.putString("xmpp_admin_password", PASSWORD);
        editor.putBoolean("xmpp_admin_set", true);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // RegisterUser reading them right afterwards sees the new values.
        editor.apply();

        // switch Activity to MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
