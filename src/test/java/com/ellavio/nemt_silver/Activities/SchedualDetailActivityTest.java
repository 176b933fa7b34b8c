/*
 * Drives SchedualDetailActivity under Robolectric against the test backend. Each case stores a
 * trip through trip(), then opens the screen with open() in that order, because the screen reads
 * the shared trip and the clock-in flag when it is created. It then checks the labels and
 * visibility derived from the trip fields, the dialogs, the intents started, and the parameters
 * the backend recorded under the trip id.
 */
package com.ellavio.nemt_silver.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellavio.nemt_silver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_silver.R;
import com.ellavio.nemt_silver.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_silver.WithBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SchedualDetailActivityTest extends WithBackend {

    /** A trip as the schedule list would hand it over. */
    private static SchedualObjectDataModel trip(String status) {
        // Starts from a fresh model, so fields set for an earlier case revert to empty strings.
        SchedualObjectDataModel trip = new SchedualObjectDataModel();
        trip.status = status;
        trip.tdid = "T1";
        trip.trip_user = "Ann Lee";
        trip.pck_add = "12 Elm St, Room 4";
        trip.pck_add_withoutroom = "12 Elm St";
        trip.drp_add = "City Clinic, Suite 2";
        trip.drp_add_withoutroom = "City Clinic";
        trip.trip_tel = "5550101";
        trip.pickup_tel = "5550102";
        // The singleton keeps this same object, so fields a case sets on the return value before
        // open() are still seen by the screen.
        CallDetailSingleton.getInstance().setSchedualObjectDataModel(trip);
        return trip;
    }

    private static SchedualDetailActivity open(boolean clockedIn) {
        // commit() writes synchronously, so the flag is in place before the activity reads it
        // during setup.
        prefs().edit().putBoolean("UserClockIn", clockedIn).commit();
        // setup() takes the activity through create, start and resume, so its views are populated
        // when it is returned.
        return Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Map<String, String> sentFor(String trip) throws InterruptedException {
        // Uploads finish on another thread, so this blocks until the backend has recorded a
        // request for the trip id, then returns its parameters.
        waitUntil(() -> backend.trips.containsKey(trip));
        return backend.trips.get(trip);
    }

    @Test
    public void detailsShowTheTripWithDerivedValues() {
        SchedualObjectDataModel trip = trip("1");
        trip.Team = "3";
        trip.payment_mod = "Creditcard";
        trip.patient_height = "170";
        trip.patient_weight = "180";
        trip.billingtype = "Cash";
        trip.Tobecollectedamount = "25";
        trip.trip_miles = "12.5";
        trip.pre_leg = "A leg";
        Activity activity = open(true);
        // Team "3" is shown as "Three men team", and payment mode "Creditcard" as "Credit Card".
        // The wheelchair and oxygen fields were left empty, and both show "No".
        assertEquals("Three men team", text(activity, R.id.teamv));
        assertEquals("Credit Card", text(activity, R.id.payment_modv));
        assertEquals("No", text(activity, R.id.wcnv));
        assertEquals("No", text(activity, R.id.onv));
        assertEquals("170 cm", text(activity, R.id.patient_heightv));
        assertEquals("180 lbs", text(activity, R.id.sd_weightTV));
        // Tobecollectedamount fills the precollected-amount view.
        assertEquals("25", text(activity, R.id.precollectedamountv));
        assertEquals("12.5", text(activity, R.id.sd_loadedMilesTV));
        assertEquals("A leg", text(activity, R.id.sd_tripstatus));
        assertEquals("Ann Lee", text(activity, R.id.sd_clientNameTV));
        assertEquals("12 Elm St, Room 4", text(activity, R.id.sd_clientAddressTV));
        // With no wheelchair, the height and layout_swcv rows show and the weight row is hidden.
        // Cash billing shows the payment rows.
        assertTrue(shown(activity, R.id.patient_heightv_layout) && shown(activity, R.id.layout_swcv));
        assertFalse(shown(activity, R.id.sd_weightTV_layout));
        assertTrue(shown(activity, R.id.layout_payment_modv) && shown(activity, R.id.layout_precollectedamountv));

        trip = trip("1");
        trip.wchair = "Yes";
        trip.oxygen = "Yes";
        trip.billingtype = "Account";
        activity = open(true);
        // wchair "Yes" reverses the rows: weight shows, height and layout_swcv hide. Account
        // billing hides all three payment rows.
        assertEquals("Yes", text(activity, R.id.wcnv));
        assertTrue(shown(activity, R.id.sd_weightTV_layout));
        assertFalse(shown(activity, R.id.patient_heightv_layout) || shown(activity, R.id.layout_swcv));
        assertFalse(shown(activity, R.id.layout_payment_modv) || shown(activity, R.id.layout_precollectedamountv)
                || shown(activity, R.id.layout_precollectedamountvv));
    }

    @Test
    public void actionsFollowStatusNextDayAndClockIn() {
        trip("1").ctf_signature = "1";
        Activity activity = open(true);
        // Status "1" with ctf_signature set shows all four actions when clocked in.
        assertTrue(shown(activity, R.id.callAcknowledgeButton) && shown(activity, R.id.callCancelButton));
        assertTrue(shown(activity, R.id.callUpdateButton) && shown(activity, R.id.btn_signature));

        // Status "5" leaves only Update, while status "9" hides Update and keeps Acknowledge.
        trip("5");
        activity = open(true);
        assertFalse(shown(activity, R.id.callAcknowledgeButton) || shown(activity, R.id.callCancelButton)
                || shown(activity, R.id.btn_signature));
        assertTrue(shown(activity, R.id.callUpdateButton));

        trip("9");
        activity = open(true);
        assertFalse(shown(activity, R.id.callUpdateButton));
        assertTrue(shown(activity, R.id.callAcknowledgeButton));

        // A next-day trip while clocked out hides Acknowledge and Update without a toast.
        trip("1").nextDayTrip = true;
        activity = open(false);
        assertFalse(shown(activity, R.id.callAcknowledgeButton) || shown(activity, R.id.callUpdateButton));
        assertEquals(0, ShadowToast.shownToastCount());

        // trip() resets nextDayTrip, so this same-day trip while clocked out hides every action
        // and shows the clock-in toast.
        trip("1").ctf_signature = "1";
        activity = open(false);
        assertFalse(shown(activity, R.id.callAcknowledgeButton) || shown(activity, R.id.callCancelButton)
                || shown(activity, R.id.callUpdateButton) || shown(activity, R.id.btn_signature));
        assertEquals("You have to ClockIn First, For update call status.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acknowledgeReachesTheBackendAndClosesTheScreen() throws Exception {
        trip("1");
        Activity activity = open(true);
        activity.findViewById(R.id.callAcknowledgeButton).performClick();
        // Acknowledge posts action updateAcknowledge_status with the stored driver code D1, then
        // the screen closes.
        assertEquals("updateAcknowledge_status", sentFor("T1").get("action"));
        assertEquals("D1", sentFor("T1").get("driverID"));
        waitUntil(activity::isFinishing);
        assertEquals("Call status updated.", ShadowToast.getTextOfLatestToast());

        // With an empty trip id the backend refuses, so the screen shows the refresh toast and
        // stays open.
        trip("1").tdid = "";
        activity = open(true);
        activity.findViewById(R.id.callAcknowledgeButton).performClick();
        waitUntil(() -> "Call status not updated.Kindly go back and refresh call schedule list".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void denyReachesTheBackendAndClosesTheScreen() throws Exception {
        trip("1");
        Activity activity = open(true);
        activity.findViewById(R.id.callCancelButton).performClick();
        // Cancel posts action denytrip_status and closes the screen once the backend has answered.
        assertEquals("denytrip_status", sentFor("T1").get("action"));
        waitUntil(activity::isFinishing);
    }

    @Test
    public void statusDialogSendsTheChosenStatusWithTheComment() throws Exception {
        // Status "14" preselects Arrived and hides On the way. The comment has '#' and '&' in it
        // to check that it reaches the backend unchanged.
        trip("14");
        Activity activity = open(true);
        activity.findViewById(R.id.callUpdateButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioButton arrived = dialog.findViewById(R.id.radio_arrived);
        assertTrue(arrived.isChecked() && arrived.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.radio_ontheway).getVisibility());
        ((EditText) dialog.findViewById(R.id.commentsBoxET)).setText("late pickup, gate #2 & ramp");
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();
        // Submitting Arrived sends trip status "10".
        assertEquals("10", sentFor("T1").get("tripstatus"));
        assertEquals("late pickup, gate #2 & ramp", sentFor("T1").get("comments"));
        waitUntil(activity::isFinishing);

        trip("5").tdid = "T2";
        activity = open(true);
        activity.findViewById(R.id.callUpdateButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // From status "5", choosing Not going sends trip status "8".
        dialog.findViewById(R.id.radio_notGoing).performClick();
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();
        assertEquals("8", sentFor("T2").get("tripstatus"));
    }

    @Test
    public void pickedNeedsTheStartMileageThenOpensTheSignature() throws Exception {
        trip("10");
        Activity activity = open(true);
        activity.findViewById(R.id.callUpdateButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Status "10" preselects Picked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_picked)).isChecked());
        dialog.findViewById(R.id.paperWorkCheckBox).performClick();
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();
        // An empty start mileage is refused with a toast and the dialog stays open, so nothing is
        // sent.
        assertEquals("You must enter start mileage", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.startmilage)).setText("1200");
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();
        Map<String, String> sent = sentFor("T1");
        // Only the paperwork box was ticked, so the post carries status 6, paperwork "yes", the
        // other two "no" and mileage 1200.
        assertEquals("6 yes no no 1200", sent.get("tripstatus") + " " + sent.get("paperwork") + " "
                + sent.get("personal_belonging") + " " + sent.get("medication") + " " + sent.get("startMilage"));
        waitUntil(activity::isFinishing);
        Intent signature = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), signature.getComponent().getClassName());
        // After the pickup, the screen opens SignatureActivity for the same driver, domain and
        // trip, with Status "Pick".
        assertEquals("D1 localhost:" + backend.port() + " T1 Pick", signature.getStringExtra("DriverId") + " "
                + signature.getStringExtra("DomainUrl") + " " + signature.getStringExtra("TripId") + " " + signature.getStringExtra("Status"));
    }

    @Test
    public void dropOffNeedsTheEndMileage() throws Exception {
        trip("6");
        Activity activity = open(true);
        activity.findViewById(R.id.callUpdateButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Status "6" opens the drop-off dialog, whose submit button is upadte.
        dialog.findViewById(R.id.upadte).performClick();
        assertEquals("You must enter end mileage", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.endmilage)).setText("4321");
        dialog.findViewById(R.id.upadte).performClick();
        // With end mileage 4321, the drop-off sends trip status "4" and the mileage.
        assertEquals("4 4321", sentFor("T1").get("tripstatus") + " " + sentFor("T1").get("endMilage"));
        waitUntil(activity::isFinishing);
    }

    @Test
    public void formsAreListedShownAndSigned() {
        SchedualObjectDataModel trip = trip("1");
        trip.ctf_signature = "1";
        trip.paf_signature = "1";
        Activity activity = open(true);
        activity.findViewById(R.id.btn_signature).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Only forms whose signature flag is "1" are listed: here ctf and paf, in that order, so
        // row 1 is the patient authorization form.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Patient Authorization form", ((TextView) row.findViewById(R.id.tv_vehicalName)).getText().toString());
        list.performItemClick(row, 1, 1);

        Dialog agreement = ShadowDialog.getLatestDialog();
        WebView page = agreement.findViewById(R.id.webview);
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://localhost:" + backend.port() + "/paf.pdf",
                shadowOf(page).getLastLoadedUrl());
        // Rejecting goes back to the form list, which becomes the latest dialog again.
        agreement.findViewById(R.id.reject_term).performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);

        // Accepting row 0 (ctf) opens FromSignatureActivity with Status "1" and closes the detail
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_term).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FromSignatureActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("D1 T1 1", form.getStringExtra("DriverId") + " " + form.getStringExtra("TripId") + " " + form.getStringExtra("Status"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressesNavigateAndPhonesDial() {
        trip("1");
        Activity activity = open(true);
        activity.findViewById(R.id.sd_clientAddressTV).performClick();
        // Navigation targets the address without the room, here "12 Elm St" rather than "12 Elm
        // St, Room 4".
        assertEquals("google.navigation:q=12 Elm St", shadowOf(activity).getNextStartedActivity().getData().toString());
        activity.findViewById(R.id.sd_dropAddressTV).performClick();
        assertEquals("google.navigation:q=City Clinic", shadowOf(activity).getNextStartedActivity().getData().toString());
        activity.findViewById(R.id.sd_pickupPhoneTV).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The pickup phone dials pickup_tel (5550102), not trip_tel.
        assertEquals(Intent.ACTION_DIAL + " tel:5550102", dial.getAction() + " " + dial.getData());
    }
}
