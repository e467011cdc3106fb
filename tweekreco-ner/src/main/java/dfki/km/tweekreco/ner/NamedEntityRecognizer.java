/*
 * Builds and queries a Lucene index of named entities, where each document holds an entity's label
 * and synonyms in keyword and analyzed forms, an optional description, and id and type attributes.
 * Indexing runs as startWriting, any number of addEntity2Index calls, then stopWriting, which
 * commits and marks the loaded reader as stale. Every read method first calls loadFromIndex when
 * that flag is false, so it reopens the reader, searcher, MoreLikeThis and spell checker.
 * recognizeNamedEntityLabels slides a token window over the text and looks up each token sequence
 * through singleTermLookup, keeping only the longer of overlapping matches. recognizeNamedEntities
 * then passes each found label to disambiguate, which scores candidates by description terms taken
 * from the same text.
 */
package dfki.km.tweekreco.ner;

import de.dfki.delight.common.Documentation;
import de.dfki.inquisition.collections.CollectionUtilz;
import de.dfki.inquisition.collections.MultiValueHashMap;
import de.dfki.inquisition.collections.TwoValuesBox;
import de.dfki.inquisition.file.FileUtils;
import de.dfki.inquisition.text.StringUtils;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.ner.util.LuceneUtilz;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.synonym.SynonymMap;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.mlt.MoreLikeThis;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.spell.DirectSpellChecker;
import org.apache.lucene.search.spell.SuggestMode;
import org.apache.lucene.search.spell.SuggestWord;
import org.apache.lucene.search.suggest.InputIterator;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.CharsRef;
import org.apache.lucene.util.Version;

public class NamedEntityRecognizer
{

	/**
	 * Last path segment of the index directory; both constructors append it to the data directory
	 * they are given.
	 */
	public static final String strLuceneIndexDirName = "index";

	public static final String strNamedEntityRecDataRelativePath = "namedEntityRecData";

	/**
	 * Runs once when the class loads, before either constructor resolves a path relative to the
	 * base directory.
	 */
	static
	{
		FileUtils.setInquisitionBaseDirectory(FileUtils.getAppDirectory());
	}

	/**
	 * Builds synonym maps from plain strings; parse is unsupported, so entries can only come in
	 * through add.
	 */
	public static class AnalyzingStringSynonymMapBuilder extends SynonymMap.Parser
	{

		public AnalyzingStringSynonymMapBuilder(boolean dedup, Analyzer analyzer)
		{
			super(dedup, analyzer);
		}

		/** Adds a synonym mapping between the lowercased and analyzed input and output phrases.
		 *  Failures are logged instead of thrown. */
		public void add(String input, String output, boolean includeOrig) throws IOException
		{
			input = input.toLowerCase();
			output = output.toLowerCase();
			try
			{
				// Both phrases pass through the analyzer given to the constructor before they are
				// stored. Any failure, including a phrase that analyzes to nothing, is logged and
				// the pair is skipped, so one bad pair does not stop a batch.
				super.add(analyze(input, new CharsRef()), analyze(output, new CharsRef()), includeOrig);
			}
			catch (Exception e)
			{
				Logger.getLogger(AnalyzingStringSynonymMapBuilder.class.getName())
						.warning("Error during adding the synonyms '" + input + "' <> '" + output + "'");
			}
		}

