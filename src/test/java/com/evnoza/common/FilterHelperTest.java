package com.evnoza.common;

import static org.junit.Assert.assertEquals;

import com.evnoza.common.helper.FilterHelper;
import com.evnoza.common.model.FilterValue;
import com.evnoza.common.model.Product;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterHelperTest {

    private static Product product(String id, double price, double discount, String date) {
        return new Gson().fromJson("{id:'" + id + "',price:" + price + ",discount:" + discount
                + ",brand:'" + date + "'}", Product.class);
    }

    private static List<Product> products() {
        return new ArrayList<>(Arrays.asList(
                product("a", 300.0, 10.4, "2024-05-01"),
                product("b", 100.0, 30.0, "2023-01-15"),
                product("c", 200.0, 9.6, "2025-02-28")));
    }

    private static String ids(List<Product> products) {
        StringBuilder sb = new StringBuilder();
        for (Product product : products) {
            sb.append(product.getId());
        }
        return sb.toString();
    }

    @Test
    public void sortsByPriceDiscountAndDate() {
        assertEquals("acb", ids(FilterHelper.sortByPriceHighToLow(products())));
        assertEquals("bca", ids(FilterHelper.sortByPriceLowToHigh(products())));
        // 10.4 and 9.6 both round to 10 and keep their order
        assertEquals("bac", ids(FilterHelper.sortByHighestDiscount(products())));
        assertEquals("cab", ids(FilterHelper.sortByLatest(products())));
    }

    @Test
    public void priceListSplitsTheRangeIntoFiveBuckets() {
        List<FilterValue> values = FilterHelper.generatePriceList(0L, 103L);
        assertEquals(5, values.size());
        assertEquals("0 - 20", values.get(0).getValue());
        assertEquals("21 - 40", values.get(1).getValue());
        assertEquals("81 - 100", values.get(4).getValue());
        assertEquals("50 - 50", FilterHelper.generatePriceList(50L, 50L).get(0).getValue());
    }
}
