package ralvolia.fsnews.models;

/**
 * Notizia in evidenza, mostrata nel ticker e nella lista TopNews: ha i campi di una notizia.
 */
public class TopNewsBean extends NotizieBean {
}
