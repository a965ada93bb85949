/*
 * Robolectric tests for the checkout path of the shop app, from the cart and wish list through
 * address choice, order review and payment to the order status screen. Most tests first set up
 * server state through call, which sends an API name and a JSON request over HttpInvoker exactly
 * as the app does. They then seed ApplicationHelper's held order, drive the real activities by
 * clicking their views, and check both the shown text and the server's stored state. The helpers
 * toReview and toPayment chain the screens in the order the app needs: cart, voucher, address,
 * review, payment. Each checkout test starts from the point it needs.
 */
package com.mellerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import net.brivevia.sctlib.SCTPaymentActivity;

/** Section D: cart, wish list, voucher, address, review, cash on delivery, SCT, order status. */
public class CheckoutJobsTest extends AppTestBase {

    /**
     * Email of the account every signed-in test uses, always with password demo123; the raw
     * requests in this class send userId "1" for this account.
     */
    private static final String DEMO = "demo@shop.example";

    // ------------------------------------------------------------------ cart, wish list, voucher

    @Test
    public void guestCartChangesQuantityRemovesAndSendsToSignInForCheckout() throws Exception {
        // As a guest, p1 goes in through the cart button and p2 through buy now, and only the
        // buy-now screen is followed into the cart, so the guest cart holds two lines.
        addOnDetailScreen("p1", R.id.btn_add_to_cart);
        CartActivity cart = follow(addOnDetailScreen("p2", R.id.btn_buy_now), CartActivity.class);
        View page = page(cart, 0);

        // The quantity dialog's picker sets the T-shirt line to 3, so the total becomes 3 × 799 +
        // 599 = 2,996, consistent with the 2,397 left once the 599 line is removed below.
        chooseInMenu(row(page, "Northpeak Classic Crew T-Shirt"), "Change quantity");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(texts(row(page, "Northpeak Classic Crew T-Shirt")).contains("Quantity : 3"));
        assertTrue(texts(page).contains("Total Payable : \u0930\u0942 2,996"));

        chooseInMenu(row(page, "Urbanloom Graphic Print T-Shirt"), "Save for later");
        // A guest cannot save for later, so the screen answers with the login prompt instead of
        // moving the row.
        waitUntil(() -> texts(cart.getWindow().getDecorView()).contains("To do this you need to login first."));

        chooseInMenu(row(page, "Urbanloom Graphic Print T-Shirt"), "Remove");
        idle();
        // Only one line remains, the T-shirt at 3 × 799 = 2,397.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(texts(page).contains("Total Payable : \u0930\u0942 2,397"));

        // Checking out as a guest starts sign-in with option "checkout", so the app can come back
        // to checkout afterwards.
        page.findViewById(R.id.btn_continue_to_checkout).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("checkout", next.getStringExtra("option"));
    }

