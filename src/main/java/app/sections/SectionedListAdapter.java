/*
 * Shows a wrapped BaseAdapter with extra header rows, mapping each list position either to a
 * SectionHeader or to a position in the wrapped adapter. setSections sorts the headers and fixes
 * each header's row in the combined list. getItem, getView, the view types and isEnabled all check
 * sectionAt first and map every other row through basePosition. Headers get their own extra view
 * type and cannot be clicked, and a change in the wrapped adapter is passed on so the list
 * redraws.
 */
package app.sections;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Shows the rows of another adapter with a header row before each section. A section starts at a
 * position of the wrapped adapter; its header is drawn from sectionLayout with the title in the
 * TextView textViewId.
 */
public class SectionedListAdapter extends BaseAdapter {
    public static class SectionHeader {
        final int firstPosition;
        final CharSequence title;
        /**
         * The header's row in the combined list, set by setSections; it has no meaning before
         * that.
         */
        int sectionedPosition;

        public SectionHeader(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private final BaseAdapter baseAdapter;
    private final LayoutInflater inflater;
    private final int sectionLayout;
    private final int textViewId;
    private SectionHeader[] sections = new SectionHeader[0];

    public SectionedListAdapter(Context context, BaseAdapter baseAdapter, int sectionLayout, int textViewId) {
        this.baseAdapter = baseAdapter;
        this.inflater = LayoutInflater.from(context);
        this.sectionLayout = sectionLayout;
        this.textViewId = textViewId;
        // Passes data changes on so the combined list refreshes its counts. Header rows are not
        // recomputed here; only setSections sets them.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** Headers in the order of their first positions; header i sits i rows further down. */
    public void setSections(SectionHeader[] sections) {
        // Sorting works on a copy, so the caller's array keeps its order, but the header objects
        // themselves are shared and get updated.
        this.sections = sections.clone();
        Arrays.sort(this.sections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        for (int i = 0; i < this.sections.length; i++) {
            // Example: headers starting at 0 and 3 land on rows 0 and 4, because each earlier
            // header pushes later rows down by one.
            this.sections[i].sectionedPosition = this.sections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    private SectionHeader sectionAt(int position) {
        for (SectionHeader section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /**
     * Subtracts the headers above the row: with headers on rows 0 and 4, row 5 maps to 3 and row 1
     * maps to 0.
     */
    private int basePosition(int position) {
        int offset = 0;
        for (SectionHeader section : sections) {
            if (section.sectionedPosition < position) {
                offset++;
            }
        }
        return position - offset;
    }

    @Override
    public int getCount() {
        // Each header adds exactly one row.
        return baseAdapter.getCount() + sections.length;
    }

    @Override
    public Object getItem(int position) {
        SectionHeader section = sectionAt(position);
        return section != null ? section : baseAdapter.getItem(basePosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The header type takes the last index, one past the wrapped adapter's types, so recycled
        // header and item views never mix.
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        SectionHeader section = sectionAt(position);
        return section != null ? getViewTypeCount() - 1 : baseAdapter.getItemViewType(basePosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return sectionAt(position) == null && baseAdapter.isEnabled(basePosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionHeader section = sectionAt(position);
        if (section == null) {
            return baseAdapter.getView(basePosition(position), convertView, parent);
        }
        // A recycled convertView here is always a header view, because the view type keeps header
        // and item views apart.
        View view = convertView != null ? convertView : inflater.inflate(sectionLayout, parent, false);
        ((TextView) view.findViewById(textViewId)).setText(section.title);
        return view;
    }
}
