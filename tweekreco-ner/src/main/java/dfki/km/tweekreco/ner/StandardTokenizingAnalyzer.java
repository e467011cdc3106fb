/*
 * Builds a Lucene token stream that splits text with the standard tokenizer and the standard
 * filter. It adds ICU case and accent folding only when the normalization flag is set. The maximum
 * token length and the flag are read when components are built. The length is also applied again
 * whenever a new reader is set on reused components.
 */
package dfki.km.tweekreco.ner;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.icu.ICUFoldingFilter;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/** Tokenizes the input with the standard tokenizer, optionally applying ICU folding. */
public final class StandardTokenizingAnalyzer extends Analyzer 
{
    public static final int	DEFAULT_MAX_TOKEN_LENGTH	= 255;
    /**
     * Passed to the tokenizer both in createComponents and in setReader, so a changed value also
     * reaches components that the analyzer is already reusing.
     */
    protected int	m_iMaxTokenLength	= DEFAULT_MAX_TOKEN_LENGTH;
    
    protected Version	matchVersion;
    /**
     * Read only in createComponents, so it shapes the filter chain of components created after it
     * is set. False leaves the standard tokenizer's output unfolded.
     */
    protected boolean bToLowerCaseAndSimpleNormalization = false;
    
    
    public boolean toLowerCaseAndSimpleNormalization() 
    {
        return bToLowerCaseAndSimpleNormalization;
    }
    
    public void setbToLowerCaseAndSimpleNormalization( boolean bToLowerCaseAndSimpleNormalization) 
    {
        this.bToLowerCaseAndSimpleNormalization = bToLowerCaseAndSimpleNormalization;
    }
    
    
    
    public StandardTokenizingAnalyzer(Version matchVersion) 
    {
        this.matchVersion = matchVersion;
    }
    
    public StandardTokenizingAnalyzer(boolean bToLowerCaseAndSimpleNormalization, Version matchVersion) 
    {
        this.matchVersion = matchVersion;
        this.bToLowerCaseAndSimpleNormalization = bToLowerCaseAndSimpleNormalization;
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
  

    //======================================================================================================
    //======================================================================================================
    @Override
    protected TokenStreamComponents createComponents(String fieldName, Reader reader) 
    {
        StandardTokenizer tokenizer = new StandardTokenizer(matchVersion, reader);
        tokenizer.setMaxTokenLength(m_iMaxTokenLength);
        TokenStream tokenStreamFilter = new StandardFilter(matchVersion, tokenizer);
        
        if (bToLowerCaseAndSimpleNormalization)
            tokenStreamFilter = new ICUFoldingFilter(tokenStreamFilter);
        
        return new TokenStreamComponents(tokenizer, tokenStreamFilter)
        {
            @Override
            protected void setReader(final Reader reader) throws IOException 
            {
                // Set before super.setReader so the next input is tokenized with the current limit
                // rather than the one in force when the components were created.
                tokenizer.setMaxTokenLength(m_iMaxTokenLength);
                super.setReader(reader);
            }
        };
    }
}
