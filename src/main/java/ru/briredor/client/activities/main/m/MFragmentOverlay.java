/*
 * Shows an overlay with a cafe/people toggle and a map/list toggle, and keeps the whole selection
 * in view visibilities rather than fields. For the category, the tapped text view is hidden and
 * its selected indicator shown. For the mode, a visible buttonList means map mode, while list mode
 * shows whichever of buttonPeopleMap or buttonCafeMap matches the category. Click handlers change
 * visibilities and then call Callback.conditionButtonChange, whose receiver can read the new state
 * through getButtonCondition or getCafeOrPeopleCondition; updateSelected sets the same state from
 * code without notifying.
 */
package ru.briredor.client.activities.main.m;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.tools.draw.RoundedWhiteBackground;

public class MFragmentOverlay extends RelativeLayout {

    private LinearLayout layoutCoffeeOrPeople;
    private ImageView buttonPeopleMap;
    private ImageView buttonCafeMap;
    private ImageView buttonList;
    private TextView viewCafeSelected;
    private TextView viewPeopleSelected;
    private TextView buttonCafe;
    private TextView buttonPeople;

    private Callback callback;

    public enum CafeOrPeople {Cafe, People}

    public enum MapOrList {Map, List}

    /**
     * Combines both toggles into the single value returned by getButtonCondition.
     */
    public enum ConditionButton {cafeAndMap, cafeAndList, peopleAndMap, peopleAndList}

    public MFragmentOverlay(Context context) {
        super(context);
        init();
    }

