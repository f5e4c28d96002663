/*
 * Shows the home layout and wires its two buttons to start the admin login and the user
 * registration screens with explicit intents that carry no extras. Neither handler calls finish,
 * so this activity stays on the back stack beneath whichever screen it opened.
 */
package de.evlaria.xmppadmin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Home screen, the launcher: opens the admin login and the user registration, and both return here.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise they return null
        // and setOnClickListener throws.
        setContentView(R.layout.activity_main);

        Button buttonAdminLogin = findViewById(R.id.buttonAdminLogin);
        buttonAdminLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AdminLogin.class));
            }
        });

        Button buttonRegisterUser = findViewById(R.id.buttonRegisterUser);
        buttonRegisterUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RegisterUser.class));
            }
        });
    }
}
