/*
 * Lets the user pick rows from a multiple-choice list whose labels are the subcategory names of
 * the first news category, and keeps the picks in ModelsSingleton as two paired lists, cittaNews
 * with URLs and positionChecked with row indexes, saved through CheckSharedPref after each change.
 * A switch shows or hides the list, and turning it off empties and saves both lists. With location
 * permission and GPS on, each GPS fix starts an async lookup whose callback maps the returned city
 * or province name to a region, stores it as regioneGPS and stops the updates. The host activity
 * must implement OnChangeToolBar.
 */
package ralvolia.fsnews.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.fastaccess.permission.base.PermissionHelper;

import ralvolia.fsnews.R;
import ralvolia.fsnews.asyncclasses.GestioneAsincronaRecuperoRegione;
import ralvolia.fsnews.models.SubCategoria;
import ralvolia.fsnews.sharedpreferences.CheckSharedPref;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.ArrayList;
import java.util.Hashtable;

public class SettingsFragment extends AbsFragment implements View.OnClickListener, Switch.OnCheckedChangeListener, LocationListener, GestioneAsincronaRecuperoRegione.OnResponseReceiveRicerca {
    private Switch scegliRegione;
    private ListView listCitta;
    /**
     * Row labels in subcategory order; a row index into this list is what positionChecked stores.
     */
    private ArrayList citta;

    /**
     * Cached by newInstance, so every call after the first returns this same fragment, and fields
     * such as cittaScelte and the toggle flags carry over between views.
     */
    private static SettingsFragment fragment;
    private View rootView;
    private ArrayAdapter<String> adapter;
    protected LocationManager locationManager;
    String regione;
    private ProgressDialog dialog;
    private boolean checkGpsCity;
    private String errore_gps;

    /**
     * Set during the cittaNews scan in onItemClick when the tapped row's URL is already present,
     * with posToDelete holding the last matching index; reset after a removal so the next tap
     * starts unset.
     */
    private boolean chkAddOrDelete;
    private int posToDelete;

    /**
     * Maps each row label to its subcategory URL; labels that repeat keep the URL put last, and
     * because Hashtable rejects nulls, a null label or URL throws here.
     */
    public Hashtable<String, Object> cittaScelte = new Hashtable<>();
    private OnChangeToolBar onChangeToolBar;

    protected PermissionHelper permissionHelper;

    public static SettingsFragment newInstance() {
        if (fragment == null) {
            fragment = new SettingsFragment();
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        permissionHelper = PermissionHelper.getInstance(getActivity());


        // The title is set every time the view is created, so onAttach must already have cast the
        // activity.
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_settings));

        dialog = new ProgressDialog(getActivity());
        errore_gps = getResources().getString(R.string.errore_gps);

        scegliRegione = (Switch) rootView.findViewById(R.id.switchScegliRegione);
        listCitta = (ListView) rootView.findViewById(R.id.list);

        scegliRegione.setOnCheckedChangeListener(this);

        // The listener is attached first, so checking an unchecked switch here runs
        // onCheckedChanged, which shows the list and sets checkSceltaRegione to false.
        if (ModelsSingleton.getInstance().positionChecked != null && ModelsSingleton.getInstance().positionChecked.size() > 0) {
            scegliRegione.setChecked(true);
        }

