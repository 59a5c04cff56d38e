/*
 * Shows the my-notes screen. It inflates its layout, starts the geolocation service, attaches a
 * MyNotesActivityPresenterFragment, and fills the pins container with three PreviewPinView cards;
 * tapping a card's edit icon shows a toast with that card's id. The error text, pin image, main
 * layout and progress frame are looked up once in onCreate and kept in fields. onResume asks for a
 * full refresh by calling updateView with UPDATE_ALL.
 */
package ru.briredor.client.activities.main.o.profile.my_notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.briredor.client.R;
import ru.briredor.client.services.geo.GeolocationService;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class MyNotesActivity extends PresentableFragmentActivity{




    private TextView textViewError;

    private ImageView imageViewPin;

    private LinearLayout mainLinearLayout;

    private ProgressFrame progressFrame;

    private LinearLayout containerPinsView;



    private MyNotesActivityPresenterFragment presenterFragment;

    /**
     * Launches the screen with an explicit intent that carries no extras. Callers should pass an
     * Activity context, because no FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    public static void startActivity(Context context){
        Intent i = new Intent(context, MyNotesActivity.class);
        context.startActivity(i);
    }

    @Override
    public void updateView(long updateFlag) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, otherwise every lookup returns
        // null.
        setContentView(R.layout.my_notes_activity);

        GeolocationService.startService(this);

        // Creates the presenter fragment, attaches it to this activity and keeps the typed
        // reference for later calls.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(
                this,
                MyNotesActivityPresenterFragment.class
        );


        textViewError = (TextView)findViewById(R.id.error_text_view);

        imageViewPin = (ImageView)findViewById(R.id.image_pin);
        imageViewPin.setImageDrawable(getResources().getDrawable(R.drawable.pin_png));


        mainLinearLayout = (LinearLayout)findViewById(R.id.main_layout);

        progressFrame = (ProgressFrame)findViewById(R.id.progress_frame);


        containerPinsView = (LinearLayout)findViewById(R.id.container_pins_view);
        // Each card gets a fixed id of 1, 2 or 3. The card passes this id back when its edit icon
        // is tapped, so the toast for the first card reads "1".
        final PreviewPinView previewPinView = new PreviewPinView(getApplicationContext(), 1);
        previewPinView.setCreatePinClickListener(new PreviewPinView.CreatePinClickListener() {
            @Override
            public void clickCreatePin(long id) {
                Toast.makeText(getApplicationContext(), "" + id, Toast.LENGTH_SHORT).show();
            }
        });
        // Cards are appended in order, so they appear as 1, 2, 3 along the container's
        // orientation.
        containerPinsView.addView(previewPinView);


        containerPinsView = (LinearLayout)findViewById(R.id.container_pins_view);
        final PreviewPinView previewPinView1 = new PreviewPinView(getApplicationContext(), 2);
        previewPinView1.setCreatePinClickListener(new PreviewPinView.CreatePinClickListener() {
            @Override
            public void clickCreatePin(long id) {
                Toast.makeText(getApplicationContext(), "" + id, Toast.LENGTH_SHORT).show();
            }
        });
        containerPinsView.addView(previewPinView1);


        containerPinsView = (LinearLayout)findViewById(R.id.container_pins_view);
        final PreviewPinView previewPinView2 = new PreviewPinView(getApplicationContext(), 3);
        previewPinView2.setCreatePinClickListener(new PreviewPinView.CreatePinClickListener() {
            @Override
            public void clickCreatePin(long id) {
                Toast.makeText(getApplicationContext(), "" + id, Toast.LENGTH_SHORT).show();
            }
        });
        containerPinsView.addView(previewPinView2);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UPDATE_ALL is -1, which has every bit set, so it matches any single update flag such as
        // UPDATE_PROGRESS or UPDATE_ERROR.
        updateView(MyNotesActivityPresenterFragment.UPDATE_ALL);
    }
}
