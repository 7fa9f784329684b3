/*
 * Shows one top news item (title, body and a tappable link to the full story) and offers three
 * section buttons that swap R.id.container for a NotizieFragment list. The item comes in through
 * newInstance's arguments and is read back in onCreateView, which also wires the three buttons to
 * onClick. onClick reads three flags on ModelsSingleton to tell which section is current, and
 * after each navigation it leaves exactly one of them true.
 */
package ralvolia.fsnews.fragments;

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
import ralvolia.fsnews.models.TopNewsBean;
import ralvolia.fsnews.utils.ModelsSingleton;

public class DettaglioTopNewsFragment extends Fragment implements View.OnClickListener {

    private TextView tvTitolo;
    private TextView tvCittaEdata;
    private TextView tvCorpoNotizia;
    private TextView tvNotizieRegionali;
    private TextView tvNotizieNazionali;
    private TextView tvTopNews;
    private TextView tvLink;
    /**
     * Item read from the arguments in onCreateView; it stays null until the view is created.
     */
    private TopNewsBean notizie;
    private View rootView;
    private FragmentManager fragmentManager;

    public DettaglioTopNewsFragment() {

    }

    /**
     * notizie goes in the arguments, which the system keeps when it recreates the fragment.
     * onCreateView reads it from there without a check, so an instance made with the empty
     * constructor, or given null, fails when its view is created.
     */
    public static DettaglioTopNewsFragment newInstance(TopNewsBean notizie) {
        DettaglioTopNewsFragment f = new DettaglioTopNewsFragment();
        Bundle args = new Bundle();
        args.putSerializable("notizie", notizie);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dettaglio_top_news, container, false);
        tvTitolo = (TextView) rootView.findViewById(R.id.txtTitoloNotizia);
        tvCittaEdata = (TextView) rootView.findViewById(R.id.txtCittaEdata);
        tvCorpoNotizia = (TextView) rootView.findViewById(R.id.txtCorpoNotizia);
        tvLink = (TextView) rootView.findViewById(R.id.txtLink);
        tvNotizieRegionali = (TextView) rootView.findViewById(R.id.txtNotizieRegionali);
        tvNotizieNazionali = (TextView) rootView.findViewById(R.id.txtNotizieNazionali);
        tvTopNews = (TextView) rootView.findViewById(R.id.txtTopNews);
        tvNotizieRegionali.setOnClickListener(this);
        tvNotizieNazionali.setOnClickListener(this);
        tvTopNews.setOnClickListener(this);
        // The key "notizie" must match the one newInstance writes, and the cast must match the
        // TopNewsBean it stores.
        notizie = (TopNewsBean) getArguments().getSerializable("notizie");
        tvTitolo.setText(notizie.getTitolo());
        tvCorpoNotizia.setText(notizie.getTesto());
        // Builds an anchor whose target is the item's link with ?cid=AppFSNews appended and whose
        // text is the testo_link_notizie string; a link L gives href L?cid=AppFSNews.
        String linkNotizie = "<a href=\"" + notizie.getLink() + "?cid=AppFSNews\">" + getActivity().getResources().getString(R.string.testo_link_notizie) + "</a>";
        tvLink.setText(Html.fromHtml(linkNotizie));
        // Html.fromHtml turns the anchor into a URL span, but a tap only opens it once
        // LinkMovementMethod is set; without this line the link shows and does nothing.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id against the three listened views. Any other view falls through
        // all branches and is ignored.
        if (v.getId() == tvNotizieRegionali.getId()) {
            // The flag marks the section now shown. If it is already set the tap is dropped, so
            // repeated taps on the same button don't stack copies on the back stack.
            if (!ModelsSingleton.getInstance().checkPressNotizieRegionali) {
                this.fragmentManager = getActivity().getSupportFragmentManager();
                // Replaces the container with the "Regionali" list under tag FRAG_REGIONALI, and
                // addToBackStack lets Back return here. This entry is named "MAIN"; the other two
                // branches add unnamed entries.
                this.fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, NotizieFragment.newInstance("Regionali"), "FRAG_REGIONALI").commit();
                // Set after the commit: this flag true and the other two false, so a later tap on
                // either other button passes its own check.
                ModelsSingleton.getInstance().checkPressNotizieRegionali = true;
                ModelsSingleton.getInstance().checkPressNotizieNazionali = false;
                ModelsSingleton.getInstance().checkPressTopNews = false;
            }

        } else if (v.getId() == tvNotizieNazionali.getId()) {
            if (!ModelsSingleton.getInstance().checkPressNotizieNazionali) {
                this.fragmentManager = getActivity().getSupportFragmentManager();
                this.fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, NotizieFragment.newInstance("Nazionali"), "FRAG_NAZIONALI").commit();
                ModelsSingleton.getInstance().checkPressNotizieNazionali = true;
                ModelsSingleton.getInstance().checkPressTopNews = false;
                ModelsSingleton.getInstance().checkPressNotizieRegionali = false;

            }
        } else if (v.getId() == tvTopNews.getId()) {
            if (!ModelsSingleton.getInstance().checkPressTopNews) {
                this.fragmentManager = getActivity().getSupportFragmentManager();
                this.fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, NotizieFragment.newInstance("TopNews"), "FRAG_TOP_NEWS").commit();
                ModelsSingleton.getInstance().checkPressTopNews = true;
                ModelsSingleton.getInstance().checkPressNotizieNazionali = false;
                ModelsSingleton.getInstance().checkPressNotizieRegionali = false;

            }
        }
    }
}
