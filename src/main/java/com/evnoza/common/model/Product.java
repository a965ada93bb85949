/*
 * Holds a product's listing fields, its prices as boxed Doubles, and lists of item lines, delivery
 * modes, colours, sellers and specifications. Only id, pilId and name can be set; the rest can
 * only be read. Each list getter returns the stored list itself, and any of them may be null, so
 * callers must check before iterating.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * A product as listed. pilId names the item line shown first on the detail screen; brand holds
 * the date (yyyy-MM-dd) that FilterHelper's "latest" sort reads.
 */
public class Product {
    private String id;
    private String pilId;
    private String name;
    private String brand;
    private String image;
    private Double price;
    private Double mrp;
    private Double discount;
    /**
     * A boxed Long, so it may be null, and unboxing an unset value into a long throws a
     * NullPointerException.
     */
    private Long maxPurchaseQty;
    private List<ItemDetail> itemDetails;
    private List<DeliveryMode> deliveryModes;
    private List<Color> colors;
    private List<Seller> sellers;
    /**
     * specifications holds plain strings, while technicalDetails holds Specification objects. They
     * are separate lists, and neither is derived from the other.
     */
    private List<String> specifications;
    private List<Specification> technicalDetails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPilId() {
        return pilId;
    }

    public void setPilId(String pilId) {
        this.pilId = pilId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public String getImage() {
        return image;
    }

    public Double getPrice() {
        return price;
    }

    public Double getMrp() {
        return mrp;
    }

    public Double getDiscount() {
        return discount;
    }

    public Long getMaxPurchaseQty() {
        return maxPurchaseQty;
    }

    public List<ItemDetail> getItemDetails() {
        return itemDetails;
    }

    public List<DeliveryMode> getDeliveryModes() {
        return deliveryModes;
    }

    public List<Color> getColors() {
        return colors;
    }

    public List<Seller> getSellers() {
        return sellers;
    }

    public List<String> getSpecifications() {
        return specifications;
    }

    public List<Specification> getTechnicalDetails() {
        return technicalDetails;
    }
}
