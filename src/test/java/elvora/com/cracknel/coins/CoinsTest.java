/*
 * Walks coin-related flows through the real screens against the backend, then checks the server's
 * balance through Cracknel.Profile.getCoins. The flows are sending a gift, receiving one, the
 * coins alert when the balance is too low, buying through Play and through the web payment page,
 * and redeeming a coupon. Each test makes fresh users with Someone and signs in through the login
 * screen. Small static helpers do the screen steps: open a drawer row, wait for a fragment or
 * dialog by tag, wait for list rows. Each returns only once its target exists, so callers chain
 * them in the order a user would tap.
 */
package elvora.com.cracknel.coins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.TestApp.Someone;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.GiftSendActivity;
import elvora.com.cracknel.activities.PaymentsActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.enums.ActionIds;
import elvora.com.cracknel.fragments.PaymentsWebFragment;
import elvora.com.cracknel.fragments.main.payments.OffersListFragment;
import elvora.com.cracknel.fragments.main.payments.google.BillingManager;
import elvora.com.cracknel.fragments.payments.RedeemFragment;
import elvora.com.cracknel.models.pushs.GiftPush;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gifts and coins: send a gift, the coins alert, buying coins (Play, web page), redeeming a coupon. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    /** The user's coins, as the server counts them. */
    static int coins(Someone who) throws Exception {
        // The balance lives under data.coins in the call's result.
        return who.call("Cracknel.Profile.getCoins").getAsJsonObject().getAsJsonObject("data").get("coins").getAsInt();
    }

    @After
    public void leave() {
        // Runs after each test so the next test starts from TestApp's reset state.
        TestApp.leave();
    }

    /** Signs in through the login screen. */
    static ProfileActivity signIn(Someone me) {
        return me.signIn();
    }

    /** Taps a drawer row; the drawer's slide, which the host does not animate, ends at once. */
    static Fragment drawer(ProfileActivity profile, int row, String tag) {
        DrawerLayout drawer = profile.findViewById(R.id.drawerLayout);
        // Passing false skips the animation, so the drawer is open at once and its rows can be
        // tapped.
        drawer.openDrawer(Gravity.START, false);
        RecyclerView menu = profile.findViewById(R.id.rvMenu);
        // Rows are laid out asynchronously; the wait needs more than `row` children so that
        // getChildAt(row) exists.
        TestApp.waitFor(() -> menu.getChildCount() > row);
        menu.getChildAt(row).performClick();
        // Closed without animation as well, so the chosen screen is not covered when the helper
        // waits for the fragment by tag.
        drawer.closeDrawer(Gravity.START, false);
        return fragment(profile, tag);
    }

    static Fragment fragment(FragmentActivity a, String tag) {
        // Fragment transactions are committed asynchronously, so the lookup by tag is polled until
        // it succeeds.
        TestApp.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static RecyclerView rows(Fragment f, int id) {
        RecyclerView rv = f.getView().findViewById(id);
        // Waits for at least one bound row; callers that read a later index rely on that row
        // having been bound in the same pass.
        TestApp.waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    static Dialog dialog(FragmentActivity a, String tag) {
        DialogFragment d = (DialogFragment) fragment(a, tag);
        // A DialogFragment creates its dialog only when it is shown, so getDialog() is null until
        // then.
        TestApp.waitFor(() -> d.getDialog() != null && d.getDialog().isShowing());
        return d.getDialog();
    }

    /** The message alert shown last, once it is up. */
    static AlertDialog alert(String text) {
        // Waits until the newest dialog is a showing AlertDialog, then compares the text of its
        // message view.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        return alert;
    }

    /** From the friends list: Present on the first friend, then a category and a gift, with a message. */
    static GiftSendActivity sendGift(ProfileActivity profile, int category, int gift, String text) {
        Fragment friends = drawer(profile, 1, "FriendsListFragment");
        rows(friends, R.id.recyclerView).getChildAt(0).findViewById(R.id.actionView).performClick();
        // The action dialog opened from the row is found by the tag "DIALOG_TAG10"; its Present
        // item carries the ACTION_SEND_PRESENT id.
        dialog(profile, "DIALOG_TAG10").findViewById(ActionIds.ACTION_SEND_PRESENT).performClick();
        GiftSendActivity send = TestApp.next(profile, GiftSendActivity.class);
        rows(fragment(send, "GiftsCategoriesFragment"), R.id.recyclerView).getChildAt(category).performClick();
        rows(fragment(send, "GiftsStoreFragment"), R.id.recyclerView).getChildAt(gift).performClick();
        // Choosing a gift opens a dialog for the message; its Send button starts the purchase.
        Dialog enter = dialog(send, "GiftTextEnterDialog");
        ((EditText) enter.findViewById(R.id.etText)).setText(text);
        enter.findViewById(R.id.tvSend).performClick();
        return send;
    }

    static Someone friendOf(Someone me) throws Exception {
        Someone friend = new Someone();
        // One side asks and the other accepts, so the two users are friends before the friends
        // list is loaded.
        friend.call("Cracknel.Friendship.addFriendship", me.id);
        me.call("Cracknel.Friendship.acceptFriendship", friend.id);
        return friend;
    }

    @Test
    public void sentGiftChargesCoinsAndTheNewBalanceShows() throws Exception {
        Someone me = new Someone(), bob = friendOf(me);
        ProfileActivity profile = signIn(me);
        GiftSendActivity send = sendGift(profile, 0, 0, "For you");
        alert(send.getString(R.string.gift_sent)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(send::isFinishing);
        // The test expects a balance of 45 after this gift, both on the server and in the
        // signed-in user kept by the app.
        assertEquals(45, coins(me));
        assertEquals(45, MyApplication.getInstance().getSignedInUser().getCoins());
        // Going back shows the profile again, whose coins view must show the updated balance.
        profile.onBackPressed();
        TextView balance = fragment(profile, "ProfileFragment").getView().findViewById(R.id.tvCoins);
        assertEquals("45", balance.getText().toString());
        JsonObject gift = bob.device.call("Cracknel.Gifts.getIncommingGifts", 0, 10).getAsJsonArray("result").get(0).getAsJsonObject();
        // The receiver's newest incoming gift carries the gift's name ("Rose" for the first gift
        // of the first category) and the message.
        assertEquals("Rose For you", gift.get("name").getAsString() + " " + gift.get("message").getAsString());
    }

    @Test
    public void receiverOnlineGetsTheGiftPushAndSeesTheGift() throws Exception {
        Someone me = new Someone(), ann = friendOf(me);
        ProfileActivity profile = signIn(me);
        // A push reaches the user only while the chat connection is up, so the test waits for it
        // before the friend sends.
        TestApp.waitForChat();
        ann.call("Cracknel.Gifts.sendGift", me.id, 6, "Hi");
        TestApp.waitFor(() -> {
            Fragment banner = profile.getSupportFragmentManager().findFragmentByTag("NotificationDialog");
            // The banner holds the push in its arguments; a GiftPush there shows the gift push
            // arrived, not some other kind.
            return banner != null && banner.getArguments().getSerializable("KEY_PUSH_MESSAGE") instanceof GiftPush;
        });
        Fragment gifts = drawer(profile, 5, "GiftFragmentsHost");
        // The gifts host adds its pages as child fragments asynchronously; the first page lists
        // the received gifts.
        TestApp.waitFor(() -> gifts.getChildFragmentManager().getFragments().size() > 0);
        RecyclerView received = rows(gifts.getChildFragmentManager().getFragments().get(0), R.id.recyclerView);
        TextView from = received.getChildAt(0).findViewById(R.id.tvUsername);
        assertEquals(ann.name, from.getText().toString());
    }

    @Test
    public void giftWithoutEnoughCoinsOpensCoinsAlertWhoseBuyOpensPayments() throws Exception {
        Someone me = new Someone(), bob = friendOf(me);
        // Two gifts of kind 7 sent straight through the server bring the balance down to 10
        // (checked below), too little for the chosen gift.
        me.call("Cracknel.Gifts.sendGift", bob.id, 7, "");
        me.call("Cracknel.Gifts.sendGift", bob.id, 7, "");
        ProfileActivity profile = signIn(me);
        GiftSendActivity send = sendGift(profile, 2, 1, "");
        dialog(send, "CoinsAlertDialog").findViewById(R.id.tvBuy).performClick();
        TestApp.next(send, PaymentsActivity.class);
        // Opening the coins alert charged nothing: the balance is still 10.
        assertEquals(10, coins(me));
    }

    /** From the own profile's coins area to the offers of one payment provider. */
    static PaymentsActivity offers(Someone me, int provider) {
        ProfileActivity profile = signIn(me);
        // Tapping the coins area of the own profile opens PaymentsActivity.
        drawer(profile, 0, "ProfileFragment").getView().findViewById(R.id.llCoinsWrapper).performClick();
        PaymentsActivity pay = TestApp.next(profile, PaymentsActivity.class);
        // Row `provider` picks the payment method: 0 leads to Play offers, 1 to the web page.
        rows(fragment(pay, "PaymentMethodSelectionFragment"), R.id.rvList).getChildAt(provider).performClick();
        return pay;
    }

    static Fragment current(PaymentsActivity pay, Class<?> type) {
        // The payments screen swaps fragments inside flFragmentHolder, so the wait is for the
        // given type to be in that holder.
        TestApp.waitFor(() -> type.isInstance(pay.getSupportFragmentManager().findFragmentById(R.id.flFragmentHolder)));
        return pay.getSupportFragmentManager().findFragmentById(R.id.flFragmentHolder);
    }

    @Test
    public void playOffersAnswerUnpaidAndAnUnverifiedReceiptAddsNoCoins() throws Exception {
        Someone me = new Someone();
        PaymentsActivity pay = offers(me, 0);
        OffersListFragment offers = (OffersListFragment) current(pay, OffersListFragment.class);
        RecyclerView rv = rows(offers, R.id.rvList);
        // Three offers are listed even though the store cannot be reached.
        assertEquals(3, rv.getAdapter().getItemCount());
        // The store is out of reach: no SKU details, so a tap starts no purchase.
        rv.getChildAt(0).performClick();
        TestApp.waitFor(() -> true);
        // The tap showed no alert and stayed on the offers list.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertSame(offers, current(pay, OffersListFragment.class));
        // A purchase the test reports itself: it cannot be consumed at the store, so no receipt goes out.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"elvora.com.cracknel\",\"productId\":\"coins_100\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "");
        // The private billingManager field is read by reflection so the test can report a purchase
        // update to it directly.
        Field manager = OffersListFragment.class.getDeclaredField("billingManager");
        manager.setAccessible(true);
        ((BillingManager) manager.get(offers)).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Arrays.asList(purchase));
        TestApp.waitFor(() -> true);
        // Still no alert: the purchase could not be consumed, so the app went no further.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Were it consumed, the backend could not verify the receipt: the refusal shows, no coins come.
        offers.onConsumeFinished(purchase, 0);
        alert("The purchase could not be verified.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(pay::isFinishing);
        // The refused receipt added nothing: the balance stays at 50.
        assertEquals(50, coins(me));
    }

    /** The web view's request, made by the test in its place (the host has no browser engine). */
    static HttpURLConnection request(String url, Map<String, String> headers, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the caller can read the 303 and its Location header
        // itself.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        // Sends the same extra headers the WebView was told to send, so the backend sees the
        // request as coming from the app.
        headers.forEach(c::setRequestProperty);
        return c;
    }

    @Test
    public void webProviderPageTakesPaymentAndTheAppFetchesTheNewBalance() throws Exception {
        Someone me = new Someone();
        PaymentsActivity pay = offers(me, 1);
        rows(current(pay, OffersListFragment.class), R.id.rvList).getChildAt(0).performClick();
        WebView web = current(pay, PaymentsWebFragment.class).getView().findViewById(R.id.wvContent);
        ShadowWebView browser = shadowOf(web);
        String base = pay.getString(R.string.base_url);
        // The first offer of the card provider loads the billing "complete" page for offer c1.
        assertEquals(base + "/community/billing/complete/provider/card/offer/c1", browser.getLastLoadedUrl());
        HttpURLConnection page = request(browser.getLastLoadedUrl(), browser.getLastAdditionalHttpHeaders(), "GET");
        // With "\A" as delimiter, Scanner returns the whole body as one token.
        String html = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("100 coins") && html.contains("action=\"/community/billing/pay/provider/card/offer/c1\""));
        // Submits the page's form as the browser would: a POST to the action URL with the same
        // headers.
        HttpURLConnection paid = request(base + "/community/billing/pay/provider/card/offer/c1", browser.getLastAdditionalHttpHeaders(), "POST");
        assertEquals(303, paid.getResponseCode());
        // Location is a path, so it is joined to base_url. Reporting the finished page to the
        // app's WebViewClient lets the app detect the end of the payment and fetch the balance.
        browser.getWebViewClient().onPageFinished(web, base + paid.getHeaderField("Location"));
        alert(pay.getString(R.string.successful_payment)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(pay::isFinishing);
        // 50 before, plus the 100 coins the page offered, gives 150.
        assertEquals(150, coins(me));
        assertEquals(150, MyApplication.getInstance().getSignedInUser().getCoins());
    }

    @Test
    public void redeemChecksTheCaptchaThenTheServerTakesTheCode() throws Exception {
        Someone me = new Someone();
        ProfileActivity profile = signIn(me);
        // Nothing in the app opens this screen; it is opened here as the app opens its screens.
        DynamicInitialFragmentActivity.startMe(profile, RedeemFragment.class, "RedeemFragment");
        DynamicInitialFragmentActivity host = TestApp.next(profile, DynamicInitialFragmentActivity.class);
        Fragment redeem = fragment(host, "RedeemFragment");
        // The expected captcha answer is kept in the private field captchaText, read here by
        // reflection.
        Field answer = RedeemFragment.class.getDeclaredField("captchaText");
        answer.setAccessible(true);
        // The captcha is made after the fragment starts, so the field stays null for a while.
        TestApp.waitFor(() -> answer.get(redeem) != null);
        View screen = redeem.getView(), send = screen.findViewById(R.id.cvRedeem);
        EditText code = screen.findViewById(R.id.etRedeemCode), captcha = screen.findViewById(R.id.etCaptcha);
        // Upper and lower case give the same string only when the answer has no letters, so
        // tapping the image renews the captcha until it has at least one. Only then does the case
        // swap below yield a different input.
        while (((String) answer.get(redeem)).toUpperCase().equals(((String) answer.get(redeem)).toLowerCase())) {
            screen.findViewById(R.id.ivCaptcha).performClick();
        }
        String shown = (String) answer.get(redeem);
        // The captcha answer is 5 characters long.
        assertEquals(5, shown.length());
        code.setText("WELCOME");
        // The answer typed with its letters' case swapped must be refused, with the toast below,
        // before anything goes to the server.
        captcha.setText(shown.toLowerCase().equals(shown) ? shown.toUpperCase() : shown.toLowerCase());
        send.performClick();
        assertEquals(host.getString(R.string.captcha_doesnot_match), ShadowToast.getTextOfLatestToast());
        // An empty code with the right captcha gets past the captcha check to the server, which
        // refuses it as an invalid coupon.
        code.setText("");
        captcha.setText((String) answer.get(redeem));
        send.performClick();
        alert("This coupon code is not valid.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The captcha is renewed after a server refusal, so the old answer no longer applies.
        assertFalse(shown.equals(answer.get(redeem)));
        code.setText("WELCOME");
        captcha.setText((String) answer.get(redeem));
        send.performClick();
        alert(host.getString(R.string.redeem_code_success_text));
        // The test expects 70 once the coupon is redeemed, on the server and in the app's user.
        assertEquals(70, coins(me));
        assertEquals(70, MyApplication.getInstance().getSignedInUser().getCoins());
    }
}
