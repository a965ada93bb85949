/*
 * Robolectric tests that drive the product detail screen, its full-screen gallery and the review
 * form through their views, then check the results on screen, in the ApplicationHelper order and,
 * where the server keeps the effect, by asking the server directly through call. Each test opens
 * the detail screen either from a product list row or with open, then waits in loaded before
 * reading anything. Clicks that change colour or size are followed by idling the main looper, so
 * that the re-bound views are read only after they update. Some tests first sign in, reseed the
 * server data or make every server reply fail, because the flow under test depends on who is
 * signed in and on what the server answers.
 */
package com.mellerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.ItemDetail;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.Review;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/** Product detail, full-screen gallery, writing a review and voting on one. */
public class ProductDetailJobsTest extends AppTestBase {

    /** The detail screen as the promotion rows open it: a bare product {id, pilId, name ""}. */
    private ProductDetailActivity open(String id, String pilId) {
        // Only id, pilId and an empty name are set, so the product name asserted later has to come
        // from the loaded product, not from this extra. pilId picks the item the screen opens on:
        // 103 opens on White M in the second test.
        Product product = new Product();
        product.setId(id);
        product.setPilId(pilId);
        product.setName("");
        return launch(ProductDetailActivity.class, new Intent(context, ProductDetailActivity.class)
                .putExtra("product", new Gson().toJson(product)));
    }

    /**
     * Both conditions must hold: at least one review row and the you-may-also-like layout visible.
     * The tests go on to read reviews, sellers and suggestions, and they count the screen as
     * loaded only when both have arrived.
     */
    private static void loaded(ProductDetailActivity detail) {
        RecyclerView reviews = detail.findViewById(R.id.recycler_view_reviews);
        waitUntil(() -> reviews.getChildCount() > 0
                && detail.findViewById(R.id.layout_you_may_also_like).getVisibility() == View.VISIBLE);
    }

    /**
     * Casts the found view to TextView. A view that is not a TextView throws ClassCastException,
     * and a missing id gives null and then a NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Bypasses the screens. The request is serialised to a JSON string inside a Common named by
     * apiName and sent through HttpInvoker.loadFromNetwork. The reply's response string is then
     * parsed as type, which may be a TypeToken type so that a generic list can be read.
     */
    private <T> T call(String apiName, Object request, Type type) throws Exception {
        Common common = new Common();
        common.setApiName(apiName);
        common.setRequest(new Gson().toJson(request));
        return new Gson().fromJson(new HttpInvoker().loadFromNetwork(context, common).getResponse(), type);
    }

