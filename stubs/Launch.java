/*
 * Stand-in for the driver's phone, for the start command in the README: Robolectric is the device.
 * It brings up the stand-in backend on -Dport, saves the driver as the login (not part of this
 * code) would, launches the launcher activity against that backend, lets the home screen's first
 * poll come back, and prints the texts the home screen then shows.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavio.nemt_silver.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("port", 8443));
        System.out.println("backend: serving https://localhost:" + backend.port() + "/android/");
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit()
                    .putString("drv_code", System.getProperty("driver", "D100"))
                    .putString("fname", System.getProperty("fname", "Dana"))
                    .putString("lname", System.getProperty("lname", "Driver"))
                    .putString("domain", "localhost:" + backend.port())
                    .commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("home screen:");
            print(activity.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
