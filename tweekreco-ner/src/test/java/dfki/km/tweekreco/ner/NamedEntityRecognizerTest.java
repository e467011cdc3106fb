/*
 * Integration tests that build a real index from sample CSV dumps once per class and then query
 * one shared recognizer. buildIndex runs the index builder's main with the three dumps, and every
 * test depends on the index and the recognizer it leaves behind. The run helper captures
 * everything a main prints, so that command-line behaviour can be checked as a string. Expected
 * ids, labels and descriptions come from the sample dumps.
 */
package dfki.km.tweekreco.ner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.ner.freebase.FreebaseDump2NerIndex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class NamedEntityRecognizerTest {

	/**
	 * Namespace prefix placed in front of every entity and type id in the expectations.
	 */
	static final String F = "http://rdf.freebase.com/ns/";

	/**
	 * Holds three known labels; "Amelie" is written without its accent.
	 */
	static final String strMainText = "Dogma mit Kevin Smith ist einer meiner Lieblingsfilme. Genau wie Die fabelhafte Welt der Amelie";

	static String strNerDataPath;

	static NamedEntityRecognizer recognizer;

	static String dump(String strName) {
		// Resolves a sample dump from the test classpath to a file path for the builder's
		// arguments.
		return NamedEntityRecognizerTest.class.getResource("/sampleDumps/" + strName + ".csv").getPath();
	}

	/** Runs a main and returns what it printed to standard out and standard error. */
	static String run(boolean bBuilder, String... args) throws Exception {
		PrintStream stdout = System.out, stderr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Both streams go to the same buffer so usage text and error messages land in one string;
		// autoflush keeps nothing unwritten when it is read.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		System.setErr(new PrintStream(out, true, "UTF-8"));
		try {
			if (bBuilder)
				FreebaseDump2NerIndex.main(args);
			else
				NamedEntityRecognizer.main(args);
		} finally {
			// Restoring in finally keeps later output on the console even when a main throws.
			System.setOut(stdout);
			System.setErr(stderr);
		}
		return out.toString("UTF-8");
	}

	@BeforeClass
	public static void buildIndex() throws Exception {
		strNerDataPath = GlobalConstants.strDataPath + "/" + NamedEntityRecognizer.strNamedEntityRecDataRelativePath;
		// The builder gets the output directory plus the abstracts, types and synonyms dumps.
		run(true, "-o", strNerDataPath, "-ia", dump("abstracts"), "-it", dump("types"), "-is", dump("synonyms"));
		recognizer = new NamedEntityRecognizer(strNerDataPath);
	}

	static Set<String> labels(Set<EntityLabel> sEntityLabels) {
		Set<String> sLabels = new HashSet<String>();
		for (EntityLabel entityLabel : sEntityLabels)
			sLabels.add(entityLabel.label);
		return sLabels;
	}

	static List<String> ids(Set<NerEntity> sEntities) {
		List<String> lIds = new ArrayList<String>();
		for (NerEntity entity : sEntities)
			lIds.add(entity.id);
		return lIds;
	}

	@Test
	public void builderChecksItsArguments() throws Exception {
		// Calling it with no arguments or with -h prints usage, and giving only one input file
		// gives an error that all of them are needed.
		assertTrue(run(true).startsWith("FreebaseDump2NerIndex <optional"));
		assertTrue(run(true, "-h").startsWith("FreebaseDump2NerIndex <optional"));
		assertTrue(run(true, "-ia", dump("abstracts")).contains("Error: You have to specify all input files"));
	}

	@Test
	public void builderWritesIndexWithoutPhantomsOrTemporaryFiles() throws Exception {
		// A committed index has segments.gen, and no temporary map files may remain in the working
		// directory.
		assertTrue(new File(strNerDataPath, "index/segments.gen").exists());
		for (String strFile : new File(System.getProperty("user.dir")).list())
			assertTrue(strFile, !strFile.startsWith("tempMapDB4Dumping"));
		// The entity m.0phantom1 must not be indexed: it has an empty description and its words
		// match no label.
		assertEquals("", recognizer.getEntityDescriptionTerms(F + "m.0phantom1"));
		assertEquals(Collections.emptySet(), recognizer.recognizeNamedEntityLabels("Phantom Gespenst Geist", false, false));
	}

	@Test
	public void recognizesLabelsAndSynonymsLongestFirst() throws Exception {
		Set<EntityLabel> sEntityLabels = recognizer.recognizeNamedEntityLabels(strMainText, false, false);
		// Each pair holds the indexed label and the text as found; the accentless text matches the
		// accented label as a whole instead of "Amelie" alone.
		assertEquals(new HashSet<EntityLabel>(Arrays.asList(new EntityLabel("Dogma", "Dogma"), new EntityLabel("Kevin Smith",
				"Kevin Smith"), new EntityLabel("Die fabelhafte Welt der Amélie", "Die fabelhafte Welt der Amelie"))), sEntityLabels);
		// A matched synonym is reported as the label itself.
		assertEquals(Collections.singleton("Halblinge"), labels(recognizer.recognizeNamedEntityLabels("die Halblinge", false, false)));
	}

	@Test
	public void recognizesMisspeltLabelsOnlyWhenFuzzy() throws Exception {
		// The second argument turns on fuzzy matching; without it, the misspelling finds nothing.
		assertEquals(Collections.emptySet(), recognizer.recognizeNamedEntityLabels("ein Hobit", false, false));
		assertTrue(labels(recognizer.recognizeNamedEntityLabels("ein Hobit", true, false)).contains("Hobbit"));
	}

	@Test
	public void recognizesLabelsWithoutStopwordsOnlyWithStopwordRemoval() throws Exception {
		String strText = "fabelhafte Welt Amelie";
		// Without stopword removal, only "Amelie" matches; with it, the label whose stopwords are
		// ignored matches the shortened text.
		assertEquals(Collections.singleton("Amelie"), labels(recognizer.recognizeNamedEntityLabels(strText, false, false)));
		assertEquals(Collections.singleton("Die fabelhafte Welt der Amélie"), labels(recognizer.recognizeNamedEntityLabels(strText, false, true)));
		assertEquals(Collections.emptySet(), recognizer.recognizeNamedEntityLabels("und der", false, true));
	}

	@Test
	public void ranksFiltersAndCutsEntities() throws Exception {
		// A null type set applies no filter; 10 is the result limit.
		Set<NerEntity> sEntities = recognizer.recognizeNamedEntities(strMainText, false, false, null, 10);
		assertEquals(new HashSet<String>(Arrays.asList(F + "m.0sample1", F + "m.0sample2", F + "m.0sample3")), new HashSet<String>(ids(sEntities)));
		// The returned set iterates in order of falling score.
		float fLastScore = Float.MAX_VALUE;
		for (NerEntity entity : sEntities) {
			assertTrue(entity.score <= fLastScore);
			fLastScore = entity.score;
		}
		// A limit of 1 keeps exactly the top entity of the full result.
		assertEquals(ids(sEntities).subList(0, 1), ids(recognizer.recognizeNamedEntities(strMainText, false, false, null, 1)));
		// The type filter keeps only the entity typed as a person.
		assertEquals(Arrays.asList(F + "m.0sample3"), ids(recognizer.recognizeNamedEntities(strMainText, false, false,
				Collections.singleton(F + "people.person"), 10)));
	}

	@Test
	public void disambiguatesByDescription() throws Exception {
		Set<String> sNoTypes = Collections.emptySet();
		// Two entities share the label; the context text decides the order, and a type filter can
		// leave just one of them whatever the context says.
		assertEquals(Arrays.asList(F + "m.0sample3", F + "m.0sample4"), ids(recognizer.disambiguate("Kevin Smith",
				"ein Filmregisseur, bekannt durch Clerks", sNoTypes, 2)));
		assertEquals(Arrays.asList(F + "m.0sample4", F + "m.0sample3"), ids(recognizer.disambiguate("Kevin Smith",
				"der englische Spieler und Torjäger im Verein", sNoTypes, 2)));
		assertEquals(Arrays.asList(F + "m.0sample4"), ids(recognizer.disambiguate("Kevin Smith", "Clerks",
				Collections.singleton(F + "soccer.football_player"), 2)));
	}

	@Test
	public void looksUpLabelAndDescription() throws Exception {
		// Label lookup returns null for an id missing from the index; description lookup returns
		// the abstract text.
		assertEquals("Hobbit", recognizer.getEntityLabel(F + "m.0g01s"));
		assertNull(recognizer.getEntityLabel(F + "m.0phantom1"));
		assertEquals("Dogma ist eine Filmkomödie von Kevin Smith aus dem Jahr 1999", recognizer.getEntityDescriptionTerms(F + "m.0sample2"));
	}

	@Test
	public void refusesToWriteWithoutStartOrOverExistingIndex() throws Exception {
		// A recognizer that has not started writing rejects additions, and startWriting(false) is
		// refused while an index already exists at this path.
		NamedEntityRecognizer writer = new NamedEntityRecognizer(strNerDataPath);
		try {
			writer.addEntity2Index(new NerEntity("x"));
			fail();
		} catch (IllegalStateException e) {
		}
		try {
			writer.startWriting(false);
			fail();
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void mainPrintsLabelsAndEntities() throws Exception {
		// With no arguments, main prints recognized labels and entities for a built-in text; only
		// parts of that output are checked.
		String strOutput = run(false);
		assertTrue(strOutput.contains("Entity labels: ["));
		assertTrue(strOutput.contains("Kevin Smith (from 'Kevin Smith')"));
		assertTrue(strOutput.contains("Amélie Poulain ist die Hauptfigur"));
	}
}
