/*
 * A serializable named-entity record with public fields. Equality and hash code depend only on id,
 * so entities with the same id but different labels, synonyms or types are equal and collapse into
 * one in sets and map keys. Two entities whose ids are both null are also equal.
 */
package dfki.km.tweekreco.ner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A named entity: its id, label, synonyms and types. Entities are equal when their ids are.
 */
public class Entity implements Serializable
{
  private static final long	serialVersionUID	= 4386531425398425823L;
  
  public String	id;
  public String	label;
  /**
   * Both collections start as empty lists for the no-argument and id-only constructors. The full
   * constructor stores the collections it is given, which may be null.
   */
  public Collection<String>	synonyms	= new ArrayList<String>();
  public Collection<String>	types	= new ArrayList<String>();
  
  public Entity()
  {
  }
  
  public Entity(String id)
  {
    this.id = id;
  }
  
  public Entity(String id, String label, Collection<String> synonyms, Collection<String> types)
  {
    this.id = id;
    this.label = label;
    this.synonyms = synonyms;
    this.types = types;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof Entity)) return false;
    String otherId = ((Entity) obj).id;
    return id == null ? otherId == null : id.equals(otherId);
  }
  
  @Override
  public int hashCode()
  {
    // A null id hashes to 0, which is consistent with equals treating two null ids as equal.
    return id == null ? 0 : id.hashCode();
  }
}
