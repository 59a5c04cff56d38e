/*
 * Shows a welcome screen with a paged intro and a row of eight position pins, records which push
 * notification opened the app, and then hands control to the launcher activity. onCreate inflates
 * the layout, wires every view and listener in init, passes any intent extras to saveClickAction,
 * and finally calls goNextActivity, which starts the launcher and finishes this activity within
 * the same call. The pager callback keeps exactly one of the eight pins in its selected state for
 * positions 0 to 7. The static isFirstStart flag picks what the skip button does. The push and
 * welcome state lives in objects reached through MApp.cnt().
 */
package ru.briredor.client.activities.welcome_screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.launcher.LauncherActivity;
import ru.briredor.client.activities.welcome_screen.views.WelcomeViewPagerLayout;
import ru.briredor.client.app.MApp;
import ru.ixtalia.tools.log.ALog;
import ru.ixtalia.uitools.resources.ResourceHelper;

/**
 * Activity whose whole lifecycle here is one onCreate pass; it keeps references to its views only
 * so the listeners set in init can change them.
 */
public class WelcomeActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares it for the life of the process; it starts
     * true and nothing in this class assigns it, so the skip handler takes its first branch unless
     * some other code changes the value.
     */
    private static boolean isFirstStart = true;
    /**
     * The two layouts are alternated by the "further" click: welcomeLayout is hidden and
     * mainLayout is shown, so they are meant to occupy the same space one at a time.
     */
    private LinearLayout welcomeLayout;
    private LinearLayout mainLayout;
    private ImageView mbcLogo;
    /**
     * Pager view that reports the current page through its Callback; that callback is the only
     * place the pin visibilities change.
     */
    private WelcomeViewPagerLayout welcomeViewPagerLayout;
    private TextView textViewFurther;
    private TextView textViewMiss;
    /**
     * Eight selected/unselected pairs, one per pager position; each pair sits in the same spot and
     * is toggled so that only one image of the pair is visible.
     */
    private ImageView pinOneSelected;
    private ImageView pinOneUnelected;
    private ImageView pinTwoSelected;
    private ImageView pinTwoUnselected;
    private ImageView pinThreeSelected;
    private ImageView pinThreeUnselected;
    private ImageView pinFourSelected;
    private ImageView pinFourUnselected;
    private ImageView pinFiveSelected;
    private ImageView pinFiveUnselected;
    private ImageView pinSixSelected;
    private ImageView pinSixUnselected;
    private ImageView pinSevenSelected;
    private ImageView pinSevenUnselected;
    private ImageView pinEightSelected;
    private ImageView pinEightUnselected;

    /**
     * Order matters: setContentView must run before init, because init looks up every view by id
     * and would get null references otherwise.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);

        init();

        // Extras are present when the activity was opened from an intent that carried data, such
        // as a notification tap; on a plain launch getExtras returns null and saving is skipped.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            saveClickAction(extras);
        }
        // Called unconditionally, so the activity starts the launcher and closes right after
        // setup, whether or not extras were handled.
        goNextActivity();
    }

    /**
     * Looks up and configures every view in a fixed order; each lookup must succeed for the layout
     * in use, since the casts and later listener calls assume non-null views of the given types.
     */
    private void init() {
        welcomeLayout = (LinearLayout) findViewById(R.id.welcome_layout);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);

        // The logo and every pin image receive their drawables through
        // ResourceHelper.setVectorSource instead of from the layout.
        mbcLogo = (ImageView) findViewById(R.id.image_logo);
        ResourceHelper.setVectorSource(mbcLogo, R.drawable.login_logo);
        textViewFurther = (TextView) findViewById(R.id.further);
        // Switches from the welcome block to the main block; it only changes visibility and never
        // calls goNextActivity.
        textViewFurther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welcomeLayout.setVisibility(View.GONE);

                mainLayout.setVisibility(View.VISIBLE);

            }
        });

        // Each pin gets both drawables up front, one for its selected image and one for its
        // unselected image, so the pager callback only has to flip visibility later.
        pinOneSelected = (ImageView) findViewById(R.id.pin_one_selected);
        pinOneUnelected = (ImageView) findViewById(R.id.pin_one_unselected);
        ResourceHelper.setVectorSource(pinOneSelected, R.drawable.blue_pin_selected);
        ResourceHelper.setVectorSource(pinOneUnelected, R.drawable.blue_pin_unselected);
        pinTwoSelected = (ImageView) findViewById(R.id.pin_two_selected);
        pinTwoUnselected = (ImageView) findViewById(R.id.pin_two_unselected);
        ResourceHelper.setVectorSource(pinTwoSelected, R.drawable.blue_pin_selected);
        ResourceHelper.setVectorSource(pinTwoUnselected, R.drawable.blue_pin_unselected);
        pinThreeSelected = (ImageView) findViewById(R.id.pin_three_selected);
        pinThreeUnselected = (ImageView) findViewById(R.id.pin_three_unselected);
        ResourceHelper.setVectorSource(pinThreeSelected, R.drawable.blue_pin_selected);
        ResourceHelper.setVectorSource(pinThreeUnselected, R.drawable.blue_pin_unselected);
        pinFourSelected = (ImageView) findViewById(R.id.pin_four_selected);
        pinFourUnselected = (ImageView) findViewById(R.id.pin_four_unselected);
        ResourceHelper.setVectorSource(pinFourSelected, R.drawable.blue_pin_selected);
        ResourceHelper.setVectorSource(pinFourUnselected, R.drawable.blue_pin_unselected);
        pinFiveSelected = (ImageView) findViewById(R.id.pin_five_selected);
        pinFiveUnselected = (ImageView) findViewById(R.id.pin_five_unselected);
        ResourceHelper.setVectorSource(pinFiveSelected, R.drawable.blue_pin_selected);
        ResourceHelper.setVectorSource(pinFiveUnselected, R.drawable.blue_pin_unselected);
        pinSixSelected = (ImageView) findViewById(R.id.pin_six_selected);
        pinSixUnselected = (ImageView) findViewById(R.id.pin_six_unselected);
        ResourceHelper.setVectorSource(pinSixSelected, R.drawable.blue_pin_selected);
        ResourceHelper.setVectorSource(pinSixUnselected, R.drawable.blue_pin_unselected);
        pinSevenSelected = (ImageView) findViewById(R.id.pin_seven_selected);
        pinSevenUnselected = (ImageView) findViewById(R.id.pin_seven_unselected);
        ResourceHelper.setVectorSource(pinSevenSelected, R.drawable.blue_pin_selected);
        ResourceHelper.setVectorSource(pinSevenUnselected, R.drawable.blue_pin_unselected);
        pinEightSelected = (ImageView) findViewById(R.id.pin_eight_selected);
        pinEightUnselected = (ImageView) findViewById(R.id.pin_eight_unselected);
        ResourceHelper.setVectorSource(pinEightSelected, R.drawable.blue_pin_selected);
        ResourceHelper.setVectorSource(pinEightUnselected, R.drawable.blue_pin_unselected);

        welcomeViewPagerLayout = (WelcomeViewPagerLayout) findViewById(R.id.welcome_view_pager_layout);
        // The callback runs on each scroll report from the pager and redraws all sixteen pin
        // images, not just the pair that changed, so no earlier state is relied on.
        welcomeViewPagerLayout.setCallback(new WelcomeViewPagerLayout.Callback() {
            @Override
            public void onScrollToPosition(int position) {
                // Position n selects pin n+1: its selected image becomes VISIBLE and its
                // unselected image GONE, while the other seven pairs show their unselected image.
                // For example, position 2 makes pinThreeSelected visible and pinThreeUnselected
                // gone. Any position outside 0 to 7 matches no case, so the pins keep their
                // previous state.
                switch (position) {
                    // First page: pin one is highlighted; this is also the state to compare
                    // against when adding or removing pages, since each case must list all eight
                    // pairs.
                    case 0:
                        pinOneSelected.setVisibility(View.VISIBLE);
                        pinOneUnelected.setVisibility(View.GONE);
                        pinTwoSelected.setVisibility(View.GONE);
                        pinTwoUnselected.setVisibility(View.VISIBLE);
                        pinThreeSelected.setVisibility(View.GONE);
                        pinThreeUnselected.setVisibility(View.VISIBLE);
                        pinFourSelected.setVisibility(View.GONE);
                        pinFourUnselected.setVisibility(View.VISIBLE);
                        pinFiveSelected.setVisibility(View.GONE);
                        pinFiveUnselected.setVisibility(View.VISIBLE);
                        pinSixSelected.setVisibility(View.GONE);
                        pinSixUnselected.setVisibility(View.VISIBLE);
                        pinSevenSelected.setVisibility(View.GONE);
                        pinSevenUnselected.setVisibility(View.VISIBLE);
                        pinEightSelected.setVisibility(View.GONE);
                        pinEightUnselected.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        pinOneSelected.setVisibility(View.GONE);
                        pinOneUnelected.setVisibility(View.VISIBLE);
                        pinTwoSelected.setVisibility(View.VISIBLE);
                        pinTwoUnselected.setVisibility(View.GONE);
                        pinThreeSelected.setVisibility(View.GONE);
                        pinThreeUnselected.setVisibility(View.VISIBLE);
                        pinFourSelected.setVisibility(View.GONE);
                        pinFourUnselected.setVisibility(View.VISIBLE);
                        pinFiveSelected.setVisibility(View.GONE);
                        pinFiveUnselected.setVisibility(View.VISIBLE);
                        pinSixSelected.setVisibility(View.GONE);
                        pinSixUnselected.setVisibility(View.VISIBLE);
                        pinSevenSelected.setVisibility(View.GONE);
                        pinSevenUnselected.setVisibility(View.VISIBLE);
                        pinEightSelected.setVisibility(View.GONE);
                        pinEightUnselected.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        pinOneSelected.setVisibility(View.GONE);
                        pinOneUnelected.setVisibility(View.VISIBLE);
                        pinTwoSelected.setVisibility(View.GONE);
                        pinTwoUnselected.setVisibility(View.VISIBLE);
                        pinThreeSelected.setVisibility(View.VISIBLE);
                        pinThreeUnselected.setVisibility(View.GONE);
                        pinFourSelected.setVisibility(View.GONE);
                        pinFourUnselected.setVisibility(View.VISIBLE);
                        pinFiveSelected.setVisibility(View.GONE);
                        pinFiveUnselected.setVisibility(View.VISIBLE);
                        pinSixSelected.setVisibility(View.GONE);
                        pinSixUnselected.setVisibility(View.VISIBLE);
                        pinSevenSelected.setVisibility(View.GONE);
                        pinSevenUnselected.setVisibility(View.VISIBLE);
                        pinEightSelected.setVisibility(View.GONE);
                        pinEightUnselected.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        pinOneSelected.setVisibility(View.GONE);
                        pinOneUnelected.setVisibility(View.VISIBLE);
                        pinTwoSelected.setVisibility(View.GONE);
                        pinTwoUnselected.setVisibility(View.VISIBLE);
                        pinThreeSelected.setVisibility(View.GONE);
                        pinThreeUnselected.setVisibility(View.VISIBLE);
                        pinFourSelected.setVisibility(View.VISIBLE);
                        pinFourUnselected.setVisibility(View.GONE);
                        pinFiveSelected.setVisibility(View.GONE);
                        pinFiveUnselected.setVisibility(View.VISIBLE);
                        pinSixSelected.setVisibility(View.GONE);
                        pinSixUnselected.setVisibility(View.VISIBLE);
                        pinSevenSelected.setVisibility(View.GONE);
                        pinSevenUnselected.setVisibility(View.VISIBLE);
                        pinEightSelected.setVisibility(View.GONE);
                        pinEightUnselected.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        pinOneSelected.setVisibility(View.GONE);
                        pinOneUnelected.setVisibility(View.VISIBLE);
                        pinTwoSelected.setVisibility(View.GONE);
                        pinTwoUnselected.setVisibility(View.VISIBLE);
                        pinThreeSelected.setVisibility(View.GONE);
                        pinThreeUnselected.setVisibility(View.VISIBLE);
                        pinFourSelected.setVisibility(View.GONE);
                        pinFourUnselected.setVisibility(View.VISIBLE);
                        pinFiveSelected.setVisibility(View.VISIBLE);
                        pinFiveUnselected.setVisibility(View.GONE);
                        pinSixSelected.setVisibility(View.GONE);
                        pinSixUnselected.setVisibility(View.VISIBLE);
                        pinSevenSelected.setVisibility(View.GONE);
                        pinSevenUnselected.setVisibility(View.VISIBLE);
                        pinEightSelected.setVisibility(View.GONE);
                        pinEightUnselected.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        pinOneSelected.setVisibility(View.GONE);
                        pinOneUnelected.setVisibility(View.VISIBLE);
                        pinTwoSelected.setVisibility(View.GONE);
                        pinTwoUnselected.setVisibility(View.VISIBLE);
                        pinThreeSelected.setVisibility(View.GONE);
                        pinThreeUnselected.setVisibility(View.VISIBLE);
                        pinFourSelected.setVisibility(View.GONE);
                        pinFourUnselected.setVisibility(View.VISIBLE);
                        pinFiveSelected.setVisibility(View.GONE);
                        pinFiveUnselected.setVisibility(View.VISIBLE);
                        pinSixSelected.setVisibility(View.VISIBLE);
                        pinSixUnselected.setVisibility(View.GONE);
                        pinSevenSelected.setVisibility(View.GONE);
                        pinSevenUnselected.setVisibility(View.VISIBLE);
                        pinEightSelected.setVisibility(View.GONE);
                        pinEightUnselected.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        pinOneSelected.setVisibility(View.GONE);
                        pinOneUnelected.setVisibility(View.VISIBLE);
                        pinTwoSelected.setVisibility(View.GONE);
                        pinTwoUnselected.setVisibility(View.VISIBLE);
                        pinThreeSelected.setVisibility(View.GONE);
                        pinThreeUnselected.setVisibility(View.VISIBLE);
                        pinFourSelected.setVisibility(View.GONE);
                        pinFourUnselected.setVisibility(View.VISIBLE);
                        pinFiveSelected.setVisibility(View.GONE);
                        pinFiveUnselected.setVisibility(View.VISIBLE);
                        pinSixSelected.setVisibility(View.GONE);
                        pinSixUnselected.setVisibility(View.VISIBLE);
                        pinSevenSelected.setVisibility(View.VISIBLE);
                        pinSevenUnselected.setVisibility(View.GONE);
                        pinEightSelected.setVisibility(View.GONE);
                        pinEightUnselected.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        pinOneSelected.setVisibility(View.GONE);
                        pinOneUnelected.setVisibility(View.VISIBLE);
                        pinTwoSelected.setVisibility(View.GONE);
                        pinTwoUnselected.setVisibility(View.VISIBLE);
                        pinThreeSelected.setVisibility(View.GONE);
                        pinThreeUnselected.setVisibility(View.VISIBLE);
                        pinFourSelected.setVisibility(View.GONE);
                        pinFourUnselected.setVisibility(View.VISIBLE);
                        pinFiveSelected.setVisibility(View.GONE);
                        pinFiveUnselected.setVisibility(View.VISIBLE);
                        pinSixSelected.setVisibility(View.GONE);
                        pinSixUnselected.setVisibility(View.VISIBLE);
                        pinSevenSelected.setVisibility(View.GONE);
                        pinSevenUnselected.setVisibility(View.VISIBLE);
                        pinEightSelected.setVisibility(View.VISIBLE);
                        pinEightUnselected.setVisibility(View.GONE);
                        // Last page handled: pin eight is highlighted. A ninth page would need a
                        // new case and a new pin pair.
                        break;

                }
            }
        });

        // The skip control's action depends on the shared isFirstStart flag.
        textViewMiss = (TextView) findViewById(R.id.miss);
        textViewMiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a first start the welcome screen is marked hidden through the welcome object
                // before moving on, so that state is saved before the launcher takes over.
                // Otherwise the default back handling runs; this class does not override
                // onBackPressed.
                if (isFirstStart) {
                    MApp.cnt().getWelcomeUC().hideWelcomeScreen();
                    // Goes on to the launcher the same way onCreate does, finishing this activity.
                    goNextActivity();
                } else
                    onBackPressed();
            }
        });
    }

    /**
     * Logs every extra, then reads the "code" extra to choose which transition to store for the
     * launcher flow. A missing code does nothing further. The four chat or place codes store the
     * sender id parsed from "from_id", and "order_complete" stores the order and cafe ids. For
     * example, code "chat_message" with from_id "42" calls setUserIdFromChatTransition(42L).
     */
    public void saveClickAction(Bundle bundle) {
        // Dumps each key with its value, whatever its type, through string concatenation, so null
        // values print as "null" and nothing here throws for them.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            ALog.info("Key: " + key + " Value: " + value);
        }

        // getString returns null when the key is missing or holds a non-string value, which the
        // null check below covers.
        String notificationCode = bundle.getString("code");
        if (notificationCode != null) {
            // The two if blocks test different code values, so at most one of them runs for a
            // given notification.
            if (notificationCode.equals("chat_message")
                    || notificationCode.equals("place_new")
                    || notificationCode.equals("place_accept")
                    || notificationCode.equals("chat_hello")) {
                // Long.parseLong throws NumberFormatException if "from_id" is missing or not a
                // decimal long, and nothing here catches it, so a malformed notification makes
                // onCreate fail.
                MApp.cnt().getPushUC().setUserIdFromChatTransition(Long.parseLong(bundle.getString("from_id")));
            }

            // An order completion needs two ids at once; both strings must parse as longs, with
            // the same exception risk as from_id.
            if (notificationCode.equals("order_complete")) {
                MApp.cnt().getPushUC().setOrderIdFromCreateOrderTransition(Long.parseLong(bundle.getString("order_id")), Long.parseLong(bundle.getString("cafe_id")));
            }
        }
    }

    /**
     * Single exit path used by onCreate and the skip handler.
     */
    private void goNextActivity() {
        // Passes this activity as the context for the launcher start.
        LauncherActivity.startActivity(this);
        // Closing this activity right after starting the launcher takes it off the back stack, so
        // pressing back from the launcher does not return to the welcome screen.
        finish();
    }
}
