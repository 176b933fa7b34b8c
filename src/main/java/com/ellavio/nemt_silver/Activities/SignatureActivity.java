/*
 * Captures a finger-drawn signature and uploads it. SignatureView draws each finished stroke into
 * its own bitmap. Send compresses that bitmap to PNG, Base64-encodes it and posts it as a form
 * field next to the intent extras. The response handler shows a progress dialog, then closes the
 * screen only when the JSON reply reports success. The pad must have been laid out before Send is
 * pressed, because its bitmap is only created when it gets a size.
 */
package com.ellavio.nemt_silver.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ellavio.nemt_silver.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The passenger signs with a finger. Send posts the signature with the extras DriverId, TripId and
 * Status to the backend at DomainUrl and closes the screen once it is stored; Clear starts over.
 */
public class SignatureActivity extends Activity {
    /**
     * One client serves every upload from this screen, so a setting changed on it in
     * doPostUploadSignature stays in force for later sends.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Created unshown in onCreate so it is never null. onStart swaps it for a shown dialog, and
     * onFinish dismisses whichever dialog it then holds.
     */
    private ProgressDialog progress;
    SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signature);
        signatureView = (SignatureView) findViewById(R.id.signatureView);
        findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPostUploadSignature();
            }
        });
        progress = new ProgressDialog(this);
    }

    /**
     * Sends the whole bitmap, white background included. Field names go to the server as driverID,
     * tripID, Status and myFile, whatever the intent extras are called. The reply arrives later
     * through the handler below, so this method returns before the upload ends.
     */
    public void doPostUploadSignature() {
        Intent intent = getIntent();
        ByteArrayOutputStream baosSignature = new ByteArrayOutputStream();
        // The quality argument has no effect because PNG is lossless. The bitmap only exists after
        // SignatureView.onSizeChanged has run.
        signatureView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, baosSignature);

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("driverID", intent.getStringExtra("DriverId"));
        params.put("tripID", intent.getStringExtra("TripId"));
        params.put("Status", intent.getStringExtra("Status"));
        // Base64.DEFAULT wraps its output into lines, so the field value contains line breaks.
        params.put("myFile", Base64.encodeToString(baosSignature.toByteArray(), Base64.DEFAULT));

        asHclient.post("https://" + intent.getStringExtra("DomainUrl") + "/android/signatureuploader.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The isShowing check keeps a second dialog from stacking on one that is already
                // up.
                if (progress != null && !progress.isShowing()) {
                    // Indeterminate and not cancelable, so the user cannot dismiss the dialog
                    // while the post is in flight.
                    progress = ProgressDialog.show(SignatureActivity.this, "Uploading Signature", "Please wait...", true, false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String result = new String(response, "UTF-8");
                    Log.d("Webservices", result);
                    // Success means a JSON object whose "status" string equals "true" in any
                    // letter case. Any other value leaves the screen open for another try. A reply
                    // that is not JSON, or has no "status", throws and is only printed, with no
                    // toast.
                    if (new JSONObject(result).getString("status").equalsIgnoreCase("true")) {
                        Toast.makeText(SignatureActivity.this, "Signature uploaded.", Toast.LENGTH_LONG).show();
                        SignatureActivity.this.finish();
                    } else {
                        Toast.makeText(SignatureActivity.this, "Signature not uploaded.Try again!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Covers network errors and non-2xx replies alike. The screen stays open so the
                // user can send again.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the dialog from onStart is always taken
                // down.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * A white pad that keeps each finger stroke in a bitmap, which is what gets uploaded.
     */
    public static class SignatureView extends View {
        /**
         * One paint serves both the live stroke in onDraw and the strokes committed to the bitmap,
         * so they look the same.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Holds only the stroke in progress. It is cleared once that stroke has been copied into
         * the bitmap.
         */
        private final Path path = new Path();
        /**
         * Package-visible so the activity can compress it. It is null until the view first gets a
         * size.
         */
        Bitmap bitmap;
        private Canvas canvas;

        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A new bitmap starts fully transparent. clear() fills it white so the uploaded PNG is
            // opaque. Because a resize replaces the bitmap, strokes drawn before the resize are
            // lost.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            clear();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every action other than DOWN extends the line to the event point. For example, DOWN
            // at (20,20), MOVE to (120,60) and UP at (200,30) give two segments, which are drawn
            // into the bitmap on UP.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    canvas.drawPath(path, paint);
                    // Without this reset, the next stroke would be appended to the old path and
                    // everything would be drawn again on each UP.
                    path.reset();
                }
            }
            invalidate();
            // Returning true claims the gesture; without it, the MOVE and UP events after DOWN
            // would not reach this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas c) {
            // Committed strokes are drawn first, then the unfinished stroke on top, so the user
            // sees the line while drawing it.
            c.drawBitmap(bitmap, 0, 0, null);
            c.drawPath(path, paint);
        }

        /**
         * Paints the whole bitmap white and drops any unfinished stroke. It needs the canvas made
         * in onSizeChanged.
         */
        void clear() {
            canvas.drawColor(Color.WHITE);
            path.reset();
            invalidate();
        }
    }
}
