/*
 * Exercises the order screens against the test server: the orders list with pull-to-refresh, the
 * order detail with its sub-orders, cancelling and refunding a sub-order, and tracking from the
 * list or by order id and mobile number. Before each test the demo user is signed in, and its id
 * is kept for requests. Tests set up or check server state directly through call, which wraps a
 * Gson-encoded request and API name in a Common and sends it with HttpInvoker. UI steps click
 * recycler rows and dialog buttons, with waitUntil polling until each asynchronous load has
 * settled.
 */
package com.mellerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.model.User;
import com.evnoza.common.util.HttpInvoker;
import com.google.gson.Gson;
import com.mellerix.android.helper.ActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

/** Orders, order detail, cancel or refund a sub-order, tracking. */
public class OrdersJobsTest extends AppTestBase {

    /**
     * Set before every test and used for its id in direct server requests.
     */
    private User user;

    @Before
    public void signInDemo() throws Exception {
        user = signIn("demo@shop.example", "demo123");
    }

    @Test
    public void ordersFromTheDrawerListEveryOrderAndPullToRefreshShowsANewOne() throws Exception {
        // The seeded order 100001 plus two placed ones makes 3. They are listed newest first, so
        // 100003 is row 0 and 100002 is row 1.
        placeOrder();
        placeOrder();
        HomeActivity home = launch(HomeActivity.class, new Intent(context, HomeActivity.class));
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_orders));
        OrdersActivity orders = follow(home, OrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(list, 0)).contains("Order ID : 100003"));
        assertTrue(texts(row(list, 1)).contains("Order ID : 100002"));
        // With orders present, the empty text is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, orders.findViewById(R.id.txt_empty).getVisibility());

        // A fourth order is placed and refresh is called directly instead of swiping. The new
        // order becomes row 0, and the spinner must stop afterwards.
        placeOrder();
        orders.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList(
                "Order ID : 100004", "Order Status : Order Placed", "Payment Mode : Cash On Delivery")));
        SwipeRefreshLayout refresh = orders.findViewById(R.id.layout_refresh);
        waitUntil(() -> !refresh.isRefreshing());
    }

    @Test
    public void aUserWithNoOrdersSeesTheEmptyText() throws Exception {
        // Signs up a fresh account through the API and switches to it, so the list has no orders.
        User other = new User();
        other.setEmail("new@shop.example");
        other.setPassword("secret12");
        other.setFirstName("New");
        call("SignUp", other);
        signIn("new@shop.example", "secret12");
        OrdersActivity orders = launch(OrdersActivity.class, new Intent(context, OrdersActivity.class));
        View empty = orders.findViewById(R.id.txt_empty);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) orders.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void viewDetailsShowsTheOrderWithItsSubOrders() {
        OrderDetailActivity detail = openDetail();
        View page = detail.findViewById(android.R.id.content);
        // Amounts go through ActivityHelper.getCurrencyString, so the expected text matches
        // whatever currency format the app uses.
        assertTrue(texts(page).containsAll(Arrays.asList("Order ID : 100001",
                "Order Status : Order Placed", "Email : demo@shop.example", "Contact : 9800000001",
                "Shipping Charges : " + ActivityHelper.getCurrencyString(100.0),
                "Net Amount Paid : " + ActivityHelper.getCurrencyString(2997.0))));
        RecyclerView lines = detail.findViewById(R.id.recycler_view);
        // Row 0 is the first sub-order. Row 1 must also show the Cancel and Refund button labels.
        assertTrue(texts(row(lines, 0)).containsAll(Arrays.asList(
                "Northpeak Classic Crew T-Shirt", "Size : M", "Color : Navy", "Quantity : 2", "Sub Order ID : 90001")));
        assertTrue(texts(row(lines, 1)).containsAll(Arrays.asList(
                "Voltica 10000 mAh Power Bank", "Sub Order ID : 90002", "Cancel", "Refund")));
    }

    @Test
    public void cancelAndRefundASubOrderUpdateTheServerAndTheDetail() throws Exception {
        OrderDetailActivity detail = openDetail();
        RecyclerView lines = detail.findViewById(R.id.recycler_view);

        // Declining the confirmation leaves the server status at "Y".
        row(lines, 0).findViewById(R.id.btn_cancel_order).performClick();
        answer("Cancel order", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Y", serverLine("90001").getStatus());

        row(lines, 0).findViewById(R.id.btn_cancel_order).performClick();
        // Confirming hides the row's sub-order view, shows a toast and marks the line Cancelled on
        // the server. Row 1's refund button stays visible.
        answer("Cancel order", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> row(lines, 0).findViewById(R.id.view_suborder).getVisibility() == View.GONE);
        assertEquals("Order successfully updated!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelled", serverLine("90001").getStatus());
        assertEquals(View.VISIBLE, row(lines, 1).findViewById(R.id.btn_refund_order).getVisibility());

        // A confirmed refund updates the header status, hides the row and sets the server status
        // to Refund Requested.
        row(lines, 1).findViewById(R.id.btn_refund_order).performClick();
        answer("Refund order", DialogInterface.BUTTON_POSITIVE);
        TextView state = detail.findViewById(R.id.txt_order_status);
        waitUntil(() -> state.getText().toString().equals("Order Status : Refund Requested"));
        assertEquals(View.GONE, row(lines, 1).findViewById(R.id.view_suborder).getVisibility());
        assertEquals("Refund Requested", serverLine("90002").getStatus());
    }

    @Test
    public void cancellingASubOrderAlreadyCancelledElsewhereShowsTheError() throws Exception {
        OrderDetailActivity detail = openDetail();
        // Cancels 90002 on the server after the detail has loaded, so the screen still offers
        // Cancel. A second cancel then gets the error toast.
        SubOrder elsewhere = new SubOrder();
        elsewhere.setSubOrderId("90002");
        elsewhere.setUserId(user.getId());
        elsewhere.setAction("cancel_order");
        call("UpdateSuborder", elsewhere);

        row(detail.findViewById(R.id.recycler_view), 1).findViewById(R.id.btn_cancel_order).performClick();
        answer("Cancel order", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Error in updating order try again!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancellingAnsweredWithAReplyTheAppCannotReadShowsTheError() throws Exception {
        OrderDetailActivity detail = openDetail();
        // From here every server reply is "oops". Cancelling shows the error toast, and the
        // progress dialog is dismissed.
        answerEveryCallWith("oops");
        row(detail.findViewById(R.id.recycler_view), 1).findViewById(R.id.btn_cancel_order).performClick();
        answer("Cancel order", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Error in updating order try again!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void trackOrderFromTheListShowsTheOrdersState() {
        OrdersActivity orders = openOrders();
        // The track button on the first row opens tracking for the seeded order.
        row(orders.findViewById(R.id.recycler_view), 0).findViewById(R.id.btn_track_order).performClick();
        TrackOrderActivity track = follow(orders, TrackOrderActivity.class);
        TextView tracking = track.findViewById(R.id.txt_tracking_status);
        waitUntil(() -> tracking.getText().toString().equals("Order Placed"));
        assertEquals("Order Status : Order Placed", ((TextView) track.findViewById(R.id.txt_order_status)).getText().toString());
    }

    @Test
    public void trackByOrderIdChecksTheIdAndMobileThenShowsTheOrder() {
        HomeActivity home = launch(HomeActivity.class, new Intent(context, HomeActivity.class));
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_track_order));
        TrackOrderDetailActivity track = follow(home, TrackOrderDetailActivity.class);
        TextInputLayout inputId = track.findViewById(R.id.input_orderid);
        TextInputLayout inputMobile = track.findViewById(R.id.input_mobile);
        View panel = track.findViewById(R.id.linearlayouttrackingdetails);
        TextView status = track.findViewById(R.id.txt_tracking_status);

        // A blank id ("  ") gets the id error. A 6-digit mobile clears the id error, sets the
        // mobile error and keeps the panel hidden.
        type(track, "  ", "9800000001");
        assertEquals("Enter valid order id", inputId.getError().toString());
        type(track, "100001", "980000");
        assertNull(inputId.getError());
        assertEquals("Enter valid mobile number", inputMobile.getError().toString());
        assertEquals(View.GONE, panel.getVisibility());

        // Valid input shows the panel with a four-line summary. An unknown id such as 424242 shows
        // "Order Status : N/A".
        type(track, "100001", "9800000001");
        assertNull(inputMobile.getError());
        waitUntil(() -> panel.getVisibility() == View.VISIBLE && status.getText().length() > 0);
        assertEquals("Order Id : 100001\nDate : 2024-07-20 10:30\nEmail : demo@shop.example"
                + "\nOrder Status : Order Placed", status.getText().toString());

        type(track, "424242", "9800000001");
        waitUntil(() -> status.getText().toString().equals("Order Status : N/A"));
    }

    @Test
    public void trackByOrderIdSendsTheMobileNumber() {
        TrackOrderDetailActivity track = launch(TrackOrderDetailActivity.class, new Intent(context, TrackOrderDetailActivity.class));
        TextView status = track.findViewById(R.id.txt_tracking_status);
        // The right id with another mobile number also gives N/A, so the lookup depends on both
        // values.
        type(track, "100001", "9811111111");
        waitUntil(() -> status.getText().length() > 0);
        assertEquals("Order Status : N/A", status.getText().toString());
    }

    @Test
    public void anOrderWithoutANetPayableShowsNoAmount() throws Exception {
        // An order JSON without a net payable amount shows "Amount : N/A". Because every reply is
        // replaced, the detail's own fetch returns the same JSON.
        String order = "{\"orderId\":\"100001\",\"orderAmount\":3997}";
        answerEveryCallWith(order);
        OrderDetailActivity detail = launch(OrderDetailActivity.class, new Intent(context, OrderDetailActivity.class).putExtra("order", order));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Amount : N/A", ((TextView) detail.findViewById(R.id.txt_order_amount)).getText().toString());
    }

    @Test
    public void aReplyTheAppCannotReadEndsInEachScreensFallback() throws Exception {
        // With unreadable replies, each screen falls back: the list shows the empty text and stops
        // refreshing, detail and tracking dismiss their progress dialogs, and both tracking
        // screens show N/A.
        answerEveryCallWith("oops");
        String order = "{\"orderId\":\"100001\"}";
        OrdersActivity orders = launch(OrdersActivity.class, new Intent(context, OrdersActivity.class));
        SwipeRefreshLayout refresh = orders.findViewById(R.id.layout_refresh);
        waitUntil(() -> orders.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE && !refresh.isRefreshing());

        launch(OrderDetailActivity.class, new Intent(context, OrderDetailActivity.class).putExtra("order", order));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        TrackOrderActivity track = launch(TrackOrderActivity.class, new Intent(context, TrackOrderActivity.class).putExtra("order", order));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("N/A", ((TextView) track.findViewById(R.id.txt_tracking_status)).getText().toString());

        TrackOrderDetailActivity byId = launch(TrackOrderDetailActivity.class, new Intent(context, TrackOrderDetailActivity.class));
        type(byId, "100001", "9800000001");
        waitUntil(() -> ((TextView) byId.findViewById(R.id.txt_tracking_status)).getText().toString().equals("Order Status : N/A"));
    }

    /**
     * Fills both fields and then clicks. Validation and the lookup happen only on the click.
     */
    private static void type(TrackOrderDetailActivity track, String orderId, String mobile) {
        ((TextView) track.findViewById(R.id.edt_orderid)).setText(orderId);
        ((TextView) track.findViewById(R.id.edt_mobile)).setText(mobile);
        track.findViewById(R.id.btn_trackorder).performClick();
    }

    private OrdersActivity openOrders() {
        OrdersActivity orders = launch(OrdersActivity.class, new Intent(context, OrdersActivity.class));
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        // Waits for the single seeded order and for its row to be bound.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null);
        return orders;
    }

    /** The seeded order 100001 opened from the orders list, once its sub-orders have loaded. */
    private OrderDetailActivity openDetail() {
        // Opens the seeded order from the list and waits until both sub-order rows are bound.
        OrdersActivity orders = openOrders();
        row(orders.findViewById(R.id.recycler_view), 0).findViewById(R.id.btn_view_detail).performClick();
        OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
        RecyclerView lines = detail.findViewById(R.id.recycler_view);
        waitUntil(() -> lines.getAdapter().getItemCount() == 2 && row(lines, 1) != null);
        return detail;
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for a position that is not laid out, which callers pair with waitUntil.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }

    private static void answer(String title, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the dialog's title text first. It then casts to the support AlertDialog to press
        // a button by its DialogInterface constant.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(title));
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    /** Places a cash-on-delivery order of the seeded order's lines, as PaymentActivity sends it. */
    private void placeOrder() throws IOException {
        // Copies the seeded order's lines and addresses and uses a fixed payment id. The reply
        // must decode to an order that has an id.
        Order seeded = serverOrder();
        Order order = new Order();
        order.setUserId(user.getId());
        order.setSubOrders(seeded.getSubOrders());
        order.setShippingAddress(seeded.getShippingAddress());
        order.setBillingAddress(seeded.getBillingAddress());
        order.setPaymentMode("Cash On Delivery");
        order.setPaymentId("188");
        order.setSource("android");
        assertTrue(new Gson().fromJson(call("PlaceOrder", order).getResponse(), Order.class).getOrderId() != null);
    }

    private Order serverOrder() throws IOException {
        Order request = new Order();
        request.setUserId(user.getId());
        request.setOrderId("100001");
        // Reads order 100001's current state straight from the server.
        return new Gson().fromJson(call("GetOrderDetail", request).getResponse(), Order.class);
    }

    private SubOrder serverLine(String subOrderId) throws IOException {
        // Linear search by sub-order id. Returns null when no line matches.
        for (SubOrder line : serverOrder().getSubOrders()) {
            if (subOrderId.equals(line.getSubOrderId())) {
                return line;
            }
        }
        return null;
    }

    private Common call(String apiName, Object request) throws IOException {
        // Every direct request goes through here: the API name plus the request as JSON, posted
        // with the test context.
        Common common = new Common();
        common.setApiName(apiName);
        common.setRequest(new Gson().toJson(request));
        return new HttpInvoker().loadFromNetwork(context, common);
    }
}
