/*
 * Saves one Serializable object to an app-private file named by key with Java serialization,
 * replacing any earlier file, and reads it back. readObject returns a plain Object, so the caller
 * casts it. A missing file surfaces as an IOException.
 */
package ralvolia.fsnews.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheJsonRegionali {


    public static void writeObject(Context context, String key, Object object) throws IOException {
        try (FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(object);
            oos.flush();
        }
    }


    public static Object readObject(Context context, String key) throws IOException,
            ClassNotFoundException {
        try (FileInputStream fis = context.openFileInput(key)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            return ois.readObject();
        }
    }
}
