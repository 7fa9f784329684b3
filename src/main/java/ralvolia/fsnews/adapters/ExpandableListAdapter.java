/*
 * Feeds an ExpandableListView from a list of titles and a map from each title to its texts. Group
 * positions follow the order of the title list. Children are found by looking up the group's title
 * in the map. Group and child rows reuse convertView and only inflate a system layout when there
 * is nothing to recycle.
 */
package ralvolia.fsnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter delle note legali: ogni gruppo e' il titolo di un disclaimer e i suoi figli sono i
 * testi associati a quel titolo. Le righe usano i layout di sistema, senza risorse dell'app.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The order of this list defines the group positions, and its entries are the keys of
     * listDataChild.
     */
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    /**
     * Un titolo senza testi nella mappa non ha figli.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Lookup is by title text, so two groups with the same title show the same texts.
        List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
        if (children != null)
            return children.size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and child ids repeat across groups; hasStableIds returning false
        // tells the list not to rely on them when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // Inflating with parent gives the row its layout params, and false keeps it from being
        // attached here, because the list attaches it itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }

        // Both system row layouts expose their text as android.R.id.text1, so group and child rows
        // bind the same way.
        TextView lblListHeader = (TextView) convertView.findViewById(android.R.id.text1);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        TextView txtListChild = (TextView) convertView.findViewById(android.R.id.text1);
        txtListChild.setText(childText);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are selectable, so the list reports clicks on the texts.
        return true;
    }
}
