/*
 * Flattens several child list adapters into one list, inserting an optional title row before each
 * section that has a title set through setItemAt. Every position-based method first splits a flat
 * position into a section index and a position inside that section by walking the children's
 * counts, so each child's data stays the same and only its indexes shift. Title rows are drawn by
 * getSectionHeaderView and take their own view type ahead of the children's types. Children that
 * are themselves IndexedListAdapter instances also supply their own header rows and header ids.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valletro.dzh.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class CompositeSectionAdapter extends BaseAdapter implements IndexedListAdapter<String> {

    private final String logTag = this.getClass().getCanonicalName();

    /**
     * Section index to title; a key adds one title row at the top of that section. The map is
     * sorted, so headMap counts the titles of earlier sections.
     */
    private SortedMap<Integer, String> sectionTitles = new TreeMap<Integer, String>();
    /**
     * Children in display order; the list index is the section index. Arrays.asList gives a
     * fixed-size list backed by the caller's array.
     */
    private List<ListAdapter> adapters;


    private LayoutInflater inflater;
    private WeakReference<Context> contextRef;

    private int headerLayout;

    /**
     * Both constructors only store their arguments; this one uses the default header layout.
     */
    public CompositeSectionAdapter(Context cntxt, ListAdapter[] args) {
        init(cntxt, Arrays.asList(args), R.layout.list_item_header);
    }

    public CompositeSectionAdapter(Context cntxt,
                                   ListAdapter[] args,
                                   int headerLayoutId) {
        init(cntxt, Arrays.asList(args), headerLayoutId);
    }

    private void init(Context cntxt, List<ListAdapter> args, int headerLayoutId) {
        contextRef = new WeakReference<Context>(cntxt);
        inflater = LayoutInflater.from(cntxt);
        adapters = args;
        headerLayout = headerLayoutId;
    }


    @Override
    public void setItemAt(int idx, String title) {
        // A title can only be given to an existing section; setting it again for the same index
        // replaces it and adds no second row.
        if (idx >= adapters.size()) {
            throw new IllegalArgumentException("position : " + idx + " is more than total : " + adapters.size());
        }
        sectionTitles.put(idx, title);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // A title row is always disabled, so a single title makes the answer false.
        if (!sectionTitles.isEmpty()) {
            return false;
        }
        for (ListAdapter args : adapters) {
            if (!args.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }


    @Override
    public Object getItem(int position2) {
        int section = getSectionForPosition(position2);
        int position = getPositionInSection(position2);
        return getItemInSection(section, position);
    }

    /**
     * A position of -1 stands for the section's own title row, which returns the title string
     * rather than a child item.
     */
    public Object getItemInSection(int section, int position) {
        if (position == -1) {
            return sectionTitles.get(section);
        }
        return adapters.get(section).getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The flat position is the id, so ids move whenever rows are added above; hasStableIds
        // reports false for this reason.
        return position;
    }

    @Override
    public final int getItemViewType(int position2) {
        int position = getPositionInSection(position2);
        int section = getSectionForPosition(position2);
        // Title rows use the header type; child types are shifted past the header types and all
        // earlier children's types. Example: one header type, child 0 with 2 types, child 1's type
        // 0 becomes 1 + 2 + 0 = 3.
        if (position < 0) {
            return getHeaderViewType(position2);
        }
        int dshType = getHeaderViewTypeCount();
        for (int i = 0; i < section; i++) {
            dshType += adapters.get(i).getViewTypeCount();
        }
        return dshType + adapters.get(section).getItemViewType(position);
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the flat position of the section's title row, or -1 when the section has no
        // title. Example: child 0 has 3 rows and a title, child 1 has 2 rows, section 2 has a
        // title: 3 + 2 + one earlier title = 6.
        if (!sectionTitles.containsKey(section)) {
            return -1;
        }
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += adapters.get(i).getCount();
        }
        return position + sectionTitles.headMap(section).size();
    }

    @Override
    public int getSectionForPosition(int position) {
        if (adapters.isEmpty()) {
            return 0;
        }
        int total = 0;
        // Subtracts each earlier section's size, rows plus title, until the remainder fits.
        // Example with sizes 4 and 2: position 5 becomes 5 at section 0, then 1 at section 1, so 1
        // is returned. The position must be below getCount().
        for (int i = 0; ; i++) {
            position -= total;
            total = adapters.get(i).getCount() + (sectionTitles.containsKey(i) ? 1 : 0);
            if (position < total) return i;
        }
    }

    @Override
    public final View getView(int position2, View convertView, ViewGroup parent) {
        int position = getPositionInSection(position2);
        if (position == -1) {
            return getHeaderView(position2, convertView, parent);
        }
        int section = getSectionForPosition(position2);

        return adapters.get(section).getView(position, convertView, parent);

    }

    @Override
    public final int getViewTypeCount() {
        int viewTypeCount = getHeaderViewTypeCount();
        for (ListAdapter adapter : adapters) {
            viewTypeCount += adapter.getViewTypeCount();
        }
        return viewTypeCount;
    }

    @Override
    public final View getHeaderView(int position2, View convertView, ViewGroup parent) {
        // A row that is not a header here may still be a header inside a nested indexed child,
        // which then draws it.
        if (!isHeaderPosition(position2)) {
            int section = getSectionForPosition(position2);
            if (adapters.get(section) instanceof IndexedListAdapter &&
                    ((IndexedListAdapter) adapters.get(section)).isHeaderPosition(getPositionInSection(position2))) {
                convertView = ((IndexedListAdapter) adapters.get(section)).getHeaderView(getPositionInSection(position2), convertView, parent);
            }
        }
        // The own section header is used for title rows, and also when nothing supplied a view but
        // the row still has a header index and its section has a title.
        if (isHeaderPosition(position2) || (convertView == null && getHeaderIndex(position2) != 0
                && sectionTitles.containsKey(getSectionForPosition(position2)))) {
            return getSectionHeaderView(position2, convertView, parent);
        }

        return convertView;


    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEnabled(int position2) {
        // Own title rows and nested header rows are never enabled; other rows ask their child with
        // the position inside it.
        if (isHeaderPosition(position2)) {
            return false;
        }

        int section = getSectionForPosition(position2);
        int position = getPositionInSection(position2);
        return adapters.get(section).isEnabled(position);
    }


    @Override
    public int getHeaderIndex(int position2) {
        int section = getSectionForPosition(position2);
        int nextPosition = position2 + 1;

        // The last row of a section gets 2, a nested child's non-zero index passes through, and
        // otherwise 1 or 0 depends on whether the section is titled. The very last row of the list
        // skips straight to the title check.
        if (nextPosition < getCount()) {
            int nextSection = getSectionForPosition(position2 + 1);
            if (section != nextSection) {
                return 2;
            } else if (adapters.get(section) instanceof IndexedListAdapter) {
                int index = ((IndexedListAdapter) adapters.get(section)).getHeaderIndex(getPositionInSection(position2));
                if (index != 0) {
                    return index;
                }
            }
        }

        // Position belongs to a section that has a title.
        if (sectionTitles.containsKey(section)) {
            return 1;
        }


        return 0;


    }

    /**
     * Maps a position to a header id counted over all sections and the headers of nested adapters.
     */
    @Override
    public int getPositionInSection(int position2, int currentHeaderId) {
        int section = getSectionForPosition(position2);
        // Without a nested match the section index itself is the id. Nested ids start after one id
        // per section plus the header counts of earlier indexed children. Example: 3 sections,
        // child 0 with 2 headers, a row inside section 1 gets 5 plus its child's id.
        if (section != currentHeaderId) {
            int position = getPositionInSection(position2);
            if (position > 0 && adapters.get(section) instanceof IndexedListAdapter) {
                int offset = adapters.size();
                for (int i = 0; i < section; i++) {
                    if (adapters.get(i) instanceof IndexedListAdapter) {
                        offset += ((IndexedListAdapter) adapters.get(i)).getHeaderCount();
                    }
                }
                return offset + ((IndexedListAdapter) adapters.get(section)).getPositionInSection(position, currentHeaderId - offset);
            }
        }
        return section;
    }


    @Override
    public boolean isHeaderPosition(int position2) {
        if (getPositionInSection(position2) == -1) {
            return true;
        }
        int section = getSectionForPosition(position2);
        if (adapters.get(section) instanceof IndexedListAdapter) {
            return ((IndexedListAdapter) adapters.get(section)).isHeaderPosition(getPositionInSection(position2));
        }
        return false;
    }

    public ListAdapter getAdapter(int section) {
        return adapters.get(section);
    }


    @Override
    public boolean isEmpty() {
        // Titles alone still produce rows, so the list is empty only when no child has rows and no
        // title is set.
        if (adapters.isEmpty()) {
            return true;
        }
        for (ListAdapter args : adapters) {
            if (!args.isEmpty()) {
                return false;
            }
        }
        return sectionTitles.isEmpty();
    }

    @Override
    public String[] getSections() {
        int total = adapters.size();
        String[] sections = new String[total];
        for (int i = 0; i < total; i++) {
            // One entry per section; sections without a title give null.
            sections[i] = sectionTitles.get(i);
        }
        return sections;
    }


    /**
     * @param position position in the whole list
     * @return position within its section, or -1 for the section title.
     */
    public int getPositionInSection(int position) {
        int section = 0;
        int total = 0;
        // Same walk as getSectionForPosition, keeping the section. The title takes slot 0, so the
        // result is shifted down by one in titled sections. Example: sizes 4, 2, 3 with section 2
        // titled, position 6 leaves 0 in section 2 and returns -1.
        for (int i = 0; ; i++, section = i) {
            position -= total;
            total = adapters.get(i).getCount() + (sectionTitles.containsKey(i) ? 1 : 0);

            if (position < total) break;
        }
        return position - (sectionTitles.containsKey(section) ? 1 : 0);
    }

    /**
     * Normal Section Header use default header layout XML, override this method
     * for customized section header.
     */
    protected View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(headerLayout, parent, false);
        }

        int section = getSectionForPosition(position);
        // try catch handle if the default layout XML has different ID.
        try {
            // Only called for titled sections. The part before the first ';' is the header text
            // and the part after it, if any, is the subtitle.
            String sub[] = sectionTitles.get(section).split(";");
            TextView tv = (TextView) convertView.findViewById(R.id.text_view_header);
            if (tv != null) {
                tv.setText(sub[0]);
            }
            if (sub.length > 1) {
                tv = (TextView) convertView.findViewById(R.id.text_view_sub_title);
                if (tv != null) {
                    tv.setText(sub[1]);
                }
            }
        } catch (ClassCastException e) {
        }
        // A reused convertView is shown even if it was hidden before.
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter args : adapters) {
            total += args.getCount();
        }
        // Child rows plus one row per title set.
        total += sectionTitles.size();
        return total;
    }

    @Override
    public int getHeaderCount() {
        // One header id per section plus the headers of each indexed child, matching the ids from
        // getPositionInSection(int, int).
        int total = adapters.size();
        for (ListAdapter adapter : adapters) {
            if (adapter instanceof IndexedListAdapter) {
                total += ((IndexedListAdapter) adapter).getHeaderCount();
            }
        }
        return total;
    }

    public int getHeaderViewTypeCount() {
        // All title rows share a single view type, 0, which getItemViewType places before every
        // child type.
        return 1;
    }

    public int getHeaderViewType(int position) {
        return 0;
    }
}
