/*
 * Checks JsonUtils parsing from a string and from a file: with an explicit date pattern, with the
 * pattern used when none is set, and with a custom TypeAdapter. It then checks that PatternChecker
 * returns the first pattern, in list order, that matches a URL, or 0 and null when none does.
 */
package it.eng.bms.android.libs.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import it.eng.bms.android.libs.LibHarness;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class UtilitiesTest extends LibHarness {

    public static class Evento {
        String titolo;
        Date data;
    }

    @Test
    public void jsonUtilsParsesStringAndFileWithDatePatternAndAdapter() throws Exception {
        Evento e = new JsonUtils<Evento>(Evento.class).setDatePattern("dd/MM/yyyy")
                .parse("{\"titolo\":\"Gr\",\"data\":\"02/01/2024\"}");
        assertEquals("Gr", e.titolo);
        // Both sides parse in the default time zone, so the check holds whatever zone the test
        // runs in.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("02/01/2024"), e.data);

        File file = new File(context.getCacheDir(), "evento.json");
        FileManager.save("{\"titolo\":\"Meteo\",\"data\":\"2024-01-02 03:04:05\"}", file);
        // No pattern is set, yet the yyyy-MM-dd HH:mm:ss date still parses, as the expectation
        // below requires.
        e = new JsonUtils<Evento>(Evento.class).parse(file);
        assertEquals("Meteo", e.titolo);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05"), e.data);

        e = new JsonUtils<Evento>(Evento.class).setTypeAdapter(new TypeAdapter<Evento>() {
            public void write(JsonWriter out, Evento value) throws java.io.IOException {
                out.value(value.titolo);
            }

            // Only read is used by parse: the bare JSON string becomes an upper-case titolo.
            public Evento read(JsonReader in) throws java.io.IOException {
                Evento letto = new Evento();
                letto.titolo = in.nextString().toUpperCase();
                return letto;
            }
        }).parse("\"notiziario\"");
        assertEquals("NOTIZIARIO", e.titolo);
    }

    @Test
    public void patternCheckerGivesFirstMatchingPatternOrNothing() {
        Pattern notizie = new Pattern(".*/notizie/.*", 60000);
        PatternChecker checker = new PatternChecker(Arrays.asList(notizie, new Pattern(".*\\.json", 10000)));
        // This URL matches both patterns; list order makes the notizie one win, giving 60000
        // rather than 10000.
        String news = "http://127.0.0.1/notizie/Lazio.json";
        assertEquals(60000, checker.getTimeOut(news));
        assertEquals(".*/notizie/.*", checker.getPatternString(news));
        assertSame(notizie, checker.getPattern(news));
        assertEquals(10000, checker.getTimeOut("http://127.0.0.1/meteo.json"));

        String image = "http://127.0.0.1/img/cover.png";
        // No match: timeout 0 and both lookups null.
        assertEquals(0, checker.getTimeOut(image));
        assertNull(checker.getPatternString(image));
        assertNull(checker.getPattern(image));
    }
}
