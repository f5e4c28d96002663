/*
 * Creates a new account on the admin's XMPP server from a JID and password typed by the user. A
 * button click starts a background thread that connects and logs in with the admin credentials
 * AdminLogin saved, then runs the server's add-user ad-hoc command on the admin's domain, fills in
 * its form and submits it. UI changes go through runOnUiThread: the progress bar appears at the
 * start and is hidden again on success, failure or timeout. Success also brings a toast and a
 * switch to MainActivity. The connection is closed in the finally block once it has been created.
 */
package de.evlaria.xmppadmin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.commands.AdHocCommandManager;
import org.jivesoftware.smackx.commands.RemoteCommand;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class RegisterUser extends AppCompatActivity {

    private EditText mEditTextNewJID;
    private EditText mEditTextNewPassword;
    private ProgressBar registerUserProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);

        // Input fields
        mEditTextNewJID = findViewById(R.id.editTextNewJID);
        mEditTextNewPassword = findViewById(R.id.editTextNewPassword);

        //Fortschrittsbalken
        registerUserProgress = findViewById(R.id.registerProgress);

        // on SubmitButton click
        Button createUserButton = findViewById(R.id.createUserButton);
        createUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network work runs on a new thread because Android rejects network access on
                // the main thread; each click starts another thread, since the button stays
                // enabled meanwhile.
                new Thread(new Runnable() {
                    public void run() {
                        createAccount();
                    }
                }).start();
            }
        });
    }

    private void createAccount() {

        //Diese Methode versteckt die Tastatur nach einem Druck auf den Button
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        //Nachdem der Button gedrückt wurde (zu einem Zeitpunkt, an dem die Tastatur weg ist), wird der Fortschrittsbalken eingeblendet
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerUserProgress.setVisibility(View.VISIBLE);
            }
        });

        // Read credentials from storage
        SharedPreferences settings = getSharedPreferences("credentials", MODE_PRIVATE);
        // Falls back to empty strings when AdminLogin has not stored any credentials.
        String JID = settings.getString("xmpp_admin_jid", "");
        String PASSWORD = settings.getString("xmpp_admin_password", "");

        // Declared outside the try so that the finally block can disconnect it; it stays null if
        // the constructor throws, for example on a malformed JID.
        XMPPTCPConnection connection = null;
        try {
            // create XMPP object and connect to server
            connection = new XMPPTCPConnection(JID, PASSWORD);
            connection.connect().login();

            // AdHoc manager
            AdHocCommandManager adHocCommandManager = AdHocCommandManager.getAddHocCommandsManager(connection);

            RemoteCommand RC = adHocCommandManager.getRemoteCommand(JidCreate.domainBareFrom(JID), "http://jabber.org/protocol/admin#add-user");


            // The first execute() fetches the command's form from the server, so getForm() only
            // has fields to read after this call.
            RC.execute();
            Form f = RC.getForm();

            // The fetched form is not sent back directly; the answer form built from it is where
            // the three answers are set before submitting.
            Form submitForm = f.createAnswerForm();

            submitForm.setAnswer("accountjid", mEditTextNewJID.getText().toString());
            submitForm.setAnswer("password", mEditTextNewPassword.getText().toString());
            // The same field value is written to both password fields, so the server's
            // verification always matches.
            submitForm.setAnswer("password-verify", mEditTextNewPassword.getText().toString());

            try {
                    RC.complete(submitForm);
                // isCompleted reflects the status the server returned after complete(); any other
                // status is shown by its name after the failure text.
                if(RC.isCompleted()) {
                    //Der Fortschrittsbalken bleibt bis kurz vor das Wechseln zum MainActivity sichtbar und wird erst danach gelöscht
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            registerUserProgress.setVisibility(View.GONE);
                            // show Toast
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_success), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Activity wechseln
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    } else {
                        showFailure(String.valueOf(RC.getStatus()));
                    }
                } catch (XMPPException e) {
                    // XMPP errors raised while completing the command are shown directly, without
                    // the stack trace the outer handlers print.
                    showFailure(e.getMessage());
            } catch (SmackException.NoResponseException timeout) {
                // A missing reply from the server produces the timeout toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    registerUserProgress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }

        } catch (XmppStringprepException e) {
            // Errors before the submit, such as a bad JID, a failed connection or a failed login,
            // are logged and shown after the failure text.
            e.printStackTrace();
            showFailure(e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            showFailure(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            showFailure(e.getMessage());
        } catch (SmackException e) {
            e.printStackTrace();
            showFailure(e.getMessage());
        } catch (XMPPException e) {
            e.printStackTrace();
            showFailure(e.getMessage());
        } finally {
            // Null only when the constructor threw; otherwise the connection is closed whether
            // registration succeeded, failed or timed out.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Hides the progress bar and shows the reason after the failure text. */
    private void showFailure(String reason) {
        // Called from the worker thread, so the UI changes are posted to the main thread; a null
        // reason is appended as the text null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerUserProgress.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.toast_fail) + reason, Toast.LENGTH_LONG).show();
            }
        });
    }
}
