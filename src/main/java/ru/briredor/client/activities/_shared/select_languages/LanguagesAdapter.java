/*
 * Shows each language as a row with a flag image, its name and a check mark, and sends row taps
 * back to the activity. The list it binds arrives through setItems and is the same list object the
 * presenter holds, so a rebind shows the presenter's toggles. Each view holder keeps the adapter
 * so a click can turn its current position into a language id, which goes to
 * SelectLanguagesActivity.onLanguageClicked.
 */
package ru.briredor.client.activities._shared.select_languages;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.flag_text.FlagImageView;
import ru.ixtalia.uitools.resources.ResourceHelper;

class LanguagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SelectLanguagesActivity activity;
    /**
     * Starts empty so getItemCount returns zero until setItems supplies data.
     */
    private List<SelectLanguagesActivityPresenterFragment.LanguageListItem> items = new ArrayList<>();

    public LanguagesAdapter(SelectLanguagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.select_languages_list_item, parent, false);
        return new LanguageViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only LanguageViewHolder, so any other holder is rejected
        // outright.
        if (!(holder instanceof LanguageViewHolder)) {
            throw new RuntimeException("Invalid ViewHolder type");
        }

        LanguageViewHolder vh = (LanguageViewHolder) holder;
        SelectLanguagesActivityPresenterFragment.LanguageListItem item = items.get(position);

        // Glide shows the loading drawable while the flag loads and the error drawable if loading
        // fails.
        Glide.with(activity.getApplicationContext()).load(item.getLanguage().getImage()).centerCrop()
                .placeholder(VectorDrawableCompat.create(activity.getApplicationContext().getResources(), R.drawable.loading_drawable, null))
                .error(VectorDrawableCompat.create(activity.getApplicationContext().getResources(), R.drawable.error_drawable, null))
                .into(vh.flagImageView);
        vh.textTitle.setText(item.getLanguage().getName());
        if (item.isChecked()) {
            vh.layoutCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check area's space, so names stay aligned
            // whether or not a row is checked.
            vh.layoutCheck.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<SelectLanguagesActivityPresenterFragment.LanguageListItem> items) {
        this.items = items;
        // Redraws every row because the whole list may have changed.
        notifyDataSetChanged();
    }

    private void onLanguageClicked(int position) {
        // The id is looked up at click time, so it follows the list set most recently.
        long languageId = items.get(position).getLanguage().getId();
        activity.onLanguageClicked(languageId);
    }

    private static class LanguageViewHolder extends RecyclerView.ViewHolder {

        FlagImageView flagImageView;
        TextView textTitle;
        View layoutCheck;

        public LanguageViewHolder(View v, final LanguagesAdapter adapter) {
            super(v);
            flagImageView = (FlagImageView) v.findViewById(R.id.flag_image);
            textTitle = (TextView) v.findViewById(R.id.text_title);
            layoutCheck = v.findViewById(R.id.layout_check);
            ResourceHelper.setVectorBackground(layoutCheck, R.drawable.check);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position rather than the one it
                    // was bound at.
                    adapter.onLanguageClicked(getAdapterPosition());
                }
            });
        }
    }
}
