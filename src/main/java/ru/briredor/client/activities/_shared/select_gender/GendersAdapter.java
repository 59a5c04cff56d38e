/*
 * Shows the gender choices as plain text rows and reports the tapped row's gender back to
 * SelectGenderActivity. Rows are built in code rather than inflated. Each holder wires its own
 * click listener to the adapter, which maps the clicked position through its current data list to
 * a gender.
 */
package ru.briredor.client.activities._shared.select_gender;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.briredor.client.tools.views.textview.General1TextView;

class GendersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SelectGenderActivity activity;

    /**
     * Stays null until setData; the activity fills it through the presenter's init in the same
     * onCreate that attaches this adapter.
     */
    private List<SelectGenderActivityPresenterFragment.GenderListItem> data;

    public GendersAdapter(SelectGenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Converts dp to pixels: at a density of 2.0 a row is 96 px tall with 32 px of side
        // padding.
        final float dp = activity.getResources().getDisplayMetrics().density;

        General1TextView tv = new General1TextView(activity);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(48 * dp));

        tv.setLayoutParams(lp);
        tv.setPadding((int)(16*dp),(int)(0*dp),(int)(16*dp),(int)(0*dp));
        tv.setGravity(Gravity.CENTER_VERTICAL);

        return new GendersViewHolder(tv, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever creates GendersViewHolder, so this only fails for a holder
        // made somewhere else.
        if (!(holder instanceof GendersViewHolder)) {
            throw new RuntimeException("Invalid ViewHolder type");
        }

        GendersViewHolder vh = (GendersViewHolder)holder;

        vh.textTitle.setText(data.get(position).title);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<SelectGenderActivityPresenterFragment.GenderListItem> data) {
        this.data = data;
        // Keeps the caller's list by reference and redraws every row.
        notifyDataSetChanged();
    }

    private void onGenderClicked(int position) {
        activity.onGenderClicked(data.get(position).gender);
    }


    private static class GendersViewHolder extends RecyclerView.ViewHolder {

        TextView textTitle;

        public GendersViewHolder(TextView textItem, final GendersAdapter adapter) {
            super(textItem);

            textTitle = textItem;

            textItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so a row rebound to another position
                    // reports the item it now shows.
                    adapter.onGenderClicked(getAdapterPosition());
                }
            });
        }
    }
}
