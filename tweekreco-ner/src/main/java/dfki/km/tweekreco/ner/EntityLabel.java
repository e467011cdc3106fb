package dfki.km.tweekreco.ner;

/**
 * A label found in a text, with the text that triggered it. The offsets are the indices of the first and the last
 * token of the trigger and are left out of the JSON representation.
 */
public class EntityLabel
{
  public String	label;
  public String	textTrigger;
  public transient int	startOffset;
  public transient int	endOffset;
  
  public EntityLabel(String label, String textTrigger)
  {
    this.label = label;
    this.textTrigger = textTrigger;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof EntityLabel)) return false;
    EntityLabel other = (EntityLabel) obj;
    return label.equals(other.label) && textTrigger.equals(other.textTrigger);
  }
  
  @Override
  public int hashCode()
  {
    return 31 * label.hashCode() + textTrigger.hashCode();
  }
  
  @Override
  public String toString()
  {
    return label + " (from '" + textTrigger + "')";
  }
}
