package com.evnoza.common.model;

/**
 * One seller's offer for a product. Prices, discount and shipping charge are numeric text
 * (the shipping charge a whole number); pilrfnum and pilsellersku are the offer's item id and SKU.
 */
public class Seller {
    private String sellerId;
    private String sellerName;
    private String offPrice;
    private String sellerPrice;
    private String discount;
    private String stock;
    private String sellerShipCharge;
    private int avgRatings;
    private int totalReviews;
    private String pilrfnum;
    private String pilsellersku;

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getOffPrice() {
        return offPrice;
    }

    public String getSellerPrice() {
        return sellerPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getStock() {
        return stock;
    }

    public String getSellerShipCharge() {
        return sellerShipCharge;
    }

    public int getAvgRatings() {
        return avgRatings;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    public String getPilrfnum() {
        return pilrfnum;
    }

    public String getPilsellersku() {
        return pilsellersku;
    }
}
