/*
 * Exercises the calculator home-screen widget through the shadow widget host. Buttons are clicked
 * on the rendered views, and the main looper is idled so each click's PendingIntent is handled
 * before the display is read. Two widget instances are created per test so their state can be
 * compared. Beyond arithmetic, the tests cover the hidden way into the app: in stealth mode,
 * typing the stored PIN and tapping the display starts VideoLocker. When the photo locker is
 * installed with the same PIN and reports stealth mode on, it starts LockersLauncher instead.
 */
package com.obbemex.videolocker10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import encryption.Encryption;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import testutil.LoginState;
import testutil.TestStorage;
import util.AppConfiguration;

@RunWith(RobolectricTestRunner.class)
public class CalculatorWidgetTest {
    /**
     * Indexed by digit value, so DIGITS[7] is btn_7.
     */
    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
    private static final String EMAIL = "owner@example.com";
    private Application app;
    private ShadowAppWidgetManager widgets;
    private int w;
    private int other;

    @Before
    public void setUp() {
        TestStorage.mount();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates two widgets of the same provider and layout; w carries most tests and other
        // checks isolation.
        int[] ids = widgets.createWidgets(CalculatorWidget.class, R.layout.calculator_widget, 2);
        w = ids[0];
        other = ids[1];
    }

    /** Taps the widget's buttons as the launcher host does: each sends its PendingIntent. */
    private void press(int id, int... buttons) {
        for (int b : buttons) {
            widgets.getViewFor(id).findViewById(b).performClick();
            // Idling after each click matters, or the next click would be read against a view the
            // previous intent has not yet updated.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * digits must hold only 0-9, since c - '0' indexes DIGITS directly; "520" presses btn_5,
     * btn_2, btn_0.
     */
    private void type(int id, String digits) {
        for (char c : digits.toCharArray())
            press(id, DIGITS[c - '0']);
    }

    private String display(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.calDisplay)).getText().toString();
    }

    /** The PIN and key as StepEmail writes them, and stealth mode as Settings stores it. */
    private void setUpPin(String pin, boolean stealth) throws Exception {
        // Installs the PIN and key the widget checks against, then sets the stealth flag under the
        // key Settings reads.
        LoginState.installed(EMAIL, pin, EMAIL);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mStealthMode", stealth).commit();
    }

    /**
     * Writes a config file at path, encrypted with the key made from EMAIL, the way the photo
     * locker stores its PIN. This lets the widget compare PINs across both apps.
     */
    private static void saveConfig(String path, String pin) throws Exception {
        Encryption enc = new Encryption();
        enc.setKey(Encryption.generateKey(EMAIL));
        new AppConfiguration(path).saveAppConfig(enc.encryptString(pin), enc.encryptString(EMAIL));
    }

    /** Types digits, taps the display and gives the activity that started, if any. */
    private String typeAndTapDisplay(String digits) {
        type(w, digits);
        press(w, R.id.calDisplay);
        // Returns null when the tap starts nothing, so tests can assert that a wrong PIN gives no
        // sign of the app.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void arithmetic() {
        // 12 + 7 = 19.
        press(w, R.id.btn_1, R.id.btn_2, R.id.btn_plus, R.id.btn_7, R.id.btn_equal);
        assertEquals("19", display(w));
        press(w, R.id.btn_clearall);
        assertEquals("0", display(w));
        press(w, R.id.btn_9, R.id.btn_divide, R.id.btn_3, R.id.btn_equal);
        assertEquals("3", display(w));
        // Minus continues from the shown result: 3 - 1.5 = 1.5.
        press(w, R.id.btn_minus, R.id.btn_1, R.id.btn_dot, R.id.btn_5, R.id.btn_equal);
        assertEquals("1.5", display(w));
    }

