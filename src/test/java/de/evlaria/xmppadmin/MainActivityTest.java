/*
 * Verifies that the package's launch intent resolves to MainActivity and that each of its buttons
 * starts the expected screen. assertOpens is shared with the other tests: it pops the next intent
 * an activity started, checks its target class, then builds that target from the intent and checks
 * that a view from its layout is visible.
 */
package de.evlaria.xmppadmin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainWhoseButtonsOpenLoginAndRegistration() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("de.evlaria.xmppadmin");
        // Fails if the manifest's launcher entry points at any other activity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        main.findViewById(R.id.buttonAdminLogin).performClick();
        assertOpens(main, AdminLogin.class, R.id.loggedOutLayout);
        main.findViewById(R.id.buttonRegisterUser).performClick();
        assertOpens(main, RegisterUser.class, R.id.createUserButton);
    }

    /** The activity that {@code from} started is {@code type}, and it shows its layout. */
    static <T extends AppCompatActivity> void assertOpens(AppCompatActivity from, Class<T> type, int viewId) {
        // This removes the intent from Robolectric's queue, so two clicks followed by two checks
        // match up in order. When nothing was started it returns null and the next line throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Builds the target from the started intent itself, so it goes through onCreate with
        // whatever that intent carries.
        T opened = Robolectric.buildActivity(type, started).setup().get();
        assertEquals(android.view.View.VISIBLE, opened.findViewById(viewId).getVisibility());
    }
}
