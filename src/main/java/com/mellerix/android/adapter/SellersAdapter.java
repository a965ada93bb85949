/*
 * Shows each seller's offer for one product as a row in a RecyclerView and lets the user add that
 * offer to the bag or buy it at once. swap copies a new seller list in and redraws.
 * onBindViewHolder fills each row, hides every text view whose value is missing, and formats
 * amounts with ActivityHelper.getCurrencyString. Both buttons build an ItemDetail from the row's
 * seller and pass it to the activity's addToBag. The activity given to the constructor must be a
 * ProductDetailActivity, because the click handlers cast it to that type.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnoza.common.model.ItemDetail;
import com.evnoza.common.model.Seller;
import com.mellerix.android.ProductDetailActivity;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class SellersAdapter extends RecyclerView.Adapter<SellersAdapter.CustomViewHolder> {

    /**
     * Created empty in the constructor and only refilled in place, so within this class it is
     * never null.
     */
    private List<Seller> sellerList;
    private Activity activity;

    public SellersAdapter(Activity activity) {
        this.activity = activity;
        sellerList = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's list, so
     * later changes to that list show only after another swap. A null argument fails in addAll.
     */
    public void swap(List<Seller> sellerDetailList) {
        sellerList.clear();
        sellerList.addAll(sellerDetailList);
        // Every row is redrawn, because no per-item change is tracked.
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row its layout params
        // from the RecyclerView, which then attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_seller_row, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        final Seller seller = sellerList.get(position);
        if (seller != null) {
            // Each field below sets its visibility in both branches because holders are reused: a
            // view hidden for one seller must show again when the next seller has a value.
            if (seller.getSellerName() != null && seller.getSellerName().length() > 0) {
                holder.textViewSellerName.setVisibility(View.VISIBLE);
                holder.textViewSellerName.setText(seller.getSellerName());
            } else {
                holder.textViewSellerName.setVisibility(View.GONE);
            }

            // A non-empty offPrice must be numeric text, or Double.valueOf throws. For example,
            // "499" shows "Price " followed by what getCurrencyString returns for 499.0.
            if (seller.getOffPrice() != null && seller.getOffPrice().length() > 0) {
                holder.textViewOfferPrice.setVisibility(View.VISIBLE);
                holder.textViewOfferPrice.setText("Price " + ActivityHelper.getCurrencyString(Double.valueOf(seller.getOffPrice())));
            } else {
                holder.textViewOfferPrice.setVisibility(View.GONE);
            }

            // MRP and discount appear together only when the discount parses above zero and a
            // seller price exists. A discount of "0" hides both. A discount of "10" with a seller
            // price of "1000" shows the formatted 1000.0 and "(10% off)". A non-null discount must
            // be numeric.
            if (seller.getDiscount() != null && (Double.parseDouble(seller.getDiscount()) > 0) && seller.getSellerPrice() != null) {
                holder.textViewMrp.setVisibility(View.VISIBLE);
                holder.textViewDiscount.setVisibility(View.VISIBLE);

                holder.textViewMrp.setText(ActivityHelper.getCurrencyString(Double.valueOf(seller.getSellerPrice())));
                holder.textViewDiscount.setText("(" + seller.getDiscount() + "% off)");
            } else {
                holder.textViewMrp.setVisibility(View.GONE);
                holder.textViewDiscount.setVisibility(View.GONE);
            }

            if (seller.getStock() != null && seller.getStock().length() > 0) {
                holder.textViewStock.setVisibility(View.VISIBLE);
                holder.textViewStock.setText(seller.getStock());
            } else {
                holder.textViewStock.setVisibility(View.GONE);
            }

            // The charge is parsed as an int for the test and as a double for display, so it must
            // be whole-number text. "50" shows, "0" hides the field, and a value such as "49.5"
            // makes parseInt throw.
            if (seller.getSellerShipCharge() != null && Integer.parseInt(seller.getSellerShipCharge()) > 0) {
                holder.textViewShippingCharges.setVisibility(View.VISIBLE);
                holder.textViewShippingCharges.setText("Shipping Charges " + ActivityHelper.getCurrencyString(Double.valueOf(seller.getSellerShipCharge())));
            } else {
                holder.textViewShippingCharges.setVisibility(View.GONE);
            }

            // A zero rating empties the bar, so a recycled row never keeps the stars of the seller
            // it showed before.
            if (seller.getAvgRatings() != 0) {
                holder.ratingBar.setRating(seller.getAvgRatings());
            } else {
                holder.ratingBar.setRating(0);
            }

            // A count of 12 shows "(12 Reviews)". A zero count still writes its own text, so a
            // reused row drops the count of the seller it showed before.
            if (seller.getTotalReviews() != 0) {
                holder.textViewTotalReviews.setText("(" + seller.getTotalReviews() + " Reviews)");
            } else {
                holder.textViewTotalReviews.setText("(0 Reviews)");
            }

        }

        // Add to cart and buy now build the same ItemDetail from this seller and differ only in
        // the tag passed to addToBag. The offer price must be numeric text here. Seller price and
        // discount, when given, must be numeric too: without a seller price the MRP is the offer
        // price, and without a discount none is set.
        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemDetail pilDetail = new ItemDetail();
                pilDetail.setPrice(Double.parseDouble(seller.getOffPrice()));
                pilDetail.setItemId(seller.getPilrfnum());
                pilDetail.setItemSku(seller.getPilsellersku());
                pilDetail.setSellerId(seller.getSellerId());
                // For example, with no seller price and an offer price of "499", both price and
                // MRP become 499.0. With no discount text, the discount stays null.
                pilDetail.setMrp(seller.getSellerPrice() != null ? Double.valueOf(seller.getSellerPrice()) : pilDetail.getPrice());
                pilDetail.setDiscount(seller.getDiscount() != null ? Double.valueOf(seller.getDiscount()) : null);
                ((ProductDetailActivity) activity).addToBag(pilDetail, "sellerPilDetail");
            }
        });

        holder.btnBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemDetail pilDetail = new ItemDetail();
                pilDetail.setPrice(Double.parseDouble(seller.getOffPrice()));
                pilDetail.setItemId(seller.getPilrfnum());
                pilDetail.setItemSku(seller.getPilsellersku());
                pilDetail.setSellerId(seller.getSellerId());
                pilDetail.setMrp(seller.getSellerPrice() != null ? Double.valueOf(seller.getSellerPrice()) : pilDetail.getPrice());
                pilDetail.setDiscount(seller.getDiscount() != null ? Double.valueOf(seller.getDiscount()) : null);
                ((ProductDetailActivity) activity).addToBag(pilDetail, "sellerBuyNow");
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the size of the copied list, which only swap changes.
        return sellerList != null ? sellerList.size() : 0;
    }

    /**
     * Looks up the row's views once when the row is inflated, so each later bind only sets values
     * on them.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewSellerName, textViewOfferPrice, textViewMrp, textViewDiscount, textViewStock, textViewShippingCharges, textViewTotalReviews;
        public RatingBar ratingBar;
        public Button btnAddToCart, btnBuyNow;

        public CustomViewHolder(View view) {
            super(view);

            this.textViewSellerName = (TextView) view.findViewById(R.id.txt_seller_name);
            this.textViewOfferPrice = (TextView) view.findViewById(R.id.txt_offer_price);
            this.textViewMrp = (TextView) view.findViewById(R.id.txt_mrp);
            this.textViewDiscount = (TextView) view.findViewById(R.id.txt_discount);
            this.textViewStock = (TextView) view.findViewById(R.id.txt_stock);
            this.textViewShippingCharges = (TextView) view.findViewById(R.id.txt_seller_shipping_charges);
            this.textViewTotalReviews = (TextView) view.findViewById(R.id.txt_seller_total_reviews);
            this.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar_total);
            this.btnAddToCart = (Button) view.findViewById(R.id.btn_add_to_cart_seller);
            this.btnBuyNow = (Button) view.findViewById(R.id.btn_buy_now_seller);
        }
    }
}
