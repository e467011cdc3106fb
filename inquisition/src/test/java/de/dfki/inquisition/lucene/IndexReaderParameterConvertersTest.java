/*
 * Checks that converters turn Lucene term iterators (TermDocs, TermEnum, TermPositions) into an
 * XML-RPC value and back into iterators that replay the same sequence. A shared in-memory index of
 * three short documents is built once before all tests. Each test walks a fresh iterator from that
 * reader in step with the replayed one, compares values at every step, and requires the replay to
 * end when the original does. The converted value is also checked, recursively through arrays and
 * structs, to hold only XML-RPC data types.
 */
package de.dfki.inquisition.lucene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dfki.inquisition.lucene.IndexReaderParameterConverters.TermDocsParameterConverter;
import de.dfki.inquisition.lucene.IndexReaderParameterConverters.TermEnumParameterConverter;
import de.dfki.inquisition.lucene.IndexReaderParameterConverters.TermPositionsParameterConverter;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Payload;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.index.TermPositions;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.junit.BeforeClass;
import org.junit.Test;

public class IndexReaderParameterConvertersTest {

  /**
   * Opened once in buildIndex and only read by the tests.
   */
  static IndexReader reader;

  /**
   * "a" occurs twice in the first document and once in the third, giving three positions spread
   * over two documents.
   */
  static final Term termA = new Term("text", "a");

  /** Indexes three small documents whose tokens carry their upper case text as payload. */
  @BeforeClass
  public static void buildIndex() throws Exception {
    // Each token's payload is its own text in upper case, so payloads differ from term to term and
    // a replay that mixed them up would fail.
    Analyzer payloadAnalyzer = new Analyzer() {
      @Override
      public TokenStream tokenStream(String fieldName, Reader reader) {
        return new TokenFilter(new WhitespaceTokenizer(Version.LUCENE_36, reader)) {
          CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
          PayloadAttribute payloadAtt = addAttribute(PayloadAttribute.class);

          @Override
          public boolean incrementToken() throws IOException {
            // Passing on the end of input stops the stream; without this check the filter would
            // never return false.
            if (!input.incrementToken())
              return false;
            payloadAtt.setPayload(new Payload(termAtt.toString().toUpperCase().getBytes()));
            return true;
          }
        };
      }
    };
    RAMDirectory directory = new RAMDirectory();
    IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(Version.LUCENE_36, payloadAnalyzer));
    // The documents receive ids 0, 1 and 2 in this order, and the only distinct terms are a, b and
    // c.
    for (String strText : new String[] { "a b a", "b c", "c a" }) {
      Document doc = new Document();
      doc.add(new Field("text", strText, Field.Store.NO, Field.Index.ANALYZED));
      writer.addDocument(doc);
    }
    writer.close();
    // The reader is opened after the writer is closed, so it sees all three documents.
    reader = IndexReader.open(directory);
  }

  /** Fails unless the value consists of XML-RPC data types only. */
  static void assertXmlRpcTypes(Object value) {
    // Arrays and maps are walked recursively, and map keys must be strings. Any other leaf must be
    // one of the six scalar types. A null leaf fails because instanceof is false for null.
    if (value instanceof Object[])
      for (Object element : (Object[]) value)
        assertXmlRpcTypes(element);
    else if (value instanceof Map)
      for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
        assertTrue(member.getKey() instanceof String);
        assertXmlRpcTypes(member.getValue());
      }
    else
      assertTrue(String.valueOf(value), value instanceof Integer || value instanceof Boolean || value instanceof String
          || value instanceof Double || value instanceof Date || value instanceof byte[]);
  }

  @Test
  public void termDocsReplayed() throws Exception {
    TermDocsParameterConverter converter = new TermDocsParameterConverter();
    // A second, fresh iterator serves for comparison, so the check does not depend on where the
    // converted iterator was left.
    TermDocs replayed = converter.createFrom(converter.toXmlRpc(reader.termDocs(termA)));
    TermDocs original = reader.termDocs(termA);
    while (original.next()) {
      assertTrue(replayed.next());
      assertEquals(original.doc(), replayed.doc());
      assertEquals(original.freq(), replayed.freq());
    }
    // After the original ends, the replay must end too; any extra entry fails here.
    assertFalse(replayed.next());
  }

  @Test
  public void termEnumReplayed() throws Exception {
    TermEnumParameterConverter converter = new TermEnumParameterConverter();
    Object xmlRpc = converter.toXmlRpc(reader.terms());
    assertXmlRpcTypes(xmlRpc);
    TermEnum replayed = converter.createFrom(xmlRpc);
    TermEnum original = reader.terms();
    int iTerms = 0;
    while (original.next()) {
      assertTrue(replayed.next());
      assertEquals(original.term(), replayed.term());
      assertEquals(original.docFreq(), replayed.docFreq());
      iTerms++;
    }
    assertFalse(replayed.next());
    // The field text holds exactly three distinct terms: a, b and c.
    assertEquals(3, iTerms);
  }

  @Test
  public void termPositionsReplayedWithPayloads() throws Exception {
    TermPositionsParameterConverter converter = new TermPositionsParameterConverter();
    Object xmlRpc = converter.toXmlRpc(reader.termPositions(termA));
    assertXmlRpcTypes(xmlRpc);
    TermPositions replayed = converter.createFrom(xmlRpc);
    TermPositions original = reader.termPositions(termA);
    int iPositions = 0;
    while (original.next()) {
      assertTrue(replayed.next());
      assertEquals(original.doc(), replayed.doc());
      assertEquals(original.freq(), replayed.freq());
      for (int i = 0; i < original.freq(); i++) {
        assertEquals(original.nextPosition(), replayed.nextPosition());
        assertTrue(replayed.isPayloadAvailable());
        // The replay is called with a null buffer, so it must return the payload bytes without
        // writing into an array supplied by the caller.
        assertArrayEquals(original.getPayload(new byte[0], 0), replayed.getPayload(null, 0));
        iPositions++;
      }
    }
    assertFalse(replayed.next());
    // "a" sits at positions 0 and 2 in document 0 and at position 1 in document 2, for 3 positions
    // in all.
    assertEquals(3, iPositions);

    // A hand-built entry with one position and no payload checks the no-payload path: position 0
    // is expected, isPayloadAvailable must be false and the payload length -1.
    IndexReaderParameterConverters.TermPositionsEntry entry = new IndexReaderParameterConverters.TermPositionsEntry();
    entry.freq = 1;
    entry.termPositions = Arrays.asList(new IndexReaderParameterConverters.TermPosition());
    TermPositions noPayload = new TermPositionsParameterConverter.ClientTermPositions(Arrays.asList(entry));
    assertTrue(noPayload.next());
    assertEquals(0, noPayload.nextPosition());
    assertFalse(noPayload.isPayloadAvailable());
    assertEquals(-1, noPayload.getPayloadLength());
  }
}
