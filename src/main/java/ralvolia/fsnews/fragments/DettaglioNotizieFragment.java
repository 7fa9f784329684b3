/*
 * Shows one news item's title, body and a link to the full article, and offers three shortcuts to
 * the regional, national and top-news lists. The item comes from the fragment arguments set by
 * newInstance. The host activity must implement OnChangeToolBar, checked in onAttach. The
 * shortcuts share three flags in ModelsSingleton that record which list is current, so tapping the
 * current one does nothing.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.NotizieBean;
import ralvolia.fsnews.utils.ModelsSingleton;

public class DettaglioNotizieFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private TextView tvTitolo, tvCittaEdata, tvCorpoNotizia, tvNotizieRegionali, tvNotizieNazionali, tvLink, tvTopNews;
    private NotizieBean notizie;
    private OnChangeToolBar onChangeToolBar;
    private FragmentManager fragmentManager;

    /**
     * newInstance puts the news item in the arguments, which the system keeps when it recreates
     * the fragment; onCreateView reads it from there, so the fragment must be created through
     * this method.
     */
    public static DettaglioNotizieFragment newInstance(NotizieBean notizieBean) {
        DettaglioNotizieFragment fragment = new DettaglioNotizieFragment();
        Bundle args = new Bundle();
        args.putSerializable("notizie", notizieBean);
        fragment.setArguments(args);
        return fragment;
    }

    public DettaglioNotizieFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException e) {
            // Failing here with the activity's name reports a host without OnChangeToolBar as soon
            // as the fragment attaches.
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView= inflater.inflate(R.layout.fragment_dettaglio_notizie, container, false);
        // Uses the listener captured in onAttach to switch the toolbar title to the news section.
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_notizie));
        tvTitolo=(TextView)rootView.findViewById(R.id.txtTitoloNotizia);
        tvCittaEdata=(TextView)rootView.findViewById(R.id.txtCittaEdata);
        tvCorpoNotizia=(TextView)rootView.findViewById(R.id.txtCorpoNotizia);
        tvLink=(TextView)rootView.findViewById(R.id.txtLink);
        tvNotizieRegionali = (TextView)rootView.findViewById(R.id.txtNotizieRegionali);
        tvNotizieNazionali = (TextView)rootView.findViewById(R.id.txtNotizieNazionali);
        tvTopNews=(TextView)rootView.findViewById(R.id.txtTopNews);
        tvNotizieRegionali.setOnClickListener(this);
        tvNotizieNazionali.setOnClickListener(this);
        tvTopNews.setOnClickListener(this);

        // getArguments() is non-null only when the fragment was built by newInstance; the item
        // must implement Serializable to survive the Bundle.
        notizie = (NotizieBean) getArguments().getSerializable("notizie");
        tvTitolo.setText(notizie.getTitolo());
        tvCorpoNotizia.setText(notizie.getTesto());

        // The article link gets ?cid=AppFSNews appended, so a link ending in /articolo becomes
        // /articolo?cid=AppFSNews, wrapped in an anchor whose text comes from resources.
        String link="<a href=\""+ notizie.getLink()+"?cid=AppFSNews"+"\">"+getActivity().getResources().getString(R.string.testo_link_notizie)+"</a>";
        // fromHtml turns the anchor into a clickable span, but without LinkMovementMethod on the
        // next line taps on it would not open the browser.
        tvLink.setText(Html.fromHtml(link));
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvNotizieRegionali.getId()) {
            // The flag is true when the regional list is already current, and then the tap is
            // ignored so duplicate fragments do not pile up on the back stack.
            if (!ModelsSingleton.getInstance().checkPressNotizieRegionali) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .addToBackStack("MAIN")
                        .replace(R.id.container, NotizieFragment.newInstance("Regionali"), "FRAG_REGIONALI")
                        .commit();
                // The flags change right after commit, which applies the transaction later;
                // exactly one flag is left true.
                ModelsSingleton.getInstance().checkPressNotizieRegionali = true;
                ModelsSingleton.getInstance().checkPressNotizieNazionali = false;
                ModelsSingleton.getInstance().checkPressTopNews = false;
            }
        } else if (v.getId() == tvNotizieNazionali.getId()) {

            if (!ModelsSingleton.getInstance().checkPressNotizieNazionali) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, NotizieFragment.newInstance("Nazionali"), "FRAG_NAZIONALI")
                        .commit();
                ModelsSingleton.getInstance().checkPressNotizieNazionali = true;
                ModelsSingleton.getInstance().checkPressTopNews = false;
                ModelsSingleton.getInstance().checkPressNotizieRegionali = false;
            }
        } else if (v.getId() == tvTopNews.getId()) {
            // Same guard as above, keyed on the top-news flag.
            if (!ModelsSingleton.getInstance().checkPressTopNews) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, NotizieFragment.newInstance("TopNews"), "FRAG_TOP_NEWS")
                        .commit();
                // Marks top news as current and clears the other two flags, so the next tap on
                // either of them is not ignored.
                ModelsSingleton.getInstance().checkPressTopNews = true;
                ModelsSingleton.getInstance().checkPressNotizieNazionali = false;
                ModelsSingleton.getInstance().checkPressNotizieRegionali = false;
            }
        }
    }
public interface OnChangeToolBar {
    public abstract void onChangeToolBar(String titolo);

}
}
