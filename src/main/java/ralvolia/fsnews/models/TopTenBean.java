package ralvolia.fsnews.models;

import java.util.List;

/**
 * Classifica: i records sono le posizioni.
 */
public class TopTenBean {

    private List<Records> records;

    public List<Records> getRecords() {
        return records;
    }
}
