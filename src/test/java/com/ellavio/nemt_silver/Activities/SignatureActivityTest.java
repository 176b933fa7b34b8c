/*
 * Draws a stroke on SignatureActivity's pad with synthetic touch events, presses Send, and checks
 * the fields the backend recorded. It then clears the pad and sends again to check that a blank
 * signature arrives. Native graphics mode makes Robolectric really rasterize the canvas, so the
 * uploaded PNG holds actual dark pixels.
 */
package com.ellavio.nemt_silver.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ellavio.nemt_silver.R;
import com.ellavio.nemt_silver.WithBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest extends WithBackend {

    /**
     * downTime and eventTime are the same, and there are no modifier keys. dispatchTouchEvent
     * sends the event through the view to SignatureView.onTouchEvent.
     */
    private static void touch(View pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void drawnSignatureReachesTheBackendWithDriverTripAndStatus() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class)
                .putExtra("DriverId", "D1").putExtra("DomainUrl", "localhost:" + backend.port())
                .putExtra("TripId", "T1").putExtra("Status", "Pick");
        Activity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        View pad = activity.findViewById(R.id.signatureView);
        // The line ends with UP, so the stroke is committed to the bitmap before Send compresses
        // it.
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 60);
        touch(pad, MotionEvent.ACTION_UP, 200, 30);
        activity.findViewById(R.id.sendButton).performClick();
        waitUntil(() -> !backend.uploads.isEmpty());
        Map<String, String> upload = backend.uploads.get(0);
        assertEquals("D1 T1 Pick", upload.get("driverID") + " " + upload.get("tripID") + " " + upload.get("Status"));
        // Passes the recorded image summary as the failure message, so a blank upload shows what
        // was received.
        assertTrue(upload.get("myFile"), !upload.get("myFile").endsWith(" 0 dark pixels"));
        waitUntil(activity::isFinishing);
        assertEquals("Signature uploaded.", ShadowToast.getTextOfLatestToast());

        // The finished activity object still works, so Clear can whiten the same bitmap and a
        // second send shows that it uploads with no dark pixels.
        activity.findViewById(R.id.clearButton).performClick();
        activity.findViewById(R.id.sendButton).performClick();
        waitUntil(() -> backend.uploads.size() == 2);
        assertTrue(backend.uploads.get(1).get("myFile").endsWith(" 0 dark pixels"));
    }
}