    @Test
    public void fullProductFromTheListFollowsColourAndSizeAndAGuestAddsAndBuys() {
        // The list gets a FilterApply with only category c111 set, as JSON, and the test expects
        // exactly two rows for it.
        FilterApply apply = new FilterApply();
        apply.setCategory("c111");
        ProductListActivity list = launch(ProductListActivity.class, new Intent(context, ProductListActivity.class)
                .putExtra("filterApply", new Gson().toJson(apply)).putExtra("titile", "T-Shirts"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitUntil(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.card_view).performClick();
        ProductDetailActivity detail = follow(list, ProductDetailActivity.class);
        loaded(detail);
        View sellers = detail.findViewById(R.id.layout_sellers);
        RecyclerView colours = detail.findViewById(R.id.recycler_view_color);
        RecyclerView sizes = detail.findViewById(R.id.recycler_view_size);
        ViewPager gallery = detail.findViewById(R.id.viewpager_product_gallery);
        // Opened from the full list row, the screen shows both sellers before any colour is
        // picked.
        assertEquals("Northpeak Classic Crew T-Shirt", text(detail.getWindow().getDecorView(), R.id.txt_product_name));
        assertTrue(texts(sellers).containsAll(Arrays.asList("Valley Style House", "Himal Retail")));
        // Each swatch's colour is read from its row's GradientDrawable background. This fails if
        // two colours bind the same code or if a background is not a GradientDrawable.
        assertNotEquals("each swatch its own colour",
                ((GradientDrawable) colours.getChildAt(0).findViewById(R.id.txt_color).getBackground()).getColor(),
                ((GradientDrawable) colours.getChildAt(1).findViewById(R.id.txt_color).getBackground()).getColor());

        // Idling the main looper after the click lets the queued re-binding run before the
        // sellers' visibility is read.
        colours.getChildAt(1).performClick();   // White: its items have no other sellers
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, sellers.getVisibility());
        sizes.getChildAt(1).performClick();     // L
        shadowOf(Looper.getMainLooper()).idle();
        // With White and L chosen, the price and discount follow that item: the currency prefix, a
        // space and 849, with 15% off.
        assertEquals("\u0930\u0942 849", text(detail.getWindow().getDecorView(), R.id.txt_price));
        assertEquals("(15% off)", text(detail.getWindow().getDecorView(), R.id.txt_discount));
        // The gallery is started with the chosen item as pil_detail JSON. Its SKU and first image
        // show that the gallery follows the selected colour and size, not the item the screen
        // opened on.
        gallery.getChildAt(0).findViewById(R.id.img_product).performClick();
        ItemDetail shown = new Gson().fromJson(shadowOf(detail).getNextStartedActivity().getStringExtra("pil_detail"), ItemDetail.class);
        assertEquals("P1-WHI-L", shown.getItemSku());
        assertTrue(shown.getGalleries().get(0).getImage().endsWith("p1_white_1.png"));

        // No one has signed in here, so the add is checked on the local order held by
        // ApplicationHelper.
        detail.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("Added to cart", ShadowToast.getTextOfLatestToast());
        assertEquals("P1-WHI-L", ApplicationHelper.getInstance().getOrder().getSubOrders().get(0).getItemSku());
        // Buy now after the add leaves two lines in the local order and opens the cart screen with
        // option "cart".
        detail.findViewById(R.id.btn_buy_now).performClick();
        assertEquals(2, ApplicationHelper.getInstance().getOrder().getSubOrders().size());
        CartActivity cart = follow(detail, CartActivity.class);
        assertEquals("cart", cart.getIntent().getStringExtra("option"));

        // As a guest, write review leads to sign-in with an empty option instead of the review
        // form.
        detail.findViewById(R.id.btn_write_review).performClick();
        Intent signIn = shadowOf(detail).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("", signIn.getStringExtra("option"));
    }

    @Test
    public void bareProductOpensOnItsItemAndASignedInSellerBuyReachesTheServerCart() throws Exception {
        // Signed in and opened bare on item 103 (White M); for that item no other sellers show.
        signIn("demo@shop.example", "demo123");
        ProductDetailActivity detail = open("p1", "103");
        loaded(detail);
        assertEquals("Northpeak Classic Crew T-Shirt", text(detail.getWindow().getDecorView(), R.id.txt_product_name));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_sellers).getVisibility());   // White M
        assertTrue(texts(detail.findViewById(R.id.recycler_view_you_may_also_like)).contains("Urbanloom Graphic Print T-Shirt"));

        ((RecyclerView) detail.findViewById(R.id.recycler_view_color)).getChildAt(0).performClick();   // Navy M
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sellers = detail.findViewById(R.id.recycler_view_sellers);
        assertEquals("Himal Retail", text(sellers.getChildAt(1), R.id.txt_seller_name));
        sellers.getChildAt(1).findViewById(R.id.btn_buy_now_seller).performClick();
        // The test waits until the first local line carries a subOrderId, which it treats as the
        // server having answered. Only after that does it check that the cart screen was started.
        waitUntil(() -> ApplicationHelper.getInstance().getOrder().getSubOrders().get(0).getSubOrderId() != null);
        assertEquals(CartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Reads the server cart stored for userId 1. The line must be Himal Retail's SKU at 829
        // and carry the same subOrderId as the local copy, so the app and the server agree on the
        // line.
        SubOrder get = new SubOrder();
        get.setUserId("1");
        get.setAction("GET");
        SubOrder line = this.<Order>call("ProcessSubOrder", get, Order.class).getSubOrders().get(0);
        assertEquals("P1-NAV-M-S2", line.getItemSku());
        assertEquals(829.0, line.getPrice(), 0);
        assertEquals(ApplicationHelper.getInstance().getOrder().getSubOrders().get(0).getSubOrderId(), line.getSubOrderId());
    }