    @Test
    public void signedInCartChangesQuantitySavesForLaterAndRemovesOnTheServer() throws Exception {
        signIn(DEMO, "demo123");
        // Server cart of T-shirt (799), jeans (1,499) and graphic tee (599); the argument list
        // alternates product id and item id.
        serverCart("p1", "101", "p3", "301", "p2", "201");
        CartActivity cart = launch(CartActivity.class, new Intent().putExtra("option", "cart"));
        View page = page(cart, 0);

        chooseInMenu(row(page, "Northpeak Classic Crew T-Shirt"), "Change quantity");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With quantity 2 the total is 2 × 799 + 1,499 + 599 = 3,696, which is the value checked
        // next.
        waitUntil(() -> texts(page).contains("Quantity : 2"));
        assertTrue(texts(page).contains("Total Payable : \u0930\u0942 3,696"));

        chooseInMenu(row(page, "Urbanloom Slim Fit Denim Jeans"), "Save for later");
        // Saving for later moves the jeans to page 1, the wish list, and takes 1,499 off: 3,696 −
        // 1,499 = 2,197.
        waitUntil(() -> texts(page(cart, 1)).contains("Urbanloom Slim Fit Denim Jeans"));
        assertTrue(texts(page).contains("Total Payable : \u0930\u0942 2,197"));

        chooseInMenu(row(page, "Urbanloom Graphic Print T-Shirt"), "Remove");
        waitUntil(() -> !texts(page).contains("Urbanloom Graphic Print T-Shirt"));
        assertEquals("Cart/Wish List successfully updated!!", ShadowToast.getTextOfLatestToast());

        // The server's own GET confirms what the screens showed: one cart line, p1 at quantity 2,
        // and p3 on the wish list.
        JsonObject stored = call("ProcessSubOrder", "{\"userId\":\"1\",\"action\":\"GET\"}").getAsJsonObject();
        JsonArray lines = stored.getAsJsonArray("subOrders");
        assertEquals(1, lines.size());
        assertEquals("p1", lines.get(0).getAsJsonObject().get("productId").getAsString());
        assertEquals(2, lines.get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals("p3", stored.getAsJsonArray("wishList").get(0).getAsJsonObject().get("productId").getAsString());
    }

    @Test
    public void wishListMovesToBagAndRemoves() throws Exception {
        signIn(DEMO, "demo123");
        Order order = serverCart("p1", "101", "p3", "301");
        // Each cart line is moved to the wish list directly on the server, and then serverCart
        // with no pairs only re-reads the now empty cart into ApplicationHelper.
        for (SubOrder line : order.getSubOrders()) {
            call("ProcessSubOrder", "{\"userId\":\"1\",\"action\":\"MOVE_TO_WISH_LIST\",\"subOrderId\":\"" + line.getSubOrderId() + "\"}");
        }
        serverCart();
        CartActivity cart = launch(CartActivity.class, new Intent().putExtra("option", "wishlist"));
        // The "wishlist" option opens the pager on page 1 instead of the cart page.
        assertEquals(1, ((ViewPager) cart.findViewById(R.id.container)).getCurrentItem());
        View wish = page(cart, 1);
        assertTrue(texts(page(cart, 0)).contains("Your Shopping Bag is Empty"));

        chooseInMenu(row(wish, "Urbanloom Slim Fit Denim Jeans"), "Move to bag");
        waitUntil(() -> texts(page(cart, 0)).contains("Urbanloom Slim Fit Denim Jeans"));
        // Only the jeans are in the bag now, so the total is their 1,499 alone.
        assertTrue(texts(page(cart, 0)).contains("Total Payable : \u0930\u0942 1,499"));

        chooseInMenu(row(wish, "Northpeak Classic Crew T-Shirt"), "Remove");
        waitUntil(() -> texts(wish).contains("Your Wish List Is Currently Empty."));

        JsonObject stored = call("ProcessSubOrder", "{\"userId\":\"1\",\"action\":\"GET\"}").getAsJsonObject();
        assertEquals(0, stored.getAsJsonArray("wishList").size());
        // After the move and the removal, the server holds p3 in the cart and nothing on the wish
        // list.
        assertEquals("p3", stored.getAsJsonArray("subOrders").get(0).getAsJsonObject().get("productId").getAsString());
    }

    @Test
    public void wishListMoveAnsweredWithAReplyTheAppCannotReadSaysItFailed() throws Exception {
        signIn(DEMO, "demo123");
        Order order = serverCart("p3", "301");
        call("ProcessSubOrder", "{\"userId\":\"1\",\"action\":\"MOVE_TO_WISH_LIST\",\"subOrderId\":\""
                + order.getSubOrders().get(0).getSubOrderId() + "\"}");
        serverCart();
        CartActivity cart = launch(CartActivity.class, new Intent().putExtra("option", "wishlist"));
        // Every reply from here on is the text "oops", which is not JSON, so the move cannot be
        // read back.
        answerEveryCallWith("oops");
        chooseInMenu(row(page(cart, 1), "Urbanloom Slim Fit Denim Jeans"), "Move to bag");
        waitUntil(() -> "Error in updating Cart/Wish List try again!!".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed even though the update failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voucherIsCheckedByTheServerAndTakenOffTheTotal() throws Exception {
        signIn(DEMO, "demo123");
        serverCart("p3", "301");
        CartActivity cart = launch(CartActivity.class, new Intent().putExtra("option", "cart"));
        View page = page(cart, 0);

        // An empty code is refused on the spot with an error on the input layout, and the voucher
        // dialog stays open.
        TextInputLayout input = enterVoucher(page, "");
        assertEquals("Please enter coupon code", String.valueOf(input.getError()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View root = cart.getWindow().getDecorView();
        enterVoucher(page, "NOSUCHCODE");
        // The server rejects an unknown code and the total stays at the jeans' 1,499.
        waitUntil(() -> texts(root).contains("Invalid coupon code"));
        assertTrue(texts(page).contains("Total Payable : \u0930\u0942 1,499"));

        enterVoucher(page, "WELCOME100");
        waitUntil(() -> texts(root).contains("Coupon successfully applied!!"));
        assertTrue(texts(page).contains("Promo Discount (WELCOME100) :  \u0930\u0942 100"));
        // WELCOME100 takes a flat 100 off: 1,499 − 100 = 1,399.
        assertTrue(texts(page).contains("Total Payable : \u0930\u0942 1,399"));
    }

    @Test
    public void aVoucherAnsweredWithoutAStatusIsNotApplied() throws Exception {
        signIn(DEMO, "demo123");
        serverCart("p3", "301");
        CartActivity cart = launch(CartActivity.class, new Intent().putExtra("option", "cart"));
        View page = page(cart, 0);
        // The coupon reply has an id, code and amount but no status field, so the app must not
        // apply it.
        answerEveryCallWith("{\"id\":\"7\",\"code\":\"WELCOME100\",\"couponAmount\":100}");
        enterVoucher(page, "WELCOME100");
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        // No coupon on the held order and an unchanged total show that a reply without a status
        // counts as not accepted.
        assertNull(ApplicationHelper.getInstance().getOrder().getCoupon());
        assertTrue(texts(page).contains("Total Payable : \u0930\u0942 1,499"));
    }

    // ------------------------------------------------------------------ choose address, review order

    @Test
    public void chooseAddressAddsOneAndRefusesAnUndeliverableCity() throws Exception {
        signIn(DEMO, "demo123");
        serverCart("p3", "301");
        CartActivity cart = launch(CartActivity.class, new Intent().putExtra("option", "cart"));
        page(cart, 0).findViewById(R.id.btn_continue_to_checkout).performClick();
        ChooseAddressActivity choose = follow(cart, ChooseAddressActivity.class);
        View root = choose.getWindow().getDecorView();
        // Waits for the address list to load and for the saved Lazimpat address to be shown before
        // anything is tapped.
        address(choose, "Lazimpat");

        // Continuing before any address is ticked only shows the prompt to pick one.
        choose.findViewById(R.id.btn_continue).performClick();
        waitUntil(() -> texts(root).contains("Please select shipping address"));

        // The add-address form loads its state and city lists asynchronously, so each drop-down is
        // opened only once its adapter exists, and the city is picked after the state.
        choose.findViewById(R.id.txt_add_address).performClick();
        idle();
        AutoCompleteTextView state = choose.findViewById(R.id.edt_state);
        AutoCompleteTextView city = choose.findViewById(R.id.edt_city);
        ((TextView) choose.findViewById(R.id.edt_address1)).setText("Main Bazaar");
        waitUntil(() -> state.getAdapter() != null);
        state.showDropDown();
        pickInPopup("Karnali");
        waitUntil(() -> city.getAdapter() != null);
        city.showDropDown();
        pickInPopup("Jumla");
        choose.findViewById(R.id.btn_save).performClick();

        // The new Jumla address is ticked, but the server refuses the city, so no next screen is
        // started.
        address(choose, "Main Bazaar").findViewById(R.id.chk_select_address).performClick();
        choose.findViewById(R.id.btn_continue).performClick();
        waitUntil(() -> texts(root).contains("Sorry, we do not deliver to Jumla yet"));
        assertNull(shadowOf(choose).peekNextStartedActivity());

        address(choose, "Lazimpat").findViewById(R.id.chk_select_address).performClick();
        choose.findViewById(R.id.btn_continue).performClick();
        // Lazimpat is deliverable; the held order gets Kathmandu as shipping city and a shipping
        // charge of 100.
        waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
        follow(choose, ReviewOrderActivity.class);
        assertEquals("Kathmandu", ApplicationHelper.getInstance().getOrder().getShippingAddress().getCity());
        assertEquals(100.0, ApplicationHelper.getInstance().getOrder().getShippingCharges(), 0);
    }

    @Test
    public void chooseAddressKeepsOneListWhenRecreatedAndSaysSoWhenTheReplyIsUnreadable() throws Exception {
        signIn(DEMO, "demo123");
        serverCart("p3", "301");
        CartActivity cart = launch(CartActivity.class, new Intent().putExtra("option", "cart"));
        page(cart, 0).findViewById(R.id.btn_continue_to_checkout).performClick();
        // The activity is built from the intent the cart started and then recreated, to check that
        // recreation does not stack a second address list fragment: the back stack must hold
        // exactly one entry and the continue button must still show.
        ActivityController<ChooseAddressActivity> controller = Robolectric.buildActivity(ChooseAddressActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup();
        controller.recreate();
        ChooseAddressActivity choose = controller.get();
        assertEquals(1, choose.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.btn_continue).getVisibility());

        address(choose, "Lazimpat").findViewById(R.id.chk_select_address).performClick();
        // With every reply unreadable, continue shows the generic error and starts nothing.
        answerEveryCallWith("oops");
        choose.findViewById(R.id.btn_continue).performClick();
        waitUntil(() -> texts(choose.getWindow().getDecorView()).contains("Something wrong, please try again!!"));
        assertNull(shadowOf(choose).peekNextStartedActivity());
    }

    @Test
    public void reviewOrderShowsAddressItemsAndTotalsThenGoesToPayment() throws Exception {
        // p4 costs 3,299; SAVE10 is 10% of that, 329.90, and shipping to Lazimpat is 100.
        ReviewOrderActivity review = toReview("p4", "401", "SAVE10", "Lazimpat");
        assertTrue(texts(review.findViewById(R.id.txt_shipping_address)).get(0).contains("Kathmandu Bagmati 44600"));
        assertTrue(texts(review.findViewById(R.id.recycler_view)).contains("Northpeak Trail Runner Sneakers"));
        assertEquals("Sub Total : \u0930\u0942 3,299", text(review, R.id.txt_sub_total));
        assertEquals("Shipping Charges : \u0930\u0942 100", text(review, R.id.txt_shipping_charges));
        assertEquals("Promo Discount (SAVE10) : \u0930\u0942 329.90", text(review, R.id.txt_promo_discount));
        // the whole coupon is taken off, as the payment screen and the server take it
        assertEquals("Total Payable : \u0930\u0942 3,069.10", text(review, R.id.txt_net_payable));

        // Review leads straight to the payment screen.
        review.findViewById(R.id.btn_proceed_to_payments).performClick();
        follow(review, PaymentActivity.class);
    }

    // ------------------------------------------------------------------ payment, order status

    @Test
    public void cashOnDeliveryPlacesTheOrderOnlyWithTheShownCode() throws Exception {
        // COD test for jeans at 1,499 plus 100 shipping, with no voucher.
        PaymentActivity payment = toPayment("p3", "301", null, "Lazimpat");
        TextView code = payment.findViewById(R.id.edt_code);
        // Putting "x" before the code shown on screen makes the entry wrong, so the pay button
        // only sets "Invalid code" and places nothing.
        code.setText("x" + text(payment, R.id.txt_code));
        payment.findViewById(R.id.btn_pay).performClick();
        idle();
        assertEquals("Invalid code", String.valueOf(((TextInputLayout) payment.findViewById(R.id.input_code)).getError()));
        assertNull(shadowOf(payment).peekNextStartedActivity());

        // The exact shown code places the order; its id is read from the held order before the
        // status screen is followed.
        code.setText(text(payment, R.id.txt_code));
        payment.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
        String orderId = ApplicationHelper.getInstance().getOrder().getOrderId();
        OrderStatusActivity status = follow(payment, OrderStatusActivity.class);
        // The status screen gets online "N" for cash on delivery, which picks the pay-in-cash
        // message.
        assertEquals("N", status.getIntent().getStringExtra("online"));
        assertEquals("Thank you for your order!", text(status, R.id.txt_order));
        assertEquals("Your order " + orderId + " has been placed. Please pay in cash when it is delivered.",
                text(status, R.id.txt_order_status));
        assertEquals("Total Payable : \u0930\u0942 1,599", text(status, R.id.txt_net_payable));

        // The server's order list confirms the placed order: same id, cash on delivery, state
        // Order Placed and 1,599 net.
        JsonObject listed = call("GetOrderList", "{\"userId\":\"1\",\"email\":\"" + DEMO + "\"}")
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(orderId, listed.get("orderId").getAsString());
        assertEquals("Cash On Delivery", listed.get("paymentMode").getAsString());
        assertEquals("Order Placed", listed.get("orderState").getAsString());
        assertEquals(1599, listed.get("netPayable").getAsInt());
    }

    @Test
    public void cashOnDeliveryRefusesAnOrderUnderTheMinimum() throws Exception {
        signIn(DEMO, "demo123");
        // A Kirtipur address is added straight on the server so that toPayment can pick it by the
        // words "Naya Bazaar".
        Address kirtipur = new Address();
        kirtipur.setAction("add");
        kirtipur.setUserId("1");
        kirtipur.setFirstName("Demo");
        kirtipur.setAddress1("Naya Bazaar");
        kirtipur.setState("Bagmati");
        kirtipur.setCity("Kirtipur");
        kirtipur.setMobile("9800000001");
        call("AddAddress", new Gson().toJson(kirtipur));
        PaymentActivity payment = toPayment("p2", "201", "GIFT1000", "Naya Bazaar");
        // With GIFT1000 on the 599 graphic tee, the amount due on delivery is only 50, below the
        // 100 minimum.
        assertEquals("Total Payable Amount on Delivery : \u0930\u0942 50", text(payment, R.id.txt_order_amount));

        ((TextView) payment.findViewById(R.id.edt_code)).setText(text(payment, R.id.txt_code));
        payment.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> texts(payment.getWindow().getDecorView()).contains("Minimum cart value 100 required for Cash On Delivery"));
        assertNull(shadowOf(payment).peekNextStartedActivity());
        // The refused attempt leaves the server's order list at exactly one entry.
        assertEquals(1, call("GetOrderList", "{\"userId\":\"1\"}").getAsJsonArray().size());
    }

    @Test
    public void sctPaymentAnsweredUnpaidEndsInTheFailedOrderStatus() throws Exception {
        PaymentActivity payment = toPayment("p3", "301", null, "Lazimpat");
        ((ViewPager) payment.findViewById(R.id.container)).setCurrentItem(2);
        idle();
        assertEquals("Pay \u0930\u0942 1,599", text(payment, R.id.btn_pay));
        payment.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
        // The payment screen starts SCTPaymentActivity for a result, passing the amount as the
        // text of a double, "1599.0".
        ShadowActivity.IntentForResult request = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(SCTPaymentActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("1599.0", request.intent.getStringExtra("amount"));

        SCTPaymentActivity sct = launch(SCTPaymentActivity.class, request.intent);
        // Back on the SCT screen asks to cancel; the positive button confirms it and sets
        // SCT_STATUS_CODE "1" in the result.
        sct.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", shadowOf(sct).getResultIntent().getStringExtra("SCT_STATUS_CODE"));
        String orderId = ApplicationHelper.getInstance().getOrder().getOrderId();
        // Handing the SCT result to the payment screen makes it start the order status screen with
        // the failed outcome.
        shadowOf(payment).receiveResult(request.intent, shadowOf(sct).getResultCode(), shadowOf(sct).getResultIntent());

        OrderStatusActivity status = follow(payment, OrderStatusActivity.class);
        waitUntil(() -> "Payment Declined!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unable to place your order!", text(status, R.id.txt_order));
        assertEquals("Your order " + orderId + " could not be completed because the online payment did not go through.",
                text(status, R.id.txt_order_status));

        // The server records the held order as payment_fail with state Payment Failed.
        JsonObject stored = call("GetOrderDetail", "{\"userId\":\"1\",\"orderId\":\"" + orderId + "\"}").getAsJsonObject();
        assertEquals("payment_fail", stored.get("orderStatus").getAsString());
        assertEquals("Payment Failed", stored.get("orderState").getAsString());
    }

    @Test
    public void sctCardPageLetsGatewayPagesLoadAndBackChecksTheResultPagesReference() throws Exception {
        PaymentActivity payment = toPayment("p3", "301", null, "Lazimpat");
        ((ViewPager) payment.findViewById(R.id.container)).setCurrentItem(2);
        idle();
        payment.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
        SCTPaymentActivity sct = launch(SCTPaymentActivity.class, shadowOf(payment).getNextStartedActivityForResult().intent);
        // The card option opens the gateway in the sctNpay WebView, and the test drives its
        // WebViewClient by hand.
        sct.findViewById(R.id.card).performClick();
        idle();
        WebView page = sct.findViewById(R.id.sctNpay);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // After a blank page, back only asks whether to cancel; the negative button keeps the
        // payment page open.
        client.onPageFinished(page, "about:blank");
        sct.onBackPressed();
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(cancel.getWindow().getDecorView()).contains("Do you want to cancel the payment?"));
        cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A page under the gateway URL is not overridden, so the WebView loads it itself; this
        // result page carries the reference GTWREFNO=G1.
        String result = sct.getString(R.string.sctlib_gateway_url) + "/result?GTWREFNO=G1";
        assertFalse("the gateway's result page loads", client.shouldOverrideUrlLoading(page, result));
        client.onPageStarted(page, result, null);
        client.onPageFinished(page, result);
        client.onLoadResource(page, sct.getString(R.string.sctlib_gateway_url) + "/logo.png");
        // Back after the result page has loaded checks that page's reference and here ends with
        // Payment Failed.
        sct.onBackPressed();
        idle();
        assertTrue(texts(sct.getWindow().getDecorView()).contains("Payment Failed"));
    }

    @Test
    public void orderStatusOfAnOnlineOrderFollowsTheServersAnswer() throws Exception {
        signIn(DEMO, "demo123");
        // The order is placed straight on the server, as an online SctnPay order, and the server's
        // reply is held as the current order.
        Order held = new Gson().fromJson(call("PlaceOrder", "{\"userId\":\"1\",\"paymentId\":\"190\",\"paymentMode\":\"SctnPay\","
                + "\"shippingAddress\":{\"city\":\"Kathmandu\"},\"subOrders\":[{\"productId\":\"p3\",\"price\":1499,\"mrp\":2499,\"quantity\":1}]}")
                .toString(), Order.class);
        ApplicationHelper.getInstance().setOrder(held);
        // A success status, online flag "Y" and a reference id make the status screen confirm the
        // order with the server.
        Intent paid = new Intent().putExtra("status", "success").putExtra("online", "Y").putExtra("refId", "R1");
        OrderStatusActivity status = launch(OrderStatusActivity.class, paid);
        // The held order is cleared once the server's answer has been handled, so waiting for null
        // waits for that update to finish.
        waitUntil(() -> ApplicationHelper.getInstance().getOrder() == null);
        assertEquals("Thank you for your order!", text(status, R.id.txt_order));
        assertEquals("Your order " + held.getOrderId() + " has been placed and your online payment of 1599.0 was received.",
                text(status, R.id.txt_order_status));

        // An order id the server does not have makes the same success intent end in the failure
        // title and the generic error.
        held.setOrderId("999");
        ApplicationHelper.getInstance().setOrder(held);
        OrderStatusActivity unknown = launch(OrderStatusActivity.class, paid);
        waitUntil(() -> ApplicationHelper.getInstance().getOrder() == null);
        assertEquals("Unable to place your order!", text(unknown, R.id.txt_order));
        assertTrue(texts(unknown.getWindow().getDecorView()).contains("Something went wrong!!"));
    }

    @Test
    public void orderStatusKeepsItsOrderWhenLeftOrRecreated() throws Exception {
        signIn(DEMO, "demo123");
        Order held = new Gson().fromJson(call("PlaceOrder", "{\"userId\":\"1\",\"paymentId\":\"190\",\"paymentMode\":\"SctnPay\","
                + "\"shippingAddress\":{\"city\":\"Kathmandu\"},\"subOrders\":[{\"productId\":\"p3\",\"price\":1499,\"mrp\":2499,\"quantity\":1}]}")
                .toString(), Order.class);
        ApplicationHelper.getInstance().setOrder(held);
        // A COD success screen is recreated and must still show its message for the held order's
        // id.
        ActivityController<OrderStatusActivity> cod = Robolectric.buildActivity(OrderStatusActivity.class,
                new Intent().putExtra("status", "success").putExtra("online", "N")).setup();
        cod.recreate();
        assertEquals("Your order " + held.getOrderId() + " has been placed. Please pay in cash when it is delivered.",
                text(cod.get(), R.id.txt_order_status));

        // the user leaves the app while the update waits its turn
        ApplicationHelper.getInstance().setOrder(held);
        // The latch blocks AsyncTask.SERIAL_EXECUTOR, so any later task queued on that serial
        // executor cannot start until countDown.
        CountDownLatch leave = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                leave.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<OrderStatusActivity> paid = Robolectric.buildActivity(OrderStatusActivity.class,
                new Intent().putExtra("status", "success").putExtra("online", "Y").putExtra("refId", "R1")).setup();
        // The screen is paused and stopped before the queue is freed, so the result must still
        // reach a screen the user has left.
        paid.pause().stop();
        leave.countDown();
        waitUntil(() -> !text(paid.get(), R.id.txt_order).equals("Processing..."));
        assertEquals("Thank you for your order!", text(paid.get(), R.id.txt_order));

        ApplicationHelper.getInstance().setOrder(held);
        // A failed online payment clears the held order; the toast is reset before recreating, so
        // the toast waited for below must come after recreation.
        ActivityController<OrderStatusActivity> failed = Robolectric.buildActivity(OrderStatusActivity.class,
                new Intent().putExtra("status", "fail").putExtra("online", "Y")).setup();
        waitUntil(() -> ApplicationHelper.getInstance().getOrder() == null);
        ShadowToast.reset();
        failed.recreate();
        assertEquals("Your order " + held.getOrderId() + " could not be completed because the online payment did not go through.",
                text(failed.get(), R.id.txt_order_status));
        waitUntil(() -> "Payment Declined!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ the way there

    /** A guest's add on the product detail screen, as the app opens it from a cart row. */
    private static ProductDetailActivity addOnDetailScreen(String productId, int button) {
        // The product extra is JSON with only an id and an empty name, and the price text is
        // awaited so the add happens only after the product has loaded.
        ProductDetailActivity detail = launch(ProductDetailActivity.class,
                new Intent().putExtra("product", "{\"id\":\"" + productId + "\",\"name\":\"\"}"));
        TextView price = detail.findViewById(R.id.txt_price);
        waitUntil(() -> price.getText().length() > 0);
        detail.findViewById(button).performClick();
        // The toast is reset so the next add must raise a fresh "Added to cart".
        waitUntil(() -> "Added to cart".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        return detail;
    }

    /** Adds (product id, item id) pairs to the signed-in user's server cart, then holds it as Home does. */
    private Order serverCart(String... productAndItem) throws Exception {
        // Pairs are read two at a time: an even index is the product id and the next index is its
        // item id, so an odd count runs past the end of the array.
        for (int i = 0; i < productAndItem.length; i += 2) {
            call("ProcessSubOrder", "{\"userId\":\"1\",\"action\":\"ADD\",\"productId\":\"" + productAndItem[i]
                    + "\",\"itemId\":\"" + productAndItem[i + 1] + "\"}");
        }
        // The server's GET result is parsed into an Order and held in ApplicationHelper, which the
        // cart screen reads when it is launched.
        Order order = new Gson().fromJson(call("ProcessSubOrder", "{\"userId\":\"1\",\"action\":\"GET\"}").toString(), Order.class);
        ApplicationHelper.getInstance().setOrder(order);
        return order;
    }

    /**
     * Signs in only when no user is held, so a test that signed in first (and added an address)
     * keeps its session.
     */
    private ReviewOrderActivity toReview(String productId, String itemId, String voucher, String address) throws Exception {
        if (ApplicationHelper.getInstance().getUser(context) == null) {
            signIn(DEMO, "demo123");
        }
        serverCart(productId, itemId);
        CartActivity cart = launch(CartActivity.class, new Intent().putExtra("option", "cart"));
        View page = page(cart, 0);
        // A null voucher skips the voucher dialog; otherwise the success message is awaited before
        // checking out.
        if (voucher != null) {
            enterVoucher(page, voucher);
            waitUntil(() -> texts(cart.getWindow().getDecorView()).contains("Coupon successfully applied!!"));
        }
        page.findViewById(R.id.btn_continue_to_checkout).performClick();
        ChooseAddressActivity choose = follow(cart, ChooseAddressActivity.class);
        address(choose, address).findViewById(R.id.chk_select_address).performClick();
        choose.findViewById(R.id.btn_continue).performClick();
        waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
        return follow(choose, ReviewOrderActivity.class);
    }

    /**
     * Waits until the payment screen shows its non-empty COD code, since the COD tests type that
     * code back in.
     */
    private PaymentActivity toPayment(String productId, String itemId, String voucher, String address) throws Exception {
        ReviewOrderActivity review = toReview(productId, itemId, voucher, address);
        review.findViewById(R.id.btn_proceed_to_payments).performClick();
        PaymentActivity payment = follow(review, PaymentActivity.class);
        waitUntil(() -> payment.findViewById(R.id.txt_code) != null && text(payment, R.id.txt_code).length() > 0);
        return payment;
    }

    /**
     * Opens the voucher dialog, types and submits the code, and returns the input layout so the
     * caller can read its error.
     */
    private TextInputLayout enterVoucher(View cartPage, String code) {
        cartPage.findViewById(R.id.card_apply_voucher).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_coupon)).setText(code);
        dialog.findViewById(R.id.btn_submit).performClick();
        return dialog.findViewById(R.id.input_coupon);
    }

    // ------------------------------------------------------------------ views

    private static void idle() {
        // Runs every message queued on the main looper, so clicks and posted work take effect
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View page(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the pager page already created at that position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    /** The shown row of the page's list that holds the text. */
    private static View row(View page, String text) {
        // Only rows currently laid out are searched; a missing row fails with the list's texts in
        // the message.
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The address row whose text holds the words, scrolled into view once the list has loaded. */
    private static View address(Activity activity, String words) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A one-element array holds the match because the lambda may only capture effectively
        // final variables.
        View[] found = new View[1];
        waitUntil(() -> {
            // Each position is scrolled to and idled so its holder is bound before its text is
            // read; the search stops at the first match, and waitUntil repeats it while the list
            // is still loading.
            for (int i = 0; i < list.getAdapter().getItemCount() && found[0] == null; i++) {
                list.scrollToPosition(i);
                idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && texts(holder.itemView).toString().contains(words)) {
                    found[0] = holder.itemView;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the row's menu (its "more" icon) and taps the item. */
    private static void chooseInMenu(View row, String item) {
        // The row's "more" icon opens a popup menu whose entry is then tapped.
        row.findViewById(R.id.img_more).performClick();
        pickInPopup(item);
    }

    /** Taps the entry of the popup list (menu or drop-down) shown last. */
    private static void pickInPopup(String entry) {
        // Idling first lets the popup appear, and clicking the child that holds the entry then
        // selects it.
        idle();
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(entry)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no " + entry + " in " + texts(list));
    }

    private static ListView listIn(View view) {
        // Searches depth first and returns the first ListView found, or null when the tree has
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** A call to the backend stand-in as the app makes it; the reply's response as JSON. */
    private JsonElement call(String apiName, String request) throws Exception {
        // The request goes out the same way the app sends it, through a Common naming the API, and
        // the reply's response text is parsed as JSON.
        Common common = new Common();
        common.setApiName(apiName);
        common.setRequest(request);
        return JsonParser.parseString(new HttpInvoker().loadFromNetwork(context, common).getResponse());
    }
}
