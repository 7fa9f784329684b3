/*
 * Fetches the constructor's image URLs on a background thread and turns each one into a full-size
 * Drawable, in URL order. A failed URL gets the default thumbnail and sets stato, so the result
 * still has one entry per URL. When tipo is non-empty, a non-dismissable progress dialog with tipo
 * as its message covers the run. onPostExecute closes the dialog and then passes the list and flag
 * to the listener on the UI thread.
 */
package ralvolia.fsnews.asyncclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import ralvolia.fsnews.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadImageThumb extends AsyncTask<String, Void, List<Drawable>> {
    private OnResponseReceiveDrawable onResponseReceiveDrawable;
    private Drawable thumb_d;//futuro thumbnail
    private ArrayList url = new ArrayList();
    private Bitmap bmp = null;
    private ProgressDialog dialog;
    private Activity activity;
    private String tipo;
    private boolean stato;


    public DownloadImageThumb(OnResponseReceiveDrawable onResponseReceive, ArrayList url, Activity activity,String tipo) {
        onResponseReceiveDrawable = onResponseReceive;
        this.url = url;
        dialog = new ProgressDialog(activity);
        this.activity = activity;
        this.tipo=tipo;
    }

    protected List<Drawable> doInBackground(String... urls) {
        List<Drawable> li = new LinkedList<>();
        for (int i = 0; i < url.size(); i++) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 keeps the original resolution, unlike DownloadImageTask, which
            // halves each side.
            bmOptions.inSampleSize=1;
            bmp = null;
            try (InputStream in = new URL(url.get(i).toString()).openStream()) {
               bmp = BitmapFactory.decodeStream(in,null,bmOptions);
                thumb_d = new BitmapDrawable(activity.getResources(), bmp);
            } catch (Exception e) {
               // The fallback differs from DownloadImageTask: here it is the thumbnail
               // placeholder, not the full cover.
               thumb_d =   activity.getResources().getDrawable(R.drawable.cover_thumb_default);
                // stato stays true for the rest of the loop once any single download fails.
                stato=true;
            }
          li.add(thumb_d);


        }
        return li;

    }
    protected void onPostExecute(List<Drawable> li) {
        if (dialog.isShowing())
            dialog.dismiss();
        if (onResponseReceiveDrawable != null) {
            onResponseReceiveDrawable.OnResponseReceiveDrawable(li,stato);
        }
        super.onPostExecute(li);
    }
    @Override
    protected void onPreExecute() {
        if(!tipo.equals("")){
            dialog.setCanceledOnTouchOutside(false);

            dialog.setMessage(tipo);
            dialog.show();}
    }
    public interface OnResponseReceiveDrawable{
        public abstract void OnResponseReceiveDrawable (List<Drawable> list, boolean stato);

    }
}
