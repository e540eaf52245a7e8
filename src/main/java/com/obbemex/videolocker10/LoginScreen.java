/*
 * Decides at launch whether the device needs first-time setup, recovery of existing data, or plain
 * PIN entry, and routes to the setup screen or to VideoLocker. onCreate checks that storage is
 * writable, makes sure the root folder exists, and reads the PREFS_INITIAL_SETUP flag from the
 * default shared preferences. When that flag is set, it rebuilds Common.SECRET_KEY from the stored
 * SECRET_KEY and embeds a verify-mode PasswordDialog whose results come back through this
 * activity's setStatus. Recovery runs from the RecoveryDialog callbacks through a second
 * PasswordDialog, answered by mOnPasswordDialog, into a MyAsyncTask held by the retained
 * RetainedFragment. errCount is shared by both password paths and offers a PIN mail once it
 * reaches Constants.ERR_COUNT_MAX.
 */
package com.obbemex.videolocker10;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import encryption.Encryption;
import encryption.KeyEncryption;

import fragments.PasswordDialog;
import fragments.RecoveryDialog;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import library.FileUtils;
import library.T;

import util.Utils;

public class LoginScreen extends SherlockFragmentActivity implements PasswordDialog.OnSetPassword, RecoveryDialog.OnButtonClick{
    public static final String INTENT_PASSWORD = "LOCKER_PASS";
    /**
     * Tag used to find the retained fragment again after the activity is recreated, so a running
     * recovery task keeps a host.
     */
    private static final String TAG_RECOVERY_ASYNC_FRAGMENT = "RECOVERY_ASYNC_FRAGMENT";
    private static final String TAG = "VIDEO_LOCKER";
    /**
     * Tag of the recovery PIN dialog; promptRecoverySelection looks it up to reattach
     * mOnPasswordDialog to a dialog that the fragment manager restored.
     */
    private static final String TAG_PASSWORD_VERIFY = "TAG_PASSWORD_VERIFY";
    private PasswordDialog recoveryPasswordDialog = null;
    /**
     * Verify-mode dialog embedded in R.id.login_panel; its results arrive through this activity's
     * own setStatus, not through mOnPasswordDialog.
     */
    private PasswordDialog loginPasswordDialog;
    private RetainedFragment mWorkFragment;
    private SharedPreferences sp;
    /**
     * Failed PIN attempts for this activity instance. Nothing here resets it, so wrong entries in
     * the login dialog and in the recovery dialog add to the same count.
     */
    private int errCount;
    private ProgressDialog progressDialog;
    private StartUpHandler suh;
    /**
     * Created only when initial setup is already done; otherwise it stays null until a callback
     * fills it from Login.getLoginInstance().
     */
    private Login login;
    
