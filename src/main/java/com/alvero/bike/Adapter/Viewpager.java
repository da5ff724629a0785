/*
 * Pages Home's offers. getCount is the list size, and instantiateItem inflates page_offer, fills
 * the heading and picture from the offer at that position and adds the page to the container. The
 * page view itself serves as the key object, so isViewFromObject compares by identity and
 * destroyItem removes that same view. Every page's tap calls back into the Home it was given.
 */
package com.alvero.bike.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.bike.Activity.Home;
import com.alvero.bike.Activity.Offer_bean;
import com.alvero.bike.Other.ImageLoader;
import com.alvero.bike.R;

import java.util.ArrayList;

/**
 * Home's offer pager: one page an offer, its picture and heading; a tap opens the offers.
 */
public class Viewpager extends PagerAdapter {

    Context context;
    ArrayList<Offer_bean> all_offer;
    Home home;
    private final LayoutInflater mInflater;
    ImageLoader imageLoader;

    public Viewpager(Context context, ArrayList<Offer_bean> all_offer, Home home) {
        this.context = context;
        this.all_offer = all_offer;
        this.home = home;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return all_offer.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.page_offer, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.page_offer_image);
        TextView heading = (TextView) view.findViewById(R.id.page_offer_heading);

        heading.setText(all_offer.get(position).getHeading());
        imageLoader.DisplayImage(all_offer.get(position).getBikeimgs(), image);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same call is made whatever the page, so Home does not learn which offer was
                // tapped.
                home.click_pager();
            }
        });
        // The adapter must add the page itself. The ViewPager only receives the returned key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key passed back is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
