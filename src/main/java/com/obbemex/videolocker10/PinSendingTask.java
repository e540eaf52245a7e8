/*
 * Mails a PIN to a recovery address off the main thread. Callers pass the address and the password
 * as the two String parameters. doInBackground decrypts two embedded values with KeyEncryption for
 * the Mail constructor, builds the message from string resources, and sends it. Progress and
 * outcome runnables are posted through the handler to the thread that created it, and the task
 * returns false when decryption or sending fails.
 */
package com.obbemex.videolocker10;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import encryption.KeyEncryption;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import library.T;

import mail.Mail;

class PinSendingTask extends AsyncTask<String, Void, Boolean>{
    /**
     * Must be created on the main thread; both callers construct it there, so the runnables posted
     * from doInBackground run on that thread.
     */
    private Handler handler;
    private Context context;
    
    public PinSendingTask(Context context, Handler handler){
        this.handler = handler;
        this.context = context;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        handler.post(new Runnable() {
            @Override
            public void run() {
                T.show(context, context.getString(R.string.msg_send_pin_in_process));
            }
        });
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] becomes the only recipient, and params[1] fills the format argument of
        // msg_mail_body.
        String recEmail = params[0];
        String password = params[1];
        
        KeyEncryption keyEnc = null;
        try {
            keyEnc = new KeyEncryption();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        } catch (ResultErrorException e1) {
            e1.printStackTrace();
        }
        
        // If KeyEncryption could not be created, nothing is sent and the task still returns true.
        if(keyEnc != null){
            String mk;
            String mp;
            try {
                mk = keyEnc.decryptString("OvlICzZp7JDPlbuUpt7jwC0TxFXThm2P6rZO/IfP");
                mp = keyEnc.decryptString("K/JFSGE54oU=");
            } catch (ResultErrorException e) {
                e.printStackTrace();
                return false;
            }
            Mail m = new Mail(mk, mp);
            String [] toArr = new String[]{recEmail};
            m.setTo(toArr);
            m.setFrom("pinrecovery@sender.example");
            m.setSubject(context.getString(R.string.msg_mail_subject));
            m.setBody(context.getString(R.string.msg_mail_body, password));
            
            try {
                // Any exception from send is caught: the failure runnable is posted and the task
                // returns false.
                m.send();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        T.show(context, context.getString(R.string.msg_send_pin_success));
                    }
                });
                
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        T.show(context, context.getString(R.string.msg_send_pin_failed));
                    }
                });
                return false;
            }
        }
        return true;
    }
}
