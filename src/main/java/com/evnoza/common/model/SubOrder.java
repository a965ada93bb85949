/*
 * Carries one order line between the app and the backend as a plain bean with getters and setters
 * only. The line is identified by its sub-order, product, item, SKU and seller ids, and also holds
 * display text, prices and quantities. Some fields have only a setter and are written into
 * requests. Others have only a getter and are read from replies.
 */
package com.evnoza.common.model;

/**
 * One line of the cart, the wish list or a placed order. action ("UPDATE", "DELETE",
 * "MOVE_TO_WISH_LIST", ...) tells ProcessSubOrder what to do with it.
 */
public class SubOrder {
    private String subOrderId;
    /**
     * userId and action have setters but no getters, so the app writes them into a request and
     * never reads them back from this object.
     */
    private String userId;
    private String action;
    private String productId;
    private String itemId;
    private String itemSku;
    private String sellerId;
    private String name;
    private String image;
    private String size;
    private String color;
    /**
     * price, mrp, discount and savedAmount are boxed Doubles, so any of them is null when absent
     * from the JSON. Unboxing a null one in arithmetic throws a NullPointerException.
     */
    private Double price;
    private Double mrp;
    private Double discount;
    /**
     * savedAmount has no setter, so nothing in this class lets the app change it; it is only read.
     */
    private Double savedAmount;
    /**
     * quantity and maxPurchaseQty are boxed Longs and may be null. Compare them with equals or
     * after unboxing: == on two Long objects compares references, which is only reliable for the
     * cached values -128 to 127.
     */
    private Long quantity;
    private Long maxPurchaseQty;
    /**
     * status, like savedAmount, has only a getter.
     */
    private String status;

    public String getSubOrderId() {
        return subOrderId;
    }

    public void setSubOrderId(String subOrderId) {
        this.subOrderId = subOrderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemSku() {
        return itemSku;
    }

    public void setItemSku(String itemSku) {
        this.itemSku = itemSku;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getMrp() {
        return mrp;
    }

    public void setMrp(Double mrp) {
        this.mrp = mrp;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getSavedAmount() {
        return savedAmount;
    }

    public Long getQuantity() {
        return quantity;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public Long getMaxPurchaseQty() {
        return maxPurchaseQty;
    }

    public void setMaxPurchaseQty(Long maxPurchaseQty) {
        this.maxPurchaseQty = maxPurchaseQty;
    }

    public String getStatus() {
        return status;
    }
}
