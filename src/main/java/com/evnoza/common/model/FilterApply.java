package com.evnoza.common.model;

import java.util.List;

/**
 * The filter a product list is loaded with. Single values (category, brand, entity, searchKey)
 * come from the screen that opened the list; the lists hold the choices made on the filter
 * screen (prices as "min_max"), and pcategory the parent category of the category choices.
 */
public class FilterApply {
    private String category;
    private List<String> categories;
    private String pcategory;
    private String brand;
    private List<String> brands;
    private String entity;
    private String searchKey;
    private List<String> searches;
    private List<String> sizes;
    private List<String> colors;
    private List<String> prices;
    private List<String> discounts;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setPcategory(String pcategory) {
        this.pcategory = pcategory;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrands(List<String> brands) {
        this.brands = brands;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSearches(List<String> searches) {
        this.searches = searches;
    }

    public void setSizes(List<String> sizes) {
        this.sizes = sizes;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setPrices(List<String> prices) {
        this.prices = prices;
    }

    public void setDiscounts(List<String> discounts) {
        this.discounts = discounts;
    }
}
