/*
 * Sorts product and review lists for display and builds price-range filter values. Each sort
 * method reorders the given list in place with Collections.sort and returns that same list. Every
 * comparator puts the largest first except the low-to-high price one. Collections.sort is stable,
 * so items that compare equal keep their incoming order. generatePriceList turns a lower and an
 * upper bound into up to five labelled FilterValue buckets.
 */
package com.evnoza.common.helper;

import com.evnoza.common.model.FilterValue;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.Review;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FilterHelper {
    /**
     * The caller's list is changed; passing an unmodifiable list makes Collections.sort throw
     * UnsupportedOperationException.
     */
    public static List<Product> sortByLatest(List<Product> products) {
        Collections.sort(products, new LatestComparator());
        return products;
    }

    /**
     * Newest first, by the date parsed from getBrand as yyyy-MM-dd; a product whose date does not
     * parse comes after every dated one. A new SimpleDateFormat is made per call because that
     * class is not thread-safe.
     */
    static class LatestComparator implements Comparator<Product> {
        public int compare(Product o1, Product o2) {
            Date date1 = null;
            Date date2 = null;
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
            try {
                // A failed parse is printed and leaves the date null, which the null branch below
                // handles.
                date1 = sdf.parse(o1.getBrand());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                date2 = sdf.parse(o2.getBrand());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date1 == null || date2 == null) {
                return date1 == date2 ? 0 : date1 == null ? 1 : -1;
            } else if (date1.compareTo(date2) < 0) {
                return 1;
            } else if (date1.compareTo(date2) > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public static List<Product> sortByPriceHighToLow(List<Product> products) {
        Collections.sort(products, new PriceHighToLowComparator());
        return products;
    }

    static class PriceHighToLowComparator implements Comparator<Product> {
        public int compare(Product p1, Product p2) {
            // Higher price first: returning 1 when p1 is cheaper puts p1 after p2.
            if (p1.getPrice() <p2.getPrice()) {
                return 1;
            } else if (p1.getPrice() > p2.getPrice()) {
                return -1;
            } else {
                return 0;
            }
        }
    }


    public static List<Product> sortByPriceLowToHigh(List<Product> products) {
        Collections.sort(products, new PriceLowToHighComparator());
        return products;
    }

    static class PriceLowToHighComparator implements Comparator<Product> {
        public int compare(Product p1, Product p2) {
            // The reverse of the comparator above, so the cheapest product comes first.
            if (p1.getPrice() >p2.getPrice()) {
                return 1;
            } else if (p1.getPrice() < p2.getPrice()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    public static List<Product> sortByHighestDiscount(List<Product> products) {
        Collections.sort(products, new HighestDiscountComparator());
        return products;
    }

    static class HighestDiscountComparator implements Comparator<Product> {
        public int compare(Product p1, Product p2) {
            // Discounts are compared after rounding to whole numbers, so 9.6 and 10.4 both become
            // 10 and tie, keeping their original order.
            if (Math.round(p1.getDiscount()) < Math.round(p2.getDiscount())) {
                return 1;
            } else if (Math.round(p1.getDiscount()) > Math.round(p2.getDiscount())) {
                return -1;
            } else {
                return 0;
            }
        }
    }


    public static List<Review> sortByHelpful(List<Review> list) {
        Collections.sort(list, new MostHelpfulComparator());
        return list;
    }

    static class MostHelpfulComparator implements Comparator<Review> {
        public int compare(Review p1, Review p2) {
            // Most likes first; equal counts keep their order.
            if (p1.getLike() <p2.getLike()) {
                return 1;
            } else if (p1.getLike() > p2.getLike()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public static List<Review> sortByNotHelpful(List<Review> list) {
        Collections.sort(list, new NotHelpfulComparator());
        return list;
    }

    static class NotHelpfulComparator implements Comparator<Review> {
        public int compare(Review p1, Review p2) {
            // Sorts by dislike count, most dislikes first.
            if (p1.getDislike() <p2.getDislike()) {
                return 1;
            } else if (p1.getDislike() > p2.getDislike()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    // Splits the price range into five consecutive buckets
    public static List<FilterValue> generatePriceList(Long lower, Long upper) {
        // Width is (upper - lower) / 5, floored but at least 1, and each bucket after the first
        // starts one above the previous end; the last one ends at upper. For 0 to 100 the width is
        // 20, giving "0 - 20", "21 - 40", "41 - 60", "61 - 80" and "81 - 100". For 0 to 103 the
        // last one is "81 - 103". A range narrower than five gives fewer buckets: 0 to 3 gives
        // "0 - 1", "2 - 2" and "3 - 3".
        List<FilterValue> values = new ArrayList<>();
        // The Long objects are compared with == first, which is true when both are null or are the
        // same object; equals then catches equal values held in different objects. Equal bounds
        // give one bucket, for example "7 - 7".
        if (lower == upper || (lower != null && lower.equals(upper))) {
            String value = lower + " - " + upper;
            FilterValue  filterValue = new FilterValue();
            filterValue.setValue(value);
            values.add(filterValue);
        } else {
            Long diff = Math.max((upper - lower) / 5, 1);
            Long end = lower + diff;
            // The loop uses the parameter lower as its cursor, and lower <= upper ends it as soon
            // as a bucket's start passes upper.
            for (int i =0; i<5 && lower <= upper;i++) {
                String value = lower + " - " + (i == 4 ? upper : end);
                FilterValue  filterValue = new FilterValue();
                filterValue.setValue(value);
                values.add(filterValue);
                // The next bucket starts one past this end, so adjacent buckets never share a
                // value; end moves on by the same width even after a label has shown upper.
                lower = end+1;
                 end =  end+diff;
            }
        }
        return values;
    }
}