		@Override
		public void parse(Reader in) throws IOException, java.text.ParseException
		{
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Feeds a fixed collection of strings as an InputIterator: every entry gets weight 0, no
	 * payload, and next returns null once the strings run out.
	 */
	public static class CollectionStringsInputIterator implements InputIterator
	{

		private Iterator<String> m_termsIterator;

		public CollectionStringsInputIterator(Collection<String> colTerms)
		{
			m_termsIterator = colTerms.iterator();
		}

		public CollectionStringsInputIterator(String... terms)
		{
			m_termsIterator = Arrays.asList(terms).iterator();
		}

		@Override
		public Comparator<BytesRef> getComparator()
		{
			return null;
		}

		@Override
		public boolean hasPayloads()
		{
			return false;
		}

		@Override
		public BytesRef next() throws IOException
		{
			if (!m_termsIterator.hasNext()) return null;
			String strNextTerm = m_termsIterator.next();
			return new BytesRef(strNextTerm);
		}

		@Override
		public BytesRef payload()
		{
			return null;
		}

		@Override
		public long weight()
		{
			return 0;
		}

	}

	/**
	 * Field names of the index documents; labelAsKeyword holds the label and then each synonym as
	 * exact stored values, so its first value is always the main label.
	 */
	public static class IndexAtts
	{
		public static final String dbPediaId = "dbPediaId";

		public static final String entityDescriptionTerms = "entityDescriptionTerms";

		public static final String freebaseId = "freebaseId";

		public static final String id = "id";

		public static final String labelAnalyzed = "labelAnalyzed";

		public static final String labelAnalyzedRemovedStopwords = "labelAnalyzedRemovedStopwords";

		public static final String labelAsKeyword = "labelAsKeyword";

		public static final String type = "type";
	}

	/**
	 * Equality and hash use only textTrigger, so a set of these keeps a single entity for each
	 * piece of trigger text, namely the first one added.
	 */
	private class NerEntity4TextTriggerEquality extends NerEntity
	{
		private static final long serialVersionUID = 553831324022715627L;

		public NerEntity4TextTriggerEquality(NerEntity templateEntity)
		{
			super(templateEntity);
		}

		@Override
		public boolean equals(Object obj)
		{
			NerEntity casted = (NerEntity) obj;
			return textTrigger.equals(casted.textTrigger);
		}

		@Override
		public int hashCode()
		{
			return textTrigger.hashCode();
		}
	}

	@Documentation(hide = true)
	public static void main(String[] args) throws Exception
	{
		NamedEntityRecognizer recognizer = new NamedEntityRecognizer().loadFromIndex();

		String strQueryText = " Als wir mit der ganzen Familie im persischen Golf schwimmen waren, sind wir ganz schön naß geworden. Schwimmen tut man am Besten im Wasser, im Trockenen macht es deutlich weniger Spaß";
		strQueryText = "Dogma mit Kevin Smith ist einer meiner Lieblingsfilme. Genau wie Die fabelhafte Welt der Amelie";
		System.out.println("searching for entities inside:\n" + strQueryText);
		boolean bFuzzy = false;
		boolean bStopwordRemoval = false;
		Set<EntityLabel> sEntityLabels = recognizer.recognizeNamedEntityLabels(strQueryText, bFuzzy, bStopwordRemoval);
		System.out.println("\n\nEntity labels: " + sEntityLabels);
		Set<NerEntity> sEntities = recognizer.recognizeNamedEntities(strQueryText, bFuzzy, bStopwordRemoval, null, 1000);
		System.out.println("\nEntities: ");
		for (NerEntity entity : sEntities)
			System.out.println("   " + entity.score + ": " + entity);

		System.out.println("\nEntities with description terms");
		for (NerEntity entity : sEntities)
			System.out.println("   " + entity + ": " + recognizer.getEntityDescriptionTerms(entity.id));

		System.out.println(recognizer.getEntityDescriptionTerms("http://rdf.freebase.com/ns/m.059wmcm"));
	}

	protected boolean bInitialized = false;

	protected boolean bNewestIndexLoaded = false;

	/**
	 * Applies the analyzer mapped to a field in m_hsField2Analyzer and falls back to
	 * KeywordAnalyzer for any other field, such as type; indexing, query parsing and label lookups
	 * all share it.
	 */
	protected PerFieldAnalyzerWrapper indexAnalyzerNoSynonyms;

	/**
	 * A field missing from this map, or mapped to KeywordAnalyzer, is written by addEntity2Index
	 * as an exact, untokenized StringField.
	 */
	protected HashMap<String, Analyzer> m_hsField2Analyzer;

	protected IndexReader m_indexReader;

	protected MoreLikeThis m_moreLikeThis;

	protected IndexSearcher m_indexSearcher;

	protected IndexWriter m_indexWriter;

	protected DirectSpellChecker m_spellChecker;

	protected String m_strLuceneIndexPath;

	protected QueryParser queryParser;

	public NamedEntityRecognizer()
	{
		// Resolves to the data path, then namedEntityRecData, then index.
		this.m_strLuceneIndexPath = GlobalConstants.strDataPath + "/" + strNamedEntityRecDataRelativePath + "/" + strLuceneIndexDirName;
		init();
	}

	public NamedEntityRecognizer(String strNamedEntityRecDataPath)
	{
		this.m_strLuceneIndexPath = FileUtils.addInquisitionBaseDir2RelativePath(strNamedEntityRecDataPath) + "/" + strLuceneIndexDirName;
		init();
	}

	@Documentation(hide = true)
	public void addEntity2Index(NerEntity entity) throws IOException
	{
		MultiValueHashMap<String, String> hsAttValuePairs = new MultiValueHashMap<String, String>();
		hsAttValuePairs.add(IndexAtts.id, entity.id);
		for (String strType : entity.types)
			hsAttValuePairs.add(IndexAtts.type, strType);
		// The entity's textTrigger is passed as the description, so it becomes the searchable
		// description text; id and each type go in as attribute pairs.
		addEntity2Index(entity.label, entity.synonyms, entity.textTrigger, hsAttValuePairs);
	}

	@Documentation(hide = true)
	public void addEntity2Index(
			String strLabel,
			Collection<String> colSynonyms,
			String strDescription,
			MultiValueHashMap<String, String> hsAttValuePairs) throws IOException
	{
		// Needs an open writer from startWriting. The added document is only visible to readers
		// opened after stopWriting has committed it.
		if (m_indexWriter == null) throw new IllegalStateException("IndexWriter not found. Did you invoke startWriting?");
		Document doc = new Document();
		// The label is added before any synonym, and disambiguate and getEntityLabel depend on
		// that order to tell the label from synonyms. The two analyzed label fields are indexed
		// but not stored, so searches can match them but they cannot be read back.
		doc.add(new StringField(IndexAtts.labelAsKeyword, strLabel, Field.Store.YES));
		doc.add(new LuceneUtilz.TextWithTermVectorOffsetsField(IndexAtts.labelAnalyzed, strLabel, Field.Store.NO));
		doc.add(new LuceneUtilz.TextWithTermVectorOffsetsField(IndexAtts.labelAnalyzedRemovedStopwords, strLabel, Field.Store.NO));

		for (String strSynonym : colSynonyms)
		{
			doc.add(new StringField(IndexAtts.labelAsKeyword, strSynonym, Field.Store.YES));
			doc.add(new LuceneUtilz.TextWithTermVectorOffsetsField(IndexAtts.labelAnalyzed, strSynonym, Field.Store.NO));
			doc.add(new LuceneUtilz.TextWithTermVectorOffsetsField(IndexAtts.labelAnalyzedRemovedStopwords, strSynonym, Field.Store.NO));
		}
		// A null or blank description adds no field at all, and getEntityDescriptionTerms then
		// returns the empty string for that entity.
		if (!StringUtils.nullOrWhitespace(strDescription)) doc.add(new LuceneUtilz.TextWithTermVectorOffsetsField(IndexAtts.entityDescriptionTerms,
				strDescription,
				Field.Store.YES));

		for (Map.Entry<String, String> attName2Value : hsAttValuePairs.entryList())
		{
			boolean bKeywordField = false;
			// For example, id maps to KeywordAnalyzer and type has no entry, so both become exact
			// StringFields; a key mapped to an analyzer that tokenizes becomes a stored text field
			// with term vectors.
			if (m_hsField2Analyzer.get(attName2Value.getKey()) == null) bKeywordField = true;
			else if (m_hsField2Analyzer.get(attName2Value.getKey()) instanceof KeywordAnalyzer) bKeywordField = true;
			if (bKeywordField)
			{
				doc.add(new StringField(attName2Value.getKey(), attName2Value.getValue(), Field.Store.YES));
			}
			else
			{
				doc.add(new LuceneUtilz.TextWithTermVectorOffsetsField(attName2Value.getKey(), attName2Value.getValue(), Field.Store.YES));
			}
		}

		try
		{
			m_indexWriter.addDocument(doc);
			// Marks the loaded reader as stale, so the next read reopens the index.
			bNewestIndexLoaded = false;
		}
		catch (Exception e)
		{
			Logger.getLogger(NamedEntityRecognizer.class.getName()).log(Level.WARNING,
					"Error while adding a document to the index. " + doc, e);
			throw e;
		}
	}

	/**
	 * Offsets are inclusive token positions. When the new label's start or end falls inside a
	 * pending label, the longer span wins. For example, with pending 2..4 (length 2), a new 3..3
	 * (length 0) is dropped, while a new 4..7 (length 3) removes the pending one. Equal lengths
	 * keep both.
	 */
	private void addEntityLabelResultIfNotOverlapping(EntityLabel entityLabelFound, LinkedList<EntityLabel> llLastResultsNotFinal)
	{
		Iterator<EntityLabel> itLastResultsNotFinal = llLastResultsNotFinal.iterator();
		while (itLastResultsNotFinal.hasNext())
		{
			EntityLabel lastResultNotFinal = itLastResultsNotFinal.next();
			if (entityLabelFound.startOffset >= lastResultNotFinal.startOffset && entityLabelFound.startOffset <= lastResultNotFinal.endOffset ||
					entityLabelFound.endOffset >= lastResultNotFinal.startOffset && entityLabelFound.endOffset <= lastResultNotFinal.endOffset)
			{
				int iLastResultLength = lastResultNotFinal.endOffset - lastResultNotFinal.startOffset;
				int iEntityLabelFoundLength = entityLabelFound.endOffset - entityLabelFound.startOffset;
				if (iLastResultLength > iEntityLabelFoundLength)
				{
					return;
				}
				else if (iLastResultLength < iEntityLabelFoundLength)
				{
					itLastResultsNotFinal.remove();
				}
			}
		}
		// Insertion goes one position before the first entry that starts later than the new label;
		// when no entry starts later, or that entry is at position 0, the label is appended at the
		// end.
		int iIndex4Insert = -1;
		for (int i = 0; i < llLastResultsNotFinal.size(); i++)
		{
			if (llLastResultsNotFinal.get(i).startOffset > entityLabelFound.startOffset)
			{
				iIndex4Insert = i - 1;
				break;
			}
		}
		if (iIndex4Insert != -1) llLastResultsNotFinal.add(iIndex4Insert, entityLabelFound);
		else llLastResultsNotFinal.add(entityLabelFound);
	}

	@Documentation(hide = true)
	public void close() throws IOException
	{
		// Closing the reader does not close its SimpleFSDirectory, so the directory is closed
		// separately; nulling the field makes a second close a no-op for the reader.
		if (m_indexReader != null)
		{
			m_indexReader.close();
			((DirectoryReader) m_indexReader).directory().close();
			m_indexReader = null;
		}
		// Also commits and closes a writer that is still open, so pending additions are persisted.
		stopWriting();
	}

	/**
	 * Container shutdown hook; it only logs around close.
	 */
	@PreDestroy
	public void destroy() throws IOException
	{
		Logger.getLogger(NamedEntityRecognizer.class.getName()).info("Shutting down named entity recognition service...");
		close();
		Logger.getLogger(NamedEntityRecognizer.class.getName()).info("...finished");
	}

	@Documentation("   |Example: disambiguate?entityLabel=Amélie Poulain&text2Check=französischer Spielfilm von Jean-Pierre Jeunet&maxResults=2\n"
			+ "   |          =>   [ ... ,{\"score\":1.2789862,\"id\":\"http://rdf.freebase.com/ns/m.059wmcm\",\"label\":\"Amélie Poulain\",\n"
			+ "   |               \"types\":[\"http://rdf.freebase.com/ns/film.film_character\"],\"synonyms\":[\"Amelie\"]}]\n"
			+ "   |")
	public Set<NerEntity> disambiguate(String entityLabel, String text2Check, Set<String> entityTypes, int maxResults) throws IOException,
			ParseException
	{
		if (!bNewestIndexLoaded) loadFromIndex();
		HashSet<NerEntity> hsEntities = new LinkedHashSet<NerEntity>();

		// Interesting terms come from the text to check and are scored against the description
		// field. A first pass keeps only terms found in at least two documents, capped at 25.
		m_moreLikeThis.setFieldNames(CollectionUtilz.createArray(new String[] { IndexAtts.entityDescriptionTerms }));
		m_moreLikeThis.setMinDocFreq(2);
		m_moreLikeThis.setMinTermFreq(1);
		m_moreLikeThis.setMinWordLen(2);
		m_moreLikeThis.setMaxQueryTerms(25);

		HashSet<String> hsInterestingTerms = new HashSet<String>();
		String[] aInterestingTerms = m_moreLikeThis.retrieveInterestingTerms(new StringReader(text2Check), IndexAtts.entityDescriptionTerms);
		hsInterestingTerms.addAll(Arrays.asList(aInterestingTerms));
		// Tops up to 25 terms with terms that appear in a single document. For example, with 10
		// first-pass terms, up to 15 more are taken in the order MoreLikeThis returns them, and
		// the set drops repeats. minDocFreq stays at 1 until the next call resets it to 2.
		if (hsInterestingTerms.size() < 25)
		{
			m_moreLikeThis.setMinDocFreq(1);
			aInterestingTerms = m_moreLikeThis.retrieveInterestingTerms(new StringReader(text2Check), IndexAtts.entityDescriptionTerms);
			for (int i = 0; hsInterestingTerms.size() < 25 && i < aInterestingTerms.length; i++)
				hsInterestingTerms.add(aInterestingTerms[i]);
		}

		StringBuilder strbBuzzwords = new StringBuilder();
		for (String strBuzzword : hsInterestingTerms)
			strbBuzzwords.append(" ").append(strBuzzword);

		// The whole buzzword string is escaped at once, so its terms stay unfielded. The parser's
		// default field then applies them to entityDescriptionTerms, where they affect ranking but
		// are not required.
		String strEscapedText = QueryParser.escape(strbBuzzwords.toString());
		StringBuilder strbTypeQuery = new StringBuilder();
		if (entityTypes != null && !entityTypes.isEmpty())
		{
			strbTypeQuery.append(" +(");
			for (String strType : entityTypes)
				strbTypeQuery.append(' ').append(IndexAtts.type).append(":\"").append(QueryParser.escape(strType)).append('"');
			strbTypeQuery.append(")");
		}

		// The exact label or synonym is required through the keyword field. Any type clause is
		// also required, with at least one listed type matching, so a null or empty type set does
		// not filter.
		String strQuery = new StringBuilder("+")
				.append(IndexAtts.labelAsKeyword)
				.append(":\"")
				.append(QueryParser.escape(entityLabel))
				.append("\" ")
				.append(" ")
				.append(strEscapedText)
				.append(strbTypeQuery)
				.toString();
		Query disambiguationQuery = queryParser.parse(strQuery);

		TopDocs topDocs = m_indexSearcher.search(disambiguationQuery, maxResults);
		if (topDocs.totalHits < 1) return hsEntities;

		// Only the id, labelAsKeyword and type values are loaded. Because the label is indexed
		// first, value 0 of labelAsKeyword becomes the label and the rest become synonyms.
		for (int i = 0; i < Math.min(topDocs.totalHits, maxResults); i++)
		{
			Document resultDoc = m_indexSearcher.doc(topDocs.scoreDocs[i].doc,
					CollectionUtilz.createHashSet(new String[] { IndexAtts.id, IndexAtts.labelAsKeyword, IndexAtts.type }));
			NerEntity entity = new NerEntity();
			entity.id = resultDoc.get(IndexAtts.id);
			entity.score = topDocs.scoreDocs[i].score;
			entity.types = Arrays.asList(resultDoc.getValues(IndexAtts.type));
			int iValueIndex = 0;
			for (String strLabelOrSynonym : resultDoc.getValues(IndexAtts.labelAsKeyword))
			{
				if (iValueIndex++ == 0)
				{
					entity.label = strLabelOrSynonym;
				}
				else
				{
					entity.synonyms.add(strLabelOrSynonym);
				}
			}
			hsEntities.add(entity);
		}
		return hsEntities;
	}

	@Documentation("   |Example: getEntityDescriptionTerms?entityID=http://rdf.freebase.com/ns/m.0g01s\n"
			+ "   |          =>   Hobbits oder Halblinge sind fiktive, 60 bis 120 cm große menschenähnliche Wesen in der von J. R. R. Tolkien....\n"
			+ "   |")
	public String getEntityDescriptionTerms(String entityID) throws IOException
	{
		if (!bNewestIndexLoaded) loadFromIndex();
		Document docWithTerm = LuceneUtilz.getUniqueDocWithTerm(new Term(IndexAtts.id, entityID), m_indexSearcher,
				Collections.singleton(IndexAtts.entityDescriptionTerms));
		// An unknown id and an entity without a description both give the empty string, not null.
		if (docWithTerm == null) return "";
		String strDescTerms = docWithTerm.get(IndexAtts.entityDescriptionTerms);
		if (strDescTerms == null) return "";
		return strDescTerms;
	}

	@Documentation("   |Example: getEntityLabel?entityID=http://rdf.freebase.com/ns/m.0g01s\n"
			+ "   |          =>   Hobbit\n"
			+ "   |")
	public String getEntityLabel(String entityID) throws IOException
	{
		if (!bNewestIndexLoaded) loadFromIndex();
		Document docWithTerm = LuceneUtilz.getUniqueDocWithTerm(new Term(IndexAtts.id, entityID), m_indexSearcher,
				Collections.singleton(IndexAtts.labelAsKeyword));
		// An unknown id gives null.
		if (docWithTerm == null) return null;
		// Document.get returns the first stored value, which is the main label rather than a
		// synonym.
		return docWithTerm.get(IndexAtts.labelAsKeyword);
	}

	@PostConstruct
	public void init()
	{
		// Both constructors and a container's @PostConstruct call this method, and the flag makes
		// it run once. Since the flag is set before the work, a failure is logged and never
		// retried.
		if (bInitialized) return;
		bInitialized = true;
		try
		{
			FileUtils.setInquisitionBaseDirectory(FileUtils.getAppDirectory());
			m_hsField2Analyzer = new HashMap<String, Analyzer>();
			m_hsField2Analyzer.put(IndexAtts.entityDescriptionTerms, new StandardAnalyzer(Version.LUCENE_CURRENT));
			m_hsField2Analyzer.put(IndexAtts.labelAsKeyword, new KeywordAnalyzer());
			m_hsField2Analyzer.put(IndexAtts.id, new KeywordAnalyzer());
			m_hsField2Analyzer.put(IndexAtts.dbPediaId, new KeywordAnalyzer());
			m_hsField2Analyzer.put(IndexAtts.freebaseId, new KeywordAnalyzer());

			// The two label fields get differently constructed NamedEntityAnalyzer instances, and
			// singleTermLookup picks one of them through the stopwordRemoval flag.
			NamedEntityAnalyzer analyzer4EntityRecognitionLabel = new NamedEntityAnalyzer(Version.LUCENE_CURRENT, null);
			m_hsField2Analyzer.put(IndexAtts.labelAnalyzed, analyzer4EntityRecognitionLabel);
			NamedEntityAnalyzer analyzer4EntityRecognitionLabelRemovedStopwords = new NamedEntityAnalyzer(Version.LUCENE_CURRENT);
			m_hsField2Analyzer.put(IndexAtts.labelAnalyzedRemovedStopwords, analyzer4EntityRecognitionLabelRemovedStopwords);

			indexAnalyzerNoSynonyms = new PerFieldAnalyzerWrapper(new KeywordAnalyzer(), m_hsField2Analyzer);

			// Unfielded query terms go to entityDescriptionTerms; disambiguate relies on this for
			// its buzzwords.
			queryParser = new QueryParser(Version.LUCENE_CURRENT, IndexAtts.entityDescriptionTerms, indexAnalyzerNoSynonyms);

			Logger.getLogger(NamedEntityRecognizer.class.getName()).info("Initialized named entity recognition service");
		}
		catch (Exception e)
		{
			Logger.getLogger(NamedEntityRecognizer.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	@Documentation(hide = true)
	public NamedEntityRecognizer loadFromIndex() throws IOException
	{
		// The previous reader and its directory are closed before reopening, so repeated reloads
		// do not leak file handles.
		if (m_indexReader != null)
		{
			m_indexReader.close();
			// closing a reader leaves its directory open
			((DirectoryReader) m_indexReader).directory().close();
		}
		// Fails when no index exists yet at the path, for example before the first stopWriting.
		m_indexReader = DirectoryReader.open(new SimpleFSDirectory(new File(m_strLuceneIndexPath)));

		m_indexSearcher = new IndexSearcher(m_indexReader);
		m_moreLikeThis = new MoreLikeThis(m_indexReader);
		m_moreLikeThis.setAnalyzer(new StandardTokenizingAnalyzer(true, Version.LUCENE_CURRENT));
		m_spellChecker = new DirectSpellChecker();
		// Fuzzy label lookups accept terms at most one edit away.
		m_spellChecker.setMaxEdits(1);
		bNewestIndexLoaded = true;
		// Returns this so that construction and loading can be chained, as main does.
		return this;
	}

	@Documentation("   | Example: recognizeNamedEntities?text2Check=hobbit&fuzzy=false&stopwordRemoval=false&entityTypes=\n"
			+ "                   [\"http%3a%2f%2frdf%2efreebase%2ecom%2fns%2fbook%2ebook%5fsubject\"]&maxResults=5\n"
			+ "   |          =>   [{\"score\":10.770279,\"textTrigger\":\"hobbit\",\"id\":\"http://rdf.freebase.com/ns/m.0g01s\",\"label\":\"Hobbit\",\n"
			+ "   |               \"types\":[\"http://rdf.freebase.com/ns/book.book_subject\",\"http://rdf.freebase.com/ns/film.film_subject\",\n"
			+ "   |               \"http://rdf.freebase.com/ns/film.film_character\"],\"synonyms\":[\"Halbling\",\"Halblinge\"]}]\n"
			+ "   | entityTypes is with json string array syntax, don't forget to URLEncode. An empty array means all entity types will be returned.\n"
			+ "   |")
	public Set<NerEntity> recognizeNamedEntities(
			String text2Check,
			boolean fuzzy,
			boolean stopwordRemoval,
			Set<String> entityTypes,
			int maxResults) throws Exception
	{
		System.out.println(text2Check);
		if (!bNewestIndexLoaded) loadFromIndex();
		Set<EntityLabel> hsEntityLabels = recognizeNamedEntityLabels(text2Check, fuzzy, stopwordRemoval);
		PriorityQueue<NerEntity> pqTopEntities = new PriorityQueue<NerEntity>();
		for (final EntityLabel entityLabel : hsEntityLabels)
		{
			// Only the top hit for each label is kept, with the piece of text that triggered it.
			Set<NerEntity> hsEntities4Current = disambiguate(entityLabel.label, text2Check, entityTypes, 1);
			if (hsEntities4Current.isEmpty()) continue;
			NerEntity entity = hsEntities4Current.iterator().next();
			entity.textTrigger = entityLabel.textTrigger;
			pqTopEntities.add(entity);
		}
		LinkedHashSet<NerEntity> lhsTopEntities = new LinkedHashSet<NerEntity>();
		int i = 0;
		// Entities come out in NerEntity's natural order. The counter counts polls, not additions,
		// so trigger duplicates that the set drops can leave fewer than maxResults. With
		// maxResults of 0 or less, ++i never equals it, so every entity is returned.
		while (!pqTopEntities.isEmpty())
		{
			NerEntity topEntity = pqTopEntities.poll();
			lhsTopEntities.add(new NerEntity4TextTriggerEquality(topEntity));
			if (++i == maxResults) break;
		}
		return lhsTopEntities;
	}

	@Documentation("   | Example: recognizeNamedEntityLabels?text2Check=hobbit&fuzzy=false&stopwordRemoval=false\n"
			+ "   |          =>   {\"label\":\"Hobbit\",\"textTrigger\":\"hobbit\"}]\n"
			+ "   |")
	public Set<EntityLabel> recognizeNamedEntityLabels(
			String text2Check,
			boolean fuzzy,
			boolean stopwordRemoval) throws Exception
	{
		if (!bNewestIndexLoaded) loadFromIndex();
		LinkedList<EntityLabel> llLastResultsNotFinal = new LinkedList<EntityLabel>();
		HashSet<EntityLabel> hsFinalEntityLabels = new HashSet<EntityLabel>();
		// Longest token sequence looked up as a label; it also sets how far behind a pending match
		// must start before it becomes final.
		final int iSizeThreshold = 13;
		Analyzer analyzer = new StandardTokenizingAnalyzer(Version.LUCENE_CURRENT);
		TokenStream tokenstream = analyzer.tokenStream(IndexAtts.entityDescriptionTerms, text2Check);
		CharTermAttribute termAtt = tokenstream.addAttribute(CharTermAttribute.class);
		// Lucene's TokenStream contract requires reset before incrementToken, and end and close
		// afterwards.
		tokenstream.reset();
		LinkedList<String> llLastN = new LinkedList<String>();
		int iLastNStartIndex = 0;
		// Number of window prefixes already looked up for the current window start. While the
		// window fills, only the newly longest prefix is looked up. After each slide it resets to
		// 0, so all prefixes of the new start are looked up, and every sequence of up to 13
		// consecutive tokens is tried once.
		int iFirstTermsDone = 0;
		// slide a window of at most iSizeThreshold tokens over the text and look up each token sequence as a label
		while (tokenstream.incrementToken())
		{
			llLastN.add(termAtt.toString());
			if (llLastN.size() > iSizeThreshold)
			{
				llLastN.removeFirst();
				iLastNStartIndex++;
				iFirstTermsDone = 0;
			}
			StringBuilder strbConcatTokens = new StringBuilder();
			int iCurrentLastNTermIndex = 0;
			for (String strToken : llLastN)
			{
				strbConcatTokens.append(strToken);
				if (iCurrentLastNTermIndex >= iFirstTermsDone)
				{
					String strConcatTokens = strbConcatTokens.toString();
					TwoValuesBox<Boolean, Set<String>> results = singleTermLookup(strConcatTokens, fuzzy, stopwordRemoval);
					for (String strEntityLabel : results.getSecond())
					{
						EntityLabel entityLabelFound = new EntityLabel(strEntityLabel, strConcatTokens);
						// Offsets count tokens from the start of the text, with an inclusive end.
						// For example, a match of window tokens 0 and 1 while the window starts at
						// token 2 gets start 2 and end 3.
						entityLabelFound.startOffset = iLastNStartIndex;
						entityLabelFound.endOffset = iLastNStartIndex + iCurrentLastNTermIndex;
						addEntityLabelResultIfNotOverlapping(entityLabelFound, llLastResultsNotFinal);
					}
				}
				strbConcatTokens.append(' ');
				iCurrentLastNTermIndex++;
			}

			iFirstTermsDone++;
			// results that can no longer be overlapped by later ones become final
			Iterator<EntityLabel> itLastResults = llLastResultsNotFinal.iterator();
			while (itLastResults.hasNext())
			{
				EntityLabel next = itLastResults.next();
				// For example, when the window starts at token 20, pending labels starting before
				// token 7 become final. The loop stops at the first label that is too recent,
				// since new labels are placed by start offset.
				if (next.startOffset < iLastNStartIndex - iSizeThreshold)
				{
					hsFinalEntityLabels.add(next);
					itLastResults.remove();
				}
				else
				{
					break;
				}
			}
		}
		tokenstream.end();
		tokenstream.close();
		analyzer.close();

		// look up the remaining token sequences once the stream is exhausted
		while (!llLastN.isEmpty())
		{
			// Each pass drops the oldest token and looks up every prefix of what remains. This
			// covers the starts that the main loop never reached, for example every start after
			// the first in a text shorter than 13 tokens. The last pass, with an empty window,
			// looks up nothing.
			llLastN.removeFirst();
			iLastNStartIndex++;
			StringBuilder strbConcatTokens = new StringBuilder();
			int iCurrentLastNTermIndex = 0;
			for (String strToken : llLastN)
			{
				strbConcatTokens.append(strToken);
				String strConcatTokens = strbConcatTokens.toString();
				TwoValuesBox<Boolean, Set<String>> results = singleTermLookup(strConcatTokens, fuzzy, stopwordRemoval);
				for (String strEntityLabel : results.getSecond())
				{
					EntityLabel entityLabelFound = new EntityLabel(strEntityLabel, strConcatTokens);
					entityLabelFound.startOffset = iLastNStartIndex;
					entityLabelFound.endOffset = iLastNStartIndex + iCurrentLastNTermIndex;
					addEntityLabelResultIfNotOverlapping(entityLabelFound, llLastResultsNotFinal);
				}
				strbConcatTokens.append(' ');
				iCurrentLastNTermIndex++;
			}
		}

		// Labels still pending at the end of the text count as final.
		for (EntityLabel notFinalResultLabel : llLastResultsNotFinal)
			hsFinalEntityLabels.add(notFinalResultLabel);

		return hsFinalEntityLabels;
	}

	/**
	 * Returns whether the analyzed term itself occurs in the chosen label field, together with the
	 * original label or synonym strings of up to 13 matching entities for each candidate term. The
	 * callers in this class use only the strings.
	 */
	protected TwoValuesBox<Boolean, Set<String>> singleTermLookup(String strTerm, boolean bFuzzy, boolean bStopwordRemoval) throws Exception
	{
		String strLabelField4Lookup = IndexAtts.labelAnalyzed;
		if (bStopwordRemoval) strLabelField4Lookup = IndexAtts.labelAnalyzedRemovedStopwords;
		// The lookup uses only the first token the field's analyzer produces for the input, and
		// labels are compared on their first analyzed token the same way.
		List<String> llAnalyzedText = LuceneUtilz.analyzeText(strLabelField4Lookup, strTerm, indexAnalyzerNoSynonyms, 1);
		// When analysis yields no token, for example for a stopword, nothing can match.
		if (llAnalyzedText.size() == 0) return new TwoValuesBox<Boolean, Set<String>>(false, Collections.<String> emptySet());
		Term term2SearchAnalyzed = new Term(strLabelField4Lookup, llAnalyzedText.get(0));

		LinkedList<String> llAnalyzedTerms = new LinkedList<String>();
		HashSet<String> hsNonAnalyzedTerms = new HashSet<String>();
		boolean bAnalyzedTermExist = false;

		if (m_indexReader.docFreq(term2SearchAnalyzed) > 0)
		{
			llAnalyzedTerms.add(term2SearchAnalyzed.text());
			bAnalyzedTermExist = true;
		}
		else if (bFuzzy)
		{
			// Fuzzy matching only runs when the exact term is absent. It gathers up to 13 index
			// terms, each at most one edit away, and each one is looked up like an exact term.
			SuggestWord[] suggestWords = m_spellChecker.suggestSimilar(term2SearchAnalyzed, 13, m_indexReader,
					SuggestMode.SUGGEST_WHEN_NOT_IN_INDEX);
			if (suggestWords == null) suggestWords = new SuggestWord[0];
			for (SuggestWord suggestWord : suggestWords)
				llAnalyzedTerms.add(suggestWord.string);
		}
		for (String strAnalyzedTerm : llAnalyzedTerms)
		{
			final int iDocLimit = 13;
			List<Document> docsWithTerm = LuceneUtilz.getDocsWithTerm(new Term(strLabelField4Lookup, strAnalyzedTerm),
					iDocLimit,
					m_indexSearcher,
					Collections.singleton(IndexAtts.labelAsKeyword));
			for (Document docWithTerm : docsWithTerm)
			{
				boolean bUnanalyzedFound = false;
				for (String strUnAnalyzedLabel : docWithTerm.getValues(IndexAtts.labelAsKeyword))
				{
					// Returns the label or synonym whose analyzed form equals the matched term, so
					// the original spelling that matched is reported. When none matches, the first
					// stored value, the main label, is used.
					List<String> llAnalyzedLabel = LuceneUtilz.analyzeText(strLabelField4Lookup, strUnAnalyzedLabel, indexAnalyzerNoSynonyms, 1);
					if (llAnalyzedLabel.size() == 0) continue;
					if (strAnalyzedTerm.equals(llAnalyzedLabel.get(0)))
					{
						hsNonAnalyzedTerms.add(strUnAnalyzedLabel);
						bUnanalyzedFound = true;
						break;
					}
				}
				if (!bUnanalyzedFound) hsNonAnalyzedTerms.add(docWithTerm.get(IndexAtts.labelAsKeyword));
			}
		}
		return new TwoValuesBox<Boolean, Set<String>>(bAnalyzedTermExist, hsNonAnalyzedTerms);
	}

	@Documentation(hide = true)
	public void startWriting(boolean bOverwrite) throws IOException
	{
		// Only one writer may be open at a time; stopWriting closes it.
		if (m_indexWriter != null) throw new IllegalStateException("An open IndexWriter exists yet.");
		// An existing index is only replaced when bOverwrite is true, because the writer is opened
		// in CREATE mode, which discards any existing index at that path.
		if (!bOverwrite && DirectoryReader.indexExists(new SimpleFSDirectory(new File(m_strLuceneIndexPath))))
		{
			throw new IllegalStateException("Found existing index under " + m_strLuceneIndexPath);
		}
		IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_CURRENT, indexAnalyzerNoSynonyms);
		config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		m_indexWriter = new IndexWriter(new SimpleFSDirectory(new File(m_strLuceneIndexPath)), config);
	}

	@Documentation(hide = true)
	public void stopWriting() throws IOException
	{
		if (m_indexWriter != null)
		{
			// Commits before closing so that the additions are durable. Closing waits for merges,
			// and the stale flag makes the next read open the new index.
			m_indexWriter.commit();
			m_indexWriter.close(true);
			m_indexWriter = null;
			bNewestIndexLoaded = false;
		}
	}
}
