/*
 * Supplies BaseLogin with the configuration at the video config path and an Encryption keyed from
 * Common.getKey. Keeps one shared instance that getInstance creates lazily and reinit replaces, so
 * the stored values are read again.
 */
package com.obbemex.videolocker;

import android.content.Context;

import encryption.Encryption;
import encryption.base.IKeyEncryption;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

import util.AppConfiguration;

public class LoginV1 extends BaseLogin<AppConfiguration> {
	private static LoginV1 login;
	
	public static LoginV1 getInstance(Context context) {
		if (login == null) {
			login = new LoginV1(context);
		}
		return login;
	}
	
	/**
	 * Callers still holding the earlier instance keep its old values.
	 */
	public static LoginV1 reinit(Context context) {
		login = new LoginV1(context);
		return login;
	}

	public LoginV1(Context context) {
		super(context);
	}
	
	@Override
	protected AppConfiguration initializeAppConfiguration() {
		return new AppConfiguration(AppConfiguration.VIDEO_CONFIG_PATH);
	}

	@Override
	protected IKeyEncryption getEncryption() {
		// Returns null when the cipher cannot be created or keyed; the exception is only printed.
		Encryption enc = null;
		try {
			enc = new Encryption();
			enc.setKey(Common.getKey(mContext));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (ResultErrorException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (Encryption.EncryptionInitException e) {
			e.printStackTrace();
		}
		return enc;
	}
}
