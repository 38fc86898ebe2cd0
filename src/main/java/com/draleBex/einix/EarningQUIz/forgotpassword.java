/*
 * Runs a three-stage password recovery screen: the user enters a phone number, types the one-time
 * code the server returns, then submits a new password. The OTP click handler posts the number
 * with Volley and stores the reply in the otp field. Once that request finishes, a listener either
 * shows an error or reveals the pin panel. The pin listener compares the typed code with otp, and
 * the submit handler later sends the phone number, new password and pin text together. Each stage
 * depends on the one before it, because otp and pinEntry are shared across all three handlers.
 */
package com.draleBex.einix.EarningQUIz;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.draleBex.einix.thequiz.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class forgotpassword extends AppCompatActivity {



    /**
     * Each panel holds one stage of the flow, and the handlers move between stages only by
     * changing which panels are visible.
     */
    LinearLayout FrstLinear,SecondLinear,third_linear;
    TextInputLayout textInputLayout_edphonenumber, textInputLayout_NEWPASSWORD;
    TextInputEditText textInputEditText_edittextphoenumber, textInputEditText_NEWPASSWORD;
    Button Submit_btn,Onetimepass_btn;
    /**
     * Holds the code from the latest OTP reply; null means nothing was parsed, and "0" is treated
     * as an unknown number.
     */
    String otp;

    /**
     * One dialog is shared by both requests, and its message is set again before each show.
     */
    ProgressDialog progressDialog ;

  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);


        FrstLinear = findViewById(R.id.firstlinear);
        // Assigned here before any listener reads it, even though the field is declared below
        // onCreate.
        pinEntry = findViewById(R.id.txt_pin_entry);

        SecondLinear = findViewById(R.id.secondlinear);

        third_linear = findViewById(R.id.thirdlinear);

        textInputLayout_edphonenumber = findViewById(R.id.vvbnj);
        textInputEditText_edittextphoenumber= findViewById(R.id.nknjck);
        textInputLayout_NEWPASSWORD = findViewById(R.id.textInputlayout_newpassword) ;
        textInputEditText_NEWPASSWORD = findViewById(R.id.textInputEdittext_newpassword);
        Submit_btn= findViewById(R.id.SubmmitBTN);
        Onetimepass_btn= findViewById(R.id.otpBTN);

     setTitle("Recover Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The screen starts on the phone-number stage alone.
        FrstLinear.setVisibility(View.VISIBLE);
        SecondLinear.setVisibility(View.GONE);
        third_linear.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(forgotpassword.this);



  Onetimepass_btn.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // Input that is empty, or shorter than 10 characters after trimming, is
                   // rejected; "12345   " trims to 5 and gets the error. The request itself still
                   // sends the untrimmed text.
                   if(textInputEditText_edittextphoenumber.getText().toString().equals("") ||
                           textInputEditText_edittextphoenumber.getText().toString().trim().length()<10) {
                       textInputEditText_edittextphoenumber.setError("Please fill length");
                   }



                   else {

                       // Clearing otp first means a code left over from an earlier click cannot
                       // pass the check in the finished listener.
                       otp = null;
                       progressDialog.setMessage("Sending...");

                       progressDialog.setProgressStyle(-1);

                       progressDialog.show();

                       StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "http://api.example/QuizTimeApi.asmx/APIMobileInsert",

                               new Response.Listener<String>() {
                                   @Override
                                   public void onResponse(String response) {
                                       try {

                                           // The reply is read as a JSON array, and each object's
                                           // OTP overwrites the last one, so the final element
                                           // wins. An empty array, or a parse failure before any
                                           // assignment, leaves otp null.
                                           JSONArray jsonArray = new JSONArray(response);

                                           for(int i = 0; i<jsonArray.length(); i++){
                                               JSONObject object = jsonArray.getJSONObject(i);

                                               otp = object.getString("OTP");



                                           }
                                       } catch (JSONException e) {
                                           e.printStackTrace();
                                       }
                                   }

                               }, new Response.ErrorListener() {
                           @Override
                           public void onErrorResponse(VolleyError error) {

                           }
                       }) {
                           @Override
                           protected Map<String, String> getParams() throws AuthFailureError {
                               Map<String, String> Params = new HashMap<String, String>();
                               // Volley form-encodes this map as the POST body.
                               Params.put("MobileNo", textInputEditText_edittextphoenumber.getText().toString());


                               return Params;
                           }
                       };
                       // Each click builds its own queue, which the finished listener below stops
                       // once the request is done.
                       RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                       requestQueue.add(stringRequest);

                       // Give the OTP request time to answer before checking the result
                       requestQueue.addRequestFinishedListener(
                               new RequestQueue.RequestFinishedListener<String>() {
                                   // Volley calls this once the request is done, after the
                                   // response or error has been delivered, so otp already holds
                                   // whatever onResponse parsed. A null value means no code
                                   // arrived, and "0" means the number was not found.
                                   public void onRequestFinished(Request<String> request) {
                                       requestQueue.stop();

                                       if (otp == null) {
                                           textInputEditText_edittextphoenumber.setError("Try again");
                                           progressDialog.cancel();
                                       } else if (otp.equals("0")){
                                           textInputEditText_edittextphoenumber.setError("Number Not Exist");
                                           progressDialog.cancel();

                                       }

                                       else {



                                           // Any other value counts as a valid code and moves the
                                           // user to the pin stage.
                                           FrstLinear.setVisibility(View.GONE);
                                           SecondLinear.setVisibility(View.VISIBLE);
                                           third_linear.setVisibility(View.GONE);
                                           pinEntry.setFocusable(true);
                                           progressDialog.cancel();




                                       }


                                   }
                               });
                   }

               }
           });

    // The pin listener is attached only if the layout provided the pin view.
    if (pinEntry != null) {
                     pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                         @Override
                         public void onPinEntered(CharSequence str) {


                             // A null otp never equals the typed text, so entering a pin before
                             // any code has arrived always takes the wrong-code branch.
                             if (str.toString().equals(otp)) {
                                 pinEntry.setFocusable(true);
                                 // On a match, both the OTP button and the pin are locked, and the
                                 // password panel appears under the still-visible pin panel.
                                 Onetimepass_btn.setEnabled(false);
                                 FrstLinear.setVisibility(View.GONE);
                                 SecondLinear.setVisibility(View.VISIBLE);
                                 third_linear.setVisibility(View.VISIBLE);
                                 pinEntry.setEnabled(false);

                             } else {
                                 // On a mismatch, the OTP button is also disabled, so a new code
                                 // cannot be requested; clearing the text lets the user type the
                                 // pin again.
                                 Onetimepass_btn.setEnabled(false);
                                 FrstLinear.setVisibility(View.GONE);
                                 SecondLinear.setVisibility(View.VISIBLE);
                                 third_linear.setVisibility(View.GONE);
                                 pinEntry.setError("wrong OTP");
                                 pinEntry.setText(null);




                             }


                         }



                     });

                 }

        // There is no local check of the new password; the request is built only after the delay
        // below.
        Submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // The dialog gets a new message and icon because it is the same instance the OTP
                // request used.
                progressDialog.setMessage("Submiting...");
                progressDialog.setIcon(R.drawable.updateicon);

                progressDialog.setProgressStyle(-1);

                progressDialog.show();
                // The Handler is created on the main thread, so run() executes there 3000 ms after
                // the click.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {

                                StringRequest stringRequest1 = new StringRequest(StringRequest.Method.POST, "http://api.example/QuizTimeApi.asmx/ChangePassword",

                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {

                                                    // Every object in the array is checked, and either
                                                    // branch finishes this activity.
                                                    JSONArray jsonArray = new JSONArray(response);

                                                    for(int i = 0; i<jsonArray.length(); i++){
                                                        JSONObject object = jsonArray.getJSONObject(i);

                                                        String result = object.getString("Result");


                                                        // Only the exact text "Password Change" counts as
                                                        // success and opens Login.
                                                        if(result.equals("Password Change")){
                                                            Toast.makeText(forgotpassword.this, "password changed", Toast.LENGTH_SHORT).show();
                                                            startActivity(new Intent(forgotpassword.this,Login.class));
                                                            finish();
                                                        }else{
                                                            Toast.makeText(forgotpassword.this, "Wrong OTP ", Toast.LENGTH_SHORT).show();
                                                            // Any other result restarts this screen from the
                                                            // phone-number stage.
                                                            startActivity(new Intent(forgotpassword.this,forgotpassword.class));
                                                            finish();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    // If the reply cannot be parsed, the dialog closes
                                                    // and the screen stays where it is.
                                                    e.printStackTrace();
                                                    progressDialog.cancel();
                                                    Toast.makeText(forgotpassword.this, "Try again", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network or server error also leaves the user on the
                                        // password stage so they can submit again.
                                        progressDialog.cancel();
                                        Toast.makeText(forgotpassword.this, "Try again", Toast.LENGTH_SHORT).show();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> param2 = new HashMap<String, String>();
                                        param2.put("NewPassword", textInputEditText_NEWPASSWORD.getText().toString());
                                        param2.put("UserMobile",textInputEditText_edittextphoenumber.getText().toString());
                                        // The pin text is read at submit time and sent with the
                                        // number, so the server receives the code along with the
                                        // new password.
                                        param2.put("OTP",pinEntry.getText().toString());


                                        return param2;
                                    }
                                };
                                // Like the OTP request, this uses a fresh queue that stops itself
                                // once the request finishes.
                                RequestQueue requestQueue1 = Volley.newRequestQueue(getApplicationContext());
                                requestQueue1.add(stringRequest1);
                                requestQueue1.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
                                    public void onRequestFinished(Request<String> request) {
                                        requestQueue1.stop();
                                    }
                                });

                            }
                        },
                        3000);


            }
        });



    }

    /**
     * This field is read by the OTP, pin and submit handlers, all of which are set up in onCreate.
     */
    PinEntryEditText pinEntry;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, acts as back; returning
        // true marks the event as handled.
        onBackPressed();
        return true;
    }
}
