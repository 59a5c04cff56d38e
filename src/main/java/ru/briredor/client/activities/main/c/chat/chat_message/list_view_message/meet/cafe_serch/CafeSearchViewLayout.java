/*
 * A FrameLayout that inflates a search field, a cancel image and a cafe list, and turns their
 * events into Callback calls. Every constructor runs init, so the child views exist however the
 * layout is created. Each text change reports either the current query, when it has at least three
 * characters, or that the query is too short. setData fills the list and puts the number of cafes
 * into the field's hint. A tap on a cafe is passed on with that cafe's id, network id and logo.
 */
package ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafe_serch;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.m.map.cafe_list.cafe_list_view.CafeListViewAdapter;
import ru.briredor.client.activities.main.m.map.cafe_list.cafe_list_view.CafeListViewLayout;
import ru.briredor.client.entities.cafes.cafe_list.CafePreview;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class CafeSearchViewLayout extends FrameLayout {

    private EditText editTextSearch;
    private ImageView cancelImage;
    private CafeListViewLayout cafeListViewLayout;
    private Callback callback;

    public CafeSearchViewLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public CafeSearchViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CafeSearchViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CafeSearchViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children directly to this
        // FrameLayout, so view and this are the same object.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cafe_search_layout, this);

        editTextSearch = (EditText) view.findViewById(R.id.search_edit_text);
        ResourceHelper.setVectorCompoundDrawble(editTextSearch, R.drawable.search, null, null, null);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A length of 3 or more sends the whole text. For example, typing "caf" sends
                // "caf", and each later keystroke sends the full text again, not just the new
                // letter.
                if (editTextSearch.getText().length() > 2) {
                    if (callback != null) {
                        callback.onSendMoreThreeLetters(editTextSearch.getText().toString());
                    }
                }
                // Lengths 0 to 2 fire onEditTextIsEmpty, so deleting down to two letters fires it
                // even though the field is not empty. The two checks exclude each other, so each
                // change fires exactly one callback when one is set.
                if (editTextSearch.getText().length() < 3) {
                    if (callback != null) {
                        callback.onEditTextIsEmpty();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelImage = (ImageView) view.findViewById(R.id.cancel_image_view);
        ResourceHelper.setVectorSource(cancelImage, R.drawable.remove_photo);
        // The cancel image only notifies the callback and does not clear the text itself.
        cancelImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickCancel();
                }
            }
        });

        cafeListViewLayout = (CafeListViewLayout) view.findViewById(R.id.cafe_list_view_layout);
        // The callback is read when the cafe is tapped, so taps reach a callback that was set
        // after init ran.
        cafeListViewLayout.getListViewAdapter().setTouchCafesListViewListener(new CafeListViewAdapter.TouchCafesListViewListener() {
            @Override
            public void openCafesProfile(long cafeId, long cafeNetworkId, String cafeLogo) {
                if (callback != null) {
                    callback.onClickCafe(cafeId, cafeNetworkId, cafeLogo);
                }
            }
        });
    }

    public void setData(List<CafePreview> cafePreviewList) {
        // The hint is the search_cafe string, a space and the list size, for example the string
        // followed by " 12" for twelve cafes. A null list throws here before the list view is
        // touched.
        String hint = getContext().getResources().getString(R.string.search_cafe) + " " + cafePreviewList.size();
        editTextSearch.setHint(hint);
        cafeListViewLayout.setCafeList(cafePreviewList);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSendMoreThreeLetters(String text);
        void onClickCancel();
        void onEditTextIsEmpty();
        void onClickCafe(long cafeId, long cafeNetworkId, String photo);
    }
}
