/*
 * Holds one item line's identifiers, size, colour, prices and gallery. price, mrp and discount are
 * boxed Doubles, so each may be null, and unboxing a null one into a double throws a
 * NullPointerException.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * One buyable item line of a product (a size and colour from one seller). selected marks the
 * size picked on the detail screen.
 */
public class ItemDetail {
    private String itemId;
    private String itemSku;
    private String sellerId;
    private String size;
    private String colorName;
    /**
     * No relation among price, mrp and discount is computed or checked here; each is stored
     * exactly as set.
     */
    private Double price;
    private Double mrp;
    private Double discount;
    private List<Gallery> galleries;
    /**
     * A primitive that defaults to false. Selecting one item line does not clear the flag on the
     * others, so the caller must keep at most one size marked.
     */
    private boolean selected;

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

    public String getSize() {
        return size;
    }

    public String getColorName() {
        return colorName;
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

    public List<Gallery> getGalleries() {
        return galleries;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
