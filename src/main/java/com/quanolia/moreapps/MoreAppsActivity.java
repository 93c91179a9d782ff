/*
 * Shows the ads stored in AdManager as a vertical list, one row per item with icon, name, company,
 * category, description and a horizontal strip of screenshots. ItemsAdapter reads the AdManager
 * singleton list at every count and bind call without copying it, so items must be added there
 * before the list is shown. Each row builds its own PicturesAdapter over that item's picture list.
 * The see-more button opens the item's store page, and the back button closes the activity.
 */
package com.quanolia.moreapps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MoreAppsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // setHasFixedSize tells the RecyclerView that changes to adapter content do not alter its
        // own size, which lets it skip relayout of itself on such changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new ItemsAdapter());
    }

    /**
     * Row positions map one-to-one onto indexes of AdManager's list, so position 0 is the first
     * item added.
     */
    public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
            return new RegularViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hol, final int position) {
            RegularViewHolder holder = (RegularViewHolder)hol;

            // get(position) relies on the list being at least as long as getItemCount reported;
            // the same live list serves both calls.
            final AdItem adItem = AdManager.getInstance().getAdItems().get(position);
            holder.appIconImageView.setImageResource(adItem.getIcon());

            holder.appNameTextView.setText(adItem.getAppName());
            holder.companyNameTextView.setText(adItem.getCompanyName());
            holder.categoryNameTextView.setText(adItem.getCategoryName());

            holder.descriptionTextView.setText(adItem.getDescription());

            // A new horizontal layout manager and PicturesAdapter are set on every bind because
            // row views are recycled, and reusing a row for another item must replace the previous
            // item's screenshots.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MoreAppsActivity.this, LinearLayoutManager.HORIZONTAL, false);
            holder.imagesRecyclerView.setHasFixedSize(true);
            holder.imagesRecyclerView.setLayoutManager(linearLayoutManager);
            holder.imagesRecyclerView.setAdapter(new PicturesAdapter(adItem));

            holder.seeMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open the store app, falling back to the web page
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + adItem.getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + adItem.getPackageName())));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return AdManager.getInstance().getAdItems().size();
        }

        /**
         * Caches the row's child views once at creation, so binding does not repeat findViewById
         * lookups.
         */
        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView appIconImageView;
            TextView appNameTextView;
            TextView companyNameTextView;
            TextView categoryNameTextView;

            TextView descriptionTextView;

            View seeMoreButton;
            RecyclerView imagesRecyclerView;

            RegularViewHolder(View itemView) {
                super(itemView);
                appIconImageView = (ImageView) itemView.findViewById(R.id.appIconImageView);
                appNameTextView = (TextView) itemView.findViewById(R.id.appNameTextView);
                companyNameTextView = (TextView) itemView.findViewById(R.id.companyNameTextView);
                categoryNameTextView = (TextView) itemView.findViewById(R.id.categoryNameTextView);

                descriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);

                seeMoreButton = itemView.findViewById(R.id.seeMoreButton);
                imagesRecyclerView = (RecyclerView) itemView.findViewById(R.id.imagesRecyclerView);
            }
        }
    }
    /**
     * Adapter for one row's screenshot strip; it keeps the AdItem it was built with and reads that
     * item's picture list live, one strip entry per resource id.
     */
    public class PicturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private AdItem adItem;

        public PicturesAdapter(AdItem adItem) {
            this.adItem = adItem;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_row, parent, false);
            return new RegularViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hol, final int position) {
            RegularViewHolder holder = (RegularViewHolder)hol;

            // The value at this position is a drawable resource id, as added by AdItemFactory, and
            // is shown directly.
            int image = adItem.getPictures().get(position);

            holder.imageView.setImageResource(image);
        }

        @Override
        public int getItemCount() {
            return adItem.getPictures().size();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            RegularViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView)itemView.findViewById(R.id.imageView);
            }
        }
    }

}
