/*
 * Starts an embedded Solr core from solr/solr.xml, indexes two documents once, and checks the
 * custom plug-ins through real queries and direct calls. The static container, core and server are
 * set up in startSolr and shared by every test, then released in stopSolr.
 */
package pl.edu.sybeto.yadda.search.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.apache.lucene.index.FieldInvertState;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.payloads.AveragePayloadFunction;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.util.RefCounted;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pl.edu.sybeto.yadda.search.solr.filter.ConsumeTokenFilterFactory;

/** Runs the plug-ins in the Solr home at solr/, as Solr loads them. */
public class SolrPluginsTest {

    private static CoreContainer container;
    private static SolrCore core;
    private static EmbeddedSolrServer server;

    @BeforeClass
    public static void startSolr() throws Exception {
        // Set before the container is built, so the index is written under target/test-data.
        System.setProperty("solr.data.dir", "target/test-data");
        container = new CoreContainer("solr", new File("solr/solr.xml"));
        core = container.getCore("collection1");
        server = new EmbeddedSolrServer(container, "collection1");
        // Clears documents left by an earlier run so that hit counts and rankings depend only on
        // the two documents added here.
        server.deleteByQuery("*:*");
        server.add(doc("1", "graph theory", "vol 3 graph theory", "graph|2.0"));
        server.add(doc("2", "a b c d e f g h i j graph", "graph vol theory", "graph|0.5"));
        server.commit();
    }

    @AfterClass
    public static void stopSolr() {
        core.close();
        container.shutdown();
    }

    /**
     * Fills the four fields the tests query: title, tail, and the payloads field in the
     * "term|weight" form.
     */
    private static SolrInputDocument doc(String id, String title, String tail, String payloads) {
        SolrInputDocument doc = new SolrInputDocument();
        doc.addField("id", id);
        doc.addField("title", title);
        doc.addField("tail", tail);
        doc.addField("payloads", payloads);
        return doc;
    }

    private static SolrDocumentList query(String q) throws Exception {
        // The score is requested so that tests can compare the scores of hits.
        return server.query(new SolrQuery(q).setFields("id", "score")).getResults();
    }

    @Test
    public void tailDropsTheFirstTwoTokensOfEachValue() throws Exception {
        // Dropping the first two tokens leaves "graph theory" for document 1 and only "theory" for
        // document 2, so just document 1 matches and no document matches "vol".
        SolrDocumentList found = query("tail:graph");
        assertEquals(1, found.getNumFound());
        assertEquals("1", found.get(0).get("id"));
        assertEquals(0, query("tail:vol").getNumFound());
    }

    @Test
    public void filterFactoryRequiresFirstTokensCount() {
        try {
            // Init gets an empty argument map and must throw IllegalArgumentException.
            new ConsumeTokenFilterFactory().init(new HashMap<String, String>());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void titleShorterThanItsLimitScoresLower() throws Exception {
        SolrDocumentList found = query("title:graph");
        // Document 2 has an 11-token title and ranks above document 1, whose 2-token title is
        // penalized.
        assertEquals("2", found.get(0).get("id"));
        assertTrue((Float) found.get(1).get("score") < (Float) found.get(0).get("score"));

        ShortLengthPenaltySimilarity similarity = (ShortLengthPenaltySimilarity) core.getSchema().getSimilarity();
        // The same 4-token length gives 0.4 for title but 0.5 for a field with no limit.
        assertEquals(0.4f, similarity.lengthNorm(new FieldInvertState("title", 0, 4, 0, 0, 1f)), 0f);
        assertEquals(0.5f, similarity.lengthNorm(new FieldInvertState("other", 0, 4, 0, 0, 1f)), 0f);
        try {
            new ShortLengthPenaltySimilarity(Collections.singletonMap("title", 0));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void payloadQueryIsWeighedByTheFloatPayload() throws Exception {
        RefCounted<SolrIndexSearcher> searcher = core.getSearcher();
        try {
            TopDocs top = searcher.get().search(
                    new PayloadTermQuery(new Term("payloads", "graph"), new AveragePayloadFunction()), 2);
            assertEquals("1", searcher.get().doc(top.scoreDocs[0].doc).get("id"));
            // Both documents hold one "graph" token, so only the payloads differ, and 2.0 / 0.5
            // gives the factor 4.
            assertEquals(4 * top.scoreDocs[1].score, top.scoreDocs[0].score, 0f);
        } finally {
            // Releases the reference taken by getSearcher, even when an assertion fails.
            searcher.decref();
        }
    }
}
