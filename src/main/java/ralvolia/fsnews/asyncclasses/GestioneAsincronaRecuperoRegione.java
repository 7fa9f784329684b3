package ralvolia.fsnews.asyncclasses;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.List;
import java.util.Locale;

public class GestioneAsincronaRecuperoRegione extends AsyncTask<Object, Void, String> {

   private String regionegps = "";
    private String tipo;

    private OnResponseReceiveRicerca onResponseReceiveRicerca;
    private double longitude;
    private double latitude;


    public GestioneAsincronaRecuperoRegione (OnResponseReceiveRicerca onResponseReceiveRicerca,double latitude,double longitude){
        this.onResponseReceiveRicerca = onResponseReceiveRicerca;
         this.latitude=latitude;
         this.longitude=longitude;
      }

    @Override
    protected String doInBackground (Object... params){

        // params[0] must be an Activity; it is the Geocoder's context.
        Geocoder geocoder = new Geocoder((Activity) params[0], Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Asks for at most one address. A failure leaves addresses null and the result an
            // empty string.
            addresses = geocoder.getFromLocation(latitude, longitude,1); // 1 represents max
            // location result returned
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (addresses != null) {
            try {
                // Checks the third-to-last character of the second address line. For a line ending
                // "Roma RM" it is a space, so the last two characters "RM" become the result with
                // tipo "provincia". Otherwise, or when the address has a single line, the locality
                // is used with tipo "citta".
                String riga = addresses.get(0).getAddressLine(1);
                String terzultimoCarattere = riga != null ? riga.substring(riga.length()-3, riga.length()-2) : "";
                if (terzultimoCarattere.equals(" ")) {
                    tipo="provincia";
                    regionegps = addresses.get(0).getAddressLine(1).substring(addresses.get(0).getAddressLine(1).length()-2);}
                else
                {  tipo="citta";
                    regionegps = addresses.get(0).getLocality();}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

            return regionegps;



    }
    @Override
    protected void onPostExecute(String regione){
        if (onResponseReceiveRicerca != null)
        {
            onResponseReceiveRicerca.OnResponseReceiveRicerca(regione, tipo);
        }
        super.onPostExecute(regione);
    }
    public interface OnResponseReceiveRicerca {
        public abstract void OnResponseReceiveRicerca(String regione,String tipo);

    }

}
