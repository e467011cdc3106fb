/*
 * Converts Lucene term iterators (TermDocs, TermEnum, TermPositions) into list-based XML-RPC
 * representations and back. On the sending side each toXmlRpc consumes the given iterator to its
 * end and collects one list entry per step. On the receiving side createFrom wraps that list in a
 * client iterator that walks it with an index pointer, starting before the first entry. The client
 * iterators only read forward: seeking by term throws UnsupportedOperationException, and skipTo
 * scans entry by entry.
 */
package de.dfki.inquisition.lucene;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.conversion.ParameterConverter;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.index.TermPositions;

/**
 * Holds the three converters plus the plain entry types used for term positions; it keeps no state
 * of its own.
 */
public class IndexReaderParameterConverters {

  /**
   * Carries TermDocs as a list of two-integer lists, each holding a document number and a term
   * frequency.
   */
  public static class TermDocsParameterConverter implements ParameterConverter<TermDocs,List<List<Integer>>> {

    /**
     * doc and freq read the pair at the pointer, so they are valid only after next has returned
     * true.
     */
    public static class ClientTermDocs implements TermDocs {

      List<List<Integer>> m_llXmlRPCRepresentation;

      /**
       * -1 means before the first entry; next increments it first and only then compares it with
       * the list size.
       */
      int m_iListPointer = -1;

      public ClientTermDocs(List<List<Integer>> llXmlRPCRepresentation) {
        m_llXmlRPCRepresentation = llXmlRPCRepresentation;
      }

      @Override
      public void close() throws IOException {
        // Rewinding to -1 lets the same list be walked again from the start.
        m_iListPointer = -1;
      }

      @Override
      public int doc() {
        // Index 0 of each pair is the document number and index 1 the frequency, matching the
        // order toXmlRpc writes them.
        return m_llXmlRPCRepresentation.get(m_iListPointer).get(0);
      }

      @Override
      public int freq() {
        return m_llXmlRPCRepresentation.get(m_iListPointer).get(1);
      }

      @Override
      public boolean next() throws IOException {
        // Past the end the pointer keeps growing with each call, and each such call returns false.
        m_iListPointer++;
        if (m_iListPointer >= m_llXmlRPCRepresentation.size())
          return false;
        else
          return true;
      }

      @Override
      public int read(int[] docs, int[] freqs) throws IOException {
        // Fills the arrays with at most docs.length entries, so freqs must be at least as long.
        // Example: with three entries pending and arrays of length 2, it returns 2 and the third
        // entry stays for the next call.
        int iReadCount = 0;
        // check the capacity before advancing, so no entry is skipped
        while (iReadCount < docs.length && next()) {
          docs[iReadCount] = doc();
          freqs[iReadCount] = freq();
          iReadCount++;
        }
        return iReadCount;
      }

      @Override
      public void seek(Term term) throws IOException {
        throw new UnsupportedOperationException("This client version don't supports seeking on the base of terms");

      }

      @Override
      public void seek(TermEnum termEnum) throws IOException {
        throw new UnsupportedOperationException("This client version don't supports seeking on the base of term enumerations");
      }

      @Override
      public boolean skipTo(int target) throws IOException {
        // Always advances at least once, even if the current entry already meets the target, and
        // stops at the first document number >= target. Example: docs 3, 7, 9 with target 5 stop
        // at 7; with target 10 it returns false past the end.
        while (next()) {
          if (target <= doc())
            return true;
        }
        return false;
      }
    }

    @Override
    public TermDocs createFrom(List<List<Integer>> llXmlRpcRepresentation) throws TypeConversionException {
      // The client keeps the received list itself and does not copy it.
      return new ClientTermDocs(llXmlRpcRepresentation);
    }

    public XmlRpc.Type getXmlRpcRepresentationType() {
      return XmlRpc.Type.ARRAY;
    }

