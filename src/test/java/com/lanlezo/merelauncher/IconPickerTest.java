/*
 * Robolectric tests drive IconPickerActivity for the app com.example.mail and check its fixed
 * rows, installing, upgrading and removing an icon pack, picking an image, resetting to the
 * default icon and the hand-off to the monochrome maker. Each test calls open() first, then taps
 * rows found by their text through the Apps helpers. pickFile fakes a file choice: it catches the
 * GET_CONTENT request, serves bytes from a registered content URI and feeds that URI back as the
 * result. Outcomes are read from snackbar text, dialogs, the list rows and files under the
 * icon_packs, icon_custom and icon_custom_night directories.
 */
package com.lanlezo.merelauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class IconPickerTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open(). list, pickFile and snackbar all read the latest picker, so open() must run
     * before any of them.
     */
    IconPickerActivity picker;

    @Before
    public void setUp() {
        // Runs before every test in this order, so each test starts from the state these Apps
        // helpers set up.
        Apps.reset();
        Apps.installDefaults(context);
        Apps.startHome();
    }

    void open() {
        // setup() takes the activity through create, start and resume. The extra names the app
        // whose icon changes, which is why the custom icon files are later named com.example.mail.
        picker = Robolectric.buildActivity(IconPickerActivity.class,
                new Intent(context, IconPickerActivity.class).putExtra("extra_package_name", "com.example.mail")).setup().get();
    }

    RecyclerView list() {
        // Lays the RecyclerView out before returning it, so its child rows exist for text lookups
        // and clicks.
        return Apps.laidOut(picker.findViewById(R.id.icon_list));
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank 8x8 bitmap as PNG. PNG ignores the quality value, and the bytes only
        // need to decode as an image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Builds an in-memory zip with one entry per name, in the given order. For example,
     * zip("Round/", "Round/clock.png") gives a folder entry and one PNG inside it.
     */
    static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Directory entries, whose names end in /, must stay empty. A .txt entry holds the
                // text Round icons, and every other file holds the PNG.
                if (!name.endsWith("/"))
                    zip.write(name.endsWith(".txt") ? "Round icons".getBytes() : png());
                zip.closeEntry();
            }
        }
        // Read only after the try block has closed the stream, because ZipOutputStream writes the
        // central directory on close.
        return bytes.toByteArray();
    }

    /** Taps a row that asks for a file and hands it the given bytes. */
    void pickFile(String row, byte[] data) {
        Apps.row(list(), row).performClick();
        // The row must start an activity for result, which the shadow records instead of
        // launching.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://files/" + row.hashCode());
        // A supplier hands out a fresh stream on each open, so the picker can read the data more
        // than once.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs work the picker posted to the main looper, so its results exist before the test
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static String snackbar(Activity activity) {
        // Joins every text in the window with |, so a snackbar message can be matched with
        // contains.
        return String.join("|", Apps.texts(activity.getWindow().getDecorView()));
    }

    @Test
    public void listsTheFixedEntriesAndOpensTheWebPage() {
        open();
        // With no pack installed, only these five fixed rows appear, in this order.
        assertEquals(Arrays.asList("Get icon packs", "Install an icon pack", "Pick an image", "Make a monochrome icon", "Default icon"),
                Apps.texts(list()));
        Apps.row(list(), "Get icon packs").performClick();
        // A VIEW intent is how the row opens the web page.
        assertEquals(Intent.ACTION_VIEW, shadowOf(picker).getNextStartedActivity().getAction());
    }

    @Test
    public void aPackIsInstalledOpenedAndAppliedDayAndNight() throws Exception {
        open();
        // The pack is a folder named Round holding an info text, a day clock image and a
        // night/clock.png variant.
        pickFile("Install an icon pack", zip("Round/", "Round/info.txt", "Round/clock.png", "Round/night/", "Round/night/clock.png"));
        assertTrue(snackbar(picker).contains("Icon pack installed"));
        // A newly installed pack is listed first, above the fixed rows.
        assertEquals("Round", Apps.texts(list()).get(0));
        // The expand icon opens a dialog that shows the contents of info.txt.
        Apps.row(list(), "Round").findViewById(R.id.expandIcon).performClick();
        assertTrue(Apps.dialogText().contains("|Round icons|"));
        Apps.dialog().dismiss();
        Apps.row(list(), "Round").performClick();
        // Tapping the pack row itself replaces the list with the pack's icons, and the idle lets
        // that change apply.
        ShadowLooper.idleMainLooper();
        // Only clock is listed, because info.txt and the night folder are not icons.
        assertEquals(Arrays.asList("clock"), Apps.texts(list()));
        // nightIcon is shown because clock has a night variant.
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.nightIcon).getVisibility());
        Apps.row(list(), "clock").performClick();
        // Choosing an icon writes the day image to icon_custom and the night image to
        // icon_custom_night, both named after the package, and then closes the picker.
        assertTrue(new File(context.getDir("icon_custom", 0), "com.example.mail").exists());
        assertTrue(new File(context.getDir("icon_custom_night", 0), "com.example.mail").exists());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void malformedZipsAreRejectedAndAnUpgradeAsksFirst() throws Exception {
        open();
        // A file at the zip root, outside any folder, counts as malformed.
        pickFile("Install an icon pack", zip("loose.png"));
        assertTrue(snackbar(picker).contains("Malformed icon pack"));
        // A folder that has no directory entry of its own yields no pack.
        pickFile("Install an icon pack", zip("Round/clock.png"));
        assertTrue(snackbar(picker).contains("Zip file contained no icon packs"));
        pickFile("Install an icon pack", zip("Round/", "Round/clock.png"));
        // Installing under an existing pack name is an upgrade, so a confirm dialog naming the
        // pack appears.
        pickFile("Install an icon pack", zip("Round/", "Round/star.png"));
        assertTrue(String.join("|", Apps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("Round"));
        Apps.ok();
        // After OK, only star.png remains and clock.png from the first install is gone, so an
        // upgrade replaces the folder rather than merging into it.
        assertArrayEquals(new String[]{"star.png"}, new File(context.getDir("icon_packs", 0), "Round").list());
    }

    @Test
    public void aPackIsUninstalledAfterAConfirm() throws Exception {
        open();
        pickFile("Install an icon pack", zip("Round/", "Round/clock.png"));
        Apps.row(list(), "Round").findViewById(R.id.expandIcon).performClick();
        // There are two OKs: the first on the dialog opened from the expand icon, the second on
        // the confirm that follows.
        Apps.ok();
        Apps.ok();
        assertFalse(new File(context.getDir("icon_packs", 0), "Round").exists());
        assertFalse(Apps.texts(list()).contains("Round"));
    }

    @Test
    public void anImageBecomesTheIconAndResetRemovesIt() {
        open();
        // A picked image becomes the custom icon directly, and the picker closes.
        pickFile("Pick an image", png());
        File custom = new File(context.getDir("icon_custom", 0), "com.example.mail");
        assertTrue(custom.exists());
        assertTrue(picker.isFinishing());
        // A new picker is opened because the first one is finishing.
        open();
        Apps.row(list(), "Default icon").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(custom.exists());
    }

    @Test
    public void theMonochromeEntryOpensTheMaker() {
        open();
        // The monochrome row passes the package name on to MonochromeActivity and closes the
        // picker.
        Apps.row(list(), "Make a monochrome icon").performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(MonochromeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.mail", intent.getStringExtra("extra_package_name"));
        assertTrue(picker.isFinishing());
    }
}
