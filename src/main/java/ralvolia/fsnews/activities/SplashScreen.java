package ralvolia.fsnews.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import ralvolia.fsnews.BuildConfig;
import ralvolia.fsnews.R;
import ralvolia.fsnews.models.ConfigBean;
import ralvolia.fsnews.models.Regioni;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.RecuperoJsonIniziali;
import ralvolia.fsnews.utils.RetrieveStringFromJson;

import it.eng.bms.android.libs.utilities.EngTask;
import it.eng.bms.android.libs.utilities.OnTaskListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public abstract class SplashScreen
    extends AppCompatActivity
    implements OnTaskListener<ConfigBean>,
    RecuperoJsonIniziali.OnResponseReceiveRicerca {

    private int counter;

    private RetrieveStringFromJson jsonReader;
    private Regioni regioniItalia;

    private Gson gson = new Gson();
    private InputStream regioniFile;
    private String jsonRegioni = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (BuildConfig.selfSignedCert) {
            TrustManager[] trustAllCerts = new TrustManager[]{new Trust()};

            // Per connessioni non sicure
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAllCerts,
                        new java.security.SecureRandom());
                Ion.getInstance(getBaseContext(), "ion")
                        .getHttpClient().getSSLSocketMiddleware().setTrustManagers(trustAllCerts);
                Ion.getInstance(getBaseContext(), "ion")
                        .getHttpClient().getSSLSocketMiddleware().setSSLContext(sslContext);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_splash_screen);

        jsonReader = new RetrieveStringFromJson();
        regioniFile = getResources().openRawResource(R.raw.regioni);
        try {
            jsonRegioni = jsonReader.inputStreamToString(regioniFile);
        } catch (IOException e) {
            e.printStackTrace();

            Toast.makeText(this, "errore di comunicazione con il server", Toast.LENGTH_SHORT)
                    .show();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    SplashScreen.this.finish();
                }
            }, 2000);
        }

        try {
            Gson gson = new Gson();
            regioniItalia = gson.fromJson(jsonRegioni, new TypeToken<Regioni>() {
            }.getType());

            ModelsSingleton.getInstance().setRegioniItalia(regioniItalia);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

            Toast.makeText(this, "errore di comunicazione con il server", Toast.LENGTH_SHORT)
                    .show();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    SplashScreen.this.finish();
                }
            }, 2000);
        }


        new EngTask<ConfigBean>(this, this)
                .setClass(ConfigBean.class)
                .execute(getString(R.string.configuration_url));
    }

    @Override
    public void onTaskSuccess(ConfigBean response, boolean result) {
        ModelsSingleton.getInstance().setConfig(response);

        String url_player = response.getBase_url() + response.getUrl_player();

        String url_topNews = response.getBase_url() + response.getUrl_topNews();
        String url_notiziari = response.getBase_url() + response.getUrl_notiziari();
        String url_notizie = response.getBase_url() + response.getUrl_notizie();
        String url_podcast = response.getBase_url() + response.getUrl_podcast();
        String url_top10 = response.getBase_url() + response.getUrl_top10();
        String url_palinsesto = response.getBase_url() + response.getUrl_palinsesto();
        String url_gallery = response.getBase_url() + response.getUrl_gallery();
        String url_interviste = response.getBase_url() + response.getUrl_interviste();

        new RecuperoJsonIniziali(
                this,
                this,
                5 /* numero di liste ricevute*/,
                url_notizie,
                url_notiziari,
                url_gallery,
                url_player,
                ModelsSingleton.getInstance().getConfig().getBase_url() + ModelsSingleton.getInstance().getConfig().getUrl_topNews()
        ).getConfigurations();
    }

    @Override
    public void onTaskException(Exception error) {
        closeApp();
    }

    /**
     * Metodo chiamato dall'oggetto RecuperoJsonIniziali al termine delle ricerche per
     * recuperare i json iniziali, con l'esito delle ricerche
     */
    @Override
    public void OnResponseReceiveRicerca(Boolean b) {
        if (b) {
            startProgram();
        } else {
            closeApp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Metodo che si occupa di terminare l'applicazione se e' avvenuto un errore nella ricerca dei
     * json iniziali
     * Tramite un Handler uso il metodo postDelayed per creare un ritardo temporale nella
     * terminazione.
     * Prima di fare cio' mostro all'utente un Toast che lo informa dell'errore avvenuto.
     */
    private void closeApp() {
        // Mostro il messaggio di errore
        Toast.makeText(this, "errore di comunicazione con il server", Toast.LENGTH_SHORT).show();

        // Ritardo la terminazione.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ModelsSingleton.getInstance().checkJsonIniziali = false;
                SplashScreen.this.finish();
            }
        }, 3000);

    }


    /**
     * Metodo che si occupa di eseguire la corretta partenza dell'app, riguardo la ricezione o meno
     * dei json iniziali
     * Se i json iniziali sono stati recuperati correttamente, l'app parte. Altrimenti il processo
     * viene terminato
     */
    private void startProgram() {
        // Gestisco deep-linking
        final Uri calling_uri;
        if (getIntent().hasExtra("DYNAMIC_LINK")) {
            calling_uri = (Uri) getIntent().getParcelableExtra("DYNAMIC_LINK");
        } else {
            calling_uri = null;
        }

        // se checkJsonIniziali non e' impostato faccio partire l'app
        if (!ModelsSingleton.getInstance().checkJsonIniziali) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // This method will be executed once the timer is over
                    // Start your app main activity

                    Intent i = new Intent(SplashScreen.this, MainActivity.class);

                    if (calling_uri != null) {
                        i.putExtra("DYNAMIC_LINK", calling_uri);
                    }

                    startActivity(i);

                    // close this activity
                    finish();
                }
            }, 500);

        } else {
            // Mostro il messaggio di errore
            Toast.makeText(this, "errore di comunicazione con il server", Toast.LENGTH_SHORT).show();

            // Ritardo la terminazione.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ModelsSingleton.getInstance().checkJsonIniziali = false;
                    SplashScreen.this.finish();
                }
            }, 3000);
        }
    }

    private static class Trust implements X509TrustManager {
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }
    }
}