    @Test
    public void gapsInColourCodeSizeRatingSellerPriceAndDiscountShowAndAddToTheCart() throws Exception {
        // reseed edits the server data before the screen opens. Navy loses its colour code, Navy L
        // gets an empty size, and the second seller, Himal, is pointed at item 102 with a zero
        // rating and no seller price or discount.
        reseed(seed -> {
            JsonObject p1 = seed.getAsJsonArray("products").get(0).getAsJsonObject();
            p1.getAsJsonArray("colors").get(0).getAsJsonObject().remove("colorCode");    // Navy
            p1.getAsJsonArray("itemDetails").get(1).getAsJsonObject().addProperty("size", "");   // Navy L
            JsonObject himal = p1.getAsJsonArray("sellers").get(1).getAsJsonObject();
            himal.addProperty("pilrfnum", "102");
            himal.addProperty("avgRatings", 0);
            himal.remove("sellerPrice");
            himal.remove("discount");
        });
        ProductDetailActivity detail = open("p1", "101");
        loaded(detail);
        // The colour and size cards must stay visible despite the missing code and the blank size.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.card_color).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.card_size).getVisibility());
        RecyclerView sellers = detail.findViewById(R.id.recycler_view_sellers);
        // On item 101 the first seller row shows a rating of 4.
        assertEquals(4, ((RatingBar) sellers.getChildAt(0).findViewById(R.id.rating_bar_total)).getRating(), 0);

        ((RecyclerView) detail.findViewById(R.id.recycler_view_size)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Himal Retail", text(sellers.getChildAt(0), R.id.txt_seller_name));
        assertEquals(0, ((RatingBar) sellers.getChildAt(0).findViewById(R.id.rating_bar_total)).getRating(), 0);
        // Adding from that row still makes a line, with mrp 829 and a null discount, so a seller
        // without price or discount fields can be bought.
        sellers.getChildAt(0).findViewById(R.id.btn_add_to_cart_seller).performClick();
        SubOrder line = ApplicationHelper.getInstance().getOrder().getSubOrders().get(0);
        assertEquals("P1-NAV-M-S2", line.getItemSku());
        assertEquals(829.0, line.getMrp(), 0);
        assertNull(line.getDiscount());
    }

    @Test
    public void unknownProductSaysItCouldNotLoad() {
        // Neither the id nor the pilId is known to the server. The only visible outcome is the
        // load-error toast, so the test just waits for it.
        open("p99", "9999");
        waitUntil(() -> "Error in loading product, try again!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void galleryPagesMoveWithTheArrowsAndClose() {
        // The first item has two gallery pages. Two presses of right land on page 1 and two of
        // left on page 0, so the arrows stop at the ends instead of wrapping.
        ProductDetailActivity detail = open("p1", "101");
        loaded(detail);
        ((ViewPager) detail.findViewById(R.id.viewpager_product_gallery)).getChildAt(0).findViewById(R.id.img_product).performClick();
        ProductGalleryActivity gallery = follow(detail, ProductGalleryActivity.class);
        ViewPager pages = gallery.findViewById(R.id.viewpager_product_gallery);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        gallery.findViewById(R.id.img_right).performClick();
        gallery.findViewById(R.id.img_right).performClick();
        assertEquals(1, pages.getCurrentItem());
        gallery.findViewById(R.id.img_left).performClick();
        gallery.findViewById(R.id.img_left).performClick();
        assertEquals(0, pages.getCurrentItem());
        gallery.findViewById(R.id.img_close).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void writeReviewChecksRatingTitleMessageThenAddsIt() throws Exception {
        signIn("demo@shop.example", "demo123");
        ProductDetailActivity detail = open("p1", "101");
        loaded(detail);
        detail.findViewById(R.id.btn_write_review).performClick();
        // The form is started for a result, and Robolectric only records that start. The test
        // therefore launches the form itself from the recorded intent and hands the result back by
        // hand further down.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        AddReviewRatingActivity form = launch(AddReviewRatingActivity.class, started);
        assertEquals("p1", started.getStringExtra("productId"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.img_product).getVisibility());
        View submit = form.findViewById(R.id.btn_submit);

        // The missing-rating message is not tied to a field, so it is searched among all texts in
        // the window after idling.
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(form.getWindow().getDecorView()).contains("Please rate product"));
        ((RatingBar) form.findViewById(R.id.rating)).setRating(4);
        submit.performClick();
        assertEquals("Please enter review title", ((TextInputLayout) form.findViewById(R.id.input_review_title)).getError());
        ((TextView) form.findViewById(R.id.edt_review_title)).setText("Fits well");
        submit.performClick();
        assertEquals("Please enter review message", ((TextInputLayout) form.findViewById(R.id.input_review_message)).getError());
        ((TextView) form.findViewById(R.id.edt_review_message)).setText("Good for daily wear.");
        submit.performClick();
        // On success the form finishes with RESULT_OK and shows the success toast.
        waitUntil(form::isFinishing);
        assertEquals("Review submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(AddReviewRatingActivity.RESULT_OK, shadowOf(form).getResultCode());

        // After the result is delivered, the detail screen must list three reviews with the new
        // one first, under the signed-in user's name.
        shadowOf(detail).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        RecyclerView reviews = detail.findViewById(R.id.recycler_view_reviews);
        waitUntil(() -> reviews.getChildCount() == 3 && "Fits well".equals(text(reviews.getChildAt(0), R.id.txt_title)));
        assertEquals("Demo Shopper", text(reviews.getChildAt(0), R.id.txt_user_name));
    }

    @Test
    public void aReviewReplyWithoutAReviewFailsAndKeepsTheForm() throws Exception {
        signIn("demo@shop.example", "demo123");
        ProductDetailActivity detail = open("p1", "101");
        loaded(detail);
        detail.findViewById(R.id.btn_write_review).performClick();
        AddReviewRatingActivity form = launch(AddReviewRatingActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        ((RatingBar) form.findViewById(R.id.rating)).setRating(4);
        ((TextView) form.findViewById(R.id.edt_review_title)).setText("Fits well");
        ((TextView) form.findViewById(R.id.edt_review_message)).setText("Good for daily wear.");
        // From here on, server replies are answered with "null", so the submit gets no review
        // back. The form must show "fail" and stay open.
        answerEveryCallWith("null");
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void thumbsCountAHelpfulOrUnhelpfulVote() throws Exception {
        ProductDetailActivity detail = open("p1", "101");
        loaded(detail);
        RecyclerView reviews = detail.findViewById(R.id.recycler_view_reviews);
        View newest = reviews.getChildAt(0);   // review 2: 1 like, 1 dislike
        View older = reviews.getChildAt(1);    // review 1: 3 likes, no dislike
        // The thumbs-up on the newest review takes its likes from 1 to 2, and the thumbs-down on
        // the older one takes its dislikes from 0 to 1. Each step waits for the count text to
        // change.
        newest.findViewById(R.id.imgthumbup).performClick();
        waitUntil(() -> "2".equals(text(newest, R.id.txthelpfulyes)));
        older.findViewById(R.id.imgthumbdown).performClick();
        waitUntil(() -> "1".equals(text(older, R.id.txthelpfulno)));

        // The server's list for p1 must hold the same counts. Index 0 is the newest review and
        // index 1 the older one, matching the screen's order.
        Review byProduct = new Review();
        byProduct.setProductId("p1");
        List<Review> stored = call("ReviewAndRating", byProduct, new TypeToken<List<Review>>() {}.getType());
        assertEquals(2L, (long) stored.get(0).getLike());
        assertEquals(1L, (long) stored.get(1).getDislike());
    }
}