    @Override
    public List<List<Integer>> toXmlRpc(TermDocs termdocs) throws TypeConversionException {
      try {
        List<List<Integer>> llTermDocs4RPC = new LinkedList<List<Integer>>();
        // Consumes the source to its end; any failure is logged and rethrown as an unchecked
        // exception.
        while (termdocs.next()) {
          List<Integer> llDocNo2TermFreq = new LinkedList<Integer>();
          llDocNo2TermFreq.add(termdocs.doc());
          llDocNo2TermFreq.add(termdocs.freq());
          llTermDocs4RPC.add(llDocNo2TermFreq);
        }
        return llTermDocs4RPC;
      } catch (Exception e) {
        Logger.getLogger(IndexReaderParameterConverters.class.getName()).log(Level.SEVERE, "error during conversion of termdocs object into xmlRPC representation", e);
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Carries TermEnum as a list of (term, document frequency) entries, passed through XmlRpc's
   * generic conversion in both directions.
   */
  public static class TermEnumParameterConverter implements ParameterConverter<TermEnum,Object> {

    /**
     * term and docFreq read the entry at the pointer, so they are valid only after next has
     * returned true.
     */
    public static class ClientTermEnum extends TermEnum {

      final List<Map.Entry<Term, Integer>> m_llXmlRPCRepresentation;

      int m_iListPointer = -1;

      public ClientTermEnum(List<Map.Entry<Term, Integer>> llXmlRpcRepresentation) {
        m_llXmlRPCRepresentation = llXmlRpcRepresentation;
      }

      @Override
      public void close() throws IOException {
        m_iListPointer = -1;
      }

      @Override
      public int docFreq() {
        return m_llXmlRPCRepresentation.get(m_iListPointer).getValue();
      }

      @Override
      public boolean next() throws IOException {
        m_iListPointer++;
        if (m_iListPointer >= m_llXmlRPCRepresentation.size())
          return false;
        else
          return true;
      }

      @Override
      public Term term() {
        return m_llXmlRPCRepresentation.get(m_iListPointer).getKey();
      }

    }

    @SuppressWarnings("unchecked")
    @Override
    public TermEnum createFrom(Object xmlRpcRepresentation) throws TypeConversionException {
      // Unchecked cast: the entries are expected to be Map.Entry<Term, Integer>, as toXmlRpc
      // builds them.
      List<Map.Entry<Term, Integer>> lXmlRPCRepresentation = (List<Map.Entry<Term, Integer>>) XmlRpc.getUserRepresentation(List.class, xmlRpcRepresentation);
      return new ClientTermEnum(lXmlRPCRepresentation);
    }

    public XmlRpc.Type getXmlRpcRepresentationType() {
      return XmlRpc.Type.ARRAY;
    }

    @Override
    public Object toXmlRpc(TermEnum termEnum) throws TypeConversionException {
      try {
        List<Map.Entry<Term, Integer>> llXmlRpcRepresentation = new LinkedList<Map.Entry<Term, Integer>>();
        while (termEnum.next()) {
          // Captures term and docFreq of the current position before next moves on.
          Map.Entry<Term, Integer> term2DocFreq = new AbstractMap.SimpleEntry<Term, Integer>(termEnum.term(), termEnum.docFreq());
          llXmlRpcRepresentation.add(term2DocFreq);
        }
        return XmlRpc.getXmlRpcRepresentation(llXmlRpcRepresentation);
      } catch (Exception e) {
        Logger.getLogger(IndexReaderParameterConverters.class.getName()).log(Level.SEVERE, "error during conversion of termdocs object into xmlRPC representation", e);
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * One document's record: its number, its frequency, and one TermPosition per occurrence in the
   * order nextPosition delivered them.
   */
  public static class TermPositionsEntry {
    int docNo;

    int freq;

    List<TermPosition> termPositions;
  }

  /**
   * One occurrence; payload4TermPos stays null when no payload was available for it.
   */
  public static class TermPosition {
    int termPosition;

    byte[] payload4TermPos;
  }

  public static class TermPositionsParameterConverter implements ParameterConverter<TermPositions,Object> {
    /**
     * Uses two pointers, one over documents and one over positions within the current document;
     * next resets the inner one to -1.
     */
    public static class ClientTermPositions implements TermPositions {

      final List<TermPositionsEntry> m_xmlRPCRepresentation;

      int m_iListPointer              = -1;

      /**
       * -1 until the first nextPosition call for the current document.
       */
      int m_iTermPositionsListPointer = -1;

      public ClientTermPositions(List<TermPositionsEntry> xmlRPCRepresentation) {
        m_xmlRPCRepresentation = xmlRPCRepresentation;
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.apache.lucene.index.TermPositions#getPayload(byte[], int)
       */
      @Override
      public byte[] getPayload(byte[] payload, int offset) throws IOException {
        // Returns the stored array itself; the payload and offset arguments are not used.
        if (!isPayloadAvailable())
          return null;
        TermPositionsEntry termPositionsEntry = m_xmlRPCRepresentation.get(m_iListPointer);
        TermPosition termPosition = termPositionsEntry.termPositions.get(m_iTermPositionsListPointer);
        return termPosition.payload4TermPos;
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.apache.lucene.index.TermPositions#getPayloadLength()
       */
      @Override
      public int getPayloadLength() {
        if (!isPayloadAvailable())
          return -1;
        TermPositionsEntry termPositionsEntry = m_xmlRPCRepresentation.get(m_iListPointer);
        TermPosition termPosition = termPositionsEntry.termPositions.get(m_iTermPositionsListPointer);
        return termPosition.payload4TermPos.length;
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.apache.lucene.index.TermPositions#isPayloadAvailable()
       */
      @Override
      public boolean isPayloadAvailable() {
        // Once next has been called, this returns false instead of throwing past the last
        // document, before the first nextPosition call, or after the last position.
        if (m_iListPointer >= m_xmlRPCRepresentation.size())
          return false;
        TermPositionsEntry termPositionsEntry = m_xmlRPCRepresentation.get(m_iListPointer);
        if (m_iTermPositionsListPointer < 0 || m_iTermPositionsListPointer >= termPositionsEntry.termPositions.size())
          return false;
        return termPositionsEntry.termPositions.get(m_iTermPositionsListPointer).payload4TermPos != null;
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.apache.lucene.index.TermPositions#nextPosition()
       */
      @Override
      public int nextPosition() throws IOException {
        // The pointer moves before the bounds check, so a call that throws still advances it.
        // Example: with freq 2, two calls return the two positions and the third throws
        // IllegalStateException.
        m_iTermPositionsListPointer++;
        if (m_iListPointer >= m_xmlRPCRepresentation.size()
            || m_iTermPositionsListPointer >= m_xmlRPCRepresentation.get(m_iListPointer).termPositions.size())
          throw new IllegalStateException(
              "It is an error to call this more than TermPositions.freq() times "
                  + "without calling TermPositions.next() This is invalid until TermPositions.next() is called for the first time.");
        TermPositionsEntry termPositionsEntry = m_xmlRPCRepresentation.get(m_iListPointer);
        TermPosition termPosition = termPositionsEntry.termPositions.get(m_iTermPositionsListPointer);
        return termPosition.termPosition;
      }

      @Override
      public void close() throws IOException {
        // Only the document pointer is rewound; the position pointer is reset by the next call to
        // next.
        m_iListPointer = -1;

      }

      @Override
      public int doc() {
        return m_xmlRPCRepresentation.get(m_iListPointer).docNo;
      }

      @Override
      public int freq() {
        return m_xmlRPCRepresentation.get(m_iListPointer).freq;
      }

      @Override
      public boolean next() throws IOException {
        m_iListPointer++;
        // Resetting here makes nextPosition start at the first position of each new document.
        m_iTermPositionsListPointer = -1;
        if (m_iListPointer >= m_xmlRPCRepresentation.size())
          return false;
        else
          return true;
      }

      @Override
      public int read(int[] docs, int[] freqs) throws IOException {
        // As in ClientTermDocs, the capacity is checked before advancing, so no entry is lost.
        int iReadCount = 0;
        // check the capacity before advancing, so no entry is skipped
        while (iReadCount < docs.length && next()) {
          docs[iReadCount] = doc();
          freqs[iReadCount] = freq();
          iReadCount++;
        }
        return iReadCount;
      }

      @Override
      public void seek(Term term) throws IOException {
        throw new UnsupportedOperationException("This client version don't supports seeking on the base of terms");

      }

      @Override
      public void seek(TermEnum termEnum) throws IOException {
        throw new UnsupportedOperationException("This client version don't supports seeking on the base of term enumerations");

      }

      @Override
      public boolean skipTo(int target) throws IOException {
        // Goes through next, so the position pointer is also reset for the document it stops on.
        while (next())
          if (target <= doc())
            return true;
        return false;
      }
    }

    @SuppressWarnings("unchecked")
    @Override
    public TermPositions createFrom(Object xmlRPCRepresentation) throws TypeConversionException {
      // Unchecked cast: the elements are expected to be TermPositionsEntry objects, as toXmlRpc
      // builds them.
      List<TermPositionsEntry> lXmlRPCRepresentation = (List<TermPositionsEntry>) XmlRpc.getUserRepresentation(List.class, xmlRPCRepresentation);
      return new ClientTermPositions(lXmlRPCRepresentation);
    }

    public XmlRpc.Type getXmlRpcRepresentationType() {
      return XmlRpc.Type.ARRAY;
    }

    @Override
    public Object toXmlRpc(TermPositions termPositions) throws TypeConversionException {
      try {
        List<TermPositionsEntry> llTermPositionEntries = new LinkedList<TermPositionsEntry>();
        while (termPositions.next()) {
          TermPositionsEntry termPositionsEntry = new TermPositionsEntry();
          termPositionsEntry.docNo = termPositions.doc();
          termPositionsEntry.freq = termPositions.freq();
          termPositionsEntry.termPositions = new LinkedList<TermPosition>();
          // Reads exactly freq positions per document, which is as many as nextPosition allows
          // before the next document.
          for (int i = 0; i < termPositionsEntry.freq; i++) {
            TermPosition termPosition = new TermPosition();
            termPositionsEntry.termPositions.add(termPosition);
            termPosition.termPosition = termPositions.nextPosition();
            // An empty buffer with offset 0 is passed, and whatever array getPayload returns is
            // stored as the payload.
            byte[] baDummy = new byte[0];
            if (termPositions.isPayloadAvailable())
              termPosition.payload4TermPos = termPositions.getPayload(baDummy, 0);
  
          }
          llTermPositionEntries.add(termPositionsEntry);
        }
        // The whole entry list, including nested positions and payload bytes, goes through
        // XmlRpc's generic conversion.
        return XmlRpc.getXmlRpcRepresentation(llTermPositionEntries);
      } catch (Exception e) {
        Logger.getLogger(IndexReaderParameterConverters.class.getName()).log(Level.SEVERE, "error during conversion of termdocs object into xmlRPC representation", e);
        throw new RuntimeException(e);
      }

    }

  }
}
