/*
 * Shows one pin as a speech-bubble card: a round avatar, the first name followed by language flag
 * images, a date, a 150dp photo strip and a message. Every constructor runs init, which creates
 * the nested layouts, then the child views, then nests them, so the whole tree exists before
 * setPin is called. setPin fills the views and can be called again for another pin, overwriting
 * their content and rebuilding the flags. Taps on the PinView itself go to the close listener,
 * while avatar taps report the userID stored by the last setPin.
 */
package ru.briredor.client.activities.view_pin.pin_view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.pins.Pin;
import ru.briredor.client.tools.date_format_helper.DateFormatHelper;
import ru.briredor.client.tools.views.flag_text.FlagImageView;
import ru.briredor.client.tools.views.photos_view.PhotosView;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.uitools.touchable.TouchableRelativeLayout;

public class PinView extends RelativeLayout {

    /**
     * Both listeners are optional; each click handler checks for null and does nothing when no
     * listener is set.
     */
    private TouchUserAvatarClickListener touchUserAvatarClickListener;
    private CloseButtonClickListener closeButtonClickListener;

    /**
     * Set by setPin and read only when the avatar is tapped, so a tap before any setPin reports 0.
     */
    private long userID;

    private ImageView avatar;
    private TextView name;
    private TextView message;
    private TextView date;
    private TouchableRelativeLayout container;
    private LinearLayout mainLinearLayout;
    private LinearLayout profileLinearLayout;
    private LinearLayout nameAndLangLinearLayout;
    private LinearLayout nameAndDateLinearLayout;
    private PhotosView photosView;

