package dfki.km.tweekreco.ner;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.icu.ICUFoldingFilter;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.analysis.util.StopwordAnalyzerBase;
import org.apache.lucene.util.Version;

/** Tokenizes, folds and stop-filters the input, optionally joining all tokens into a single keyword. */
public final class NamedEntityAnalyzer extends StopwordAnalyzerBase 
{
    /**
     * Tokens longer than this are discarded by the tokenizer rather than split.
     */
    public static final int	DEFAULT_MAX_TOKEN_LENGTH	= 255;
    protected int	m_iMaxTokenLength	= DEFAULT_MAX_TOKEN_LENGTH;
    
    /**
     * Filled once by the static block below, before any constructor can read it; the one-argument
     * constructor passes it on.
     */
    public static CharArraySet STOP_WORDS_SET;
    
    /** 
     * Build an analyzer with the given stop words.
     * 
     * @param matchVersion
     *            lucene compatibility version
     * @param stopWords
     *            stop words
     */
    public NamedEntityAnalyzer(Version matchVersion, CharArraySet stopWords) 
    {
        super(matchVersion, stopWords);
    }
    
    /** 
     * Build an analyzer with default stop words.
     * 
     * @param matchVersion
     *            lucene compatibility version
     */
    public NamedEntityAnalyzer(Version matchVersion) 
    {
        this(matchVersion, STOP_WORDS_SET);
    }
    
    /**
     * Builds an analyzer with the stop words from the given reader.
     * 
     * @param matchVersion
     *            lucene compatibility version
     * @param stopwords
     *            Reader to read stop words from
     * @throws IOException
     */
    public NamedEntityAnalyzer(Version matchVersion, Reader stopwords, boolean normalizeTokens2Synonyms) throws IOException 
    {
        // Stop words are read from the reader once, when the analyzer is built; a read failure
        // surfaces as IOException. The boolean argument is not read here.
        this(matchVersion, loadStopwordSet(stopwords, matchVersion));
    }
    
    /**
     * Set maximum allowed token length. If a token is seen
     * that exceeds this length then it is discarded. This
     * setting only takes effect the next time tokenStream
     * is called.
     */
    public void setMaxTokenLength(int length) 
    {
        m_iMaxTokenLength = length;
    }
    
    /**
     * @see #setMaxTokenLength
     */
    public int getMaxTokenLength() 
    {
        return m_iMaxTokenLength;
    }
  
    /**
     * True by default, so unless switched off every analyzed text becomes one token of
     * space-joined terms.
     */
    protected boolean m_bAllTokens2FatKeyword = true;
  
    
    static{
    // Mixes English and German words, written as ICU folding leaves them ("fur"; "da\u00df" folds to
    // "dass"). Repeated entries such as "was", "in", "mit", "wir" and "wird" collapse to one when the
    // set is built.
    final List<String> stopWords = Arrays.asList(new String[]{"a", "an", "and", "are", "as", "at", "be", "but", "by",
      "for", "if", "in", "into", "is", "it", "no", "not", "of", "on", "or", "such", "that", "the", "their", "then",
      "there", "these", "they", "this", "to", "was", "will", "with", "ein", "einer", "eine", "eines", "einem", "einen", "der", "die", "das", "dass", "du", 
      "er", "sie", "es", "was", "wer", "wie", "wir", "und", "oder", "ohne", "mit", "am", "im", "in", "aus", "auf", "ist", "sein", "war", "wird", "ihr", 
      "ihre", "ihres", "als", "fur", "von", "mit", "dic", "dir", "mich", "mir", "mein", "kein", "durch", "wegen", "wird", "des", "dem", "den", "seine", 
      "meine", "meinen", "seinen", "ihren", "meines", "seines", "keine", "keinen", "keines", "seinem", "ihrem", "meinem", "keinem", "wir", "aber", "so", 
      "bei", "zu", "nach", "nicht", "werden", "auch", "zur", "zum", "sich", "sind"});
    // Case-sensitive lookup; the lowercase entries still match because the stop filter runs after
    // ICU folding has lowercased the tokens.
    final CharArraySet stopSet = new CharArraySet(Version.LUCENE_CURRENT, 
        stopWords, false);
    // Read-only view, so the shared default set cannot be changed through this field's value.
    STOP_WORDS_SET = CharArraySet.unmodifiableSet(stopSet);
    }
  
  
  
  
    public boolean allTokens2FatKeyword() 
    {
        return m_bAllTokens2FatKeyword;
    }
    
