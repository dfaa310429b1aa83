package pl.edu.sybeto.yadda.search.solr;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.payloads.PayloadHelper;
import org.apache.lucene.index.FieldInvertState;
import org.apache.lucene.search.similarities.DefaultSimilarity;
import org.apache.lucene.util.BytesRef;

/**
 * <p>Scoring model for Solr that penalizes fields shorter than some predefined limit.</p>
 * 
 * <p>In most field types, the term frequencies are divided by field length. This technique
 * is called <i>field length normalization</i> and often results in splitting documents to
 * groups, judging by the field length. The aim of this scoring model is to penalize
 * groups of short documents.</p>
 * 
 * <p>The only difference from the default scoring model is the {@link #lengthNorm(FieldInvertState)}
 * function that is implemented as follows:</p>
 * 
 * <p><ul><li><code>(<i>length</i> / <i>shortLimit</i>)</code> for length less than the limit.</li>
 *        <li><code>1</code> for length equal or greater to the limit.</li></ul></p> 
 * 
 * @see DefaultSimilarity
 */
public class ShortLengthPenaltySimilarity extends DefaultSimilarity {
    
    private static final long serialVersionUID = -2175913166541335238L;
    
    private final Map<String, Integer>         shortLimits = new HashMap<>();
    private boolean                            hasShortLimits = false;
    
    /**
     * The main constructor
     * @param shortLimits Field length limits (counted in the number of tokens). For fields that are longer than 
     *        the limit the normalization will yield one, for fields shorter than the limit it will yield a fraction 
     *        less than one.
     */
    public ShortLengthPenaltySimilarity(Map<String, Integer> shortLimits) {
        if (!shortLimits.isEmpty()) {
            hasShortLimits = true;
        }
        // Each entry goes through setShortLimit, so a limit below 1 throws and a null value fails
        // on unboxing.
        for (String key : shortLimits.keySet()) {
            setShortLimit(key, shortLimits.get(key));
        }
        
    }

    @Override
    public float lengthNorm(FieldInvertState state) {
        String fieldName = state.getName();
        // Falls back to the default norm while no field has a limit.
        if (!hasShortLimits)
            return super.lengthNorm(state);
        
        Integer shortLimit = shortLimits.get(fieldName);
        // Fields without a limit keep the default length normalization.
        if (shortLimit == null)
            return super.lengthNorm(state);
        
        int numTerms = discountOverlaps ? state.getLength() - state.getNumOverlap() : state.getLength();
        // Below the limit the norm grows linearly with length: with limit 10, 4 terms give 0.4 and
        // 0 terms give 0.0. At or above the limit the norm is flat 1.0. A limit of 1 always yields
        // 1.0.
        if (numTerms < shortLimit && shortLimit > 1)
            return state.getBoost() * numTerms / shortLimit;
        else
            return state.getBoost();
    }

    /**
     * Sets the short limit for the field.
     * 
     * @param field The name of the field.
     * @param limit Field length (counted in the number of tokens). For fields that are longer than 
     *        the limit the normalization will yield one, for fields shorter than the limit it will yield a fraction 
     *        less than one.
     */
    public void setShortLimit(String field, int limit) {
        if (limit < 1)
            throw new IllegalArgumentException("Short limit for field must be greater than 0 (but was "+limit+")");
        shortLimits.put(field, limit);
        hasShortLimits = true;
    }
    
    @Override
    public float scorePayload(int docId, int start, int end, BytesRef payload) {
        // Without a payload the term weight stays neutral at 1.0. Otherwise a float is read
        // starting at payload.offset, and payload.length is not used.
        if (payload != null) {
            return PayloadHelper.decodeFloat(payload.bytes, payload.offset);
        } else {
            return 1.0F;
        }
        
    }

}
