/*
 * Hosts a horizontal carousel of user profile previews: init inflates the layout into this view,
 * gives its RecyclerView a CarouselLayoutManager with a zoom post-layout listener and a
 * CenterScrollListener, and attaches a PreviewUserProfilesAdapter. Changes of the centred item and
 * the adapter's near-end and avatar-click events are all forwarded to a single Callback, which may
 * be set at any time and is skipped while null. setData hands the list straight to the adapter,
 * which copies it.
 */
package ru.briredor.client.tools.views.photos_view.preview_user_profile_view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;

import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.PreviewUserProfile;

public class PreviewUserProfilesView extends RelativeLayout {
    private RecyclerView recyclerView;
    private PreviewUserProfilesAdapter adapter;
    private Callback callback;

    public PreviewUserProfilesView(Context context) {
        super(context);
        // Every constructor calls init, so the adapter exists before setData can be called.
        init();
    }

    public PreviewUserProfilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewUserProfilesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PreviewUserProfilesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setData(List<PreviewUserProfile> usersList) {
        adapter.setData(usersList);
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to this view, which is why
        // findViewById below can find the RecyclerView.
        layoutInflater.inflate(R.layout.people_recycler_view, this);

        CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int adapterPosition) {
                if (callback != null) {
                    callback.onScrollNewPosition(adapterPosition);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of itself when items change.
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new CenterScrollListener());

        adapter = new PreviewUserProfilesAdapter(getContext());

        // This listener only relays to callback, read when an event fires, so a callback set after
        // init still receives events.
        adapter.setRecyclerListener(new PreviewUserProfilesAdapter.RecyclerListener() {
            @Override
            public void onScrollAlmostToTheEnd(int position) {
                if (callback != null) {
                    callback.onScrollAlmostToTheEnd(position);
                }
            }

            @Override
            public void onAvatarClick(long userId) {
                if (callback != null) {
                    callback.onAvatarClick(userId);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onScrollNewPosition(int adapterPosition);
        void onScrollAlmostToTheEnd(int position);
        void onAvatarClick(long userId);
    }
}