    public PinView(Context context) {
        super(context);
        init();
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only available from API 21, because the four-argument RelativeLayout constructor it calls
     * exists only from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Can be called repeatedly: texts and images are replaced, and addFlags clears the previous
     * pin's flags before adding new ones.
     */
    public void setPin(@NonNull Pin pin) {
        addAvatar(pin.getUserAvatarUrl());
        userID = pin.getUserID();
        setImages(pin.getUserPhotosUrl());
        addName(pin.getFirstName());
        addDate(pin.getCreatedOn());
        addMessage(pin.getText());
        addFlags(pin.getLangPaths());
    }

    private void setImages(@NonNull List<String> images) {
        photosView.setImages(images, true);
    }

    /**
     * The order is required: addViewsInLayouts uses the fields both create methods assign, and
     * would fail on null views if it ran earlier.
     */
    private void init() {
        createLayouts();
        createViews();
        addViewsInLayouts();
    }

    private void createLayouts() {
        // The PinView itself is a full-size backdrop in the pin_view_background color, and the
        // card sits centered on it.
        setBackgroundColor(getResources().getColor(R.color.pin_view_background));

        // A tap on the backdrop is treated as a close request.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.closeButtonClick();
                }
            }
        });
        // The card spans the full width and is centered; its height follows its content.
        LayoutParams layoutParams
                = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);

        container = new TouchableRelativeLayout(getContext());
        container.setLayoutParams(layoutParams);
        // Dp values become pixels by multiplying by the screen density and truncating, e.g. 22dp
        // at density 2.625 gives 57.75, stored as 57 px of side padding.
        container.setPadding((int) (22f * MApp.getApp().getResources().getDisplayMetrics().density),
                0,
                (int) (22f * MApp.getApp().getResources().getDisplayMetrics().density),
                0);

        mainLinearLayout = new LinearLayout(getContext());
        mainLinearLayout.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // The 32dp bottom padding exceeds the others because PinViewDrawable ends its bubble 12dp
        // above the bottom and uses that strip for the tail, so this padding keeps the message
        // above the tail.
        mainLinearLayout.setPadding((int) (20f * MApp.getApp().getResources().getDisplayMetrics().density),
                (int) (22f * MApp.getApp().getResources().getDisplayMetrics().density),
                (int) (20f * MApp.getApp().getResources().getDisplayMetrics().density),
                (int) (32f * MApp.getApp().getResources().getDisplayMetrics().density)
        );

        // Avatar on the left, the name/flags/date column to its right; the 10dp bottom padding
        // separates this row from the photo strip.
        profileLinearLayout = new LinearLayout(getContext());
        profileLinearLayout.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        profileLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        profileLinearLayout.setPadding(0, 0, 0, (int) (10 * getContext().getResources().getDisplayMetrics().density));

        // Vertical column holding the name-and-flags row above the date.
        nameAndDateLinearLayout = new LinearLayout(getContext());
        nameAndDateLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameAndDateLinearLayout.setLayoutParams(params);

        // Horizontal row whose first child is the name; addFlags relies on that index when it
        // strips old flags.
        nameAndLangLinearLayout = new LinearLayout(getContext());
        nameAndLangLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameAndLangLinearLayout.setLayoutParams(params1);
    }

    private void createViews() {
        // 40dp square avatar; the click handler reads userID at tap time, so it reports the pin
        // last passed to setPin.
        avatar = new RoundingAllCornersInTheImageView(getContext());
        avatar.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (40f * MApp.getApp().getResources().getDisplayMetrics().density),
                (int) (40f * MApp.getApp().getResources().getDisplayMetrics().density)));
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touchUserAvatarClickListener != null) {
                    touchUserAvatarClickListener.touchUserAvatar(userID);
                }
            }
        });

        // 10dp left padding separates the name from the avatar and 5dp right padding separates it
        // from the first flag.
        name = new General1TextView(getContext());
        name.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        name.setPadding((int) (10f * MApp.getApp().getResources().getDisplayMetrics().density), 0,
                (int) (5f * MApp.getApp().getResources().getDisplayMetrics().density), 0);

        date = new Label1TextView(getContext());
        date.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        date.setPadding((int) (10f * MApp.getApp().getResources().getDisplayMetrics().density), 0,
                (int) (10f * MApp.getApp().getResources().getDisplayMetrics().density), 0);

        // Fixed 150dp high photo strip filling the card width.
        photosView = new PhotosView(getContext());
        photosView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (150f * MApp.getApp().getResources().getDisplayMetrics().density)
                ));

        message = new General2TextView(getContext());
        message.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        message.setPadding(0, (int) (10 * getContext().getResources().getDisplayMetrics().density), 0, 0);
        // Long messages show four lines; the scrolling movement method lets the user scroll the
        // remaining text inside the view.
        message.setMaxLines(4);
        message.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Builds the tree bottom up; insertion order fixes the visual order, and name is added first
     * to nameAndLangLinearLayout so it sits at index 0.
     */
    private void addViewsInLayouts() {
        nameAndLangLinearLayout.addView(name);
        nameAndDateLinearLayout.addView(nameAndLangLinearLayout);
        nameAndDateLinearLayout.addView(date);
        profileLinearLayout.addView(avatar);
        profileLinearLayout.addView(nameAndDateLinearLayout);
        mainLinearLayout.addView(profileLinearLayout);
        mainLinearLayout.addView(photosView);
        mainLinearLayout.addView(message);
        // The bubble shape is the card's background, so it stretches to whatever size the content
        // gives mainLinearLayout.
        mainLinearLayout.setBackgroundDrawable(new PinViewDrawable());
        container.addView(mainLinearLayout);
        this.addView(container);
    }

    private void addName(String name) {
        this.name.setText(name);
    }

    /**
     * Passes the TextView itself rather than a string, so the helper decides how the date is
     * written into it.
     */
    private void addDate(Calendar date) {
        DateFormatHelper.formatOrderArrivalDateWithPlaceholders(this.date, date);
    }

    private void addMessage(String message) {
        this.message.setText(message);
    }

    /**
     * Uses the application context, so the load is not bound to an activity lifecycle; the loading
     * vector shows while the image loads and the error vector replaces it if the load fails.
     */
    private void addAvatar(String avatar) {
        Glide.with(MApp.getApp())
                .load(avatar)
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(MApp.getApp().getResources(),
                        R.drawable.loading_drawable, null))
                .error(VectorDrawableCompat.create(MApp.getApp().getResources(),
                        R.drawable.error_drawable, null))
                .into(this.avatar);
    }

    /**
     * Flags are rebuilt on each call, one FlagImageView per path, in list order after the name.
     */
    private void addFlags(List<String> langPath) {
        // Keeps child 0, the name, and removes everything after it. On the first call the count is
        // 1, so zero views are removed; after a pin with two flags the count is 3 and both flags
        // at indices 1 and 2 are removed.
        nameAndLangLinearLayout.removeViews(1, nameAndLangLinearLayout.getChildCount() - 1);
        for (int i = 0; i < langPath.size(); i++) {
            ImageView imageFlag = new FlagImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (20 * getContext().getResources().getDisplayMetrics().density),
                    (int) (13 * getContext().getResources().getDisplayMetrics().density));
            // Each flag is 20x13dp with a 4dp top margin and a 4dp right margin, which spaces
            // consecutive flags apart.
            params.setMargins(0,
                    (int) (4 * getContext().getResources().getDisplayMetrics().density),
                    (int) (4 * getContext().getResources().getDisplayMetrics().density),
                    0);
            imageFlag.setLayoutParams(params);
            // Uses the view's own context, unlike the avatar load, which uses the application
            // context.
            Glide.with(getContext()).
                    load(langPath.get(i)).
                    centerCrop().
                    into(imageFlag);
            nameAndLangLinearLayout.addView(imageFlag);
        }
    }

    public void setCloseButtonClickListener(CloseButtonClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    public void setTouchUserAvatarClickListener(TouchUserAvatarClickListener touchUserAvatarClickListener) {
        this.touchUserAvatarClickListener = touchUserAvatarClickListener;
    }

    /**
     * Fired by any tap that reaches the backdrop around the card.
     */
    public interface CloseButtonClickListener {
        void closeButtonClick();
    }

    /**
     * Receives the userID from the most recent setPin.
     */
    public interface TouchUserAvatarClickListener {
        void touchUserAvatar(long userID);
    }
}
