/*
 * Shows the full details of one scheduled trip and lets the driver act on it: acknowledge or deny
 * it, post a status update, record end mileage, or start signing a required form. onCreate binds
 * the views, wires the listeners, fills the text from the trip model held by CallDetailSingleton,
 * and then hides buttons based on the trip status, the next-day flag and the clock-in flag in
 * shared preferences. Acknowledge, deny and end-mileage actions send an HTTP GET to the
 * driver_schedule.php endpoint on the user's domain and close the screen when the JSON reply has a
 * status of "true". Signing opens a list of the forms the trip needs, then a full-screen viewer
 * for the chosen form, then FromSignatureActivity.
 */
package com.ellavio.nemt_silver.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_silver.Adapters.ShowCallUpdateInfo;
import com.ellavio.nemt_silver.Adapters.TagHelper;
import com.ellavio.nemt_silver.Adapters.VehicalList_Adapter;
import com.ellavio.nemt_silver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_silver.R;
import com.ellavio.nemt_silver.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_silver.SingletonClasses.UserDataSingleton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchedualDetailActivity extends Activity {
    /**
     * The trip model is read from the singleton once, when the activity instance is built, so
     * later changes to the singleton's model are not seen by this screen.
     */
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();
    /**
     * One client is shared by both status requests.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private Button callCancelButton, callAcknowledgeButton, callUpdateButton;
    private TextView callernamev,calbacknov, items, wcnv, onv, swcv,
            teamv, precollectedamountvv,tripnumberv,payment_modv,bev,relationshipv,
            crew_teamv, waittimev, billingtypev,patient_heightv, sd_callIdTV, sd_loadedMilesTV, sd_tripTypeTV, sd_tripDateTV, sd_clientNameTV, sd_pickupTimeTV, sd_clientLocationTV, sd_clientAddressTV, sd_pickupPhoneTV,precollectedamountv,
            sd_clientPhoneTV,sd_tripstatus,sd_tripmiles, pickupInstrTV, appointment_TimeTV, sd_dropTimeTV, sd_dropLocationTV, sd_dropAddressTV, sd_destinationPhoneTV, sd_dropInstrTV, sd_weightTV, sd_vehiclePrefTV, sd_tripremarksTV;

    LinearLayout patient_heightv_layout,sd_weightTV_layout,layout_payment_modv,layout_precollectedamountv,layout_precollectedamountvv,layout_swcv;
    /**
     * Holds the signature forms the trip still needs, as id/label pairs with ids "1", "2" or "3".
     * It is rebuilt on each signature click and reused when the agreement dialog is rejected.
     */
    ArrayList<TagHelper> SelectedVehicalList =new ArrayList<TagHelper>();
    Button update,cancel,btn_signature;
    private ProgressDialog progress;
    EditText endMilage;
    VehicalList_Adapter vehicalListAdapter;
    android.app.Dialog Dropdialog;
    ListView ListView;
    /**
     * Last document address chosen; ShowAgreementDialog sets it from the user's domain before
     * loading.
     */
    String Url="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before listeners and text are set.
        // checkCallStatus runs after updateView because it may hide the signature button that
        // updateView made visible.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedual_detail_screen);
        initView();
        initActions();
        updateView();
        checkCallStatus();
        // Created here so the request handlers' null check passes; they then replace it with the
        // dialog returned by ProgressDialog.show.
        progress = new ProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds every field to its view in the activity layout; every other method in this class
     * assumes these are non-null.
     */
    private void initView() {
btn_signature = (Button) findViewById(R.id.btn_signature);
        sd_tripmiles = (TextView) findViewById(R.id.sd_tripmiles);
        sd_tripstatus = (TextView) findViewById(R.id.sd_tripstatus);
        precollectedamountvv = (TextView) findViewById(R.id.precollectedamountvv);
        bev = (TextView) findViewById(R.id.bev);
        tripnumberv = (TextView) findViewById(R.id.tripnumberv);
        items = (TextView) findViewById(R.id.itemsv);
        payment_modv = (TextView) findViewById(R.id.payment_modv);
        precollectedamountv = (TextView) findViewById(R.id.precollectedamountv);
        billingtypev = (TextView) findViewById(R.id.billingtypev);
        patient_heightv = (TextView) findViewById(R.id.patient_heightv);
        teamv = (TextView) findViewById(R.id.teamv);
        waittimev = (TextView) findViewById(R.id.waittimev);
        crew_teamv = (TextView) findViewById(R.id.crew_teamv);
        sd_callIdTV = (TextView) findViewById(R.id.sd_callIdTV);
        sd_loadedMilesTV = (TextView) findViewById(R.id.sd_loadedMilesTV);
        sd_tripTypeTV = (TextView) findViewById(R.id.sd_tripTypeTV);
        sd_tripDateTV = (TextView) findViewById(R.id.sd_tripDateTV);
        sd_clientNameTV = (TextView) findViewById(R.id.sd_clientNameTV);
        sd_pickupTimeTV = (TextView) findViewById(R.id.sd_pickupTimeTV);
        sd_clientLocationTV = (TextView) findViewById(R.id.sd_clientLocationTV);
        sd_clientAddressTV = (TextView) findViewById(R.id.sd_clientAddressTV);
        sd_clientPhoneTV = (TextView) findViewById(R.id.sd_clientPhoneTV);
        sd_pickupPhoneTV = (TextView) findViewById(R.id.sd_pickupPhoneTV);
        pickupInstrTV = (TextView) findViewById(R.id.pickupInstrTV);
        appointment_TimeTV = (TextView) findViewById(R.id.appointment_TimeTV);
        sd_dropTimeTV = (TextView) findViewById(R.id.sd_dropTimeTV);
        sd_dropLocationTV = (TextView) findViewById(R.id.sd_dropLocationTV);
        sd_dropAddressTV = (TextView) findViewById(R.id.sd_dropAddressTV);
        sd_destinationPhoneTV = (TextView) findViewById(R.id.sd_destinationPhoneTV);
        sd_dropInstrTV = (TextView) findViewById(R.id.sd_dropInstrTV);
        sd_weightTV = (TextView) findViewById(R.id.sd_weightTV);
        sd_vehiclePrefTV = (TextView) findViewById(R.id.sd_vehiclePrefTV);
        sd_tripremarksTV = (TextView) findViewById(R.id.sd_tripremarksTV);
        swcv = (TextView) findViewById(R.id.swcv);
        onv = (TextView) findViewById(R.id.onv);
        wcnv = (TextView) findViewById(R.id.wcnv);
        callAcknowledgeButton = (Button) findViewById(R.id.callAcknowledgeButton);
        callCancelButton = (Button) findViewById(R.id.callCancelButton);
        callUpdateButton = (Button) findViewById(R.id.callUpdateButton);
        patient_heightv_layout = (LinearLayout) findViewById(R.id.patient_heightv_layout);
        sd_weightTV_layout = (LinearLayout) findViewById(R.id.sd_weightTV_layout);
        layout_payment_modv = (LinearLayout) findViewById(R.id.layout_payment_modv);
        layout_precollectedamountv = (LinearLayout) findViewById(R.id.layout_precollectedamountv);
        layout_precollectedamountvv = (LinearLayout) findViewById(R.id.layout_precollectedamountvv);
        layout_swcv = (LinearLayout) findViewById(R.id.layout_swcv);
    }

    private void initActions() {
// Builds the list of forms that this trip flags for signature and shows it as a pick list.
btn_signature.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
   // Cleared first because the list is a field; without this, each click would add the same forms
   // again.
   SelectedVehicalList.clear();
        // Each form is included only when its flag is exactly "1", ignoring case. For example, ctf
        // "1", haf "0" and paf "1" give a two-item list with ids "1" and "3".
        if(schedualObjectDataModel.ctf_signature.equalsIgnoreCase("1")){

            TagHelper helper = new TagHelper( "1","Change of Transportation form");
            SelectedVehicalList.add(helper);

        }
        if(schedualObjectDataModel.haf_signature.equalsIgnoreCase("1")){
            TagHelper helper = new TagHelper( "2","Hippa Authorization form");
            SelectedVehicalList.add(helper);
        }

        if(schedualObjectDataModel.paf_signature.equalsIgnoreCase("1")) {
            TagHelper helper = new TagHelper("3", "Patient Authorization form");
            SelectedVehicalList.add(helper);
        }
        VehicalListPopUp(SelectedVehicalList);
    }
});
        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action name is sent unchanged as the request's action value.
                doGetUpdateCallAckDeny("updateAcknowledge_status");
            }
        });

        callCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGetUpdateCallAckDeny("denytrip_status");
            }
        });

        callUpdateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Statuses "5", "2", "14" and "10" open the general update dialog, and "6" asks
                // for end mileage first. Any other status leaves the button doing nothing.
                if (schedualObjectDataModel.status.equalsIgnoreCase("5") || schedualObjectDataModel.status.equalsIgnoreCase("2") || schedualObjectDataModel.status.equalsIgnoreCase("14") || schedualObjectDataModel.status.equalsIgnoreCase("10")) {
                    new ShowCallUpdateInfo(SchedualDetailActivity.this, SchedualDetailActivity.this).showDialog();
                } else if (schedualObjectDataModel.status.equalsIgnoreCase("6")) {
                    DropODOMeterDialog();
                }
            }
        });

        sd_clientAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens turn-by-turn navigation to the pickup address without the room part.
                    // The catch keeps the screen open when no installed app can handle the
                    // navigation URI.
                    Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + schedualObjectDataModel.pck_add_withoutroom));
                    startActivity(navigation);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        sd_dropAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same as the pickup handler, but uses the drop-off address without the room
                    // part.
                    Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + schedualObjectDataModel.drp_add_withoutroom));
                    startActivity(navigation);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        sd_clientPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call, so no call permission is used.
                    Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + schedualObjectDataModel.trip_tel));
                    startActivity(callIntent);
                }catch (Exception e){}
            }
        });

        sd_pickupPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dials the pickup phone instead of the client phone; failures are ignored in
                    // the same way.
                    Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + schedualObjectDataModel.pickup_tel));
                    startActivity(callIntent);
                }catch (Exception e){}
            }
        });
    }

    /**
     * Copies the trip model into the views and switches whole rows on or off based on flags in the
     * model. Every field it reads is assumed to be non-null, because contains and equalsIgnoreCase
     * are called on them directly.
     */
    private void updateView() {
        // UserClockIn defaults to false, so a driver with no stored flag counts as not clocked in.
        SharedPreferences prefsReader =getSharedPreferences("com.ellavio.nemt_disptach_hospic", 0);
        boolean userClockin = prefsReader.getBoolean("UserClockIn", false);
        if(userClockin) {
            // The signature button appears only when the driver is clocked in and at least one of
            // the three form flags is "1". checkCallStatus can still hide it afterwards.
            if (schedualObjectDataModel.ctf_signature.equalsIgnoreCase("1") || schedualObjectDataModel.haf_signature.equalsIgnoreCase("1") || schedualObjectDataModel.paf_signature.equalsIgnoreCase("1")) {
                btn_signature.setVisibility(View.VISIBLE);
            }
        }

        sd_tripmiles.setText(schedualObjectDataModel.trip_miles);
        sd_tripstatus.setText(schedualObjectDataModel.pre_leg);
        precollectedamountvv.setText(schedualObjectDataModel.precollectedamount);
        bev.setText(schedualObjectDataModel.bev);
        patient_heightv.setText(schedualObjectDataModel.patient_height);
        billingtypev.setText(schedualObjectDataModel.account_name);
        wcnv.setText(schedualObjectDataModel.wchair);
        onv.setText(schedualObjectDataModel.oxygen);
        swcv.setText(schedualObjectDataModel.dwchair);
        // The check is a substring match, so a value such as "Yes - manual" also counts. A
        // wheelchair trip shows the weight row and hides the height row.
        if (schedualObjectDataModel.wchair.contains("Yes")){
            sd_weightTV_layout.setVisibility(View.VISIBLE);
            patient_heightv_layout.setVisibility(View.GONE);

        }
        else if (schedualObjectDataModel.wchair.contains("")){
            wcnv.setText("No");

        }
        // When oxygen is needed, the row holding the dwchair value is hidden.
        if (schedualObjectDataModel.oxygen.contains("Yes")){
            layout_swcv.setVisibility(View.GONE);
        }
        else if (schedualObjectDataModel.oxygen.contains("")){
            onv.setText("No");
        }
        // Any billing type containing "Account" hides both collected-amount rows and the
        // payment-mode row.
        if(schedualObjectDataModel.billingtype.contains("Account")){
            layout_precollectedamountvv.setVisibility(View.GONE);
            layout_precollectedamountv.setVisibility(View.GONE);
            layout_payment_modv.setVisibility(View.GONE);
        }
        precollectedamountv.setText(schedualObjectDataModel.Tobecollectedamount);
        String payment_mod=schedualObjectDataModel.payment_mod;
        // Rewrites any value containing "Creditcard" for display. For example, "Creditcard"
        // becomes "Credit Card"; other values, such as "Cash", are shown as they are.
        if ( payment_mod.contains("Creditcard")){
        payment_mod="Credit Card";
        }
        payment_modv.setText(""+payment_mod);
        items.setText(schedualObjectDataModel.items);
        // Replaces the height text set above with the same value plus a " cm" suffix.
        patient_heightv.setText(schedualObjectDataModel.patient_height+" cm");

        tripnumberv.setText(schedualObjectDataModel.ccode);
        crew_teamv.setText(schedualObjectDataModel.Crew_team);
        waittimev.setText(schedualObjectDataModel.WaitTime);
        String teamnme=schedualObjectDataModel.Team;
        // later matches take precedence: "3" over "2" over "0"
        String results="";
        // For example, a Team value of "23" matches both "2" and "3" and shows "Three men team". A
        // value containing none of the three digits leaves the text empty.
        if ( teamnme.contains("0")){
            results="No team";
        } if ( teamnme.contains("2")){
            results="Two men team";
        } if ( teamnme.contains("3")){
            results="Three men team";
        }
        teamv.setText(""+results);
        sd_callIdTV.setText(schedualObjectDataModel.tdid);
        sd_loadedMilesTV.setText(schedualObjectDataModel.trip_miles);
        sd_tripTypeTV.setText(schedualObjectDataModel.type);
        sd_tripDateTV.setText(schedualObjectDataModel.date);
        sd_clientNameTV.setText(schedualObjectDataModel.trip_user);
        sd_pickupTimeTV.setText(schedualObjectDataModel.pck_time);
        sd_clientLocationTV.setText(schedualObjectDataModel.picklocation);
        sd_clientAddressTV.setText(schedualObjectDataModel.pck_add);

        sd_pickupPhoneTV.setText(schedualObjectDataModel.pickup_tel);
        sd_clientPhoneTV.setText(schedualObjectDataModel.trip_tel);
        pickupInstrTV.setText(schedualObjectDataModel.pickup_instruction);

        sd_dropTimeTV.setText(schedualObjectDataModel.drp_time);
        sd_dropLocationTV.setText(schedualObjectDataModel.droplocation);
        sd_dropAddressTV.setText(schedualObjectDataModel.drp_add);

        sd_destinationPhoneTV.setText(schedualObjectDataModel.d_phnum);
        sd_dropInstrTV.setText(schedualObjectDataModel.destination_instruction);
        // The weight is shown with a " lbs" suffix and the height with " cm".
        sd_weightTV.setText(schedualObjectDataModel.patient_weight + " lbs");
        sd_vehiclePrefTV.setText(schedualObjectDataModel.v_pref);
        sd_tripremarksTV.setText(schedualObjectDataModel.trip_remarks);
        appointment_TimeTV.setText(schedualObjectDataModel.org_apptime);
    }

    /**
     * Applies the visibility rules in order, and each later rule can only hide more. Status "9"
     * hides the update button, and the five listed statuses hide acknowledge and deny.
     */
    private void checkCallStatus() {
        if (schedualObjectDataModel.status.equalsIgnoreCase("9")) {
            callUpdateButton.setVisibility(View.GONE);
        }
        if (schedualObjectDataModel.status.equalsIgnoreCase("5") || schedualObjectDataModel.status.equalsIgnoreCase("10")
                ||schedualObjectDataModel.status.equalsIgnoreCase("6") || schedualObjectDataModel.status.equalsIgnoreCase("14")
                ||schedualObjectDataModel.status.equalsIgnoreCase("2")) {
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }
        SharedPreferences prefsReader = getSharedPreferences("com.ellavio.nemt_disptach_hospic", 0);
        boolean userClockin = prefsReader.getBoolean("UserClockIn", false);
        // Either a next-day trip or a driver who is not clocked in hides all four action buttons.
        // This also overrides the signature button that updateView may have shown.
        if (schedualObjectDataModel.nextDayTrip || !userClockin) {
            callUpdateButton.setVisibility(View.GONE);
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
            btn_signature.setVisibility(View.GONE);
        }
        if (!userClockin) {
            // The clock-in reminder is skipped for next-day trips, since those cannot be acted on
            // today anyway.
            if (!schedualObjectDataModel.nextDayTrip) {
                Toast.makeText(this, "You have to ClockIn First, For update call status.", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Update Call Ack Deny Method
    public void doGetUpdateCallAckDeny(String action) {
        // Sends the acknowledge or deny action for this trip. The action, driver code and trip id
        // go both into the query string built by hand and into the request params.
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
        // With URL encoding off, the client does not encode the built URL, so the domain, code and
        // id are sent as they are concatenated.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        asHclient.get("https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=" + action + "&driverID=" + userDataSingleton.drv_code + "&tripID=" + schedualObjectDataModel.tdid, params,
                new AsyncHttpResponseHandler() {
                    @Override

                    public void onStart() {
                        // Shows a modal, non-cancelable spinner only if one is not already up, and
                        // stores the new dialog so onFinish can dismiss it.
                        if (progress != null && !progress.isShowing()) {
                            progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...", true, false);
                        }
                    }

                    @Override
                    public void onSuccess(int code, Header[] arg1, byte[] arg2) {
                        try {
                            // The reply body is read as UTF-8 text and must be a JSON object with
                            // a "status" key. A missing key makes getString throw, which ends in
                            // the catch below.
                            String result = new String(arg2, "UTF-8");
                            Log.d("Webservices", result);
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            // Only a JSON "status" of "true", ignoring case, closes the screen. If
                            // the body cannot be read or parsed, the screen stays open and the
                            // "not updated" message is shown.
                            if (status.equalsIgnoreCase("true")) {
                                Toast.makeText(SchedualDetailActivity.this, "Call status updated.", Toast.LENGTH_LONG).show();
                                // Closing returns the driver to the previous screen, which the
                                // message asks them to refresh if the update failed.
                                SchedualDetailActivity.this.finish();
                            } else {
                                Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        // Covers connection errors and non-2xx replies. The application context is
                        // used so the toast does not rely on this activity still being shown.
                        Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                        arg3.printStackTrace(System.out);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, so the spinner shown in onStart is
                        // always cleared, even when the screen has just been finished.
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }

                    // Upload progress and retries are not reported to the user.
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                    }

                    @Override
                    public void onRetry(int retryNo) {}
                });
    }

    //OdoMeter Dialog// for update endmilage
    public void DropODOMeterDialog(){
        // A new dialog is built on each call, and the update, cancel and endMilage fields are
        // pointed at its views. doGetUpdateCallStatus reads endMilage later, so it must run after
        // this method.
        Dropdialog=new Dialog(SchedualDetailActivity.this);
        Dropdialog.setContentView(R.layout.drop_dialog);
        cancel=(Button)Dropdialog.findViewById(R.id.cancel);
        update=(Button)Dropdialog.findViewById(R.id.upadte);
        endMilage=(EditText)Dropdialog.findViewById(R.id.endmilage);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dropdialog.dismiss();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty input is required; the text is sent exactly as typed.
                if (endMilage.getText().toString().length()>0){
                    // The dialog is dismissed before the request starts. The endMilage field still
                    // refers to its EditText, so the typed value can still be read.
                    Dropdialog.dismiss();
                    doGetUpdateCallStatus();
                }
                else {
                    Toast.makeText(SchedualDetailActivity.this,"You must enter end mileage",Toast.LENGTH_LONG).show();
                }
            }
        });
        Dropdialog.show();

    }

//method to update end mileage and drop status
    public void doGetUpdateCallStatus() {
        // Marks the trip with status "4" and sends the entered end mileage. Like the acknowledge
        // request, the values go both into the built query string and into the params.
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        // Reads the EditText set up by DropODOMeterDialog; in this class, this method is only
        // called from that dialog's update button.
        params.put("endMilage", endMilage.getText().toString());
        params.put("tripstatus", "4");
        asHclient.get("https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID=" + userDataSingleton.drv_code + "&tripID=" + schedualObjectDataModel.tdid + "&tripstatus=4&endMilage=" + endMilage.getText().toString(), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        if (progress != null && !progress.isShowing()) {
                            progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...", true, false);
                        }
                    }

                    @Override
                    public void onSuccess(int code, Header[] arg1, byte[] arg2) {
                        try {
                            String result = new String(arg2, "UTF-8");
                            Log.d("Webservices", result);
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            // On success the screen closes without a confirmation toast, unlike
                            // the acknowledge and deny request.
                            if (status.equalsIgnoreCase("true")) {
                             SchedualDetailActivity.this.finish();
                            } else {
                                Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        // A network or HTTP failure keeps the screen open, so the driver can tap
                        // update again and re-enter the mileage.
                        Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                        arg3.printStackTrace(System.out);
                    }
                    @Override
                    public void onFinish() {
                        // Clears the spinner whether the request succeeded or failed.
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                    }

                    @Override
                    public void onRetry(int retryNo) {}
                });
    }

    /**
     * Shows the needed forms in a cancelable dialog with a transparent background and no title.
     * Picking a row closes the list and opens that form's agreement view.
     */
    public void VehicalListPopUp(final ArrayList<TagHelper> SelectedVehicalList) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.signaturelistpop_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView = (ListView) dialog.findViewById(R.id.listview);
        vehicalListAdapter = new VehicalList_Adapter(this, R.layout.vehicallist_row_layout, SelectedVehicalList);
        ListView.setAdapter(vehicalListAdapter);
        // The adapter is built over the list passed in, so this refresh shows the current
        // contents.
        vehicalListAdapter.notifyDataSetChanged();

        ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is identified by its TagHelper id ("1", "2" or "3") rather than its
                // position, so the order of the list does not matter.
                String SPosition= SelectedVehicalList.get(position).getId();
                dialog.dismiss();
                if(SPosition.equalsIgnoreCase("1")){
                    Url=" https://forms-portal.example/ctf.pdf";
                    ShowAgreementDialog(Url,"1");
                }
                else if(SPosition.equalsIgnoreCase("2")){
                    Url=" https://forms-portal.example/haf.pdf";
                    ShowAgreementDialog(Url,"2");

                }
                else if(SPosition.equalsIgnoreCase("3")){
                    Url=" https://forms-portal.example/paf.pdf";
                    ShowAgreementDialog(Url,"3");
                }

            }
        });
        dialog.show();
    }

    /**
     * Opens a full-screen dialog that cannot be cancelled and shows the chosen form's PDF, loaded
     * from the user's domain through an embedded viewer page. The driver can only leave by
     * accepting or rejecting.
     */
    public void ShowAgreementDialog(String url,final String SPosition) {
        final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(this);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.terms_and_condition);
        dialog.setCancelable(false);
        Button accept_term = (Button) dialog.findViewById(R.id.accept_term);
        Button reject_term = (Button) dialog.findViewById(R.id.reject_term);
        WebView wv = (WebView) dialog.findViewById(R.id.webview);
        WebSettings webSettings = wv.getSettings();
        // JavaScript is turned on because the embedded viewer page is scripted.
        webSettings.setJavaScriptEnabled(true);
        // Keeps any link the viewer opens inside this WebView instead of handing it to another
        // app.
        wv.setWebViewClient(new HelloWebViewClient());
        if(SPosition.equalsIgnoreCase("1")){
            Url = "https://" + userDataSingleton.domain+"/ctf.pdf";
            wv.loadUrl("https://docs.google.com/gview?embedded=true&url=" +Url);
        }
        else if(SPosition.equalsIgnoreCase("2")){
            Url = "https://" + userDataSingleton.domain+"/haf.pdf";
            wv.loadUrl("https://docs.google.com/gview?embedded=true&url=" +Url);
        }
        else if(SPosition.equalsIgnoreCase("3")){
            Url = "https://" + userDataSingleton.domain+"/paf.pdf";
            wv.loadUrl("https://docs.google.com/gview?embedded=true&url=" +Url);
        }


        // Accepting starts FromSignatureActivity with the driver code, domain, trip id and form
        // id, then closes this screen. The driver comes back to the list, not to this screen.
        accept_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
                Intent intent = new Intent(SchedualDetailActivity.this, FromSignatureActivity.class);
                intent.putExtra("DriverId", userDataSingleton.drv_code);
                intent.putExtra("DomainUrl", userDataSingleton.domain);
                intent.putExtra("TripId", schedualObjectDataModel.tdid);
                // The form id ("1", "2" or "3") is passed under the key "Status".
                intent.putExtra("Status", SPosition);
                startActivity(intent);
                SchedualDetailActivity.this.finish();
            }
        });
        // Rejecting goes back to the list of forms, built from the same field that the last
        // signature click filled.
        reject_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicalListPopUp(SelectedVehicalList);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads each requested URL in the same WebView and returns true, so the system does not open a
     * separate browser for links inside the viewer.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
