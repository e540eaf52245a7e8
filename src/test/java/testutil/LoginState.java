package testutil;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obbemex.videolocker10.Common;
import com.obbemex.videolocker10.Login;
import com.obbemex.videolocker10.R;

import encryption.Encryption;
import encryption.KeyEncryption;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import util.AppConfiguration;

import static org.junit.Assert.assertEquals;

/** A set-up app, a new process, and a user's taps on the PIN pad. */
public class LoginState {
    public static final String ACCOUNT = "owner@mail.example";

    /** Mounted storage, the device's account, AsyncTasks run at once. */
    public static Context start() {
        TestStorage.mount();
        Context ctx = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(AccountManager.get(ctx)).addAccount(new Account(ACCOUNT, "com.google"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return ctx;
    }

    /** What StepEmail leaves: config file, SECRET_KEY preference, setup flag; then a new process. */
    public static void installed(String keyEmail, String pin, String email) throws Exception {
        Encryption enc = new Encryption();
        enc.setKey(Encryption.generateKey(keyEmail));
        new java.io.File(Common.getRootPath()).mkdirs();
        new AppConfiguration(AppConfiguration.VIDEO_CONFIG_PATH)
                .saveAppConfig(enc.encryptString(pin), enc.encryptString(email));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SECRET_KEY", new KeyEncryption().encryptString(keyEmail))
                .putBoolean("PREFS_INITIAL_SETUP", true).commit();
        newProcess();
    }

    /** The static state a new process starts with: no key, no Login instance. */
    public static void newProcess() throws Exception {
        Common.SECRET_KEY = null;
        Field login = Login.class.getDeclaredField("login");
        login.setAccessible(true);
        login.set(null, null);
    }

    /** Taps a dialog button; its listener runs from the main looper. */
    public static void tap(AlertDialog d, int which) {
        d.getButton(which).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A local SMTP server that takes any login; Mail is pointed at it until stopMail. */
    public static GreenMail startMail() {
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        return mail;
    }

    public static void stopMail(GreenMail mail) {
        System.clearProperty("mail.smtp.port");
        mail.stop();
    }

    /** Types pin on the PIN pad under root and taps OK. */
    public static void type(View root, String pin) {
        for (char c : pin.toCharArray()) {
            find((ViewGroup) root.findViewById(R.id.pin_pad), String.valueOf(c)).performClick();
        }
        root.findViewById(R.id.pin_ok).performClick();
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            View found = v instanceof ViewGroup ? find((ViewGroup) v, text)
                    : text.equals(((TextView) v).getText().toString()) ? v : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String instruction(View root) {
        return ((TextView) root.findViewById(R.id.pin_instruction)).getText().toString();
    }

    /** The next activity from started: a cls. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The next activity from started, set up as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }
}
