/*
 * Shows the legal notes as an expandable list built from the disclaimer entries of the shared
 * configuration in ModelsSingleton. onAttach requires the host activity to implement
 * OnChangeToolBar, and onCreateView uses it to set the toolbar title before it fills the list.
 * Each disclaimer's title becomes a group header, and its text becomes the only child of that
 * group. The header list and the title-keyed child map are then handed together to
 * ExpandableListAdapter.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.ExpandableListAdapter;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NoteLegaliFragment extends Fragment{
    private View                                    rootView;
    private View                                    linearLayoutLinks;

    private ExpandableListAdapter                   listAdapter;
    private ExpandableListView                      expListView;
    private List<String>                            listDataHeader;
    private HashMap<String, List<String>>           listDataChild;

    private TextView                                tvLinks[];
    private OnChangeToolBar                         onChangeToolBar;

    public static NoteLegaliFragment newInstance() {
        return new NoteLegaliFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails here, when the fragment is attached, with a message naming the
            // activity, rather than later in onCreateView when the title is set.
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            rootView = inflater.inflate(R.layout.fragment_note_legali, container, false);
            // The title is set on every view creation, so it is restored when this screen comes
            // back from the back stack.
            onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_note_legali));
            expListView =  rootView.findViewById(R.id.lvExp);
            prepareListData();
            listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            return rootView;
    }

    /**
     * Two passes over the same disclaimer list, so index i in the second loop is the same entry
     * whose title went in at i. For example, entries (A,"x") and (B,"y") give headers [A, B] and
     * the map {A:[x], B:[y]}. If two titles are equal, put keeps only the later text for that key,
     * while the header list still holds the title twice.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        for(int i=0; i<ModelsSingleton.getInstance().getConfig().getDisclaimer().size(); i++){
            listDataHeader.add(ModelsSingleton.getInstance().getConfig().getDisclaimer().get(i).getTitolo());
        }

        for(int i=0; i<listDataHeader.size();i++ ){
                List<String> child = new LinkedList<>();
                child.add(ModelsSingleton.getInstance().getConfig().getDisclaimer().get(i).getTesto());
                listDataChild.put(listDataHeader.get(i), child);
           }
    }

    public interface OnChangeToolBar {
        void onChangeToolBar(String title);
    }
}
