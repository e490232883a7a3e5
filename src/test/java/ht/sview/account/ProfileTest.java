/*
 * Runs the app's profile and phone-binding screens under Robolectric against an in-process
 * StubServer, and checks each result on the server rather than only on screen. Every test stores
 * an account's online id in PrefUtils before building a screen, so the screens act for that
 * account. Each test then clicks views and uses waitFor to let replies arrive on other threads. It
 * reads account fields back through info or post. Started screens are not launched by Robolectric;
 * each test takes the recorded intent and builds the next activity from it itself.
 */
package ht.sview.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ht.sview.ConferenceConstants;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.activity.PrivateManageActivity;
import ht.sview.fragment.UserInfoFragment;
import ht.sview.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static ht.sview.account.AccountServer.emailUser;
import static ht.sview.account.AccountServer.info;
import static ht.sview.account.AccountServer.newPhone;
import static ht.sview.account.AccountServer.phoneUser;
import static ht.sview.account.AccountServer.post;
import static ht.sview.account.AccountServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the profile (nickname, avatar) and binding a phone number to the account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class ProfileTest {

    /**
     * Runs once, before any test builds a screen, so the server is already listening when the
     * first request goes out.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /**
     * Reads one field of the account straight from the server. Any failure, such as a network
     * error or a missing field, is rethrown as an AssertionError, so waitFor lambdas can call this
     * without handling a checked exception.
     */
    private static String serverField(String onlineId, String field) {
        try {
            return info(onlineId).getString(field);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idling the main looper after the click runs the work the click handler posted there, so
     * toasts or finishing caused directly by the click are visible to the caller. Server replies
     * that arrive later still need waitFor.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the number, asks for its code and waits for the server to have sent one. */
    private static String requestCode(UpdateInfoActivity update, String phone) throws Exception {
        ((EditText) update.findViewById(R.id.update_phone)).setText(phone);
        click(update, R.id.textPhoneCode);
        // The first wait proves the server recorded a code for this number; the second proves the
        // app handled the reply and showed its toast. Only then is the code read back for the
        // caller to type in.
        waitFor(() -> StubServer.start().lastCode(phone) != null);
        waitFor(() -> update.getString(R.string.vcode_phone).equals(ShadowToast.getTextOfLatestToast()));
        return StubServer.start().lastCode(phone);
    }

    @Test
    public void nicknameAndAvatarChangeOnTheServer() throws Exception {
        // me[0] is the online id and me[2] the phone number; both are stored before the page is
        // built so it opens for this account.
        final String[] me = phoneUser();
        SApplication app = SApplication.getInstance();
        PrefUtils.saveOnlineId(app, me[0]);
        PrefUtils.savePhone(app, me[2]);
        // The Mine tab's account item opens this page with "enter" 8.
        PrivateManageActivity page = Robolectric.buildActivity(PrivateManageActivity.class,
                new Intent(app, PrivateManageActivity.class).putExtra("enter", 8)).setup().get();
        // The profile fragment is hosted in the page's frag_contaoner container.
        final UserInfoFragment profile = (UserInfoFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.frag_contaoner);
        final View nickname = profile.getView().findViewById(R.id.set_nickname);
        // Waits until the nickname row's value reads the account's phone number, which shows the
        // fragment has filled in the profile before the row is tapped.
        waitFor(() -> me[2].equals(((TextView) nickname.findViewById(R.id.label_value)).getText().toString()));

        nickname.performClick();
        // Tapping the row only records an intent. The assertions check it targets
        // UpdateInfoActivity with UPDATE_KEY 1, and the edit screen is then built from that same
        // intent.
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(UpdateInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra(ConferenceConstants.UPDATE_KEY, -1));
        final UpdateInfoActivity update = Robolectric.buildActivity(UpdateInfoActivity.class, edit).setup().get();
        // Saving with the nickname field still empty must give the nick_is_null toast and leave
        // the screen open, so nothing is sent.
        click(update, R.id.topBar_action);
        assertEquals(update.getString(R.string.nick_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        ((EditText) update.findViewById(R.id.update_nickname)).setText("Neo");
        click(update, R.id.topBar_action);
        // The screen finishes only after the save; the server field is compared once it has.
        waitFor(update::isFinishing);
        assertEquals("Neo", serverField(me[0], "nickname"));

        // The crop screen hands back the cropped picture (request code 3); it is saved to the
        // phone's storage (mounted) and uploaded as the avatar.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The photo must be empty first, or the wait below could pass without any upload.
        assertTrue(serverField(me[0], "photo").isEmpty());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // Calls the fragment's result handler directly, as the crop screen would return, with
        // request code 3 and a 150×150 bitmap under "data".
        profile.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(() -> !serverField(me[0], "photo").isEmpty());
    }

    @Test
    public void homeAsksAnAccountWithoutPhoneToBindOneAndOnlyTheSentCodeBindsIt() throws Exception {
        // An e-mail account has no phone, which is what makes the home screen ask for one.
        final String[] me = emailUser("bind");
        PrefUtils.saveOnlineId(SApplication.getInstance(), me[0]);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final Intent[] bind = new Intent[1];
        waitFor(() -> {
            // Drains every intent the home screen has started so far and keeps the one for
            // UpdateInfoActivity. Because this runs inside waitFor, an intent started later, after
            // the server's reply, is still picked up on a later round.
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && UpdateInfoActivity.class.getName().equals(next.getComponent().getClassName())) {
                    bind[0] = next;
                }
            }
            return bind[0] != null;
        });
        assertEquals(home.getString(R.string.bindphone), bind[0].getStringExtra("title"));
        final UpdateInfoActivity update = Robolectric.buildActivity(UpdateInfoActivity.class, bind[0]).setup().get();
        assertEquals(update.getString(R.string.bind),
                ((TextView) update.findViewById(R.id.topBar_action)).getText().toString());
        // Only the phone section is shown, and its code link waits for a valid number.
        assertEquals(View.VISIBLE, update.findViewById(R.id.ll_phone).getVisibility());
        // The nickname and e-mail sections are hidden, so this screen can only bind a phone.
        assertEquals(View.GONE, update.findViewById(R.id.update_nickname).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.ll_email).getVisibility());
        // The code link stays disabled while the number field is empty.
        assertFalse(update.findViewById(R.id.textPhoneCode).isEnabled());

        String phone = newPhone();
        String code = requestCode(update, phone);
        // Clearing old toasts makes the wait below see only the reply to the wrong code. That code
        // is "000000", or "111111" if the sent code is "000000", so it always differs from the
        // real one.
        ShadowToast.reset();
        ((EditText) update.findViewById(R.id.update_phone_verify)).setText(code.equals("000000") ? "111111" : "000000");
        click(update, R.id.topBar_action);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(update.isFinishing());
        // After a refused code the screen stays open and the server still has no phone for the
        // account.
        assertEquals("", serverField(me[0], "phone"));

        ((EditText) update.findViewById(R.id.update_phone_verify)).setText(code);
        click(update, R.id.topBar_action);
        waitFor(update::isFinishing);
        // With the sent code the binding succeeds and the server stores the new number.
        assertEquals(phone, serverField(me[0], "phone"));
    }

    @Test
    public void aPhoneOfAnotherAccountIsMergedOnlyAfterAsking() throws Exception {
        // other already owns a phone number, and me is an e-mail account that will try to bind
        // that same number.
        String[] other = phoneUser();
        String[] me = emailUser("merge");
        SApplication app = SApplication.getInstance();
        PrefUtils.saveOnlineId(app, me[0]);
        // As the home screen opens it for an account without a phone.
        Intent bind = new Intent(app, UpdateInfoActivity.class).putExtra("title", app.getString(R.string.bindphone))
                .putExtra(ConferenceConstants.UPDATE_KEY, 2);
        // UPDATE_KEY 2 selects phone binding, as in the intent the home screen starts.
        final UpdateInfoActivity update = Robolectric.buildActivity(UpdateInfoActivity.class, bind).setup().get();
        ((EditText) update.findViewById(R.id.update_phone_verify)).setText(requestCode(update, other[2]));
        // A correct code for a number that already belongs to other makes the app show a dialog
        // instead of binding straight away.
        click(update, R.id.topBar_action);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(update.getString(R.string.bind_content),
                ((TextView) ask.findViewById(R.id.alert_dialog_content_tv)).getText().toString());
        assertFalse(update.isFinishing());
        // While the dialog is open nothing is bound yet.
        assertEquals("", serverField(me[0], "phone"));

        // Confirming the dialog is what sends the merge request.
        ask.findViewById(R.id.alert_dialog_ok_btn).performClick();
        waitFor(update::isFinishing);
        assertEquals(update.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        // The number now belongs to me; the next check expects the lookup of other's account to
        // return "1".
        assertEquals(other[2], serverField(me[0], "phone"));
        // The other account is closed into this one.
        assertEquals("1", post(AccountServer.API + "user/getinfo", "online_id", other[0]).getString("return"));
    }
}
