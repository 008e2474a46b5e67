package Extensions;

import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import Objects.CExtension;
import RunLoop.CCreateObjectInfo;
import Runtime.MMFRuntime;
import Services.CBinaryFile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.evnedor.special.CTSignInClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game runtime's part for the example and the tests: starts its activity, creates the
 * object from creation data, calls its actions and expressions, asks condition() about each code
 * it pushed and hands it the results of the activities it started.
 */
class GPGRuntime
{
    /**
     * These flag bits go into the creation data's flags short at byte offset 8.
     */
    static final int GPC_AUTO = 0x1;
    static final int GPC_EMAIL = 0x10;

    final MMFRuntime activity = Robolectric.buildActivity(MMFRuntime.class).setup().get();
    CRunGPGConnect object;

    GPGRuntime() {
        // Every new runtime starts without the static sign-in clients left by an earlier test.
        restartProcess();
    }

    /** CTSignInClient keeps its client in static fields for the life of the process. */
    static void restartProcess() {
        try {
            for (String name : new String[] { "mCTSignInClient", "mGoogleSignInClient" }) {
                Field field = CTSignInClient.class.getDeclaredField(name);
                field.setAccessible(true);
                // Setting a static field takes null as the target. If a field is renamed,
                // getDeclaredField throws, and the test fails with an AssertionError.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Creation data: four header shorts, the flags, name (65) and class name (21), then the icons. */
    CRunGPGConnect create(int flags, short... icons) {
        // The offsets work out as 8 header bytes, 2 flag bytes, 130 bytes for the name and 42 for
        // the class name, which gives 182 for the icon count and 184 for the icons. Two icons make
        // 188 bytes; the strings stay zeroed.
        ByteBuffer data = ByteBuffer.allocate(184 + 2 * icons.length).order(ByteOrder.LITTLE_ENDIAN);
        data.putShort(8, (short) flags).putShort(182, (short) icons.length).position(184);
        for (short icon : icons) data.putShort(icon);
        object = new CRunGPGConnect();
        object.ho = new CExtension();
        // A fresh CExtension is made for each object, so pushed events and expression parameters
        // never carry over from the object before.
        object.createRunObject(new CBinaryFile(data.array()), new CCreateObjectInfo(), 0);
        return object;
    }

    void act(int num) {
        object.action(num, new CActExtension());
    }

    boolean is(int num) {
        return object.condition(num, new CCndExtension());
    }

    /** The pushed codes whose condition holds, asked in order; the list is then emptied. */
    List<Integer> events() {
        List<Integer> raised = new ArrayList<>();
        // Only codes whose condition() returns true are kept, in the order they were pushed.
        for (int code : object.ho.pushedEvents) {
            if (is(code)) raised.add(code);
        }
        // Clearing the list means the next call sees only events pushed after this one.
        object.ho.pushedEvents.clear();
        return raised;
    }

    CValue exp(int num, CValue... params) {
        // Parameters are queued before the call, so the object polls them in order.
        for (CValue param : params) object.ho.expParams.add(param);
        return object.expression(num);
    }

    /** The sign-in screen started for a result since the last call, or null. */
    ShadowActivity.IntentForResult startedScreen() {
        // Each started screen is returned once, and a second call gives null unless another was
        // started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Hands the started sign-in screen's answer to the object: an account, or null when cancelled. */
    void answer(Intent account) {
        // This needs a started screen: with none, started is null and the next line throws.
        ShadowActivity.IntentForResult started = startedScreen();
        object.onActivityResult(started.requestCode, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
    }

    /** The sign-in screen's answer for an account whose photo is a small image file. */
    Intent account(String id, String name, String email) throws IOException {
        // The photo is a real 8 by 8 PNG file, so loading it from the file Uri gives a bitmap.
        File photo = new File(activity.getCacheDir(), id + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().putExtra("id", id).putExtra("displayName", name).putExtra("email", email)
                .putExtra("photoUrl", "file://" + photo.getAbsolutePath());
    }

    void signIn(Intent account) {
        act(CRunGPGConnect.ACTLOGINBUTTON);
        answer(account);
    }
}
