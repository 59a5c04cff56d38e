/*
 * A RelativeLayout tab that builds its children in code: a centred icon and a small pin image in
 * the top-right corner that starts hidden. Every constructor runs init, so both child views exist
 * however the tab is created. setup stores the unselected and selected drawable resources and
 * shows the unselected one, setSelected switches between the two, and setPin shows or hides the
 * pin. setup has to run before setSelected, or both resource fields are still 0.
 */
package ru.briredor.client.activities.main;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.briredor.client.R;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class MainTab extends RelativeLayout {

    private ImageView greenPin;
    private AppCompatImageView imageIcon;
    private int unselectedImageRes;
    private int selectedImageRes;

    public MainTab(Context context) {
        super(context);
        init();
    }

    @SuppressWarnings("unused")
    public MainTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("unused")
    public MainTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("unused")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MainTab(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        imageIcon = new AppCompatImageView(getContext());
        // The icon keeps its natural size and stays centred whatever size the tab has.
        LayoutParams lp = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        imageIcon.setLayoutParams(lp);

        greenPin = new ImageView(getContext());
        // 20 is in dp and is turned into pixels by the screen density: at density 2.0 the pin is
        // 40 by 40 px, and the int cast drops any fraction.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (20 * getContext().getResources().getDisplayMetrics().density), (int) (20 * getContext().getResources().getDisplayMetrics().density));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A right margin of 20dp moves the pin in from the tab's right edge, while the top rule
        // keeps it on the top edge.
        params.setMargins(0, 0, (int) (20 * getContext().getResources().getDisplayMetrics().density), 0);
        greenPin.setLayoutParams(params);
        ResourceHelper.setVectorSource(greenPin, R.drawable.green_pin);

        // The pin stays hidden until setPin(true) is called.
        greenPin.setVisibility(View.GONE);

        // The pin is added after the icon, so it is drawn on top where the two overlap.
        addView(imageIcon);
        addView(greenPin);
    }

    public void setup(int unselectedImageRes, int selectedImageRes){
        this.unselectedImageRes = unselectedImageRes;
        this.selectedImageRes = selectedImageRes;
        // Shows the unselected image straight away, so a tab that has been set up is never left
        // without an icon.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected){
        if(selected){
            ResourceHelper.setVectorSource(imageIcon, selectedImageRes);
        } else {
            ResourceHelper.setVectorSource(imageIcon, unselectedImageRes);
        }
    }

    public void setPin(boolean isShowPin) {
        if(isShowPin) {
            greenPin.setVisibility(View.VISIBLE);
        }
        else {
            greenPin.setVisibility(View.GONE);
        }
    }
}