    @Test
    public void entriesAndResultsStayNumbers() {
        // The second dot is ignored, so 1..5 reads 1.5 and .5 reads 0.5. Their sum shows as 2 with
        // no trailing .0.
        press(w, R.id.btn_1, R.id.btn_dot, R.id.btn_dot, R.id.btn_5, R.id.btn_plus, R.id.btn_dot,
                R.id.btn_5, R.id.btn_equal);
        assertEquals("2", display(w));
        // Dividing by zero shows Infinity; the next line clears that state before the locale part.
        press(w, R.id.btn_divide, R.id.btn_0, R.id.btn_equal);
        assertEquals("Infinity", display(w));
        press(w, R.id.btn_plus, R.id.btn_1, R.id.btn_equal, R.id.btn_clearall);

        Locale before = Locale.getDefault();
        // Under a German locale the display still uses a dot as the decimal mark. The finally
        // block restores the default so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            press(w, R.id.btn_1, R.id.btn_divide, R.id.btn_4, R.id.btn_equal);
            assertEquals("0.25", display(w));
            press(w, R.id.btn_plus, R.id.btn_1, R.id.btn_equal);
            assertEquals("1.25", display(w));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void percentAndMemory() {
        // % takes that share of the number before the operator: 50 % of 200.
        type(w, "200");
        press(w, R.id.btn_multiply, R.id.btn_5, R.id.btn_0, R.id.btn_percent);
        assertEquals("100", display(w));
        // M+ stores the shown 100 and clear-all empties the display. MR then brings 100 back for
        // 100 + 5 = 105.
        press(w, R.id.btn_mplus, R.id.btn_clearall, R.id.btn_mr);
        assertEquals("100", display(w));
        press(w, R.id.btn_plus, R.id.btn_5, R.id.btn_equal);
        assertEquals("105", display(w));
    }

    @Test
    public void eachWidgetKeepsItsOwnState() {
        press(w, R.id.btn_5);
        // Each widget keeps its own operands: 5 + 1 = 6 on w while other still shows 8.
        press(other, R.id.btn_8);
        press(w, R.id.btn_plus, R.id.btn_1, R.id.btn_equal);
        assertEquals("6", display(w));
        assertEquals("8", display(other));
    }

    @Test
    public void inStealthModeOnlyThePinTypedOpensVideoLocker() throws Exception {
        setUpPin("0520", true);
        // A near miss starts nothing and leaves the typed digits on the display.
        assertNull(typeAndTapDisplay("521"));
        assertEquals("521", display(w));

        // A PIN may begin with 0, which the display drops: 0520 shows as 520.
        press(w, R.id.btn_clearall);
        assertEquals(VideoLocker.class.getName(), typeAndTapDisplay("0520"));
        // After a match the display is reset to 0.
        assertEquals("0", display(w));
    }

    @Test
    public void withStealthModeOffThePinOpensNothing() throws Exception {
        setUpPin("0520", false);
        assertNull(typeAndTapDisplay("520"));
    }

    /** The photo locker's provider as that app shares it: stealth mode on. */
    public static class PhotoLockerShares extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"is_stealth"});
            c.addRow(new Object[] {1});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photoLockerWithSamePinInStealthGetsTheChooser() throws Exception {
        setUpPin("0520", true);
        PackageInfo photoLocker = new PackageInfo();
        photoLocker.packageName = Constants.PHOTO_LOCKER_PACKAGE;
        photoLocker.applicationInfo = new ApplicationInfo();
        photoLocker.applicationInfo.packageName = Constants.PHOTO_LOCKER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(photoLocker);
        saveConfig(AppConfiguration.IMAGE_CONFIG_PATH, "0520");

        // Its provider answers no cursor: its stealth mode counts as off.
        assertEquals(VideoLocker.class.getName(), typeAndTapDisplay("520"));

        // Registering the provider under the photo locker's authority makes the same PIN match
        // both apps in stealth mode, so the chooser is started.
        Robolectric.buildContentProvider(PhotoLockerShares.class)
                .create("com.obbemex.photoLocker10.SharedProvider");
        type(w, "520");
        press(w, R.id.calDisplay);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LockersLauncher.class.getName(), next.getComponent().getClassName());
        // The extra holds the displayed 520, not the stored 0520.
        assertEquals("520", next.getStringExtra("LOCKER_PASS"));
    }
}
