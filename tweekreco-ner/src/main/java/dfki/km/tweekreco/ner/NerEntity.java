/*
 * Extends an entity with the text that triggered it and a match score, and orders entities by that
 * score, highest first. The copy constructors pass the template's id, label, synonyms and types to
 * the parent constructor, and take the trigger and score from their arguments or from the
 * template.
 */
package dfki.km.tweekreco.ner;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class NerEntity extends Entity implements Serializable, Comparable<NerEntity>
{
  private static final long	serialVersionUID	= 1334795226689152608L;
  
  public String	textTrigger;
  public float	score	= 0f;
  
  public NerEntity()
  {
    super();
  }
  
  public NerEntity(String id)
  {
    super(id);
  }
  
  public NerEntity(Entity templateEntity, String textTrigger, float score)
  {
    super(templateEntity.id, templateEntity.label, templateEntity.synonyms, templateEntity.types);
    this.textTrigger = textTrigger;
    this.score = score;
  }
  
  public NerEntity(NerEntity templateEntity)
  {
    super(templateEntity.id, templateEntity.label, templateEntity.synonyms, templateEntity.types);
    this.textTrigger = templateEntity.textTrigger;
    this.score = templateEntity.score;
  }
  
  public NerEntity(String id, String label, Collection<String> synonyms, Collection<String> types, String textTrigger, float score)
  {
    super(id, label, synonyms, types);
    this.textTrigger = textTrigger;
    this.score = score;
  }
  
  @Override
  public String toString()
  {
    return label + "(" + synonyms + ") - " + id + "(" + Arrays.asList(types) + ", from '" + textTrigger + "', score " + score + ")";
  }
  
  @Override
  public int compareTo(NerEntity o)
  {
    // Entities that are equal by equals compare as 0. Otherwise the arguments are swapped so
    // higher scores sort first: this at 0.9 against o at 0.5 gives Float.compare(0.5, 0.9) = -1.
    if (this.equals(o)) return 0;
    return Float.compare(o.score, score);
  }
  
}
