/*
 * Keeps a driver's clock-in state in step between the device and a web service, and runs a text
 * exchange with admin over HTTPS. Lifecycle callbacks gate two self-reposting Handler loops: a 1 s
 * tick redraws the elapsed timer from the stored clock-in time, and a 10 s poll fetches clock
 * status and overwrites local state when the server disagrees. Tapping the clock button reads the
 * stored flag and opens the clock-in or clock-out dialog. That dialog fills ed_ord and
 * SelectedValue, which the clock requests then read, and it may first send a camera photo. Admin
 * messages arrive through a local broadcast.
 */
package com.ellavio.nemt_silver.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ellavio.nemt_silver.DataModels.RGBtoGRAY;
import com.ellavio.nemt_silver.R;
import com.ellavio.nemt_silver.SingletonClasses.Permissions;
import com.ellavio.nemt_silver.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_silver.fcm.UserSessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Home screen for a driver. It shows the driver's name, a clock-in timer and a chat with admin,
 * and it clocks the driver in and out. Clock state lives in the
 * "com.ellavio.nemt_disptach_hospic" preferences as UserClockIn and UserClockInTime (milliseconds
 * since the epoch). The server is polled every 10 s for messages and clock state.
 */
public class HomeScreenFragment extends Fragment {

    private View adminChatView;
    private TextView userFullNameTV;
    private TextView checkInTimeTV;
    private TextView currentCheckInTimeTV;
    private EditText userEnterdMessageTV;
    private ImageButton messageSendButton;
    private ImageButton checkInCheckOutButton;
    private LinearLayout checkInCheckOutButton_layout;
    private LinearLayout chatMessagesLinearLayout;
    /**
     * Formats an elapsed duration as if it were a wall-clock time, so HH wraps after 24 hours. It
     * is shared by every timer tick on the handler's thread.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm:ss");

    /**
     * Handler() with no argument binds to the looper of the thread that constructs the fragment.
     * Setting these fields to null in onDestroy is what ends both repeating loops.
     */
    Handler handlerForAdminMessages = new Handler();
    Handler handlerForCheckInTimer = new Handler();
    /**
     * True only between onResume and onPause. While it is false, the loops keep rescheduling
     * themselves but skip their work.
     */
    private boolean handelrCheck = false;

    /**
     * One client is shared by every request here, and each request turns URL encoding off on it
     * again before sending.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Reassigned by the onStart of each request that shows a dialog; onFinish dismisses whichever
     * dialog is stored at that moment.
     */
    private ProgressDialog progress;

    /**
     * Text of the radio button last checked in either dialog. It is sent as selected_value and is
     * not reset between dialogs, so it starts as "" and then keeps the previous answer until a new
     * button is picked.
     */
    String SelectedValue="";
    Dialog Dropdialog;
    ImageButton uploadReciptIB;
    TextView tv_question;

    /**
     * These dialog views are looked up again each time a dialog is built. doGetClockIn and
     * doGetClockOut read ed_ord, so a dialog must have been built before either one runs.
     */
    EditText ed_ord;
    private RadioGroup radioGroup;
    Button cancel, update;

    UserSessionManager us;

    LinearLayout pic_layout,odo_layout;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    RGBtoGRAY rgBtoGRAY;

