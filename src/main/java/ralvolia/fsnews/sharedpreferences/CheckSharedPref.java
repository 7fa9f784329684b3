/*
 * Stores two string lists, the selected city names and the checked positions, in the app-private
 * "MyPref" preferences and reads them back. setRegioni writes both keys together; each getter
 * reads one key and keeps the result in a field, which it returns.
 */
package ralvolia.fsnews.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CheckSharedPref {

    private final static String MY_PREFERENCES = "MyPref";
    private final static String CITTANEWS = "cittaNews";
    private final static String POSITIONCHECKED = "positionChecked";

    private Context mContext;

    private ArrayList cittaNews;
    private ArrayList positionChecked;



    public CheckSharedPref ( Context context ){
        mContext = context;
    }

    /**
     * Both lists are copied into HashSets before storing, so duplicates collapse and their order
     * is not kept; commit() writes synchronously before returning.
     */
    public void setRegioni ( ArrayList cittaNews , ArrayList positionChecked ){
        SharedPreferences.Editor editor = mContext.getSharedPreferences(MY_PREFERENCES, mContext.MODE_PRIVATE).edit();
        Set<String> citta = new HashSet<>();
        Set<String> position = new HashSet<>();
        citta.addAll(cittaNews);
        position.addAll(positionChecked);
        editor.putStringSet(CITTANEWS, citta);
        editor.putStringSet(POSITIONCHECKED, position);
        editor.commit();
    }


    public ArrayList getCittaNews () {
        SharedPreferences sharedPref = mContext.getSharedPreferences(MY_PREFERENCES, mContext.MODE_PRIVATE);
        try {
            // When the key is absent the field is left as it was, so a fresh instance returns
            // null.
            if ( sharedPref.getStringSet(CITTANEWS, null) != null ) {
                cittaNews = new ArrayList( sharedPref.getStringSet(CITTANEWS, null));
            }
        }catch ( Exception e ){
            e.printStackTrace();
        }

        return cittaNews;
    }

    /**
     * Reads the positions the same way as getCittaNews, with the same absent-key and failure
     * rules.
     */
    public ArrayList getPositionChecked () {
        SharedPreferences sharedPref = mContext.getSharedPreferences(MY_PREFERENCES, mContext.MODE_PRIVATE);
        try {
            if (sharedPref.getStringSet(POSITIONCHECKED, null) != null) {
                positionChecked = new ArrayList(sharedPref.getStringSet(POSITIONCHECKED, null));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return positionChecked;
    }
}
