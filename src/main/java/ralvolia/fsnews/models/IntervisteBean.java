package ralvolia.fsnews.models;

/**
 * Elemento della lista delle interviste (url_interviste). Nessuna parte dell'app ne legge ancora
 * i campi: la classe serve solo come tipo della lista tenuta in ModelsSingleton.
 */
public class IntervisteBean {
}
