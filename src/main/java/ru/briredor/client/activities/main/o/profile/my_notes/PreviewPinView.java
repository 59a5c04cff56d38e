/*
 * Builds a card that previews one pin. It inflates a layout into itself, paints the card
 * background with PreviewPinViewDrawable, fills the date, street and message texts with fixed
 * strings, and hands a six-entry list to the photo strip. Tapping the edit icon reports the card's
 * pinId to the listener set with setCreatePinClickListener. Every constructor ends by calling
 * init, so the children exist as soon as construction finishes.
 */
package ru.briredor.client.activities.main.o.profile.my_notes;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.photos_view.preview_photos_view.PreviewPhotosView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class PreviewPinView extends RelativeLayout {


    private FrameLayout backgroundLayout;
    private TextView textViewDatePin, textViewStreetPin, textViewPinMessage;
    private ImageView imageViewCreatePin;
    private long pinId;
    private CreatePinClickListener createPinClickListener;
    private PreviewPhotosView previewPhotosView;



    public PreviewPinView(Context context) {
        super(context);
        init();
    }

    /**
     * Used by the notes screen. The other constructors leave pinId at 0 until setPinId is called.
     */
    public PreviewPinView(Context context, long pinId) {
        super(context);
        this.pinId = pinId;
        init();
    }

    public PreviewPinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewPinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PreviewPinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){

        // The layout is inflated with no parent, so the root's layout attributes from the XML are
        // not applied. The addView call at the end gives it this RelativeLayout's default layout
        // parameters.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.preview_pin_view,null);


        backgroundLayout = (FrameLayout) v.findViewById(R.id.pin_view_frame_layout);
        // Before API 28, Paint shadow layers on shapes other than text need software rendering.
        // This software layer lets the shadow drawn by PreviewPinViewDrawable actually appear.
        backgroundLayout.setLayerType(FrameLayout.LAYER_TYPE_SOFTWARE, null);
        backgroundLayout.setBackgroundDrawable(new PreviewPinViewDrawable());


        // These casts require the layout to declare these exact text view subclasses; a mismatch
        // throws ClassCastException during construction.
        textViewDatePin = (General1TextView)v.findViewById(R.id.text_view_date_pin);
        textViewDatePin.setText("Сегодня, 11:30");


        textViewStreetPin = (Label1TextView)v.findViewById(R.id.text_view_street_pin);
        textViewStreetPin.setText("ул. Итальянская, 30");
        ResourceHelper.setVectorCompoundDrawble(textViewStreetPin, R.drawable.pin, null, null, null );


        textViewPinMessage = (General2TextView)v.findViewById(R.id.text_view_pin_message);
        textViewPinMessage.setText("Привет! Компанией собрались потусить на пляже!");


        imageViewCreatePin = (ImageView)v.findViewById(R.id.image_view_create_pin);
        ResourceHelper.setVectorSource(imageViewCreatePin, R.drawable.gray_pancil);

        imageViewCreatePin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored. pinId is read at tap time, so a later
                // setPinId changes the id that gets reported.
                if(createPinClickListener != null){
                    createPinClickListener.clickCreatePin(pinId);
                }
            }
        });


        previewPhotosView = (PreviewPhotosView) v.findViewById(R.id.preview_photos_view);
        List<String> list = new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        // Six entries are passed, so the photo strip is given six items.
        previewPhotosView.setData(list);

        addView(v);
    }

    public void setPinId(long pinId) {
        this.pinId = pinId;
    }

    public void setCreatePinClickListener(CreatePinClickListener createPinClickListener) {
        this.createPinClickListener = createPinClickListener;
    }


    /**
     * Package-private callback, so only code in this package can implement it.
     */
    interface CreatePinClickListener{
        void clickCreatePin(long id);
    }

}
