/*
 * Base fragment that cancels its tracked AsyncTask, interrupting its thread, whenever the fragment
 * pauses.
 */
package ralvolia.fsnews.fragments;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

public class AbsFragment extends Fragment {
    protected AsyncTask task;

      @Override
public void onPause() {
    super.onPause();
        if(task!=null)
    task.cancel(true);

}
}
