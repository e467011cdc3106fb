/*
 * Builds the named entity index from CSV dumps of entity types and abstracts, plus an optional
 * synonyms file. Command-line options pick the files and the output directory, which defaults to a
 * folder under the global data path. Entities are first merged by Freebase id in a temporary
 * disk-backed MapDB tree map. The types file creates them, while the abstracts and synonyms files
 * only enrich ids already present. The merged entities are then handed one by one to the
 * recognizer between startWriting and stopWriting, and the recognizer and the map store are closed
 * last.
 */
package dfki.km.tweekreco.ner.freebase;

import au.com.bytecode.opencsv.CSVReader;

import de.dfki.inquisition.text.StringUtils;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.ner.NamedEntityRecognizer;
import dfki.km.tweekreco.ner.NerEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import org.mapdb.BTreeMap;
import org.mapdb.DB;
import org.mapdb.DBMaker;

public class FreebaseDump2NerIndex
{
  public static void main( String[] args) throws Exception
  {
    String strHelpText = "FreebaseDump2NerIndex <optional: -o <outputDirPath>> -ia <inputAbstractsFileName> -it <inputTypesFileName> <optional: -is <inputSynonymsFileName>>\n" +
        "Options:\n" +
        "  -h/--help: this text\n" +
        "  -o <outputDirPath> the directory where to write output data\n" +
        "  -ia <inputAbstractsFileName> the file with the entity abstracts\n" +
        "  -it <inputTypesFileName> the file with the entity types\n" +
        "  -is <inputSynonymsFileName> the file with the synonyms (optional)\n";
    // With fewer than one or more than eight arguments (four options with their values), only the help text is printed.
    if( args.length < 1 || args.length > 8)
    {
      System.out.println(strHelpText);
      return;
    }
    String strNamedEntityDataPath = GlobalConstants.strDataPath + "/" + "namedEntityRecData";
    String strInputAbstractsFileName = null;
    String strInputTypesFileName = null;
    String strInputSynonymsFileName = null;
    for( int i = 0; i < args.length; i++)
    {
      if( "-h".equals( args[ i]) || "--help".equals( args[ i]))
      {
        System.out.println(strHelpText);
        return;
      }
      else if( "-o".equals( args[ i]))
      {
        // Checks that a value follows the option: for args {"-o"}, i is 0 and 1 < 2, so the
        // message is printed and the run stops.
        if( args.length < ( i + 1) + 1)
        {
          System.out.println("you must specify a path for parameter '-o'" + strHelpText);
          return;
        }
        strNamedEntityDataPath = args[ i + 1];
      }
      else if( "-ia".equals( args[ i]))
      {
        if( args.length < ( i + 1) + 1)
        {
          System.out.println("you must specify a file name for parameter '-ia'" + strHelpText);
          return;
        }
        strInputAbstractsFileName = args[ i + 1];
        i++;
      }
      else if( "-it".equals( args[ i]))
      {
        if( args.length < ( i + 1) + 1)
        {
          System.out.println("you must specify a path for parameter '-it'" + strHelpText);
          return;
        }
        strInputTypesFileName = args[ i + 1];
        i++;
      }
      else if( "-is".equals( args[ i]))
      {
        if( args.length < ( i + 1) + 1)
        {
          System.out.println("you must specify a path for parameter '-is'" + strHelpText);
          return;
        }
        strInputSynonymsFileName = args[ i + 1];
        i++;
      }
    }
    // The output path has a default, but both the abstracts file and the types file are required.
    // The synonyms file may stay null.
    if( strInputAbstractsFileName == null || strInputTypesFileName == null)
    {
      System.err.println("Error: You have to specify all input files");
      return;
    }
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "Named entity data path: " + strNamedEntityDataPath);
    
    NamedEntityRecognizer entityRecognizer = new NamedEntityRecognizer( strNamedEntityDataPath);
    
