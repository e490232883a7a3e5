/*
 * Starts one StubServer for the whole class and signs in a phone user through the AccountServer
 * helpers. It then walks from the home screen's mine tab through the cloud space screen to
 * GoodsInfoActivity. Robolectric only records activity starts, so each next screen is built from
 * the intent the previous one recorded. The pay button is pressed twice: with no item chosen it
 * only shows a toast, and after the first list item is clicked it opens the pay-type dialog. The
 * last call checks the dialog that the screen's handler shows for a cancelled payment.
 */
package ht.sview.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.activity.MyModelActivity;
import ht.sview.util.PrefUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static ht.sview.account.AccountServer.waitFor;
import static ht.sview.account.AccountServer.signedInPhoneUser;
import static ht.sview.account.AccountServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying space: the cloud space's buy button opens the goods page; the goods must be chosen
 * before paying, and an order paid by Alipay is refused by the pay server, so nothing is bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GoodsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // Prints the stack trace of any exception thrown on a background thread, so a failing
        // worker shows up while waitFor waits.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Test
    public void spaceBoughtFromTheCloudSpaceEndsUnpaid() throws Exception {
        // Gives the goods page exactly one item to list.
        server.addGoods("g100", "9.9", "10G");
        String me = signedInPhoneUser();
        // The screens find the signed-in account through the saved online id.
        PrefUtils.saveOnlineId(SApplication.getInstance(), me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_mine).performClick();
        // The profile loads asynchronously, and the space button is not usable until the phone
        // number has been stored.
        waitFor(() -> home.findViewById(R.id.si_myspace) != null && !TextUtils.isEmpty(PrefUtils.getPhone(home)));
        // Throws away activities the home screen started on its own, so the next recorded start is
        // the one the space button causes.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.si_myspace).performClick();
        MyModelActivity space = Robolectric.buildActivity(MyModelActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        space.findViewById(R.id.buyTextSpace).performClick();
        Intent buy = shadowOf(space).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), buy.getComponent().getClassName());
        GoodsInfoActivity goods = Robolectric.buildActivity(GoodsInfoActivity.class, buy).setup().get();
        final ListView list = (ListView) goods.findViewById(R.id.payitem);
        // The goods arrive asynchronously, and choosing an item needs the adapter to hold at least
        // one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        goods.findViewById(R.id.pay).performClick();
        // Clicking pay with no item chosen shows only the choseorder toast.
        assertEquals(goods.getString(R.string.choseorder), ShadowToast.getTextOfLatestToast());

        // populateItems lays out the list's rows, so performItemClick(0) has a row to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        goods.findViewById(R.id.pay).performClick();
        AlertDialog payType = ShadowAlertDialog.getLatestAlertDialog();
        payType.findViewById(R.id.paybyzhifubao).performClick();
        payType.findViewById(R.id.dialog_topay).performClick();
        // The pay server refuses the order, and the wait ends when the screen shows a toast with
        // exactly this literal text.
        waitFor(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));

        // Were the order taken, Alipay's answer "cancelled by the user" offers to pay again.
        PayHelper.payWithChannel(goods, goods.handler, "order");
        // Runs the handler message posted by the pay call, so its dialog is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView again = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_wxresult_sure);
        assertEquals(goods.getString(R.string.continuepay), again.getText().toString());
    }
}
