/*
 * A pager adapter that shows one image page per URL string, loading each with Glide into either a
 * plain ImageView or one with its top corners rounded. setPages replaces the list and the rounded
 * flag, then notifies the pager. Because getItemPosition returns POSITION_NONE, each notification
 * makes the pager remove its live pages through destroyItem and rebuild them through
 * instantiateItem.
 */
package ru.briredor.client.tools.views.photos_view;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;

class PhotosPagerAdapter extends PagerAdapter {

    private List<String> pages = new ArrayList<>();
    private boolean rounded;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String urlPhoto = pages.get(position);
        Random random = new Random();
        final ImageView imageView = getImageView();
        // The random signature gives each load a new cache key, so Glide does not reuse a cached
        // result for this URL. On a failed load, the cafe profile drawable is shown.
        Glide.with(MApp.getApp()).load(urlPhoto).signature(new StringSignature(String.valueOf(random.nextInt()))).centerCrop()
                .placeholder(VectorDrawableCompat.create(MApp.getApp().getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.mbc_cafe_profile)
                .into(imageView);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    public void setPages(List<String> pages, boolean rounded) {
        // An empty list gets one empty URL, so the pager still has a single page. The caller's
        // list is changed in place, so it must be mutable.
        if (pages.isEmpty()) {
            pages.add("");
        }
        this.pages = pages;
        this.rounded = rounded;
        notifyDataSetChanged();
    }

    private ImageView getImageView(){
        final ImageView imageView;
        // rounded is read each time a page is built, so the flag given to setPages applies to the
        // pages rebuilt after notifyDataSetChanged.
        if (rounded){
            imageView = new RoundingSelectedCornersInTheImageView(MApp.getApp());
            ((RoundingSelectedCornersInTheImageView)imageView).setParams(true, true, false, false);
        } else {
            imageView = new ImageView(MApp.getApp());
        }
        return imageView;
    }

}