    public MFragmentOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MFragmentOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MFragmentOverlay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.m_fragment_overlay, this);

        layoutCoffeeOrPeople = (LinearLayout) findViewById(R.id.layout_coffee_or_people);
        layoutCoffeeOrPeople.setBackgroundDrawable(new RoundedWhiteBackground(10));
        buttonPeopleMap = (ImageView) findViewById(R.id.button_people_map);
        buttonCafeMap = (ImageView) findViewById(R.id.button_cafe_map);
        buttonList = (ImageView) findViewById(R.id.button_list);
        // Names and ids pair crosswise: the selected indicators come from ids named button_*, and
        // the clickable buttonCafe and buttonPeople from text_view_* ids.
        viewCafeSelected = (TextView) findViewById(R.id.button_coffee);
        viewPeopleSelected = (TextView) findViewById(R.id.button_people);
        buttonCafe = (TextView) findViewById(R.id.text_view_coffee);
        buttonPeople = (TextView) findViewById(R.id.text_view_people);

        buttonPeopleMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a callback is set, every click in this overlay is ignored and no
                // visibility changes.
                if (callback != null) {
                    buttonPeopleMap.setVisibility(GONE);
                    buttonCafeMap.setVisibility(GONE);
                    buttonList.setVisibility(VISIBLE);
                    callback.conditionButtonChange();
                }
            }
        });

        // Both map buttons have the same effect: switch to map mode by hiding both and showing
        // buttonList.
        buttonCafeMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    buttonPeopleMap.setVisibility(GONE);
                    buttonCafeMap.setVisibility(GONE);
                    buttonList.setVisibility(VISIBLE);
                    callback.conditionButtonChange();
                }
            }
        });

        buttonList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    buttonList.setVisibility(GONE);
                    // A hidden buttonCafe means cafe is currently selected, so list mode shows the
                    // cafe variant of the map button.
                    if (buttonCafe.getVisibility() == GONE) {
                        buttonPeopleMap.setVisibility(GONE);
                        buttonCafeMap.setVisibility(VISIBLE);
                    } else {
                        buttonPeopleMap.setVisibility(VISIBLE);
                        buttonCafeMap.setVisibility(GONE);
                    }
                    callback.conditionButtonChange();
                }
            }
        });

        buttonCafe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    buttonCafe.setVisibility(GONE);
                    viewCafeSelected.setVisibility(VISIBLE);
                    buttonPeople.setVisibility(VISIBLE);
                    viewPeopleSelected.setVisibility(GONE);
                    // Only in list mode, when a map button is visible, is that button swapped to
                    // the cafe variant; in map mode buttonList stays as it is.
                    if (buttonPeopleMap.getVisibility() == VISIBLE || buttonCafeMap.getVisibility() == VISIBLE) {
                        buttonPeopleMap.setVisibility(GONE);
                        buttonCafeMap.setVisibility(VISIBLE);
                    }
                    callback.conditionButtonChange();
                }
            }
        });

        buttonPeople.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    buttonPeople.setVisibility(GONE);
                    viewPeopleSelected.setVisibility(VISIBLE);
                    buttonCafe.setVisibility(VISIBLE);
                    viewCafeSelected.setVisibility(GONE);
                    // Same rule as for cafe: in list mode the visible map button becomes the
                    // people variant, and map mode is left alone.
                    if (buttonPeopleMap.getVisibility() == VISIBLE || buttonCafeMap.getVisibility() == VISIBLE) {
                        buttonPeopleMap.setVisibility(VISIBLE);
                        buttonCafeMap.setVisibility(GONE);
                    }
                    callback.conditionButtonChange();
                }
            }
        });


    }

    /**
     * For example (People, List) leaves only buttonPeopleMap visible and marks people selected,
     * while Map hides both map buttons whatever the category. A null mapOrList leaves the mode
     * buttons untouched. A null cafeOrPeople throws, but only after the mode buttons have been
     * changed.
     */
    public void updateSelected(CafeOrPeople cafeOrPeople, MapOrList mapOrList) {
        if (mapOrList == MapOrList.Map) {
            buttonPeopleMap.setVisibility(GONE);
            buttonCafeMap.setVisibility(GONE);
            buttonList.setVisibility(VISIBLE);
        } else if (mapOrList == MapOrList.List) {
            if (cafeOrPeople == CafeOrPeople.People){
                buttonPeopleMap.setVisibility(VISIBLE);
                buttonCafeMap.setVisibility(GONE);
                buttonList.setVisibility(GONE);
            } else {
                buttonPeopleMap.setVisibility(GONE);
                buttonCafeMap.setVisibility(VISIBLE);
                buttonList.setVisibility(GONE);
            }
        }

        if (cafeOrPeople == CafeOrPeople.Cafe) {
            buttonCafe.setVisibility(GONE);
            viewCafeSelected.setVisibility(VISIBLE);
            buttonPeople.setVisibility(VISIBLE);
            viewPeopleSelected.setVisibility(GONE);
        } else if (cafeOrPeople == CafeOrPeople.People) {
            buttonCafe.setVisibility(VISIBLE);
            viewCafeSelected.setVisibility(GONE);
            buttonPeople.setVisibility(GONE);
            viewPeopleSelected.setVisibility(VISIBLE);
        } else {
            throw new RuntimeException("WTF?");
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Map mode is recognised by both map buttons being hidden, and the category by
     * viewCafeSelected; any state in which the cafe indicator is not visible counts as people.
     */
    public ConditionButton getButtonCondition() {
        if (viewCafeSelected.getVisibility() == VISIBLE) {
            if (buttonPeopleMap.getVisibility() != VISIBLE &&
                    buttonCafeMap.getVisibility() != VISIBLE) {
                return ConditionButton.cafeAndMap;
            } else {
                return ConditionButton.cafeAndList;
            }
        } else {
            if (buttonPeopleMap.getVisibility() != VISIBLE &&
                    buttonCafeMap.getVisibility() != VISIBLE) {
                return ConditionButton.peopleAndMap;
            } else {
                return ConditionButton.peopleAndList;
            }
        }
    }

    public boolean getCafeOrPeopleCondition(){
        // Returns true when people is selected and false when the cafe indicator is visible.
        return viewCafeSelected.getVisibility() == VISIBLE ? false : true;
    }

    /**
     * The notification carries no arguments; receivers query the getters above for the new state.
     */
    public interface Callback {
        void conditionButtonChange();
    }

}
