package ralvolia.fsnews.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class RetrieveStringFromJson {

    /**
     * Returns null for a null stream. Decodes as UTF-8. On a read error the trace is printed and
     * the error is thrown on. The stream is always closed.
     */
    public String inputStreamToString(InputStream is) throws IOException {
        if (is != null) {

            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                is.close();
            }
            return writer.toString();
        }

        return null;
    }

}
