package pl.edu.sybeto.yadda.search.solr.filter;

import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.util.TokenFilterFactory;

/**
 * Factory for the {@code ConsumeTokenFilter} 
 * */
public class ConsumeTokenFilterFactory extends TokenFilterFactory {

    public static final String TOKEN_COUNT_KEY = "firstTokensCount";

    int firstTokenCount;

    /**
     * @see TokenFilterFactory#init(Map)
     * Will fetch the value of the key firstTokensCount, it is required 
     * */
    @Override
    public void init(Map<String, String> args) {
        super.init(args);
        // Must follow super.init, which stores the args that getInt reads.
        firstTokenCount = getInt(TOKEN_COUNT_KEY);
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public TokenStream create(TokenStream input) {
        // Each filter gets a fresh counter with the same count, so 2 turns "a b c" into "c".
        return new ConsumeTokenFilter(input, firstTokenCount);
    }
    
}
