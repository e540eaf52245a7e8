/*
 * Supplies BaseLogin with an AppConfigurationV2 and a KeyEncryptionV2. Keeps one shared instance
 * that getInstance creates on first use and reinit replaces with a fresh one that rereads the
 * stored values.
 */
package com.obbemex.videolocker;

import android.content.Context;

import com.obbemex.videolocker.configs.AppConfigurationV2;

import encryption.base.IKeyEncryption;
import encryption.base.KeyEncryptionV2;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class LoginV2 extends BaseLogin<AppConfigurationV2> {
	private static LoginV2 login;
	
	public static LoginV2 getInstance(Context context) {
		if (login == null) {
			login = new LoginV2(context);
		}
		return login;
	}
	
	public static LoginV2 reinit(Context context) {
		login = new LoginV2(context);
		return login;
	}

	public LoginV2(Context context) {
		super(context);
	}

	@Override
	protected AppConfigurationV2 initializeAppConfiguration() {
		return new AppConfigurationV2();
	}

	@Override
	protected IKeyEncryption getEncryption() {
		// Stays null when KeyEncryptionV2 cannot be constructed; the exception is only printed.
		IKeyEncryption enc = null;
		try {
			enc = new KeyEncryptionV2();
		} catch (ResultErrorException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return enc;
	}
}
