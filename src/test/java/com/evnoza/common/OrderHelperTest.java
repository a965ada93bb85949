/*
 * Checks OrderHelper's cart on the Order held by ApplicationHelper, which setUp rebuilds so that
 * each test starts with no order. Items are built from JSON with an item SKU, an MRP, a price and
 * one gallery image; products carry only an id and a name.
 */
package com.evnoza.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.ItemDetail;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Product;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderHelperTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ApplicationHelper.getInstance().destroy();
        ApplicationHelper.getInstance();
    }

    /**
     * Gson reads this lenient JSON with single quotes and bare names; the first gallery image
     * becomes the line's image, as A.png shows below.
     */
    static ItemDetail item(String sku, double mrp, double price) {
        return new Gson().fromJson("{itemSku:'" + sku + "',mrp:" + mrp + ",price:" + price
                + ",galleries:[{image:'" + sku + ".png'}]}", ItemDetail.class);
    }

    static Product product(String id) {
        Product product = new Product();
        product.setId(id);
        product.setName("Product " + id);
        return product;
    }

    @Test
    public void cartLinesTotalsAndCounts() {
        OrderHelper.addProductToCart(context, item("A", 500.0, 400.0), product("1"));
        OrderHelper.addProductToCart(context, item("B", 100.0, 90.0), product("2"));
        Order order = ApplicationHelper.getInstance().getOrder();

        assertEquals("the newest line comes first", "B", order.getSubOrders().get(0).getItemSku());
        assertEquals("A.png", order.getSubOrders().get(1).getImage());
        assertEquals(Long.valueOf(1), order.getSubOrders().get(1).getQuantity());

        OrderHelper.updateProductQuantity(order.getSubOrders().get(1), 2L);
        // Worked totals with A at quantity 2: the order amount sums MRP, 2 × 500 + 100 = 1100; net
        // payable sums price, 2 × 400 + 90 = 890; total payable stays at 890 with nothing added.
        assertEquals(1100.0, order.getOrderAmount(), 0.001);
        assertEquals(890.0, order.getNetPayable(), 0.001);
        assertEquals(890.0, order.getTotalPayable(), 0.001);
        // Counts lines, not units: two lines holding three items give 2.
        assertEquals("lines", 2, OrderHelper.getSuborderCount());

        OrderHelper.removeProductFromCart("A");
        assertEquals(1, OrderHelper.getSuborderCount());
        // Removing A drops its line and its 800, leaving B's 90.
        assertEquals(90.0, order.getNetPayable(), 0.001);
    }

    @Test
    public void removeWithNoOrderYetLeavesNoOrder() {
        OrderHelper.removeProductFromCart("A");
        // Removing with no order present does not create one.
        assertNull(ApplicationHelper.getInstance().getOrder());
    }

    @Test
    public void removeTakesOnlyTheFirstLineOfASku() {
        OrderHelper.addProductToCart(context, item("A", 10.0, 10.0), product("1"));
        // The same SKU added twice makes two lines, not one line of two, and removal by SKU takes
        // away only one of them.
        OrderHelper.addProductToCart(context, item("A", 10.0, 10.0), product("1"));
        OrderHelper.removeProductFromCart("A");
        assertEquals(1, OrderHelper.getSuborderCount());
    }
}
