/*
 * Binds user profile previews into avatar pages: each bind loads the avatar with Glide, may report
 * that the list end is near, and wires the avatar frame for click and drag. A click reports the
 * profile id; a long click starts a drag carrying the id as text, hides the avatar and passes the
 * frame as local state; when the drag ends, each frame's drag listener uses that state to show the
 * avatar again and rebinds every item. Events go to the RecyclerListener, and are dropped while
 * none is set.
 */
package ru.briredor.client.tools.views.photos_view.preview_user_profile_view;

import android.content.ClipData;
import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.PreviewUserProfile;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;

public class PreviewUserProfilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PreviewUserProfile> profileList = new ArrayList<>();
    private Context context;
    private RecyclerListener recyclerListener;

    public PreviewUserProfilesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.preview_user_profile_page, parent, false);
        return new UserProfileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        checkPosition(position);
        final PreviewUserProfile previewUserProfile = profileList.get(position);

        final UserProfileViewHolder viewHolder = (UserProfileViewHolder) holder;

        Glide
                .with(context)
                .load(previewUserProfile.getAvatar())
                .centerCrop()
                .placeholder(
                        VectorDrawableCompat.create(context.getResources(),
                                R.drawable.loading_drawable, null)
                )
                .error(R.drawable.maybeecoffee_image)
                .into(viewHolder.avatar);

        // The tag carries the user id to the long-click handler, which reads it from the view
        // rather than from this bind.
        viewHolder.avatarLayout.setTag(previewUserProfile.getId());
        viewHolder.avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerListener != null) {
                    recyclerListener.onAvatarClick(previewUserProfile.getId());
                }
            }
        });

        viewHolder.avatarLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The drag data is the user id from the tag, turned into a decimal string and
                // labelled "id".
                ClipData clipData = ClipData.newPlainText("id", v.getTag() + "");
                RoundingAllCornersInTheImageView avatar =
                        (RoundingAllCornersInTheImageView) v.findViewById(R.id.image_view_avatar);

                View.DragShadowBuilder dsb = new MyDragShadowBuilder(avatar);
                // The frame is passed as local state, which the drag-ended handler reads to find
                // the avatar hidden on the next line.
                v.startDrag(clipData, dsb, v, 0);
                avatar.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        viewHolder.avatarLayout.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Returning true for every event, including ACTION_DRAG_STARTED, keeps each bound
                // frame listening, so every one of them receives ACTION_DRAG_ENDED and repeats the
                // restore and the full rebind.
                if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    View view = (View) event.getLocalState();
                    RoundingAllCornersInTheImageView avatar =
                            (RoundingAllCornersInTheImageView) view.findViewById(R.id.image_view_avatar);
                    avatar.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    private void checkPosition(int position) {
        // Fires when the second-to-last item binds and passes the current count, e.g. with 10
        // items at position 8 with 10; with one item the target is -1 and it never fires, and it
        // fires again whenever that position is rebound.
        if (position == getItemCount() - 2 && recyclerListener != null) {
            recyclerListener.onScrollAlmostToTheEnd(getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return profileList.size();
    }

    public void setData(List<PreviewUserProfile> profileList) {
        this.profileList.clear();
        this.profileList.addAll(profileList);
        notifyDataSetChanged();
    }

    public void setRecyclerListener(RecyclerListener recyclerListener) {
        this.recyclerListener = recyclerListener;
    }

    private class UserProfileViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private FrameLayout avatarLayout;

        public UserProfileViewHolder(View v) {
            super(v);
            // The field is typed ImageView, but the cast requires the layout's view to be the
            // rounded image class.
            avatar = (RoundingAllCornersInTheImageView) v.findViewById(R.id.image_view_avatar);
            avatarLayout = (FrameLayout) v.findViewById(R.id.avatar_layout);
        }
    }

    public interface RecyclerListener {
        /**
         * Receives the item count at that moment, not a position.
         */
        void onScrollAlmostToTheEnd(int position);
        void onAvatarClick(long userId);
    }
}