    /**
     * Returns this so the call can be chained after the constructor. Components built earlier keep
     * the chain they were built with.
     */
    public NamedEntityAnalyzer setAllTokens2FatKeyword(boolean allTokens2FatKeyword) 
    {
        this.m_bAllTokens2FatKeyword = allTokens2FatKeyword;
        
        return this;
    }
    
    //======================================================================================================
    //======================================================================================================
    @Override
    protected TokenStreamComponents createComponents(String fieldName, Reader reader) 
    {
        StandardTokenizer tokenizer = new StandardTokenizer(matchVersion, reader);
        // Max length is also re-applied in setReader below, because reused components skip this
        // method.
        tokenizer.setMaxTokenLength(m_iMaxTokenLength);
        TokenStream tokenStreamFilter = new StandardFilter(matchVersion, tokenizer);
        // Folding comes before the stop filter so "The" and "the" both match the stop word "the".
        tokenStreamFilter = new ICUFoldingFilter(tokenStreamFilter);
        // Null when the analyzer was built with a null stop set; then no stop filtering is done.
        if (stopwords != null) 
        {
            tokenStreamFilter = new StopFilter(matchVersion, tokenStreamFilter, stopwords);
        }
        // The flag is read only while the chain is built.
        if (m_bAllTokens2FatKeyword)
            tokenStreamFilter = new AllToKeywordFilter(tokenStreamFilter);
        return new TokenStreamComponents(tokenizer, tokenStreamFilter)
        {
            @Override
            protected void setReader(final Reader reader) throws IOException 
            {
                // Applies the current max length each time a reused stream gets new input, so
                // setMaxTokenLength also affects streams built earlier.
                tokenizer.setMaxTokenLength(m_iMaxTokenLength);
                super.setReader(reader);
            }
        };
    }
    
    //======================================================================================================
    //======================================================================================================
    //======================================================================================================
    /** Joins all tokens of the input stream into one space-separated token. */
    public static final class AllToKeywordFilter extends TokenFilter
    {
        /**
         * The filter shares its attributes with the input, so this reads each term the input
         * produces.
         */
        private CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
        private PositionIncrementAttribute posAtt = addAttribute(PositionIncrementAttribute.class);
        public AllToKeywordFilter(TokenStream in) 
        { 
            super(in); 
        }
        
        /**
         * Drains the whole input on the first call and emits at most one token. The second call
         * finds the input exhausted and the buffer empty, so it returns false. Example: "The Big
         * Apple" becomes "big" and "apple" and then the single term "big apple".
         */
        @Override
        public boolean incrementToken() throws IOException
        {
            StringBuilder strbTokensAsKeyword = new StringBuilder();
            while (input.incrementToken()) 
            {
                // Zero-length terms add nothing and no separator.
                if (termAtt.length() == 0)
                {//void the filter results
                    clearAttributes();
                    continue;
                }
                // Terms at position increment 0 share the previous term's position and are left
                // out, so only the first term at each position is kept.
                if (posAtt.getPositionIncrement() != 0)
                {
                    String value = termAtt.toString();
                    strbTokensAsKeyword.append(value).append(' ');
                }
                clearAttributes();
            }
            if (strbTokensAsKeyword.length() > 0)
            {
                strbTokensAsKeyword = strbTokensAsKeyword.deleteCharAt(strbTokensAsKeyword.length() - 1);//remove final space
              
                // Only the term text is set; the other attributes stay as cleared.
                termAtt.setEmpty().append(strbTokensAsKeyword);
                return true;
            }
            else
                return false;
        }
        
        @Override
        public void reset() throws IOException 
        {
            // Only the input needs resetting; the join buffer is local to incrementToken.
            input.reset();
        }     
    }
    //======================================================================================================
    //======================================================================================================
    //======================================================================================================
}
