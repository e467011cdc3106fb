package dfki.km.tweekreco.ner.util;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;

/**
 * Lucene helpers for the named entity recognizer.
 */
public class LuceneUtilz
{
	/**
	 * A tokenized, indexed text field with term vectors, positions and offsets.
	 */
	public static class TextWithTermVectorOffsetsField extends Field
	{
		static final FieldType TYPE_STORED = termVectorType(TextField.TYPE_STORED);

		static final FieldType TYPE_NOT_STORED = termVectorType(TextField.TYPE_NOT_STORED);

		public TextWithTermVectorOffsetsField(String name, String value, Field.Store store)
		{
			super(name, value, store == Field.Store.YES ? TYPE_STORED : TYPE_NOT_STORED);
		}

		static FieldType termVectorType(FieldType textType)
		{
			FieldType type = new FieldType(textType);
			type.setStoreTermVectors(true);
			type.setStoreTermVectorPositions(true);
			type.setStoreTermVectorOffsets(true);
			type.freeze();
			return type;
		}
	}

	/**
	 * @return the document that holds the term, with the given fields loaded; null if there is none
	 */
	public static Document getUniqueDocWithTerm(Term term, IndexSearcher searcher, Set<String> fieldsToLoad) throws IOException
	{
		List<Document> docs = getDocsWithTerm(term, 1, searcher, fieldsToLoad);
		return docs.isEmpty() ? null : docs.get(0);
	}

	/**
	 * @return up to maxDocs documents that hold the term, with the given fields loaded
	 */
	public static List<Document> getDocsWithTerm(Term term, int maxDocs, IndexSearcher searcher, Set<String> fieldsToLoad)
			throws IOException
	{
		List<Document> docs = new LinkedList<Document>();
		for (ScoreDoc scoreDoc : searcher.search(new TermQuery(term), maxDocs).scoreDocs)
			docs.add(searcher.doc(scoreDoc.doc, fieldsToLoad));
		return docs;
	}

	/**
	 * @return the terms that the analyzer makes of the text for the field, at most maxTerms of them
	 */
	public static List<String> analyzeText(String field, String text, Analyzer analyzer, int maxTerms) throws IOException
	{
		List<String> terms = new LinkedList<String>();
		TokenStream tokenStream = analyzer.tokenStream(field, text);
		try
		{
			CharTermAttribute termAtt = tokenStream.addAttribute(CharTermAttribute.class);
			tokenStream.reset();
			while (terms.size() < maxTerms && tokenStream.incrementToken())
				terms.add(termAtt.toString());
			tokenStream.end();
		}
		finally
		{
			tokenStream.close();
		}
		return terms;
	}
}
