/*
 * Unit tests that run each analyzer and helper of the named entity recognizer over short German
 * texts and compare the terms Lucene produces. The tokens helper passes a text through an analyzer
 * under a fixed field name and returns the resulting terms, so each assertion compares plain
 * string lists. The tests share no state beyond the Lucene version constant and can run in any
 * order.
 */
package dfki.km.tweekreco.ner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dfki.km.tweekreco.ner.NamedEntityRecognizer.AnalyzingStringSynonymMapBuilder;
import dfki.km.tweekreco.ner.NamedEntityRecognizer.CollectionStringsInputIterator;
import dfki.km.tweekreco.ner.util.LuceneUtilz;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.synonym.SynonymFilter;
import org.apache.lucene.analysis.synonym.SynonymMap;
import org.apache.lucene.search.suggest.Lookup.LookupResult;
import org.apache.lucene.search.suggest.tst.TSTLookup;
import org.apache.lucene.util.Version;
import org.junit.Test;

public class AnalyzersTest {

	/**
	 * Every analyzer, tokenizer and filter built here gets this version, so they all apply the
	 * same matching rules.
	 */
	static final Version version = Version.LUCENE_47;

	static List<String> tokens(Analyzer analyzer, String strText) throws Exception {
		return LuceneUtilz.analyzeText("field", strText, analyzer, 100);
	}

	@Test
	public void namedEntityAnalyzerJoinsFoldedTokensWithoutStopwords() throws Exception {
		// The default analyzer drops the stopwords "Die" and "der", lowercases, folds "é" to "e"
		// and joins what is left into one token; passing null keeps every word.
		assertEquals(Arrays.asList("welt amelie"), tokens(new NamedEntityAnalyzer(version), "Die Welt der Amélie"));
		assertEquals(Arrays.asList("die welt der amelie"), tokens(new NamedEntityAnalyzer(version, null), "Die Welt der Amélie"));
		// With joining switched off, the remaining words come out as separate tokens.
		assertEquals(Arrays.asList("welt", "amelie"), tokens(new NamedEntityAnalyzer(version).setAllTokens2FatKeyword(false),
				"Die Welt der Amélie"));
		// A text made only of stopwords yields no token at all, not an empty one.
		assertEquals(new ArrayList<String>(), tokens(new NamedEntityAnalyzer(version), "die der"));
	}

	@Test
	public void standardTokenizingAnalyzerFoldsOnlyWhenAsked() throws Exception {
		// Without the flag, case and accents survive; with true, both are lowercased and folded.
		assertEquals(Arrays.asList("Die", "Amélie"), tokens(new StandardTokenizingAnalyzer(version), "Die Amélie"));
		assertEquals(Arrays.asList("die", "amelie"), tokens(new StandardTokenizingAnalyzer(true, version), "Die Amélie"));
	}

	@Test
	public void synonymMapBuilderMapsAddedPairs() throws Exception {
		// The added strings pass through the folding analyzer, so the map holds lowercase terms
		// that match the lowercase whitespace tokens below.
		AnalyzingStringSynonymMapBuilder builder = new AnalyzingStringSynonymMapBuilder(true, new StandardTokenizingAnalyzer(version));
		// The expected output below holds only "hobbit", not "halbling" as well.
		builder.add("Halbling", "Hobbit", false);
		final SynonymMap synonymMap = builder.build();
		Analyzer synonymAnalyzer = new Analyzer() {
			@Override
			protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
				Tokenizer tokenizer = new WhitespaceTokenizer(version, reader);
				// The final true makes the filter ignore case when matching.
				return new TokenStreamComponents(tokenizer, new SynonymFilter(tokenizer, synonymMap, true));
			}
		};
		assertEquals(Arrays.asList("ein", "hobbit"), tokens(synonymAnalyzer, "ein halbling"));
		// Rule-text parsing is refused, so synonyms can only be added through add.
		try {
			builder.parse(new StringReader("a => b"));
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}

	@Test
	public void inputIteratorFeedsSuggester() throws Exception {
		TSTLookup lookup = new TSTLookup();
		// The iterator hands the plain strings to the suggester as its input.
		lookup.build(new CollectionStringsInputIterator(Arrays.asList("hobbit", "halbling", "hobby")));
		Set<String> sSuggestions = new HashSet<String>();
		// Prefix "hob" returns at most 5 keys; "halbling" does not share the prefix, and
		// collecting into a set ignores result order.
		for (LookupResult result : lookup.lookup("hob", false, 5))
			sSuggestions.add(result.key.toString());
		assertEquals(new HashSet<String>(Arrays.asList("hobbit", "hobby")), sSuggestions);
	}
}
