/*
 * Keeps the lock password and recovery email as encrypted strings read from a config file, whose
 * line holds the two values separated by a space. It decrypts them on demand to return or compare
 * them. One shared instance is created lazily, and reinit or resetConfigPath reload the values.
 * The key is read from Common.SECRET_KEY at construction, so that field must be set before the
 * first instance exists. Changing either value re-encrypts it and saves both fields together.
 */
package com.obbemex.videolocker10;

import encryption.Encryption;

import library.T;

import util.AppConfiguration;

public class Login {
	
	private static final String DEFAULT_CONFIG_PATH = AppConfiguration.VIDEO_CONFIG_PATH;
	
	public AppConfiguration appConfig;
	
	private  Encryption enc;
	
	private String encryptedPass;
	private String encryptedEmail;
	
	private static Login login;
	
	public static Login getLoginInstance() {
		if (login == null) {
			login = new Login();
		}
		return login;
	}
	
	public static Login reinit() {
		login = new Login();
		return login;
	}
	
	public Login(){
		inits();
		setPasswordAndRecoveryEmail();
	}
	
	public AppConfiguration getAppConfig(){
		return appConfig;
	}
	
	/**
	 * Rereads values from another file but keeps the existing key. If the new file is not valid,
	 * the previously loaded password and email stay in memory.
	 */
	public void resetConfigPath(String configPath){
		appConfig = new AppConfiguration(configPath);
		setPasswordAndRecoveryEmail();
	}
	
	private void inits(){
		appConfig = new AppConfiguration(DEFAULT_CONFIG_PATH);
		enc = new Encryption();
		setEncryptionKey();
	}
	
	private void setEncryptionKey(){
		enc.setKey(Common.SECRET_KEY);
	}
	
	public boolean changePassword(String pass){
		try {
			encryptedPass = enc.encryptString(pass);
			// Saves the current encryptedEmail alongside the new password; it may still be null if
			// no email was loaded or set.
			if(appConfig.saveAppConfig(encryptedPass, encryptedEmail)){
				return true;
			}
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean changeRecoveryEmail(String email){
		try {
			encryptedEmail = enc.encryptString(email);
			if(appConfig.saveAppConfig(encryptedPass, encryptedEmail)){
				return true;
			}
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static final int PASSWORD	= 0;
	private static final int EMAIL		= 1;
	
	private void setPasswordAndRecoveryEmail(){
		
		if(appConfig.isConfigValid()){
			String[] fields = getEncryptedAppConfigFieldTokens();
			if(fields != null){
				encryptedPass   = fields[PASSWORD];
				encryptedEmail 	= fields[EMAIL];
			}
		}
	}
	
	/**
	 * Splits the line on single spaces, for example "abc= def=" gives ["abc=", "def="]. A missing
	 * file is logged and yields null, which leaves the fields unset.
	 */
	private String[] getEncryptedAppConfigFieldTokens(){
		String line = null;
		try {
			line = appConfig.getAppConfiguration();
		} catch (AppConfiguration.ConfigNotFoundException e) {
			e.printStackTrace();
		}
		String[] ss;
		if(line != null){
			ss = line.split(" ");
		}else{
			T.log("Config file does not exists");
			ss = null;
		}
		
		return ss;
	}
	
	public String getRecoveryEmail() throws ResultErrorException {
		return getDecryptedField(encryptedEmail);
	}
	
	public String getPassword() throws ResultErrorException {
		return getDecryptedField(encryptedPass);
	}
	
	/**
	 * A null or empty field throws before any decryption is attempted. A decryption failure is
	 * rethrown as a new ResultErrorException, so callers see one error type.
	 */
	private String getDecryptedField(String field) throws ResultErrorException {
		String decrypted = "";
		if(field == null || field.length() == 0){
			throw new ResultErrorException();
		}
		try {
			decrypted = enc.decryptString(field);
			
		} catch (ResultErrorException e) {
			e.printStackTrace();
			throw new ResultErrorException();
		}
		return decrypted;
	}
	
	public boolean isMatchEx(String password) {
		boolean isMatch = false;
		try {
			String decPass = getDecryptedField(encryptedPass);
			if(decPass.equals(password)){
				isMatch = true;
			}
			
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		
		return isMatch;
	}
	
	/**
	 * Strips leading zeros from both values before comparing them, so a stored "0042" and an
	 * entered "42" match.
	 */
	public boolean isMatchExWidget(String password) {
		boolean isMatch = false;
		try {
			String decPass = getDecryptedField(encryptedPass);
			decPass = getStringWithoutPrefixZero(decPass);
			password = getStringWithoutPrefixZero(password);
			if(decPass.equals(password)){
				isMatch = true;
			}
			
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		
		return isMatch;
	}
	
	/**
	 * The lookahead stops at the last character, so "000" becomes "0" rather than an empty string.
	 */
	private static final String REQEX_FORMAT_STARTING_ZERO = "^0+(?!$)";
	/**
	 * Used only by Desktop Widget
	 */
	private String getStringWithoutPrefixZero(String s){
		return s.replaceFirst(REQEX_FORMAT_STARTING_ZERO, "");
	}
}
