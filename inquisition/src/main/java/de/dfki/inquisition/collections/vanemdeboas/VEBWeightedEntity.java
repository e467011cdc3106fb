package de.dfki.inquisition.collections.vanemdeboas;

/**
 * entity with a priority of type integer, for the use with van Emde Boas search trees
 */
public class VEBWeightedEntity<T> {
  /**
   * Must lie in the queue's range start..start+length-1 when offered.
   */
  public int weight;
  public T   entity;
  
  public VEBWeightedEntity(int iWeight, T entity) {
    weight = iWeight;
    this.entity = entity;
  }
}
