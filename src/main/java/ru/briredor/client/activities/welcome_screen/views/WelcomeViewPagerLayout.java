/*
 * A ViewPager that installs a WelcomeAdapter when inflated and forwards each selected page
 * position to a single Callback. The listener is added in the constructor, so later setup only
 * needs setCallback, and each call replaces the previous callback.
 */
package ru.briredor.client.activities.welcome_screen.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Страницы приветствия. Сообщает, на какую страницу перелистнули.
 */
public class WelcomeViewPagerLayout extends ViewPager {

    private Callback callback;

    public WelcomeViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new WelcomeAdapter(context));
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages selected before setCallback are not reported.
                if (callback != null) {
                    callback.onScrollToPosition(position);
                }
            }
        });
    }

    /**
     * Passing null stops the reports again.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onScrollToPosition(int position);
    }
}