    private DialogFragment recoverDialog = null;
    @Override
    protected void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.main_login);
        getSupportActionBar().hide();
        
        final FragmentManager fm = getSupportFragmentManager();
        // Without writable storage nothing else is set up, and the alert's OK button finishes the
        // activity.
        if(!FileUtils.isWritable()){
            noSdCardAlert();
        } else {
            
            // The ad view is dropped for the PRO build, or when Utils.Orientation.isLandScaple
            // returns true.
            if(Constants.VER == Constants.VERSION.PRO || Utils.Orientation.isLandScaple(this)){
                removeAds();
            }
            
            // Makes sure the root folder exists before any setup, recovery or login step uses it.
            initialize();
            progressDialog = new ProgressDialog(this);
            sp = PreferenceManager.getDefaultSharedPreferences(this);
            suh = new StartUpHandler();
            
            // Check whether the retained fragment exists, if not create and add to activity
            Fragment retainedFragment = fm.findFragmentByTag(TAG_RECOVERY_ASYNC_FRAGMENT);
            // After a rotation the retained fragment still exists; reusing it keeps a running
            // MyAsyncTask reachable, whereas a new fragment would start with no task.
            if(retainedFragment != null){
                mWorkFragment = (RetainedFragment) retainedFragment;
            } else {
                mWorkFragment = new RetainedFragment();
                fm.beginTransaction().add(mWorkFragment, TAG_RECOVERY_ASYNC_FRAGMENT).commit();
            }
            
            // Setup was never finished, so the activity goes to setup or recovery instead of
            // showing the login panel.
            if(sp.getBoolean("PREFS_INITIAL_SETUP", false) == false) {
                startInitialSetup();
            } else {
                // Setup is marked done but the config file is gone. The alert finishes the
                // activity, and the return skips key setup and the login panel.
                if(!FileUtils.isConfigFileExist()){
                    noConfigAlert();
                    return;
                }
                // Rebuilds Common.SECRET_KEY from the encrypted SECRET_KEY preference before the
                // login dialog is shown.
                setupKey();
                login = new Login();
                
                // On recreation the fragment manager restores the embedded dialog, so it is reused
                // rather than a second one being added to login_panel.
                Fragment f = fm.findFragmentById(R.id.login_panel);
                if(f == null){
                    loginPasswordDialog = new PasswordDialog(PasswordDialog.MODE.VERIFY_MODE);
                    fm.beginTransaction().add(R.id.login_panel, loginPasswordDialog).commit();
                } else {
                    loginPasswordDialog = (PasswordDialog)f;
                }
                
                // With mLockFolder set, the activity opens VideoLocker and finishes without asking
                // for a PIN.
                boolean isFolderLock =  sp.getBoolean("mLockFolder", false);
                if(isFolderLock){
                    startActivity();
                }
            }
            
            // The created instance is not kept. Any of the three exceptions is only printed, and
            // start-up carries on.
            try {
                // Create the key encryption object once at start-up
                new KeyEncryption();
            } catch (NoSuchAlgorithmException e2) {
                e2.printStackTrace();
            } catch (NoSuchPaddingException e2) {
                e2.printStackTrace();
            } catch (ResultErrorException e2) {
                e2.printStackTrace();
            }
        }
        
        
    }
    
    /**
     * Removes adView from rootView; if either lookup returns null, the layout is left unchanged.
     */
    private void removeAds(){
        RelativeLayout cont = (RelativeLayout)findViewById(R.id.rootView);
        View v = findViewById(R.id.adView);
        if(cont != null && v != null){
            cont.removeView(v);
        }
    }
    
    /**
     * Decrypts the SECRET_KEY preference with KeyEncryption and passes the result to
     * Encryption.generateKey to set Common.SECRET_KEY. promptRecoverySelection and
     * showChangeEncryptionKey write that preference with encryptString. If any of the three
     * exceptions is thrown, it is printed and Common.SECRET_KEY keeps its previous value.
     */
    private void setupKey(){
        try {
            KeyEncryption keyEnc = new KeyEncryption();
            String encKey = sp.getString("SECRET_KEY", null);
            String decKey = keyEnc.decryptString(encKey);
            
            Common.SECRET_KEY = Encryption.generateKey(decKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (ResultErrorException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes the whole root folder recursively. startInitialSetup calls it only when no config
     * file exists, and initialize recreates the folder empty right after.
     */
    private void cleanDefaultFolder(){
        File f = new File(Common.getRootPath());
        if(f.exists()){
            FileUtils.DeleteRecursive(f);
        }
    }
    
    /**
     * Creates the root folder if it is missing; a failed creation does not stop start-up.
     */
    private void initialize() {
        String rootPath = Common.getRootPath();
        if(!FileUtils.isFolderExists(rootPath)){
            if(!FileUtils.createFolder(rootPath)){
                T.show(this, R.string.err_folder_exists);
            }
        }
        
    }
    
    private void noSdCardAlert(){
        new AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_launcher)
        .setTitle(R.string.app_name)
        .setMessage(R.string.err_required_sd)
        .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }
    private void noConfigAlert(){
        SpannableString msg = new SpannableString(getText(R.string.err_missing_config));
        Linkify.addLinks(msg, Linkify.ALL);
        
        Dialog d = new AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_launcher)
        .setTitle(R.string.err_launch_error)
        .setMessage(msg)
        .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create();
        // The message TextView is looked up after show(), once the dialog has built its views.
        // Without LinkMovementMethod, the spans added by Linkify would not react to taps.
        d.show();
        ((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        
    }
    
    /**
     * Offers to mail the PIN to the recovery address. If getRecoveryEmail throws here, the message
     * shows an empty address, but Send still asks Login again.
     */
    private void sendRecoveryPin(){
        String recEmail = "";
        try {
            recEmail = login.getRecoveryEmail();
        } catch (ResultErrorException e) {
            e.printStackTrace();
        }
        
        new AlertDialog.Builder(this)
        .setTitle(R.string.pin_recovery)
        .setIcon(R.drawable.ic_launcher)
        .setMessage(getString(R.string.err_password_forget,recEmail))
        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(login==null){
                    login = Login.getLoginInstance();
                }
                try {
                    // The Handler is created on the main thread inside the click, so the task's
                    // posted runnables run there. Its two parameters are the address and the
                    // password, in that order.
                    new PinSendingTask(LoginScreen.this, new Handler()).execute(login.getRecoveryEmail(), login.getPassword());
                } catch (ResultErrorException e) {
                    e.printStackTrace();
                }
                
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        })
        .show();
    }
    
    /**
     * When suh.isConfigFileExists() is true, the user chooses between recovering the old data and
     * starting fresh. Otherwise the root folder is wiped and recreated, and the new-password setup
     * screen starts.
     */
    private void startInitialSetup() {
        if(suh.isConfigFileExists()){
            promptRecoverySelection();
        } else {
            cleanDefaultFolder();
            initialize();
            startSetupScreen();
        }
    }
    
    /**
     * Derives the encryption key from the account email: the encrypted email is stored as
     * SECRET_KEY, and the plain email feeds Encryption.generateKey, so later launches can rebuild
     * the key through setupKey.
     */
    private void promptRecoverySelection() {
        //Ask for email verification
        String email = Utils.GoogleAccount.getGoogleAccounts(this);
        String key = null;
        try {
            KeyEncryption keyEnc = new KeyEncryption();
            key = keyEnc.encryptString(email);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (ResultErrorException e) {
            e.printStackTrace();
        }
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // If encryption failed, there is no key to store, so the activity finishes instead of
        // continuing with nothing saved.
        if(key!=null){
            sp.edit().putString("SECRET_KEY", key).commit();
        } else {
            //KEY IS MISSING
            T.log("ERROR IN SETTING UP KEY, KEY REQUIRED");
            finish();
            return;
        }
        
        try {
            Common.SECRET_KEY = Encryption.generateKey(email);
        } catch (ResultErrorException e) {
            e.printStackTrace();
        }

        FragmentManager fm = getSupportFragmentManager();
        // Reattaches this instance's mOnPasswordDialog to a PIN dialog that was restored under
        // TAG_PASSWORD_VERIFY after recreation.
        Fragment f = fm.findFragmentByTag(TAG_PASSWORD_VERIFY);
        if(f!=null){
            recoveryPasswordDialog = (PasswordDialog)f;
            recoveryPasswordDialog.setResultListener(mOnPasswordDialog);
        }
        
        // Removes any restored RecoveryDialog before showing a new one, so only one is on screen
        // under recover_dialog.
        Fragment recDlg = fm.findFragmentByTag("recover_dialog");
        if(recDlg != null){
            fm.beginTransaction().remove(recDlg).commit();
        }
        recoverDialog = new RecoveryDialog();
        recoverDialog.show(getSupportFragmentManager(), "recover_dialog");
    }
    /**
     * LITE builds show only msg_delete; every other build appends msg_upgrade_from_lite. Confirm
     * calls suh.newInstallation() and then opens the setup screen, while Cancel changes nothing.
     */
    private void showConfirmation(){
        String s = new StringBuilder(getString(R.string.msg_delete)).toString();
        if(Constants.VER == Constants.VERSION.LITE){
            s = getString(R.string.msg_delete);
        } else {
            s += getString(R.string.msg_upgrade_from_lite);
        }
        new AlertDialog.Builder(this)
        .setTitle(R.string.warning)
        .setMessage(s)
        .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                suh.newInstallation();
                startSetupScreen();
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
                
            }
        })
        .show();
    }
    
    /**
     * Shows a new verify-mode dialog asking for the saved PIN. Its results go to mOnPasswordDialog
     * rather than to this activity's setStatus, and its tag lets promptRecoverySelection find it
     * after recreation.
     */
    private void verifyPassworDialog(){
        recoveryPasswordDialog = new PasswordDialog(PasswordDialog.MODE.VERIFY_MODE);
        recoveryPasswordDialog.setInstruction(getString(R.string.msg_enter_saved_pin));
        
        recoveryPasswordDialog.setResultListener(mOnPasswordDialog);
        recoveryPasswordDialog.show(getSupportFragmentManager(), TAG_PASSWORD_VERIFY);
    }
    
    /**
     * Listener for the recovery PIN dialog only; the embedded login dialog reports to the
     * activity's own callbacks instead.
     */
    private PasswordDialog.OnSetPassword mOnPasswordDialog = new PasswordDialog.OnSetPassword() {
        
        @Override
        public void setStatus(boolean pass) {
            // A correct saved PIN starts the background recovery through the retained fragment.
            if(pass){
                mWorkFragment.startRecoveryProcess();
            } else {
                errCount++;
                T.show(LoginScreen.this, R.string.err_wrong_password);
                
                // On exactly the second failure, the change-email option is made visible;
                // onChangeEmailRecently below opens showChangeEncryptionKey.
                if(errCount == 2){
                    recoveryPasswordDialog.setChangeEmailVisibility(true);
                }
                
                // From ERR_COUNT_MAX failures onward, each further failure offers the PIN mail,
                // unless the recovery address is null or equals the default address checked below.
                if(errCount >= Constants.ERR_COUNT_MAX){
                    if(login==null){
                        login = Login.getLoginInstance();
                    }
                    try {
                        String recEmail = login.getRecoveryEmail();
                        if(recEmail == null || recEmail.equalsIgnoreCase("default@mail.example")){
                            
                        } else {
                            sendRecoveryPin();
                        }
                    } catch (ResultErrorException e) {
                        e.printStackTrace();
                    }
                }
                
            }
        }
        
        @Override
        public void setStatus(DialogFragment dialog, boolean pass, Runnable r) {
            //Do nothing
        }
        
        @Override
        public void setPassword(String result) {
            //Do nothing 
        }
        
        @Override
        public void onDismiss() {
            Log.d("Recovery", "Dismiss called for recovery");
        }

        @Override
        public void onChangeEmailRecently() {
            showChangeEncryptionKey();
        }
    };
    
    /**
     * Runs on MyAsyncTask's background thread. It marks setup as done so the next launch goes to
     * the login panel. It also refreshes mLastPause so that PlaceHolder's 5000 ms check measures
     * from here. It then opens VideoLocker and finishes this activity.
     */
    public void recoverData(){
        suh.recoverFolder(this);
        setInitialSetupDone();
        ((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
        startActivity();
    }
    
    private void setInitialSetupDone(){
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("PREFS_INITIAL_SETUP", true).commit();
    }
    
    
    /**
     * Opens StepNewPassword and finishes this activity, so Back does not return to it.
     */
    private void startSetupScreen(){
        final Intent i = new Intent(this, StepNewPassword.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
    
    
    /**
     * Broadcasts ACTION_LOGOUT first so that registered screens such as PlaceHolder finish.
     * NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the task's
     * existing activities.
     */
    public static void startLoginScreen(Context ctx){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.package.ACTION_LOGOUT");
        ctx.sendBroadcast(broadcastIntent);
        
        final Intent i = new Intent(ctx, LoginScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(i);
    }
    
    /**
     * Opens VideoLocker through startIntent, which also finishes this activity.
     */
    private void startActivity() {
        Intent i = new Intent(this, VideoLocker.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent(i);
    }

    /**
     * Every time the login screen comes to the front, it broadcasts ACTION_LOGOUT so that
     * receivers such as PlaceHolder close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        killAllThePendingScreen();
    }

    private void killAllThePendingScreen() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.package.ACTION_LOGOUT");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Records the pause time in the application object; PlaceHolder.onResume measures its timeout
     * from this value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
    }
    
    private void startIntent(Intent i) {
        startActivity(i);
        finish();
    }
    
    @Override
    public void setPassword(String result) {
    }
    /**
     * Result from the embedded login dialog. A correct PIN opens VideoLocker. A wrong one is shown
     * as the dialog's instruction, and from ERR_COUNT_MAX wrong attempts onward each failure
     * offers the PIN mail.
     */
    @Override
    public void setStatus(boolean pass) {
        if (pass) {
            startActivity();
        } else{
            loginPasswordDialog.setInstruction(getString(R.string.err_wrong_password));
            errCount++;
            if(errCount >= Constants.ERR_COUNT_MAX){
                sendRecoveryPin();
            }
        }
    }
    
    @Override
    public void setStatus(DialogFragment dialog, boolean pass, Runnable r) {
    }
    
    /**
     * Dismissing the login dialog closes the activity.
     */
    @Override
    public void onDismiss() {
        finish();
    }
    
    /**
     * RecoveryDialog choice: positive first checks the saved PIN before recovering, and negative
     * asks to confirm a fresh installation.
     */
    @Override
    public void onPositive() {
        verifyPassworDialog();
    }
    
    @Override
    public void onNegative() {
        showConfirmation();
    }
    
    /**
     * Lets the user edit the email that the key is derived from. The field is prefilled with the
     * decrypted SECRET_KEY, or with the account email when no key is stored. On Confirm with a
     * non-empty entry, the email is encrypted into SECRET_KEY, setupKey rebuilds
     * Common.SECRET_KEY, and Login.reinit() runs before the user is told to enter the PIN again.
     */
    private void showChangeEncryptionKey(){
        KeyEncryption keyEnc = null;
        try {
            keyEnc = new KeyEncryption();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (ResultErrorException e) {
            e.printStackTrace();
        }
        
        View view = getLayoutInflater().inflate(R.layout.change_encryption_key, null);
        final EditText text = (EditText)view.findViewById(R.id.change_email);
        TextView mDescr = (TextView)view.findViewById(R.id.description);
        mDescr.setText(getText(R.string.msg_encryption_explain));
        mDescr.setMovementMethod(LinkMovementMethod.getInstance());
        
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        String key = sp.getString("SECRET_KEY", null);
        if(key!=null){
            try {
                // If decryption throws, key still holds the encrypted stored value, and that is
                // what the field shows.
                key = keyEnc.decryptString(key);
            } catch (ResultErrorException e) {
                e.printStackTrace();
            }
            text.setText(key);
        } else {
            String email = Utils.GoogleAccount.getGoogleAccounts(this);
            text.setText(email);
        }
        // keyEnc is reassigned above, so the click listener needs this final copy to capture it.
        final KeyEncryption keyEnc2 = keyEnc;
        new AlertDialog.Builder(this)
        .setTitle(R.string.change_encryption_key)
        .setView(view)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(text.getText().toString() != null && text.length() > 0){
                    String email = text.getText().toString();
                    String key = null;
                    try {
                        key = keyEnc2.encryptString(email);
                    } catch (ResultErrorException e) {
                        e.printStackTrace();
                    }
                    sp.edit().putString("SECRET_KEY", key).commit();
                    setupKey();
                    Login.reinit();
                    T.show(LoginScreen.this, R.string.reenter_pin);
                    
                }
                
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do Nothing
                
            }
        })
        .show();
        
    }

    @Override
    public void onChangeEmailRecently() {
        // Do Nothing
        
    }
    
    /**
     * Kept across activity recreation by setRetainInstance, so the MyAsyncTask it holds outlives
     * rotations. Each new LoginScreen hands the fragment its own ProgressDialog, which is then
     * attached to a task that is still running.
     */
    public static class RetainedFragment extends Fragment {
        private MyAsyncTask myTask;
        private ProgressDialog pd;
        boolean mReady = false;
        boolean mQuiting = false;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // retain this fragment
            setRetainInstance(true);
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
            
            Log.i(TAG, "onActivityCreated");
            
            // Each recreated LoginScreen builds a new ProgressDialog in onCreate; the fragment
            // takes that one and shows it again if the task is still running.
            pd = ((LoginScreen)getActivity()).getProgressDialog();
            ((LoginScreen)getActivity()).setupProgressDialog();
            if(myTask!=null){
                if (myTask.getStatus() == AsyncTask.Status.RUNNING) {
                    myTask.setProgressDialog(pd);
                    pd.show();
                }
            }
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
        }
        
        @Override
        public void onDetach() {
            // Clears the task's dialog reference when leaving the old activity; onPostExecute
            // checks pd for null before dismissing it.
            if(myTask!=null){
                myTask.setProgressDialog(null);
            }
            super.onDetach();
        }
        
        public void cancel() {
            if (myTask != null) {
                myTask.cancel(true);
            }
        }
        
        /**
         * Must be called while the fragment is attached, because the task is created as an inner
         * object of getActivity() and recoverData then runs on that activity instance.
         */
        public void startRecoveryProcess() {
            Log.i(TAG, "start");
            
            myTask = ((LoginScreen)getActivity()).new MyAsyncTask();
            myTask.setProgressDialog(pd);
            myTask.execute();
            
        }
    }
    
    /**
     * Inner class bound to the LoginScreen that created it. doInBackground returns true in every
     * case, so the result carries no failure information.
     */
    class MyAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
        ProgressDialog pd;
        
        public MyAsyncTask(){
            
        }
        public void setProgressDialog(ProgressDialog pd) {
            this.pd = pd;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lockOrientation();
            // setProgressDialog must have been given a dialog before execute();
            // startRecoveryProcess does this.
            pd.show();
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            unlockOrientation();
            if(pd!=null){
                pd.dismiss();
            }
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            recoverData();
            
            return true;
        }
        
    }
    
    /**
     * Applies the cancelable, indeterminate and message settings before handing the dialog to
     * RetainedFragment.onActivityCreated.
     */
    public ProgressDialog getProgressDialog() {
        setupProgressDialog();
        return progressDialog;
    }
    
    public void setupProgressDialog() {
        // progressDialog stays null when storage is not writable, because onCreate then skips
        // creating it; this check covers that case.
        if (progressDialog != null) {
            
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.recover_data));
            
        }
    }
    
    private void unlockOrientation(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    
    /**
     * Pins the current orientation so that rotation cannot recreate the activity while recovery
     * runs; unlockOrientation returns to sensor-driven rotation.
     */
    private void lockOrientation(){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Dismissing the RecoveryDialog closes the activity.
     */
    @Override
    public void onDismissCalled() {
        finish();
        
    }
}
