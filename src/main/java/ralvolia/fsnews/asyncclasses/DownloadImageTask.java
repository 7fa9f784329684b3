/*
 * Fetches every image URL in the list passed to the constructor on a background thread, decodes
 * each one at reduced size into a Drawable, and hands the list, in URL order, to the listener on
 * the UI thread. onPreExecute shows a modal progress dialog with tipo as its message when tipo is
 * non-empty, and onPostExecute dismisses it before calling back. A failed download puts the
 * default cover in that slot and raises stato, so each URL still yields one list entry.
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

public class DownloadImageTask extends AsyncTask<String, Void, List<Drawable>> {
    private OnResponseReceiveDrawable onResponseReceiveDrawable;
    private Drawable thumb_d;//futuro thumbnail
    private ArrayList url = new ArrayList();
    private Bitmap bmp = null;
    private ProgressDialog dialog;
    private Activity activity;
    private String tipo;
    private boolean stato;


    public DownloadImageTask(OnResponseReceiveDrawable onResponseReceive, ArrayList url, Activity activity,String tipo) {
        onResponseReceiveDrawable = onResponseReceive;
        this.url = url;
        dialog = new ProgressDialog(activity);
        this.activity = activity;
        this.tipo=tipo;
    }



    /**
     * The list given to the constructor drives the loop; the execute arguments in urls are not
     * read.
     */
    protected List<Drawable> doInBackground(String... urls) {
        List<Drawable> li = new LinkedList<>();
        for (int i = 0; i < url.size(); i++) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 2 decodes every second pixel in each direction, so an 800x600 image
            // arrives as 400x300, a quarter of the memory.
            bmOptions.inSampleSize=2;
            bmp = null;
            // try-with-resources closes the network stream whether decoding succeeds or throws.
            try (InputStream in = new URL(url.get(i).toString()).openStream()) {
                bmp = BitmapFactory.decodeStream(in,null,bmOptions);
                thumb_d = new BitmapDrawable(activity.getResources(), bmp);
            } catch (Exception e) {
                thumb_d =   activity.getResources().getDrawable(R.drawable.cover_default);
                // stato is never set back to false, so once any URL fails it stays true for this
                // task.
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
        /**
         * Receives one drawable per URL plus whether at least one of them fell back to the default
         * cover.
         */
        public abstract void OnResponseReceiveDrawable (List<Drawable> list, boolean stato);

    }
}
