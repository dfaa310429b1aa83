package pl.edu.sybeto.yadda.search.solr.filter;

import java.io.IOException;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.util.FilteringTokenFilter;

/**
 * Filter for consuming special count of tokens 
 * */
public final class ConsumeTokenFilter  extends FilteringTokenFilter {

    /**
     * Token count which should be consumed 
     * */
    private final int consumeMax;

    /**
     * Counter of consumed tokens 
     * */
    private int consumedCount = 0;

    /**
     * Constructor 
     * @param in - input stream 
     * @param consumeTokenCount - count of tokens which should be consumed 
     * */
    public ConsumeTokenFilter(TokenStream in, int consumeTokenCount) {
        // Passing false means skipped tokens add nothing to the position increment of the first
        // kept token.
        super(false, in);
        consumeMax = consumeTokenCount;
    }

    /**
     * @see org.apache.lucene.analysis.util.FilteringTokenFilter#reset()
     * */
    @Override
    public void reset() throws IOException {
        super.reset();
        // Resetting lets a reused stream drop its leading tokens again.
        consumedCount = 0;
    }

    @Override
    protected boolean accept() throws IOException {
        
        // Only the first consumeMax tokens are dropped; zero or less drops none.
        if(consumedCount < consumeMax) {
            consumedCount += 1;
            return false;
        }
        else return true;
    }

}
