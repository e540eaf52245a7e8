/*
 * Converts the version 1 configuration into the version 2 properties file. The old file is a
 * single line holding the encrypted password and email, separated by a space. migrate decrypts
 * both values with the version 1 key from Common.getKey, re-encrypts them with KeyEncryptionV2 and
 * saves them through AppConfigurationV2. It passes appConfiguration as the stored version 1
 * encryption key. It returns true only when that save succeeds. An invalid old config, or any
 * exception caught here, gives false after the stack trace is printed.
 */
package com.obbemex.videolocker.configs;

import android.content.Context;

import com.obbemex.videolocker.Common;
import com.obbemex.videolocker.ConfigNotFoundException;
import com.obbemex.videolocker.ResultErrorException;

import encryption.Encryption;
import encryption.base.KeyEncryptionV2;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

import util.AppConfiguration;

public class AppConfigMigrationUtils {

    public static boolean migrate(Context context, String appConfiguration) {
        AppConfiguration appConfig = new AppConfiguration(AppConfiguration.VIDEO_CONFIG_PATH);
        if (appConfig.isConfigValid()) {
            try {
                // Only the first two space-separated tokens are used, password first and then
                // email; any further tokens are ignored.
                String[] line = appConfig.getAppConfiguration().split(" ");
                String pass = line[0];
                String email = line[1];

                try {
                    //Decrypt v1
                    Encryption encryption = new Encryption();
                    encryption.setKey(Common.getKey(context));
                    String passDe = encryption.decryptString(pass);
                    String emailDe = encryption.decryptString(email);

                    //Encrypt v2
                    KeyEncryptionV2 encryption2 = new KeyEncryptionV2();
                    // The re-encrypted values, not the plaintext, are what AppConfigurationV2
                    // writes to disk.
                    String passEn = encryption2.encryptString(passDe);
                    String emailEn = encryption2.encryptString(emailDe);

                    AppConfigurationV2 config = new AppConfigurationV2();
                    return config.saveAppConfig(passEn, emailEn, appConfiguration);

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

            } catch (ConfigNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
