/*
 * Fetches JSON text over HTTP for an Android Activity and returns it as a String. Network and read
 * failures do not throw: they return the errore_rete string resource, looked up through the
 * Activity passed in as a plain Object. retrieveJsonConf uses the Apache HttpClient against a
 * fixed configuration address, while retrieveJsonCategorie uses HttpURLConnection against a URL
 * the caller supplies. Both block the calling thread until the whole body has been read.
 */
package ralvolia.fsnews.HttpClasses;

import android.app.Activity;
import android.net.Uri;

import ralvolia.fsnews.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRetrieveJsons {

    public String retrieveJsonConf(Object obj) {
        // The argument must be an Activity, or this cast throws a ClassCastException before any
        // request is sent.
        Activity activity = ((Activity) obj);
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet("http://www.config-host.example/cms-file/common/conf/app/config.json");
        BufferedReader rd = null;
        getRequest.addHeader("Connection", "close");
        HttpResponse serverResponseConf = null;
        try {
            serverResponseConf = httpClient.execute(getRequest);
        } catch (ClientProtocolException e1) {
            // la risposta resta null e l'errore viene gestito nella lettura
        } catch (IOException e) {
            // la risposta resta null e l'errore viene gestito nella lettura
        } finally {
            // Runs whether or not execute succeeded and releases idle pooled connections at once
            // (zero seconds); the full shutdown waits until the body has been read.
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
        }
        try {
            // If execute failed, serverResponseConf is still null and this line throws, which the
            // catch below turns into the error string.
            rd = new BufferedReader(new InputStreamReader(serverResponseConf.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();
            String line = "";
            // readLine drops line breaks, so a multi-line body is returned joined into a single
            // line.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            return activity.getResources().getString(R.string.errore_rete);
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The shutdown happens only after reading, because the entity stream depends on the
            // connection manager staying open.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public String retrieveJsonCategorie(Object obj, String urlWebServices){

        Activity activity=((Activity)obj);
        Uri uri = Uri.parse(urlWebServices);
        HttpURLConnection urlConnection=null;
        try {
            URL url = new URL(uri.toString());
            // openConnection does not contact the server yet; the request is sent by
            // getInputStream below.
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return activity.getResources().getString(R.string.errore_rete);
        } catch (IOException e) {
            e.printStackTrace();
            return activity.getResources().getString(R.string.errore_rete);
        }

        InputStream in = null;
        try {
            in = urlConnection.getInputStream();

            Scanner scanner=new Scanner(in);
            // The \\A delimiter matches only the start of input, so a single next() call returns
            // the whole stream as one token.
            scanner.useDelimiter("\\A");
            if (scanner.hasNext()) {
                return scanner.next();
            } else {
                // An empty body returns null rather than the error string, so callers must handle
                // both results.
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return activity.getResources().getString(R.string.errore_rete);
        } finally {
            urlConnection.disconnect();
        }

    }

}
