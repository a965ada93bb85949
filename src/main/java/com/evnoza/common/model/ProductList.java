package com.evnoza.common.model;

import java.util.List;

/**
 * Request and reply of "GetFilterProductList". The request carries the filter and the page
 * (pageNo starts at 1); the reply carries that page's products, the filters available for the
 * list and the total number of matching products.
 */
public class ProductList {
    private FilterApply filterApply;
    private Long pageNo;
    private Long pageSize;
    private List<Product> products;
    private List<Filter> filters;
    private Long totalProduct;

    public void setFilterApply(FilterApply filterApply) {
        this.filterApply = filterApply;
    }

    public void setPageNo(Long pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Long pageSize) {
        this.pageSize = pageSize;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public Long getTotalProduct() {
        return totalProduct;
    }
}
