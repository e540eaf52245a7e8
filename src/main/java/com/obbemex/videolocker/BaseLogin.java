/*
 * Holds the stored password and recovery email in encrypted form. They are loaded once from a
 * subclass-supplied configuration and decrypted on demand with a subclass-supplied key encryption.
 * A change encrypts the new value, updates its field and saves both values together through the
 * configuration.
 */
package com.obbemex.videolocker;

import android.content.Context;

import com.obbemex.videolocker.configs.AppConfig;

import encryption.base.IKeyEncryption;

public abstract class BaseLogin<T extends IAppConfiguration> {
	
	/**
	 * Matches leading zeros but never the last character, so "007" becomes "7" and "000" becomes
	 * "0".
	 */
	private static final String REQEX_FORMAT_STARTING_ZERO = "^0+(?!$)";
	
	protected Context mContext;
	private IAppConfiguration appConfig;
	private String encryptedPass, encryptedEmail;	
	private IKeyEncryption enc;

    /**
     * mContext is assigned first because the abstract hooks called from here may read it. The
     * configuration must exist before the stored values are read from it.
     */
    public BaseLogin(Context context) {
    	mContext = context.getApplicationContext();
    	appConfig = initializeAppConfiguration();
    	enc = getEncryption();
    	setPasswordAndRecoveryEmail();
    }
    
    private void setPasswordAndRecoveryEmail() {
    	// With an invalid configuration both fields stay null, so later reads throw and password
    	// checks return false.
    	if (!appConfig.isConfigValid()) return;

    	try {
			AppConfig config = appConfig.getConfig();
			encryptedPass = config.getPassword();
		    encryptedEmail = config.getEmail();
		} catch (ConfigNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    public boolean changePassword(String password) {
		try {
			String tempPass = enc.encryptString(password);
			if (tempPass != null) {
	        	encryptedPass = tempPass;
	        	// The field is replaced before saving, so it keeps the new value even when the
	        	// save reports false.
	        	if (saveAppConfig(encryptedPass, encryptedEmail)) {
	        		return true;
	        	}
	        }
		} catch (ResultErrorException e) {
			e.printStackTrace();
		} 
		return false;
    }
    
	private boolean saveAppConfig(String encryptedPass, String encryptedEmail) {
    	return appConfig.saveAppConfig(encryptedPass, encryptedEmail);
    }
    
    public boolean changeRecoveryEmail(String email) {
    	try {
			String tempEmail = enc.encryptString(email);
			if (tempEmail != null) {
				encryptedEmail = tempEmail;
				if (saveAppConfig(encryptedPass, encryptedEmail))
					return true;
			}
		} catch (ResultErrorException e) {
			e.printStackTrace();
		} 
		return false;
    }

    public String getRecoveryEmail() throws ResultErrorException {
        return getDecryptedField(encryptedEmail);
    }

    public String getPassword() throws ResultErrorException {
        return getDecryptedField(encryptedPass);
    }
    
    private String getDecryptedField(String encrypted) throws ResultErrorException {
    	if (encrypted == null || encrypted.length() == 0) {
    		throw new ResultErrorException();
    	}
    	return enc.decryptString(encrypted);
    }
    
    /**
     * Compares after stripping leading zeros from both sides, so "0123" matches "123". Any
     * decryption error yields false.
     */
    public boolean isMatchEx(String inputPass) {
    	try {
    		String actualPassword = getDecryptedField(encryptedPass);
    		actualPassword = getStringWithoutPrefixZero(actualPassword);
    		inputPass = getStringWithoutPrefixZero(inputPass);
    		return actualPassword.equals(inputPass);
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    private String getStringWithoutPrefixZero(String s) {
    	return s.replaceFirst(REQEX_FORMAT_STARTING_ZERO, "");
    }

    protected abstract T initializeAppConfiguration();
    protected abstract IKeyEncryption getEncryption();
}
