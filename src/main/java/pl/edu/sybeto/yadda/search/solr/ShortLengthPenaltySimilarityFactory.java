package pl.edu.sybeto.yadda.search.solr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.lucene.search.similarities.Similarity;
import org.apache.solr.schema.SimilarityFactory;

/**
 * Factory for the {@code ShortLengthPenaltySimilarity}: each param names a field and gives its short limit.
 * */
public class ShortLengthPenaltySimilarityFactory extends SimilarityFactory {

    @Override
    public Similarity getSimilarity() {
        Map<String, Integer> shortLimits = new HashMap<>();
        for (Iterator<String> it = params.getParameterNamesIterator(); it.hasNext();) {
            String field = it.next();
            shortLimits.put(field, params.getInt(field));
        }
        return new ShortLengthPenaltySimilarity(shortLimits);
    }

}
