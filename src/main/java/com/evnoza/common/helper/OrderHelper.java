/*
 * Builds and edits the shopping cart, kept as the Order in ApplicationHelper, and answers whether
 * an item is in the cart or the wish list. addProductToCart creates the order on first use through
 * prepareOrder, turns the item into a SubOrder with prepareSubOrder and inserts it. Each change to
 * cart lines or quantities then calls setCartTotal to recompute the order's amounts. The count and
 * lookup methods only read the order and return zero or false when there is none.
 */
package com.evnoza.common.helper;

import android.content.Context;

import com.evnoza.common.model.ItemDetail;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.SubOrder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderHelper {
    /**
     * Each call adds a new line at index 0, so the newest item comes first; an existing line with
     * the same SKU is left as is and a second line is added.
     */
    public static void addProductToCart(Context context, ItemDetail itemDetail, Product product) {
        ApplicationHelper appHelper = ApplicationHelper.getInstance();
        if (appHelper.getOrder() == null) {
            OrderHelper.prepareOrder(context);
        }
            SubOrder subOrder = OrderHelper.prepareSubOrder(context, itemDetail, product);
            appHelper.getOrder().getSubOrders().add(0, subOrder);
            OrderHelper.setCartTotal();
    }
    public static void removeProductFromCart(String itemSKU) {
        ApplicationHelper appHelper = ApplicationHelper.getInstance();
        if (null != appHelper.getOrder()) {
            Order order = appHelper.getOrder();
            if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                // Only the first line with a matching SKU is removed; the break right after remove
                // ends the for-each before its iterator touches the changed list, which would
                // otherwise throw ConcurrentModificationException.
                for (SubOrder suborder : order.getSubOrders()) {
                    if (null != suborder.getItemSku()
                            && suborder.getItemSku().equals(itemSKU)) {
                        order.getSubOrders().remove(suborder);
                        break;
                    }
                }
            }
            // Totals are recomputed even when no line matched.
            OrderHelper.setCartTotal();
        }
    }
    /**
     * Only the current order's totals are recomputed, so subOrder is expected to be one of that
     * order's lines.
     */
    public static void updateProductQuantity(SubOrder subOrder, Long qty) {
            subOrder.setQuantity(qty);
        setCartTotal();
    }
    public static SubOrder prepareSubOrder(Context context, ItemDetail itemDetail, Product product) {
        SubOrder subOrder = new SubOrder();
        ApplicationHelper appHelper = ApplicationHelper.getInstance();
        // The user id is copied only when the user is logged in and a stored user has an id;
        // otherwise the line has no user id.
        if (appHelper.getAppDetails().isLogin(context)) {
            if (appHelper.getUser(context) != null) {
                if (appHelper.getUser(context).getId() != null) {
                    subOrder.setUserId(appHelper.getUser(context).getId());
                }
            }
        }
        subOrder.setItemSku(itemDetail.getItemSku());
        subOrder.setSellerId(itemDetail.getSellerId());
        subOrder.setItemId(itemDetail.getItemId());
        subOrder.setMaxPurchaseQty(product.getMaxPurchaseQty());
        subOrder.setProductId(product.getId());
        subOrder.setName(product.getName());
        // The image comes from the first gallery entry, so the item needs at least one gallery
        // image.
        subOrder.setImage(itemDetail.getGalleries().get(0).getImage());
        subOrder.setSize(itemDetail.getSize());
        subOrder.setColor(itemDetail.getColorName());
        subOrder.setPrice(itemDetail.getPrice());
        if (itemDetail.getDiscount() != null) {
            subOrder.setDiscount(itemDetail.getDiscount());
        }
        subOrder.setMrp(itemDetail.getMrp());
        // A new line always starts at quantity 1.
        subOrder.setQuantity(1L);
        return subOrder;
    }

    /**
     * Replaces any current order with an empty one. It takes its contact fields from the logged-in
     * user when present and its date from the current time, formatted in the default locale. Order
     * amount, payables, shipping, savings and credit points start at 0.0, with an empty line list.
     * The wish list is not set here, and the wish-list checks allow for that by testing it for
     * null.
     */
    public static void prepareOrder(Context context) {
        Order order = new Order();
        ApplicationHelper appHelper = ApplicationHelper.getInstance();
        if (appHelper.getAppDetails().isLogin(context)) {
            if (appHelper.getUser(context) != null) {
                if (appHelper.getUser(context).getId() != null) {
                    order.setUserId(appHelper.getUser(context).getId());
                }
                if (appHelper.getUser(context).getMobile() != null) {
                    order.setPhone(appHelper.getUser(context).getMobile());
                }
                if (appHelper.getUser(context).getEmail() != null) {
                    order.setEmail(appHelper.getUser(context).getEmail());
                }
            }
        }
        order.setDate(DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));
        order.setOrderAmount(0.0);
        order.setNetPayable(0.0);
        order.setTotalPayable(0.0);
        order.setShippingCharges(0.0);
        order.setSavedAmount(0.0);
        order.setCreditPoint(0.0);
        order.setSubOrders(new ArrayList<SubOrder>());
        appHelper.setOrder(order);
    }

    /**
     * Requires a current order. orderAmount sums MRP times quantity over all lines, net payable
     * sums price times quantity, and saved amount sums each line's saved amount times quantity,
     * skipping lines without one. For lines of MRP 500, price 400, quantity 2 and MRP 300, price
     * 300, quantity 1, orderAmount is 1300 and net payable is 1100. Shipping charges and credit
     * points are left untouched, and total payable gets the same value as net payable.
     */
    public static void setCartTotal() {
        Order order = ApplicationHelper.getInstance().getOrder();
        Double orderAmount = 0.0;
        Double netPay = 0.0;
        Double savedAmount = 0.0;
        if(order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            for (SubOrder subOrder : order.getSubOrders()) {
                orderAmount = orderAmount + (subOrder.getMrp() * subOrder.getQuantity());
            }
        }
        order.setOrderAmount(orderAmount);
        if(order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            for (SubOrder subOrder : order.getSubOrders()) {
                netPay = netPay + (subOrder.getPrice() * subOrder.getQuantity());
            }
        }
        if(order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            for (SubOrder subOrder : order.getSubOrders()) {
                if (subOrder.getSavedAmount() != null) {
                    savedAmount = savedAmount + (subOrder.getSavedAmount() * subOrder.getQuantity());
                }
            }
        }
        order.setSavedAmount(savedAmount);
        order.setTotalPayable(netPay);
        order.setNetPayable(netPay);
    }

    /**
     * Counts units, not lines: quantities 3 and 1 give 4, whereas getSuborderCount gives 2.
     */
    public static int  getOrderCount() {
        int count = 0;
        ApplicationHelper appHelper = ApplicationHelper.getInstance();
        if (appHelper.getOrder() != null) {
            Order order = appHelper.getOrder();
            if (order != null) {
                if (order.getSubOrders() != null) {
                    for (SubOrder subOrder : order.getSubOrders()) {
                        count = count + subOrder.getQuantity().intValue();
                    }
                }
            }
        }
        return count;
    }
    public static int  getSuborderCount() {
        int count = 0;
        ApplicationHelper appHelper = ApplicationHelper.getInstance();
        if (appHelper.getOrder() != null) {
            Order order = appHelper.getOrder();
            if (order != null) {
                if (order.getSubOrders() != null) {
                    count = order.getSubOrders().size();
                }
            }
        }
        return count;
    }

    /**
     * Matches wish-list entries by product id, whereas checkProductInWishList below matches the
     * item SKU.
     */
    public static boolean checkProductInWishListByProductId(String id) {
        boolean productInWishList = false;
        ApplicationHelper appHelper = ApplicationHelper.getInstance();
        if (appHelper.getOrder() != null) {
            Order order = appHelper.getOrder();
            if (null != order
                    && null != order.getWishList()
                    && order.getWishList().size() > 0) {
                for (SubOrder subOrder : order.getWishList()) {
                    if (null != subOrder.getProductId()
                            && subOrder.getProductId().equals(id)) {
                        productInWishList = true;
                        break;
                    }
                }
            }
        }
        return productInWishList;
    }

    public static boolean checkProductInWishList(String sku) {
        boolean productInList = false;
        ApplicationHelper appHelper = ApplicationHelper.getInstance();
        if (appHelper.getOrder() != null) {
            Order order = appHelper.getOrder();
            if (null != order
                    && null != order.getWishList()
                    && order.getWishList().size() > 0) {
                for (SubOrder subOrder : order.getWishList()) {
                    if (null != subOrder.getItemSku()
                            && subOrder.getItemSku().equals(sku)) {
                        productInList = true;
                        break;
                    }
                }
            }
        }
        return productInList;
    }
    /**
     * The same SKU lookup, run over the cart lines instead of the wish list; it returns false when
     * there is no order or the cart is empty.
     */
    public static boolean checkProductInCart(String sku) {
        boolean productInCart = false;
        ApplicationHelper appHelper = ApplicationHelper.getInstance();
        if (appHelper.getOrder() != null) {
            Order order = appHelper.getOrder();
            if (null != order
                    && null != order.getSubOrders()
                    && order.getSubOrders().size() > 0) {
                for (SubOrder subOrder : order.getSubOrders()) {
                    if (null != subOrder.getItemSku()
                            && subOrder.getItemSku().equals(sku)) {
                        productInCart = true;
                        break;
                    }
                }
            }
        }
        return productInCart;
    }
}