    /**
     * Public pictures directory; it is created each time a dialog opens and deleted after a
     * successful upload.
     */
    final String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + "/nemt_disptach_hospic_premium/";
    File newdir = new File(dir);
    /**
     * Camera bitmap waiting for upload. It stays null until a picture is taken and is cleared
     * again after a successful upload.
     */
    Bitmap photo = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_screen, container, false);
        // An admin-bubble layout that initView adds as the first entry of the chat list.
        adminChatView	= inflater.inflate(R.layout.infalte_send_message_admin_layout, container,false);
        us=new UserSessionManager();

        // initView has to run first, because initActions attaches listeners to the views it finds.
        // The loops make their first run 10 s and 1 s later.
        initView(view);
        initActions();
        loopForUpdateMessages();
        return view;
    }

    private void initView(View v) {
        userFullNameTV = (TextView) v.findViewById(R.id.userFullNameTV);
        checkInTimeTV = (TextView) v.findViewById(R.id.checkInTimeTV);
        currentCheckInTimeTV = (TextView) v.findViewById(R.id.currentCheckInTimeTV);


        userEnterdMessageTV = (EditText) v.findViewById(R.id.userEnterdMessageTV);
        messageSendButton = (ImageButton) v.findViewById(R.id.messageSendButton);
        checkInCheckOutButton = (ImageButton) v.findViewById(R.id.checkInCheckOutButton);
        checkInCheckOutButton_layout = (LinearLayout) v.findViewById(R.id.checkInCheckOutButton_layout);

        chatMessagesLinearLayout	= (LinearLayout) v.findViewById(R.id.chatMessagesLinearLayout);
        chatMessagesLinearLayout.addView(adminChatView);


        // The label names the action that a tap will take: while clocked out it reads "Clock In",
        // with the clock_out icon.
        if(!getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic",Context.MODE_PRIVATE).getBoolean("UserClockIn",false)){
            checkInCheckOutButton.setImageResource(R.drawable.clock_out);
            checkInTimeTV.setText("Clock In");
        }else{
            checkInCheckOutButton.setImageResource(R.drawable.clock_in);
            checkInTimeTV.setText("Clock Out");
        }

        // Loaded from the app's assets on each onCreateView and used only for the running timer.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TickingTimebombBB_ital.ttf");
        currentCheckInTimeTV.setTypeface(tf);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reread on every start, so a name changed while the fragment was stopped shows up when it
        // returns.
        UserDataSingleton UDS = UserDataSingleton.getInstance(getActivity());
        userFullNameTV.setText(UDS.fname + " " + UDS.lname);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Fetches at once on resume instead of waiting up to 10 s for the next poll.
        doGetReciveMsg();
        handelrCheck = true;

        // Removing before adding keeps one registration at most, even though onResume runs many
        // times over the fragment's life.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiverLoadTodays);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiverLoadTodays,new IntentFilter("update-message"));
    }

    @Override
    public void onPause() {
        super.onPause();
        handelrCheck = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The runnables test these fields before reposting, so nulling them stops both chains
        // after their next run.
        handlerForAdminMessages = null;
        handlerForCheckInTimer = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiverLoadTodays);
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
    }




    private BroadcastReceiver broadcastReceiverLoadTodays = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "msg" extra of an "update-message" broadcast is appended as an admin bubble. Any
            // exception thrown while building the bubble is dropped.
            String msg=intent.getExtras().getString("msg");

            try {
                updateRecivedMsg(msg);

            } catch (Exception e) {
            }

        }};

    /**
     * Starts two runnables that repost themselves after each run. The real period is therefore the
     * delay plus the run time: about 10 s for messages and about 1 s for the timer.
     */
    public void loopForUpdateMessages() {
        try{
            Runnable messageUpdate = new Runnable() {
                public void run() {
                    if (handelrCheck) {
                        doGetReciveMsg();

                    }
                    if (handlerForAdminMessages != null) {
                        // Reposting sits outside the handelrCheck test, so the chain survives a
                        // pause and picks up again after onResume.
                        handlerForAdminMessages.postDelayed(this, 10000);
                    }
                }
            };
            handlerForAdminMessages.postDelayed(messageUpdate, 10000);

        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            Runnable clockTimer = new Runnable() {
                public void run() {
                    if (handelrCheck) {

                        updateCheckInTime();
                    }
                    if (handlerForCheckInTimer != null) {
                        handlerForCheckInTimer.postDelayed(this, 1000);
                    }
                }
            };
            handlerForCheckInTimer.postDelayed(clockTimer, 1000);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Redraws the timer from the stored start time only while the driver is clocked in, so after
     * clock-out the last value stays on screen.
     */
    private void updateCheckInTime(){
        try{

            // Read from preferences on every tick, so a change written by a poll or a clock
            // request shows within a second.
            boolean isUserClockIn = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic",Context.MODE_PRIVATE).getBoolean("UserClockIn",false);
            long clockInTime = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic",Context.MODE_PRIVATE).getLong("UserClockInTime",0);

            // The raw offset cancels the local time zone the formatter applies to the elapsed time
            long currentMilli = new Date().getTime()-clockInTime-Calendar.getInstance().getTimeZone().getRawOffset();


            // For example, a clock-in 3,723,000 ms ago in a zone with a 5 h raw offset: the offset
            // is subtracted here and added back by the formatter, which leaves 01:02:03.
            if(isUserClockIn) {
                currentCheckInTimeTV.setText(_sdfWatchTime.format(new Date(currentMilli)));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    private void initActions(){

        messageSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        checkInCheckOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read at tap time rather than cached, because polls can change it
                // between taps.
                boolean isUserClockIn = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic",Context.MODE_PRIVATE).getBoolean("UserClockIn",false);
                if(!isUserClockIn) {
                    startDialogClockin();


                }else{
                    startDialogClockout();


                }
            }
        });

    }

    private void sendMessage(){
        String messageStr = userEnterdMessageTV.getText().toString();
        // Empty input sends nothing, but input made only of spaces is still sent.
        if(!messageStr.isEmpty()){

            doGetSendSms(messageStr);
        }
    }
    public void updateSendSms() {
        // Reads the input field again at the moment of success and then clears it, so the bubble
        // shows whatever the field holds then.
        String messageStr = userEnterdMessageTV.getText().toString();


        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View infalteUserMessageView = inflater.inflate(R.layout.infalte_send_message_user_layout, null);
        TextView userMessageTV = (TextView) infalteUserMessageView.findViewById(R.id.userMessageTV);

        userMessageTV.setText(messageStr);

        chatMessagesLinearLayout.addView(infalteUserMessageView);
        userEnterdMessageTV.setText("");

    }

    /**
     * Appends one admin bubble to the end of the chat list. It is called from the broadcast
     * receiver on the main thread.
     */
    public void updateRecivedMsg(String messageStr) {


        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View infalteAdminMessageView = inflater.inflate(R.layout.infalte_send_message_admin_layout, null);
        TextView userMessageTV = (TextView) infalteAdminMessageView.findViewById(R.id.adminMessageTV);

        userMessageTV.setText(messageStr);

        chatMessagesLinearLayout.addView(infalteAdminMessageView);




    }
    /**
     * Sends the driver's message. The bubble is added and the input cleared only when the JSON
     * status equals "true", ignoring case; any other status shows a toast.
     */
    public void doGetSendSms(String messageStr) {
        UserDataSingleton UDS = UserDataSingleton.getInstance(getActivity());



        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();


        params.put("driverMessage", messageStr);
        params.put("driverID", UDS.drv_code);

        // The values go both into the query string and into params. URL encoding in the client is
        // turned off, so the message is escaped whole here, and the allowed list of the Uri.encode
        // below, which holds '%', keeps those escapes.
        String url = "https://" + UDS.domain + "/android/driver_message.php?driverID="+ UDS.drv_code+"&driverMessage="+ Uri.encode(messageStr);
        String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");


        asHclient.get(encodedUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // When no dialog is showing, the created dialog is replaced by one that is shown,
                // cannot be cancelled and blocks input until onFinish.
                progress = new ProgressDialog(getActivity());
                if (progress != null && !progress.isShowing()) {
                    progress = ProgressDialog.show(getActivity(),"Updating List","Please wait...",true,false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String Resp;
                try {
                    Resp = new String(response, "UTF-8");
                    Log.d("Webservices", Resp);

                    JSONObject jobj = new JSONObject(Resp);


                    if(jobj.getString("status").equalsIgnoreCase("true"))
                    {



                        updateSendSms();

                    }else{
                        Toast.makeText(getActivity(),"Message not sent.Try again!", Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The reply can come after the screen has closed, when there is no activity.
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the blocking dialog is always closed.
                if (progress.isShowing()) {
                    progress.dismiss();
                }

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        });

    }

    /**
     * Polls for messages and clock status. A missing "status" or "clockstatus" key makes getString
     * throw, and the catch then drops the whole response.
     */
    public void doGetReciveMsg() {
        UserDataSingleton UDS = UserDataSingleton.getInstance(getActivity());



        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();

        params.put("action", "GetMessages");
        params.put("driverID", UDS.drv_code);
        String url = "https://" + UDS.domain + "/android/driver_schedule.php?action=GetMessages&driverID="+ UDS.drv_code;


        asHclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String Resp;
                try {
                    Resp = new String(response, "UTF-8");
                    // The local flag is read before the JSON is parsed and is compared with the
                    // server's clockstatus below.
                    boolean isUserClockIn = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic",Context.MODE_PRIVATE).getBoolean("UserClockIn",false);
                    Log.d("Webservices", Resp);
                    JSONObject jobj = new JSONObject(Resp);

                    String status=jobj.getString("status");
                    String clockstatus=jobj.getString("clockstatus");
                    us.getmsg(getActivity(),"gcmmsg");
                    if(status.equalsIgnoreCase("NoMessage")){

                    }

                    // When the server says "in" but the device says out, the start time becomes
                    // the time of this poll, not the time the server recorded. For example, a
                    // server clock-in 30 s before the poll makes the timer start at 00:00:00
                    // instead of 00:00:30.
                    if (clockstatus.equalsIgnoreCase("in")) {

                        if (!isUserClockIn) {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("UserClockIn", true);
                            editor.putLong("UserClockInTime", new Date().getTime());
                            editor.commit();
                            checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                            checkInTimeTV.setText("Clock Out");
                        }
                    }else if(clockstatus.equalsIgnoreCase("out")){
                        // "out" clears the flag on every poll even when it is already clear.
                        // UserClockInTime is left as it is, and any other clockstatus changes
                        // nothing.
                        getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit().putBoolean("UserClockIn", false).commit();
                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText("Clock In");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        });

    }
    /**
     * Clocks in using the mileage text and SelectedValue that the dialog left behind. A non-"true"
     * status leaves local state unchanged and shows no message.
     */
    public void doGetClockIn() {
        UserDataSingleton UDS = UserDataSingleton.getInstance(getActivity());

        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();

        params.put("action", "clockin");
        params.put("driverID", UDS.drv_code);
        params.put("mileage", ed_ord.getText().toString());
        params.put("selected_value",SelectedValue);

        String url = "https://" + UDS.domain + "/android/driver_login.php?action=clockin&driverID="+ UDS.drv_code + "&mileage="+ed_ord.getText().toString()+"&selected_value="+SelectedValue;

        asHclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The last argument makes this dialog cancellable with back, unlike the one used
                // for sending messages.
                progress = ProgressDialog.show(getActivity(), "Clock In","Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String Resp;
                try {
                    Resp = new String(response, "UTF-8");
                    Log.d("Webservices", Resp);
                    JSONObject jobj = new JSONObject(Resp);


                    // On success, the flag and the start time are written together with commit, so
                    // the next timer tick already sees both.
                    if(jobj.getString("status").equalsIgnoreCase("true"))
                    {



                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("UserClockIn", true);
                        editor.putLong("UserClockInTime", new Date().getTime());
                        editor.commit();
                        ed_ord.setText("");
                        checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                        checkInTimeTV.setText("Clock Out");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
        });

    }
    /**
     * Mirror of doGetClockIn for clock-out; it clears only the flag, and the next clock-in
     * overwrites UserClockInTime.
     */
    public void doGetClockOut() {
        UserDataSingleton UDS = UserDataSingleton.getInstance(getActivity());

        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();

        params.put("action", "clockout");
        params.put("driverID", UDS.drv_code);
        params.put("mileage", ed_ord.getText().toString());
        params.put("selected_value",SelectedValue);

        String url = "https://" + UDS.domain + "/android/driver_login.php?action=clockout&driverID="+ UDS.drv_code + "&mileage="+ed_ord.getText().toString()+"&selected_value="+SelectedValue;

        asHclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progress = ProgressDialog.show(getActivity(), "Clock Out","Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String Resp;
                try {
                    Resp = new String(response, "UTF-8");
                    Log.d("Webservices", Resp);
                    JSONObject jobj = new JSONObject(Resp);


                    if(jobj.getString("status").equalsIgnoreCase("true"))
                    {



                        getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit().putBoolean("UserClockIn", false).commit();
                        ed_ord.setText("");
                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText("Clock In");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
        });

    }

    /**
     * Builds the clock-in dialog. Answering "Yes" to the first-clock-in question shows the photo
     * and mileage rows and waits for the update button. Any other answer clocks in at once and
     * closes the dialog.
     */
    public void startDialogClockin() {
        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Dropdialog.setCanceledOnTouchOutside(false);
        Dropdialog.setContentView(R.layout.clockindropdown);


        newdir.mkdirs();
        rgBtoGRAY=new RGBtoGRAY();
        uploadReciptIB = (ImageButton) Dropdialog.findViewById(R.id.uploadReciptIB);

        tv_question =  (TextView) Dropdialog.findViewById(R.id.tv_question);
        tv_question.setText("Is this your first clock in ?");

        TextView pich = (TextView) Dropdialog.findViewById(R.id.pich);
        pich.setText("Take a Picture (Picture of Odometer)");
        cancel = (Button) Dropdialog.findViewById(R.id.cancel);
        update = (Button) Dropdialog.findViewById(R.id.upadte);

        ed_ord = (EditText) Dropdialog.findViewById(R.id.edin_or);


        radioGroup = (RadioGroup) Dropdialog.findViewById(R.id.radio);

        odo_layout=(LinearLayout)Dropdialog.findViewById(R.id.odo_layout);
        pic_layout = (LinearLayout) Dropdialog.findViewById(R.id.pic_layout);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId comes from the group, so the button is found in the same dialog, and
                // its text becomes SelectedValue.
                RadioButton rd=(RadioButton)Dropdialog.findViewById(checkedId);
                SelectedValue=rd.getText().toString();
                if(SelectedValue.equalsIgnoreCase("Yes"))
                {

                    pic_layout.setVisibility(View.VISIBLE);
                    odo_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    pic_layout.setVisibility(View.GONE);
                    odo_layout.setVisibility(View.GONE);
                    doGetClockIn();
                    Dropdialog.dismiss();
                }


            }

        });

        uploadReciptIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission the tap only requests it; the driver taps again once
                // it is granted. When no camera app can handle the intent, nothing happens.
                if(!Permissions.hasCameraPermissions(getActivity())) {
                    Permissions.getCameraPermissions(getActivity());

                }else{
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Dropdialog.dismiss();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With "Yes", a mileage entry is required before anything is sent. Otherwise the
                // driver clocks in with the current SelectedValue, which may still be "" or the
                // previous dialog's answer.
                if(SelectedValue.equalsIgnoreCase("Yes")) {
                    if (ed_ord.getText().toString().length() > 0) {
                        Dropdialog.dismiss();
                        // The upload and the clock-in go out together and neither waits for the
                        // other. Both read ed_ord, which is still readable after dismiss.
                        doPostUploadRecipte("ClockIn");
                        doGetClockIn();
                    } else {
                        Toast.makeText(getActivity(), "Please enter the  mileage ", Toast.LENGTH_LONG).show();
                    }
                }else{
                    doGetClockIn();
                    Dropdialog.dismiss();
                }

            }

        });
        Dropdialog.show();
    }

    /**
     * Same dialog layout as clock-in, asking about the end of the day. Here "Yes" with no mileage
     * still clocks out, just without an upload.
     */
    public void startDialogClockout() {
        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Dropdialog.setCanceledOnTouchOutside(false);
        Dropdialog.setContentView(R.layout.clockindropdown);


        newdir.mkdirs();
        rgBtoGRAY=new RGBtoGRAY();
        uploadReciptIB = (ImageButton) Dropdialog.findViewById(R.id.uploadReciptIB);

        tv_question =  (TextView) Dropdialog.findViewById(R.id.tv_question);


        tv_question.setText("Are you clocking out for day ?");

        TextView pich = (TextView) Dropdialog.findViewById(R.id.pich);
        pich.setText("Take a Picture (Picture of Log)");
        cancel = (Button) Dropdialog.findViewById(R.id.cancel);
        update = (Button) Dropdialog.findViewById(R.id.upadte);

        ed_ord = (EditText) Dropdialog.findViewById(R.id.edin_or);


        radioGroup = (RadioGroup) Dropdialog.findViewById(R.id.radio);

        pic_layout = (LinearLayout) Dropdialog.findViewById(R.id.pic_layout);
        odo_layout=(LinearLayout)Dropdialog.findViewById(R.id.odo_layout);



        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rd=(RadioButton)Dropdialog.findViewById(checkedId);
                SelectedValue=rd.getText().toString();
                if(SelectedValue.equalsIgnoreCase("Yes"))
                {

                    pic_layout.setVisibility(View.VISIBLE);
                    odo_layout.setVisibility(View.VISIBLE);

                }
                else
                {
                    pic_layout.setVisibility(View.GONE);
                    odo_layout.setVisibility(View.GONE);
                    doGetClockOut();
                    Dropdialog.dismiss();
                }


            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Dropdialog.dismiss();
            }
        });

        uploadReciptIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Permissions.hasCameraPermissions(getActivity())) {
                    Permissions.getCameraPermissions(getActivity());

                }else{
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SelectedValue.equalsIgnoreCase("Yes")) {
                    if (ed_ord.getText().toString().length() > 0) {
                        Dropdialog.dismiss();
                        doPostUploadRecipte("ClockOut");
                        doGetClockOut();
                    } else {

                        Dropdialog.dismiss();
                        doGetClockOut();
                    }

                }else{
                    doGetClockOut();
                    Dropdialog.dismiss();
                }


            }

        });
        Dropdialog.show();
    }

    /**
     * Sends the photo and mileage. When no picture was taken, myFile is an empty string.
     * enter_type tells the server whether this is "ClockIn" or "ClockOut".
     */
    public void doPostUploadRecipte(final String enter_type) {
        UserDataSingleton UDS = UserDataSingleton.getInstance(getActivity());
        String encodedImageRecipt = "";
        if(photo!=null) {
            ByteArrayOutputStream baosRecipt = new ByteArrayOutputStream();
            // The bitmap is the camera thumbnail after grayscale conversion, stored as JPEG at
            // quality 100.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baosRecipt);
            byte[] b = baosRecipt.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output, and the server receives them as
            // part of myFile.
            encodedImageRecipt = Base64.encodeToString(b, Base64.DEFAULT);
        }

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("driverID", UDS.drv_code);
        params.put("enter_type", enter_type);
        params.put("mileage", ed_ord.getText().toString());
        params.put("myFile", encodedImageRecipt);


        asHclient.post("https://" + UDS.domain + "/android/odouploader.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String Resp;
                try {
                    Resp = new String(response, "UTF-8");
                    Log.d("WebservicesODOMETER", Resp);
                    JSONObject jobj = new JSONObject(Resp);

                    // Only a status of "true" resets the picture state; anything else, or a
                    // failure, keeps the photo for a later upload.
                    if (jobj.getString("status").equalsIgnoreCase("true")) {
                        updatePayDetailes(true);
                    } else {

                        updatePayDetailes(false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                e.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryno) {

            }

            @Override
            public void onFinish() {
            }

        });
    }



    /**
     * Only a true status resets the button to its placeholder icon and frees the bitmap.
     */
    private void updatePayDetailes(boolean status) {
        if (status) {
            uploadReciptIB.setImageResource(R.drawable.recipt_pic);
            // An odometer upload may go out without a photo.
            if (photo != null) {
                photo.recycle();
                photo.isRecycled();
            }
            // java.io.File.delete removes a directory only when it is empty.
            newdir.delete();
            photo = null;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            // With no output location set, the camera returns a small thumbnail Bitmap in the
            // "data" extra.
            photo = (Bitmap) data.getExtras().get("data");

            // The preview is set from the bitmap as captured, before any conversion; only the
            // field photo is replaced by the results of toGrayscale.
            uploadReciptIB.setImageBitmap(photo);
            photo = rgBtoGRAY.toGrayscale(photo);

            photo = rgBtoGRAY.toGrayscale(photo);
            photo = rgBtoGRAY.toGrayscale(photo);
            photo = rgBtoGRAY.toGrayscale(photo);
            photo = rgBtoGRAY.toGrayscale(photo);

        }
    }





}
