/*
 * Fills the navigation drawer's ListView with one row per string in elements. Each row shows its
 * label and an icon picked by position. Positions 0 to 5 each set an icon, and positions 4 and 5
 * share the same one. Rows are recycled through a ViewHolder stored in the view's tag, so each
 * row's child views are looked up only once.
 */
package ralvolia.fsnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralvolia.fsnews.R;

public class CustomListViewDrawerAdapter extends BaseAdapter {

    private Context context;
    private String[] elements;

    private static class ViewHolder {
        public TextView txtDescription;
        public ImageView imgDescription;
        public View root;
    }

    public CustomListViewDrawerAdapter(Context context, String[] elements) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list.
        if (elements != null)
            return elements.length;
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the label, so callers of getItem get an Integer index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    /**
     * Called by getView. It either inflates a new row or reuses convertView, then sets that row's
     * icon and text.
     */
    public View getViewHolder(int position, View convertView, ViewGroup parent) {
        CustomListViewDrawerAdapter.ViewHolder holder = null;
        // A new row caches its child lookups in a holder set as the tag. A recycled row reads the
        // holder back with getTag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_listview_drawer, null);
            holder = new CustomListViewDrawerAdapter.ViewHolder();
            holder.txtDescription = convertView.findViewById(R.id.txtDescription);
            holder.imgDescription = convertView.findViewById(R.id.imgDescription);
            holder.root = convertView.findViewById(R.id.root);

            convertView.setTag(holder);
        } else {
            holder = (CustomListViewDrawerAdapter.ViewHolder) convertView.getTag();
        }

        // From position 6 on, no icon is set, so a recycled row keeps the icon it had before.
        if(position == 0)
            holder.imgDescription.setImageResource(R.drawable.menu_onair);
        else if(position == 1)
            holder.imgDescription.setImageResource(R.drawable.menu_palinsesto);
        else if(position == 2)
            holder.imgDescription.setImageResource(R.drawable.menu_podcast);
        else if(position == 3)
            holder.imgDescription.setImageResource(R.drawable.menu_contatti);
        else if(position == 4)
            holder.imgDescription.setImageResource(R.drawable.menu_note_legali);
        else if(position == 5)
            holder.imgDescription.setImageResource(R.drawable.menu_note_legali);

        // The entry at position must be non-null. toString on a String returns the same text.
        holder.txtDescription.setText(elements[position].toString());

        return convertView;
    }
}
