/*
 * Feeds a ViewPager a fixed run of eight welcome pages, each inflated from its own layout
 * resource. The pager calls instantiateItem to add a page view to its container and destroyItem to
 * remove it again. The returned View serves as the page's key object, which isViewFromObject
 * matches. getCount must stay equal to the number of position branches in instantiateItem.
 */
package ru.briredor.client.activities.welcome_screen.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.briredor.client.R;

public class WelcomeAdapter extends PagerAdapter {

    /**
     * Used only to obtain a LayoutInflater when each page is created.
     */
    private Context context;

    public WelcomeAdapter(Context context) {
        this.context = context;
        // No ViewPager has this adapter yet at this point, so no observer reacts to this call.
        notifyDataSetChanged();
    }


    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout;

        // Positions 0 to 7 map in order to welcome_one through welcome_eight. The inflated view is
        // attached to the pager's container here, because PagerAdapter leaves adding the page to
        // the adapter.
        if (position == 0) {
            // With a null root, layout parameters declared on the XML root are not built against
            // the pager. addView then gives the view default parameters.
            layout = inflater.inflate(R.layout.welcome_one, null);
            collection.addView(layout);
        } else if (position == 1) {
            layout = inflater.inflate(R.layout.welcome_two, null);
            collection.addView(layout);
        } else if (position == 2) {
            layout = inflater.inflate(R.layout.welcome_three, null);
            collection.addView(layout);
        } else if (position == 3) {
            layout = inflater.inflate(R.layout.welcome_four, null);
            collection.addView(layout);
        } else if (position == 4) {
            layout = inflater.inflate(R.layout.welcome_five, null);
            collection.addView(layout);
        } else if (position == 5) {
            layout = inflater.inflate(R.layout.welcome_six, null);
            collection.addView(layout);
        } else if (position == 6) {
            layout = inflater.inflate(R.layout.welcome_seven, null);
            collection.addView(layout);
        } else if (position == 7) {
            layout = inflater.inflate(R.layout.welcome_eight, null);
            collection.addView(layout);
        } else {
            // Any position outside 0..7 fails hard, for example position 8 if getCount were raised
            // without adding a branch.
            throw new RuntimeException("Not found page from WelcomeAdapter");
        }

        // The View itself is the key object that destroyItem and isViewFromObject receive later.
        return layout;
    }

    // Заставляет ViewPager пересоздавать страницы при notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Takes back the view added in instantiateItem, relying on the key object being that same
        // View.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return 8;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
