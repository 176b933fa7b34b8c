/*
 * Launches MainActivity with a stored clock-in flag and exercises the home screen against the test
 * backend. The cases cover the clock dialog and odometer upload, the camera-permission path and
 * gray photo upload, the elapsed-time display, sending chat messages, polling the backend's clock
 * state, and local-broadcast messages. The backend's maps (uploads, clock, messages) record what
 * arrived. waitUntil and settle let asynchronous replies land before the checks run.
 */
package com.ellavio.nemt_silver.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ellavio.nemt_silver.Activities.MainActivity;
import com.ellavio.nemt_silver.R;
import com.ellavio.nemt_silver.WithBackend;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenFragmentTest extends WithBackend {

    private static Activity launch(boolean clockedIn) {
        // Written synchronously, so the screen reads this clock state while it starts.
        prefs().edit().putBoolean("UserClockIn", clockedIn).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(ImageButton button) {
        // Compares by the drawable's resource id, so a bitmap put on the button from a photo no
        // longer matches any drawable id.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static boolean clockedIn(Activity activity, boolean in) {
        // Three things must agree. The preference must match, and it defaults to the opposite so a
        // missing key fails. The label must offer the opposite action, and the icon must match the
        // state.
        return prefs().getBoolean("UserClockIn", !in) == in && text(activity, R.id.checkInTimeTV).equals(in ? "Clock Out" : "Clock In")
                && image(activity.findViewById(R.id.checkInCheckOutButton)) == (in ? R.drawable.clock_in : R.drawable.clock_out);
    }

    /** Opens the clock dialog and answers its question, 0 for "Yes" or 1 for "No". */
    private static Dialog answer(Activity activity, int choice) {
        // Clicking the clock button opens the question dialog, and the chosen radio child is
        // clicked at once.
        activity.findViewById(R.id.checkInCheckOutButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radio)).getChildAt(choice).performClick();
        return dialog;
    }

    private static List<String> chat(Activity activity) {
        // Every child is assumed to be a TextView bubble, in the order it was added.
        LinearLayout messages = activity.findViewById(R.id.chatMessagesLinearLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < messages.getChildCount(); i++) {
            texts.add(((TextView) messages.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void startShowsTheDriverAndTheStoredClockState() {
        Activity activity = launch(false);
        assertEquals("Dana Smith", text(activity, R.id.userFullNameTV));
        assertTrue(clockedIn(activity, false));
        assertTrue(clockedIn(launch(true), true));
    }

    @Test
    public void clockInWithMileageSendsTheOdometerAndClocksIn() throws Exception {
        Activity activity = launch(false);
        Dialog dialog = answer(activity, 0);
        // Answering Yes reveals the odometer section.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.odo_layout).getVisibility());
        ((EditText) dialog.findViewById(R.id.edin_or)).setText("1500");
        dialog.findViewById(R.id.upadte).performClick();
        waitUntil(() -> backend.uploads.size() == 1 && "in".equals(backend.clock.get("D1")));
        Map<String, String> upload = backend.uploads.get(0);
        // No photo was taken, so the upload carries ClockIn, the mileage 1500 and "no image".
        assertEquals("ClockIn 1500 no image", upload.get("enter_type") + " " + upload.get("mileage") + " " + upload.get("myFile"));
        waitUntil(() -> clockedIn(activity, true));
        // Clocking in also records a start time, which the elapsed-time display reads.
        assertTrue(prefs().getLong("UserClockInTime", 0) > 0);
    }

    @Test
    public void clockInAnswersNoAtOnceRefusesAnEmptyMileageAndCancels() throws Exception {
        Activity activity = launch(false);
        Dialog dialog = answer(activity, 0);
        dialog.findViewById(R.id.upadte).performClick();
        // An empty mileage is refused on clock-in. The toast text, double space included, must
        // match exactly.
        assertEquals("Please enter the  mileage ", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.cancel).performClick();
        // settle lets any stray request finish before checking that nothing reached the backend.
        settle();
        assertTrue(backend.clock.isEmpty() && backend.uploads.isEmpty());

        // Answering No clocks in immediately, with no mileage upload.
        answer(activity, 1);
        waitUntil(() -> clockedIn(activity, true));
        assertEquals("in", backend.clock.get("D1"));
        assertTrue(backend.uploads.isEmpty());
    }

    @Test
    public void clockOutWithoutMileageStillClocksOut() throws Exception {
        backend.clock.put("D1", "in");
        Activity activity = launch(true);
        // On clock-out, Yes with an empty mileage still goes through and sends no upload.
        answer(activity, 0).findViewById(R.id.upadte).performClick();
        waitUntil(() -> "out".equals(backend.clock.get("D1")) && clockedIn(activity, false));
        assertTrue(backend.uploads.isEmpty());
    }

    @Test
    public void odometerPhotoNeedsTheCameraAndIsSentGray() throws Exception {
        Activity activity = launch(false);
        Dialog dialog = answer(activity, 0);
        ImageButton photoButton = dialog.findViewById(R.id.uploadReciptIB);
        photoButton.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Without the permission, the first click only asks for CAMERA, which Robolectric logs as
        // a REQUEST_PERMISSIONS activity. No capture is started.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivityForResult().intent.getAction());
        assertEquals(null, shadow.getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // After the grant, a camera app is registered so that an ACTION_IMAGE_CAPTURE intent
        // resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        photoButton.performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The thumbnail from the "data" extra is put on the button as the same Bitmap instance.
        assertSame(photo, ((BitmapDrawable) photoButton.getDrawable()).getBitmap());
        ((EditText) dialog.findViewById(R.id.edin_or)).setText("1500");
        dialog.findViewById(R.id.upadte).performClick();
        waitUntil(() -> backend.uploads.size() == 1);
        // Pure red has luminance 0.299×255 ≈ 76, so all 8×8 = 64 pixels arrive as dark gray.
        assertEquals("8x8 gray image, 64 dark pixels", backend.uploads.get(0).get("myFile"));
        // After the upload, the button goes back to the receipt placeholder image.
        waitUntil(() -> image(photoButton) == R.drawable.recipt_pic);
    }

    @Test
    public void timerShowsTheTimeSinceClockIn() {
        backend.clock.put("D1", "in");
        // 3723000 ms is 1 h 2 min 3 s, so the display reads 01:02:03. The regex allows a few
        // seconds of slack for time passing while the test runs.
        prefs().edit().putLong("UserClockInTime", new Date().getTime() - 3723000).commit();
        Activity activity = launch(true);
        // Running the main looper for a second lets the timer tick at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(activity, R.id.currentCheckInTimeTV).matches("01:02:0[3-6]"));
    }

    @Test
    public void sentMessageReachesAdminAndShowsAsTheDriversBubble() throws Exception {
        Activity activity = launch(false);
        ((EditText) activity.findViewById(R.id.userEnterdMessageTV)).setText("Running late, gate #2 & 10% fuel");
        activity.findViewById(R.id.messageSendButton).performClick();
        waitUntil(() -> chat(activity).contains("Running late, gate #2 & 10% fuel"));
        // The backend records "driver code: text". The bubble appears and the input is emptied.
        assertEquals("[D1: Running late, gate #2 & 10% fuel]", backend.messages.toString());
        assertEquals("", text(activity, R.id.userEnterdMessageTV));
    }

    @Test
    public void messageIsNotSentEmptyAndARefusalIsShown() throws Exception {
        // An empty driver code makes the backend refuse the later message.
        prefs().edit().putString("drv_code", "").commit();
        Activity activity = launch(false);
        activity.findViewById(R.id.messageSendButton).performClick();
        settle();
        // An empty message is never sent, so no toast appears.
        assertEquals(0, ShadowToast.shownToastCount());
        ((EditText) activity.findViewById(R.id.userEnterdMessageTV)).setText("Running late");
        activity.findViewById(R.id.messageSendButton).performClick();
        waitUntil(() -> "Message not sent.Try again!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused message adds no bubble and records nothing.
        assertTrue(backend.messages.isEmpty() && !chat(activity).contains("Running late"));
    }

    @Test
    public void pollingTakesTheBackendsClockState() throws Exception {
        backend.clock.put("D1", "in");
        Activity activity = launch(false);
        // The backend's state replaces the stored clocked-out flag on the first poll.
        waitUntil(() -> clockedIn(activity, true));
        backend.clock.put("D1", "out");
        // Ten seconds of main-looper time allows the next poll to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil(() -> clockedIn(activity, false));

        // A server that hangs up fails the poll only after its screen has closed.
        try (ServerSocket hangsUp = new ServerSocket(0)) {
            // Points the app at a local socket that never answers over HTTP.
            prefs().edit().putString("domain", "localhost:" + hangsUp.getLocalPort()).commit();
            // The screen is destroyed while its poll is still waiting for a reply.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // Blocks until the destroyed screen's poll connects.
            Socket poll = hangsUp.accept();
            // The timeout keeps readAllBytes from hanging the test if the client never closes.
            poll.setSoTimeout(5000);
            // Closing the output side gives the client end-of-stream with no reply, which makes
            // the poll fail.
            poll.shutdownOutput();
            poll.getInputStream().readAllBytes();
            poll.close();
        }
        // Lets the failure callback run after destroy, so a crash there would fail this test.
        settle();
    }

    @Test
    public void pushedMessageShowsAsAnAdminBubble() {
        Activity activity = launch(false);
        // The message arrives through the local broadcast "update-message" in its msg extra.
        // Idling the main looper delivers it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update-message").putExtra("msg", "Pickup moved to 3pm"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat(activity).contains("Pickup moved to 3pm"));
    }
}
