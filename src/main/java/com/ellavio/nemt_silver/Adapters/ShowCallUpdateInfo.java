/*
 * Shows a dialog that lets a driver move the current trip to a new status, then sends that status
 * to the server. showDialog inflates the layout. initView then decides which radio options are
 * visible and sets the default target status from the trip's current status code, and initActions
 * wires up the radio group and the buttons. The chosen code lives in callUpdateStatus: the radio
 * listener rewrites it, and the acknowledge button hands it to doGetUpdateCallStatus. The trip is
 * read from the call detail singleton when the object is built, and a successful update closes the
 * hosting activity, first opening the signature screen when the code sent is 6.
 */
package com.ellavio.nemt_silver.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_silver.Activities.SignatureActivity;
import com.ellavio.nemt_silver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_silver.R;
import com.ellavio.nemt_silver.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_silver.SingletonClasses.UserDataSingleton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShowCallUpdateInfo {

    private Activity activity = null;
    private Context context = null;
    private View CallStatusView = null;
    private AlertDialog.Builder alerView = null;
    private ProgressDialog progress;
    /**
     * Public so callers can dismiss the dialog; it is only assigned in showDialog, so it stays
     * null until that call.
     */
    public AlertDialog alert;
    private RadioGroup callStatusRadioGroup;
    private CheckBox paperWorkCheckBox,personalBelongingsCheckBox,medicationCheckBox;
    private Button callAcknowledgeButton,callCancelButton;
    private LinearLayout pickedStatusOptionsLinearLayout;
    private RadioButton radio_ontheway,radio_arrived,radio_notGoing,radio_notAtHome,radio_picked,radio_tripCancle;
TextView startMilage;
    private EditText commentsBoxET;
    private EditText etStartmilage;

    private AsyncHttpClient asHclient = new AsyncHttpClient();

    /**
     * Yes/no flags sent with the update. They are refreshed from the check boxes only when the
     * target code is 6; otherwise they keep their last values, which start as "no".
     */
    private String paperWorkStr="no",personalBelonggingsStr="no",mediacationStr="no";
    private CallDetailSingleton callDetailSingleton =CallDetailSingleton.getInstance();
    /**
     * The trip model is read from the singleton once, when this object is constructed, so a model
     * the singleton holds later is not seen here.
     */
    private SchedualObjectDataModel schedualObjectDataModel =callDetailSingleton.getSchedualObjectDataModel();
    /**
     * Status code to send. It starts at 14, initView may change it from the trip's status, and
     * each radio selection then overwrites it.
     */
    private int callUpdateStatus= 14;

    public ShowCallUpdateInfo(Context context,Activity activity) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * initView and initActions must run after inflation because they look up views in
     * CallStatusView. alert is assigned after them, which works because only click handlers read
     * it, and those fire once the dialog is shown.
     */
    public void showDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CallStatusView = layoutInflater.inflate(R.layout.call_status_update_alert, null);
        // Created here so the request's onStart finds a non-null dialog, which it then replaces
        // with a shown one.
        progress = new ProgressDialog(this.activity);
        initView();
        initActions();
        alerView = new AlertDialog.Builder(activity);
        alerView.setView(CallStatusView);
        alert = alerView.create();
        alert.show();
    }

    private void initView() {
        pickedStatusOptionsLinearLayout=(LinearLayout) CallStatusView.findViewById(R.id.pickedStatusOptionsLinearLayout);
        callStatusRadioGroup = (RadioGroup) CallStatusView.findViewById(R.id.callStatusRadioGroup);
        radio_ontheway = (RadioButton) CallStatusView.findViewById(R.id.radio_ontheway);
        radio_arrived =  (RadioButton) CallStatusView.findViewById(R.id.radio_arrived);
        radio_picked =  (RadioButton) CallStatusView.findViewById(R.id.radio_picked);
        radio_notAtHome = (RadioButton) CallStatusView.findViewById(R.id.radio_notAtHome);
        radio_notGoing = (RadioButton) CallStatusView.findViewById(R.id.radio_notGoing);
        radio_tripCancle = (RadioButton) CallStatusView.findViewById(R.id.radio_tripCancle);
        commentsBoxET = (EditText) CallStatusView.findViewById(R.id.commentsBoxET);
        etStartmilage = (EditText) CallStatusView.findViewById(R.id.startmilage);
        startMilage=(TextView) CallStatusView.findViewById(R.id.startmilageHeading);



        paperWorkCheckBox = (CheckBox) CallStatusView.findViewById(R.id.paperWorkCheckBox);
        personalBelongingsCheckBox = (CheckBox) CallStatusView.findViewById(R.id.personalBelongingsCheckBox);
        medicationCheckBox = (CheckBox) CallStatusView.findViewById(R.id.medicationCheckBox);
        callAcknowledgeButton=(Button) CallStatusView.findViewById(R.id.callAcknowledgeButton);
        callCancelButton=(Button) CallStatusView.findViewById(R.id.callCancelButton);

        // A current status of 9 or 5 offers only the option whose code is 14 and hides the start
        // mileage input.
        if(schedualObjectDataModel.status.equalsIgnoreCase("9") || schedualObjectDataModel.status.equalsIgnoreCase("5")){
            radio_ontheway.setVisibility(View.VISIBLE);
            radio_arrived.setVisibility(View.GONE);
            radio_picked.setVisibility(View.GONE);
            etStartmilage.setVisibility(View.GONE);
startMilage.setVisibility(View.GONE);
            callUpdateStatus=14;
        }else{
            radio_ontheway.setVisibility(View.GONE);
            radio_arrived.setVisibility(View.GONE);
            radio_picked.setVisibility(View.VISIBLE);
            etStartmilage.setVisibility(View.VISIBLE);
            startMilage.setVisibility(View.VISIBLE);

        }
        // The radio listener is not attached yet, so checking a radio here does not touch
        // callUpdateStatus, which is why the code is set by hand. Status 14 leaves only the
        // pre-checked option with code 10 and hides the mileage input and the check boxes.
        if(schedualObjectDataModel.status.equalsIgnoreCase("14")){
            radio_arrived.setChecked(true);
            radio_ontheway.setChecked(false);
            radio_picked.setChecked(false);

            radio_ontheway.setVisibility(View.GONE);
            radio_arrived.setVisibility(View.VISIBLE);
            radio_picked.setVisibility(View.GONE);
            callUpdateStatus=10;
            etStartmilage.setVisibility(View.GONE);
            startMilage.setVisibility(View.GONE);
            pickedStatusOptionsLinearLayout.setVisibility(View.GONE);

        }
       else if(schedualObjectDataModel.status.equalsIgnoreCase("10")){
            radio_arrived.setEnabled(false);
            radio_ontheway.setEnabled(false);
            radio_picked.setChecked(true);
            callUpdateStatus=6;
        }else{

            pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
        }

    }
    private void initActions() {
        // Each radio maps to one status code, and only the code 6 option shows the pick-up check
        // boxes.
        callStatusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId){
                    case  R.id.radio_ontheway:{
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus=14;
                        break;
                    }
                    case  R.id.radio_arrived:{
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus=10;
                        break;
                    }
                    case  R.id.radio_picked:{
                        pickedStatusOptionsLinearLayout.setVisibility(View.VISIBLE);
                        callUpdateStatus=6;
                        break;
                    }
                    case R.id.radio_notAtHome:{
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus=7;
                        break;
                    }
                    case R.id.radio_notGoing:{
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus=8;
                        break;
                    }
                    case R.id.radio_tripCancle:{
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus=3;
                        break;
                    }
                }
            }

        });

        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Code 6 needs a start mileage. The check boxes are read into yes/no strings, and
                // an empty mileage field keeps the dialog open and shows a toast instead of
                // sending.
                if(callUpdateStatus==6){

                    if(paperWorkCheckBox.isChecked()){
                        paperWorkStr="yes";
                    }else{
                        paperWorkStr="no";
                    }
                    if(personalBelongingsCheckBox.isChecked()){
                        personalBelonggingsStr="yes";
                    }else{
                        personalBelonggingsStr="no";
                    }
                    if(medicationCheckBox.isChecked()){
                        mediacationStr="yes";
                    }else
                    {
                        mediacationStr="no";
                    }
                    if(!etStartmilage.getText().toString().isEmpty()) {
                        // Dismissed before the request starts, so only the progress dialog is on
                        // screen while it runs.
                        alert.dismiss();
                        doGetUpdateCallStatus();

                    }else{
                        Toast.makeText(activity,"You must enter start mileage",Toast.LENGTH_LONG).show();
                    }
                }
                else
                if(callUpdateStatus==6){

                    if(!etStartmilage.getText().toString().isEmpty()) {
                        alert.dismiss();
                        doGetUpdateCallStatus();

                    }else{
                        Toast.makeText(activity,"You must enter start mileage",Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    alert.dismiss();
                    doGetUpdateCallStatus();
                }
            }
        });

        callCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Builds the update from state the dialog set and sends it as a GET. The comment and mileage
     * are read from the dialog's fields, so showDialog must have run first.
     */
    public void doGetUpdateCallStatus() {
        UserDataSingleton userDataSingleton=UserDataSingleton.getInstance(activity);
        // Turned off so the client does not escape again a URL that is escaped by hand below.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("tripstatus", callUpdateStatus);
        params.put("comments", commentsBoxET.getText().toString());
        // Mileage goes only in params, and the check box values go in params only for code 6,
        // while the built URL carries the check box values for every code.
        if(callUpdateStatus==6){
            params.put("paperwork", paperWorkStr);
            params.put("personal_belonging", personalBelonggingsStr);
            params.put("medication", mediacationStr);
            params.put("startMilage", etStartmilage.getText().toString());
        }

        // Uri.encode leaves the listed characters alone, so :/?&= keep the URL's structure.
        // The comment is escaped whole first, e.g. "late pickup & #2" becomes
        // "late%20pickup%20%26%20%232", and '%' in the allowed list keeps those escapes.
        String url=Uri.encode("https://"+userDataSingleton.domain+"/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID="+userDataSingleton.drv_code+"&tripID="+schedualObjectDataModel.tdid+"&tripstatus="+callUpdateStatus+"&comments="+Uri.encode(commentsBoxET.getText().toString())+"&paperwork="+paperWorkStr+
                "&personal_belonging="+personalBelonggingsStr+"&medication="+mediacationStr,"@#&=*+-_.,:!?()/~'%");

        // The same fields are passed both in the hand-built URL and in params.
        asHclient.get(url,params , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (progress != null && !progress.isShowing()) {
                    // ProgressDialog.show returns a new, already shown dialog; storing it in the
                    // field lets onFinish dismiss the one on screen.
                    progress =ProgressDialog.show(activity, "Updating List",
                            "Please wait...", true, false);
                }
            }

            @Override
            public void onFinish() {
                if(progress.isShowing())
                    progress.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // progress notification
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The body must decode as UTF-8 JSON with a "status" field. A null body, bad
                    // JSON or a missing field throws, ends up in the catch below, and shows the
                    // "not updated" message.
                    String jsonResponse = new String(response, "UTF-8");
                    Log.d("Webservices", jsonResponse);
                    JSONObject jsonObj = new JSONObject(jsonResponse);
                    String callUpdate = jsonObj.getString("status");

                    // Only a status of "true", in any letter case, counts as success.
                    if(callUpdate.equalsIgnoreCase("true")){
                                Toast.makeText(activity, "Call status updated.",Toast.LENGTH_LONG).show();
                        alert.dismiss();
                        // The signature screen receives the driver code, domain and trip id, with
                        // the status marked as a pick.
                        if(callUpdateStatus==6){ //picked status
                            Intent intent=new Intent(activity,SignatureActivity.class);
                            intent.putExtra("DriverId",userDataSingleton.drv_code);
                            intent.putExtra("DomainUrl",userDataSingleton.domain);
                            intent.putExtra("TripId",schedualObjectDataModel.tdid);
                            intent.putExtra("Status","Pick");
                            activity.startActivity(intent);
                }
                        // The hosting activity finishes after every successful update, whether or
                        // not the signature screen was opened.
                        activity.finish();

                    }else{
                        // On any other status the dialog stays closed and the activity stays open,
                        // so the user has to retry from the list.
                        Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list",Toast.LENGTH_LONG).show();
                    }

                } catch(Exception obje){
                    obje.printStackTrace();
                    Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // No retry is made here; the dialog was already dismissed, so the driver has to
                // open it again.
                Toast.makeText(activity.getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);

            }
        });
    }

}