    // The store is a file named tempMapDB4Dumping in the working directory, with transactions off
    // and asynchronous writes. Its files are deleted when the database closes, including a close
    // on JVM shutdown.
    DB db = DBMaker.newFileDB(new File("tempMapDB4Dumping"))
        .closeOnJvmShutdown()
        .asyncWriteEnable()
        .deleteFilesAfterClose()
        .transactionDisable()
        .mmapFileEnableIfSupported()
        .make();
    BTreeMap<String, NerEntity> mapId2Entity = db.getTreeMap("id2entity");
    
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "\nstart loading named entity types");
    CSVReader csvReader = new CSVReader( new InputStreamReader( new FileInputStream( strInputTypesFileName), "UTF-8"));
    // Skips the first row as a header. Each later row needs at least three fields (id, type,
    // label), or the array access throws and ends the run.
    csvReader.readNext();
    String[] straLine;
    
    int i = 0;
    // Progress is logged every 10,000 rows, and once more with the final total after the loop.
    while( ( straLine = csvReader.readNext()) != null)
    {
      String strFreeBaseId = straLine[ 0];
      String strType = straLine[ 1];
      String strLabel = straLine[ 2];
      NerEntity nerEntity = mapId2Entity.get( strFreeBaseId);
      if( nerEntity == null)
      {
        nerEntity = new NerEntity( strFreeBaseId);
      }
      nerEntity.types.add( strType);
      // An entity with several type rows keeps every type but only the label from its last row.
      nerEntity.label = strLabel;
      mapId2Entity.put( strFreeBaseId, nerEntity); //replace entity with one having a type added
      i++;
      if( ( i % 10000) == 0)
        Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "loaded " + StringUtils.beautifyNumber( i) + " entity types");
    }
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "loaded " + StringUtils.beautifyNumber( i) + " entity types");
    csvReader.close();
    
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "\nstart loading named entity abstracts");
    csvReader = new CSVReader( new InputStreamReader( new FileInputStream( strInputAbstractsFileName), "UTF-8"));
    csvReader.readNext();
    
    
    i = 0;
    while( ( straLine = csvReader.readNext()) != null)
    {
      String strLabel = straLine[ 0];
      String strFreeBaseId = straLine[ 1];
      String strDbPediaId = straLine[ 2];
      String strDescTerms = straLine[ 3];
      NerEntity nerEntity = mapId2Entity.get( strFreeBaseId);
      // Abstract rows whose id never appeared in the types file are dropped, so the counter counts
      // only matched rows.
      if( nerEntity == null)
      {
        //no phantom entities
        continue;
      }
      nerEntity.label = strLabel;
      // The fourth column's description terms are stored as the trigger text. The label from this
      // file replaces the one from the types file.
      nerEntity.textTrigger = strDescTerms;
      mapId2Entity.put( strFreeBaseId, nerEntity); //replace entity with one having the desc added
      i++;
      if( ( i % 10000) == 0)
        Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "loaded " + StringUtils.beautifyNumber( i) + " entity abstracts");
    }
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "loaded " + StringUtils.beautifyNumber( i) + " entity abstracts");
    csvReader.close();
    
    
    
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "\nstart loading synonyms");
    i = 0;
    // the synonyms file is optional
    if( strInputSynonymsFileName != null)
    {
      csvReader = new CSVReader( new InputStreamReader( new FileInputStream( strInputSynonymsFileName), "UTF-8"));
      csvReader.readNext();
      
      
      while( ( straLine = csvReader.readNext()) != null)
      {
        String strLabel = straLine[ 0];
        String strFreeBaseId = straLine[ 1];
        String strDbPediaId = straLine[ 2];
        String strSynonym = straLine[ 3];
        NerEntity nerEntity = mapId2Entity.get( strFreeBaseId);
        if( nerEntity == null)
        {
          continue;//no phantom entities
        }
        nerEntity.label = strLabel;
        nerEntity.synonyms.add( strSynonym);
        mapId2Entity.put( strFreeBaseId, nerEntity); //replace entity with one having the synonym added
        i++;
        if( ( i % 10000) == 0)
          Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "loaded " + StringUtils.beautifyNumber( i) + " synonyms");
      }
      csvReader.close();
    }
    // When no synonyms file is given, this logs a count of zero.
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "loaded " + StringUtils.beautifyNumber( i) + " synonyms");
    
    
    
    
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "start writing");
    // Entities are indexed between startWriting and stopWriting. Because the map is a B-tree map,
    // its values come in ascending order of Freebase id.
    entityRecognizer.startWriting(true);
    i = 0;
    for( NerEntity nerEntity : mapId2Entity.values())
    {
      // Entities with a null or whitespace-only label or id are skipped and not counted.
      if( StringUtils.nullOrWhitespace( nerEntity.label) || StringUtils.nullOrWhitespace( nerEntity.id))
        continue;// no phantom entities
      entityRecognizer.addEntity2Index( nerEntity);
      i++;
      if( ( i % 10000) == 0)
        Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "added " + StringUtils.beautifyNumber( i) + " entities");
    }
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "added " + StringUtils.beautifyNumber( i) + " entities");
    entityRecognizer.stopWriting();
    
    // The recognizer is closed after writing has stopped, and the map database is closed last,
    // which also removes its temporary files.
    entityRecognizer.close();
    db.close();
    Logger.getLogger(FreebaseDump2NerIndex.class.getName()).info( "finished");
  }
}