        citta = new ArrayList();
        for (SubCategoria subCat : ModelsSingleton.getInstance().getCatNotizie().getCategoria().get(0).getSubCategoria()) {
            citta.add(subCat.getNome());
            cittaScelte.put(subCat.getNome(), subCat.getUrl());
        }

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, citta);
        listCitta.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listCitta.setAdapter(adapter);

        if(ModelsSingleton.getInstance().positionChecked != null){
            for (int p=0; p<ModelsSingleton.getInstance().positionChecked.size(); p++) {
                // Saved rows may be Integer or numeric String, so each goes through toString and
                // parseInt; a non-numeric entry throws NumberFormatException.
                listCitta.setItemChecked(Integer.parseInt(ModelsSingleton.getInstance().positionChecked.get(p).toString()), true);
            }
        }

        boolean isConnected;
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // No active network, or one neither connected nor connecting, counts as offline.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            isConnected=false;
        } else{
            isConnected=true;
        }

        // Only when online does a tap change and save the selection; offline, a toast is shown and
        // taps never reach the model lists.
        if(isConnected) {

            listCitta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row whose label equals regioneGPS is never toggled here; any other tap
                    // first clears the cached regional news.
                    if (!ModelsSingleton.getInstance().regioneGPS.toString().equals(citta.get(position).toString())) {

                        ModelsSingleton.getInstance().setNotizieRegionali(null);
                        // The scan matches by URL because cittaNews holds URLs, not rows: with
                        // rows A and B and only B's URL saved, tapping B finds it at index 0, so
                        // posToDelete is 0 and the removal branch runs.
                        for (int i = 0; i < ModelsSingleton.getInstance().cittaNews.size(); i++) {
                            if (ModelsSingleton.getInstance().cittaNews.get(i).toString().equals(cittaScelte.get(citta.get(position).toString()))) {
                                chkAddOrDelete = true;
                                posToDelete = i;
                            }
                        }

                        if (!chkAddOrDelete) {
                            // The URL and the tapped row are added together.
                            ModelsSingleton.getInstance().cittaNews.add(cittaScelte.get(citta.get(position).toString()));
                            ModelsSingleton.getInstance().positionChecked.add(position);
                        } else {
                            // posToDelete is an index in cittaNews. Restored rows come back from a
                            // set, in its order, so the row is removed by value, whether it is held
                            // as a number or as a numeric string.
                            ModelsSingleton.getInstance().cittaNews.remove(posToDelete);
                            // The (Object) cast selects List.remove(Object); a plain int would
                            // call remove(int) and drop whatever sits at that index.
                            ModelsSingleton.getInstance().positionChecked.remove((Object) position);
                            ModelsSingleton.getInstance().positionChecked.remove(String.valueOf(position));
                            chkAddOrDelete = false;
                        }
                        CheckSharedPref checkSharedPref = new CheckSharedPref(getActivity());
                        // Both lists are written together on every change so saved URLs and rows
                        // stay paired.
                        checkSharedPref.setRegioni(ModelsSingleton.getInstance().cittaNews, ModelsSingleton.getInstance().positionChecked);
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.errore_recupero_json), Toast.LENGTH_SHORT).show();
        }

        setLocalization();

        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix starts a new lookup held in task; updates keep coming, so several fixes can
        // start several lookups until OnResponseReceiveRicerca removes the updates.
        task = new GestioneAsincronaRecuperoRegione(this, location.getLatitude(), location.getLongitude()).execute(getActivity());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationManager is set only when setLocalization found the permission granted.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Con il permesso di localizzazione e il GPS attivo mostra l'attesa e chiede gli aggiornamenti
     * di posizione: ogni posizione arriva in onLocationChanged. Con il GPS spento propone di
     * attivarlo.
     */
    public void setLocalization() {
        // Without fine-location permission nothing happens: no dialog, no updates, and
        // locationManager stays null.
        if (permissionHelper.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getResources().getString(R.string.mess_localizzazione));
                dialog.show();
                // Zero minimum time and distance ask for every fix the GPS provider reports.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            } else {
                buildAlertMessageNoGps();
            }
        }
    }

    public interface OnChangeToolBar {
        void onChangeToolBar(String title);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Note that checkSceltaRegione is set opposite to the switch.
        if(buttonView.getId() == scegliRegione.getId()){
            if(isChecked){
                listCitta.setVisibility(View.VISIBLE);
                // SALVO CHE L'UTENTE VUOLE SCEGLIERE LA REGIONE
                ModelsSingleton.getInstance().checkSceltaRegione = false;
            } else {
                listCitta.setVisibility(View.GONE);
                listCitta.clearChoices();
                // SALVO CHE L'UTENTE NON VUOLE SCEGLIERE LA REGIONE
                ModelsSingleton.getInstance().checkSceltaRegione = true;
                // Any failure while clearing or saving is printed and swallowed, so the list stays
                // hidden even if the saved lists were not updated.
                try {
                    ModelsSingleton.getInstance().cittaNews.clear();
                    ModelsSingleton.getInstance().positionChecked.clear();
                    CheckSharedPref checkSharedPref = new CheckSharedPref(getActivity());
                    checkSharedPref.setRegioni(ModelsSingleton.getInstance().cittaNews, ModelsSingleton.getInstance().positionChecked);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void OnResponseReceiveRicerca(String nomeLoc, String tipoLuogo) {
        // A null type shows the error toast but leaves the dialog and updates running; a name of
        // null with a type does nothing, so the next fix starts another lookup.
        if (tipoLuogo != null) {
            if (nomeLoc != null) {
                nomeLoc = nomeLoc.trim();
                // A region matched by an earlier lookup must not stand for this one
                regione = null;
                // Types are compared case-sensitively; any type other than these two leaves
                // regione null and ends in the error branch.
                if (tipoLuogo.equals("citta")) {
                    loop:
                    for (int i = 0; i < ModelsSingleton.getInstance().getRegioniItalia().getLuoghi().size(); i++) {
                        for (int c = 0; c < ModelsSingleton.getInstance().getRegioniItalia().getLuoghi().get(i).getCapoluoghi().size(); c++) {
                            // Both sides are upper-cased after trimming, so a returned " Foo "
                            // matches a stored "FOO"; the first region in getLuoghi order with a
                            // match wins and the labeled break ends both loops.
                            if (ModelsSingleton.getInstance().getRegioniItalia().getLuoghi().get(i).getCapoluoghi().get(c).toString().toUpperCase().equals(nomeLoc.toUpperCase())) {
                                regione = ModelsSingleton.getInstance().getRegioniItalia().getLuoghi().get(i).getRegione();
                                break loop;
                            }
                        }
                    }
                } else if (tipoLuogo.equals("provincia")) {
                    loop:
                    for (int i = 0; i < ModelsSingleton.getInstance().getRegioniItalia().getLuoghi().size(); i++) {
                        for (int c = 0; c < ModelsSingleton.getInstance().getRegioniItalia().getLuoghi().get(i).getProvince().size(); c++) {
                            if (ModelsSingleton.getInstance().getRegioniItalia().getLuoghi().get(i).getProvince().get(c).toString().toUpperCase().equals(nomeLoc.toUpperCase())) {
                                regione = ModelsSingleton.getInstance().getRegioniItalia().getLuoghi().get(i).getRegione();
                                break loop;
                            }
                        }
                    }
                }
                if (regione != null) {
                    // regioneGPSOld changes only on a match, so after a failed lookup it keeps the
                    // last region found while regioneGPS becomes the empty string.
                    ModelsSingleton.getInstance().regioneGPS = regione;
                    ModelsSingleton.getInstance().regioneGPSOld = regione;

                } else {
                    ModelsSingleton.getInstance().regioneGPS = "";
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.errore_localizzazione), Toast.LENGTH_SHORT).show();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Updates stop once any name has come back, whether it matched a region or not.
                locationManager.removeUpdates(SettingsFragment.this);
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.errore_localizzazione), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; OK opens the system location
     * settings, ANNULLA just closes it, and neither calls setLocalization again.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errore_gps)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("ANNULLA", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

}
