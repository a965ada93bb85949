/*
 * Lists search strings and shows a separate empty-state label when there are none. Tapping a row
 * opens the product list filtered and titled by that string, then closes the current screen.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.model.FilterApply;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.CustomViewHolder>{

    private List<String> searches   = new ArrayList<>();
    private Activity    activity;
    /**
     * Supplied by the caller. swap shows or hides it depending on whether the new list has items.
     */
    private TextView    txtEmpty;

    public SearchAdapter(Activity activity, TextView txtEmpty){
        this.activity        = activity;
        this.txtEmpty        = txtEmpty;
    }

    /**
     * Clears first, so a null or empty list both empties the rows and shows the label. Setting the
     * label INVISIBLE when results exist keeps its space in the layout.
     */
    public void swap(List<String> searches){
        this.searches.clear();

        if(searches != null && searches.size() > 0){
            this.searches.addAll(searches);
            this.txtEmpty.setVisibility(View.INVISIBLE);
        }else{
            this.txtEmpty.setVisibility(View.VISIBLE);
        }

        notifyDataSetChanged();
    }



    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder,  int position){

        // Final so the click listener sends the string bound to this row.
        final String search = searches.get(position);

        if(search != null){
            holder.txtSearchName.setText(search);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The string becomes the FilterApply search key and the title as it is, without
                // the URL decoding applied to promotion search keys.
                Intent intent = new Intent(activity, ProductListActivity.class);
                FilterApply filterApply = new FilterApply();

                ArrayList<String> filterList = new ArrayList<>();
                filterList.add(search);
                filterApply.setSearchKey(search);

                intent.putExtra("filterApply", new Gson().toJson(filterApply));
                intent.putExtra("titile", search);

                activity.startActivity(intent);
                // finish() removes this screen from the back stack, so pressing back from the
                // product list skips it.
                activity.finish();
            }
        });

    }


    @Override
    public int getItemCount() {
        return searches != null ? searches.size() : 0;
    }

    /**
     * Static. It caches the row's text, icon and the LinearLayout that takes the click.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder  {


        public TextView txtSearchName;
        public ImageView imgHasMore;

        public LinearLayout cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtSearchName         = (TextView) itemView.findViewById(R.id.txt_search_name);
            imgHasMore            = (ImageView) itemView.findViewById(R.id.img_has_more);

            cardView              = (LinearLayout) itemView.findViewById(R.id.card_view);
        }
    }
}
