/*
 * Signs the user in and registers them as the app's single Android account. The login button sends
 * the typed name and password to the server in LoginAsyncTask; a reply whose valid is "1" saves
 * the name and token in Prefs, adds an account of type com.lanvemex.android holding the password,
 * turns on sync for the app's provider, resets the app lock and opens SplashScreen. Before that,
 * onCreate enforces one account: an existing account plus a saved name closes the screen, an
 * account without a saved name is removed, and no account clears the saved name and password. A
 * token that differs from the stored one first wipes the previous user's preferences and local
 * data.
 */
package com.lanvemex.android.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.CustomPinActivity;
import com.splunk.mint.Mint;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AccountAuthenticatorActivity {
    private static final String TAG = "Register Activity";
    /**
     * Set in onCreate when at least one account of the app's type already exists.
     */
    public boolean checkAccount = false;
    public static final String PARAM_USERNAME = "username";
    /**
     * Filled from the reply's authKey; it stays null when the reply has none.
     */
    String authToken;
    /**
     * The existing account's name at start, replaced by the typed user name on a successful login;
     * finishLogin names the new account with it.
     */
    String account_name;
    TextView forgotButton, signUpButton;
    Typeface calibri;
    EditText user_name_ed, password_ed;
    private AccountManager mAccountManager;
    TextView login_btn;
    ProgressDialog pdialog;

    /**
     * userName and password are taken from the fields at click time, so the task sends what was
     * typed then.
     */
    String userName;
    String password;
    /**
     * The activity itself, used by the task, the toasts and Prefs.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if("whitelabel".equals("whitelabel")){
            setContentView(R.layout.register_screen_white_label);
        }
        else {
            setContentView(R.layout.register_screen);
        }

        askPermissions();
        Mint.initAndStartSession(RegisterActivity.this, "YOUR_MINT_API_KEY");

        init();

        String styledText = "I don't have an account. <u><font color='#ffffff'>SignUp</font></u>.";
        signUpButton.setText(Html.fromHtml(styledText),
                TextView.BufferType.SPANNABLE);

        mAccountManager = AccountManager.get(this);

        // Accounts of this type are read once here to drive the single-account checks below.
        Account acArray[] = mAccountManager.getAccountsByType("com.lanvemex.android");

        if (0 < acArray.length) {
            checkAccount = true;
            account_name = acArray[0].name;
        }


        // Account plus saved name means someone is already signed in, so the screen leaves; finish
        // only schedules closing, so the rest of onCreate still runs.
        if (!Prefs.getName(context).equals("") && checkAccount) {
            finish();
            CommonClass.showSuperToast(context, "Only one account can be added");
        }

        // No account: blank the saved credentials so Prefs cannot name a user the account manager
        // lacks.
        if (!checkAccount) {
            Prefs.setPassword(this, "");
            Prefs.setName(this, "");
        }

        // An account with no saved name is stale and is removed, so finishLogin can add a new one.
        if (Prefs.getName(context).equals("") && checkAccount) {

            mAccountManager.removeAccount(acArray[0], null, null);

        }
        user_name_ed
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Enter in the name field moves focus to the password; returning false
                        // leaves the default handling in place.
                        password_ed.requestFocus();
                        return false;
                    }
                });

        password_ed
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Enter in the password field follows the same path as tapping login.
                        login_btn.performClick();
                        return false;
                    }
                });

        login_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Mint.logEvent("Login Button Click");

                if (CommonClass.isNetworkAvailable(context)) {

                    // Both fields must be non-empty; input made only of spaces passes this check.
                    if (!user_name_ed.getText().toString().equals("")
                            && !password_ed.getText().toString().equals("")) {

                        password = password_ed.getText().toString();
                        userName = user_name_ed.getText().toString();

                        if (CommonClass.isNetworkAvailable(context)) {

                            new LoginAsyncTask().execute(null, null, null);

                        } else {
                            CommonClass.showSuperToast(context, "Not connected to Intermet");
                        }

                    } else {
                        CommonClass.showSuperToast(context, "Username or password should not be blank");
                    }

                } else {
                    CommonClass.showSuperToast(context, "Not connected to Intermet");
                }
            }
        });

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = null;

                // Opens the password reset page in a browser; the address is built from
                // ApisClass's host.
                if("whitelabel".equals("whitelabel")){
                    url = "https://"+ApisClass.getHostUrl() +"/forgot_password.php";
                }
                else url = "https://control.smsportal.example/forgot_password.php";

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the sign-up page in a browser.
                String url = "https://smsportal.example/india/signup";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    /**
     * Both outcomes are ignored, so login goes on whether or not the permissions were granted.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

    /**
     * Asks TedPermission for all listed permissions in a single request.
     */
    private void askPermissions() {

        new TedPermission(this)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.GET_ACCOUNTS, Manifest.permission.WAKE_LOCK, Manifest.permission.CALL_PHONE,
                        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_SYNC_STATS, Manifest.permission.READ_SYNC_SETTINGS, Manifest.permission.WRITE_SYNC_SETTINGS,
                        Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

    /**
     * Runs after a valid reply, once Prefs already hold the new name and token.
     */
    public void onAuthenticationResult() {
        finishLogin();
    }

    /**
     * Adds the account with AccountManager keeping the password, returns its name and type to the
     * caller through setAccountAuthenticatorResult and setResult, and marks the app's provider
     * syncable with automatic sync; account_name must already hold the typed user name.
     */
    private void finishLogin() {
        Log.i(TAG, "finishLogin()");

        final Account account = new Account(account_name, "com.lanvemex.android");

        mAccountManager.addAccountExplicitly(account, password, null);

        final Intent intent = new Intent();

        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account_name);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lanvemex.android");
        this.setAccountAuthenticatorResult(intent.getExtras());
        this.setResult(RESULT_OK, intent);

        ContentResolver.setSyncAutomatically(account,
                "com.lanvemex.android.provider", true);

        ContentResolver.setIsSyncable(account, "com.lanvemex.android.provider", 1);

    }

    void init() {
        login_btn = (TextView) findViewById(R.id.register_button);
        forgotButton = (TextView) findViewById(R.id.forgot_password);
        signUpButton = (TextView) findViewById(R.id.signup);
        user_name_ed = (EditText) findViewById(R.id.user_name);
        password_ed = (EditText) findViewById(R.id.user_password);
        // The dialog is built and given its text here, but the task shows its progress through
        // CommonClass instead.
        pdialog = new ProgressDialog(this, R.style.Base_Theme_AppCompat_Dialog);
        pdialog.setMessage("Verifying..");
        pdialog.setCancelable(false);

        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");

        login_btn.setTypeface(calibri, Typeface.BOLD);
        signUpButton.setTypeface(calibri);
        forgotButton.setTypeface(calibri);
        user_name_ed.setTypeface(calibri);
        password_ed.setTypeface(calibri);
    }

    @Override
    protected void onDestroy() {

        // Closes any progress dialog still open through CommonClass so it does not outlive the
        // window; the null check covers one that was never shown.
        if (CommonClass.dialog != null)
            CommonClass.dialog.dismiss();

        super.onDestroy();
    }

    /**
     * Runs the login off the main thread: onPreExecute hides the keyboard and shows progress,
     * doInBackground stores the raw reply, and onPostExecute parses it and either finishes the
     * login or says why not.
     */
    class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

        String response;

        @Override
        protected void onPostExecute(Void result) {


            if (response != null) {
                String valid = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getString throws when valid is missing, so valid stays null and only the
                    // Network Error toast appears.
                    valid = jsonObject.getString("valid");

                    if (jsonObject.has("authKey"))
                        authToken = jsonObject.getString("authKey");

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonClass.showSuperToast(context, "Network Error");
                }


                // A null valid means parsing failed, which the catch already reported, so no
                // further toast is shown.
                if (valid != null) {
                    // Only "1" counts as success; any other value is reported as a bad username or
                    // password.
                    if (valid.equals("1")) {

                        // a different user logged in: wipe the previous user's local data
                        if (Prefs.getToken(context) != null && !Prefs.getToken(context).equals("") &&
                                !Prefs.getToken(context).equals(authToken)) {

                            // The wipe needs a non-empty stored token that differs from the new
                            // one, so a first login or the same user signing in again keeps the
                            // data.
                            SharedPreferences sp = getSharedPreferences("mypref",
                                    Context.MODE_PRIVATE);
                            sp.edit().clear().apply();

                            UserService.getUserServiceInstance(context).deleteAllCampaigns();
                            UserService.getUserServiceInstance(context).deleteAllContacts();
                            UserService.getUserServiceInstance(context).deleteAllClients();
                        }

                        // The name and token are saved before finishLogin runs.
                        Prefs.setName(context, userName);
                        // The password stays with the account manager only, never in the prefs.
                        Prefs.setPassword(context, "");
                        Prefs.setToken(context, authToken);

                        // finishLogin names the account after the typed user, replacing any name
                        // read in onCreate.
                        account_name = userName;
                        onAuthenticationResult();
                        resetPin();


                    } else {
                        CommonClass.showSuperToast(context, "Invalid username or password");
                    }
                }
            } else {
                CommonClass.showSuperToast(context, "Network Error");
            }

            // Dismissed on every path, including network and parse failures.
            CommonClass.dialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The keyboard is hidden from both the window and each field before the progress
            // dialog appears.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(user_name_ed.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(password_ed.getWindowToken(), 0);

            CommonClass.show_PDialog(context, "Verifying..");

        }

        @Override
        protected Void doInBackground(Void... params) {

            // userName and password were set by the click handler before execute was called.
            response = ApisClass.getInstance(context).loginUser(userName, password);

            return null;
        }
    }

    /**
     * Clears any existing app lock configuration, sets the logo the lock screen will show, then
     * opens SplashScreen and closes this screen.
     */
    void resetPin(){
        LockManager<CustomPinActivity> manager = LockManager.getInstance();
        manager.getAppLock().disableAndRemoveConfiguration();


        if("whitelabel".equals("whitelabel")){
            manager.getAppLock().setLogoId(R.drawable.ic_white_label_logo_512);
        }
        else manager.getAppLock().setLogoId(R.drawable.logo);

        startActivity(new Intent(context, SplashScreen.class));
        finish();
    }
}
