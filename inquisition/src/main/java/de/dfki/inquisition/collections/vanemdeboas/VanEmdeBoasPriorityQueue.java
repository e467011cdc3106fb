package de.dfki.inquisition.collections.vanemdeboas;

import de.dfki.inquisition.collections.FastReadArrayList;

import java.util.AbstractQueue;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * priority queue based on van Emde Boas search trees for integer priorities
 */
public class VanEmdeBoasPriorityQueue<T> extends AbstractQueue<VEBWeightedEntity<T>> {

  public static void main(String args[]) {
    VanEmdeBoasPriorityQueue<String> queue = new VanEmdeBoasPriorityQueue<String>(0,1000);
    
    
    queue.offer(0, "0"); System.out.println(queue.pollRaw());

    queue.offer(167, "167"); queue.offer(500, "500");
    System.out.println(queue.pollRaw());

    // Drains the queue until pollRaw returns null.
    for (String s = queue.pollRaw(); s != null; s = queue.pollRaw())
      System.out.println(s);

  }

  /**
   * Entity lists are indexed by m_iMaxWeight minus weight. The same index is what goes into and
   * comes out of this heap.
   */
  protected VanEmdeBoasHeap                   m_vanEmdeBoasHeap;

  protected int                               m_iMaxWeight;

  protected int                               m_iSize    = 0;

  /**
   * Slot i holds every entity with weight m_iMaxWeight - i, in offer order. A slot stays null
   * until its first offer. Emptied slots are kept.
   */
  protected FastReadArrayList<List<T>> m_lEntities = new FastReadArrayList<List<T>>();

  /**
   * Instantiates a new van emde boas priority queue.
   * 
   * @param start Minimum weight in the queue
   * @param length Number of possible weights in the queue
   */
  public VanEmdeBoasPriorityQueue(int start, int length) {
    // the heap holds the indices 0..length-1, not the weights
    m_vanEmdeBoasHeap = new VanEmdeBoasHeap(0, length);
    // Example: start 0 and length 1000 give max 999, so weight 167 is stored at index 832 and
    // weight 0 at 999.
    m_iMaxWeight = start + length - 1;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.AbstractQueue#iterator()
   */
  @Override
  public Iterator<VEBWeightedEntity<T>> iterator() {
    // This is a snapshot copy, so it refuses removal, which would leave the queue unchanged.
    // Entries are listed by ascending index, i.e. from the highest weight down, not in poll order.
    LinkedList<VEBWeightedEntity<T>> lEntities = new LinkedList<VEBWeightedEntity<T>>();
    for (int i = 0; i < m_lEntities.size(); i++) {
      List<T> lEntities4Weight = m_lEntities.get(i);
      if (lEntities4Weight != null)
        for (T entity4weight : lEntities4Weight)
          lEntities.add(new VEBWeightedEntity<T>(m_iMaxWeight - i, entity4weight));
    }
    return Collections.unmodifiableList(lEntities).iterator();
  }

  /**
   * adds an object to the priority queue
   * 
   * @param iWeight
   * @param entity
   * @return true, if successful
   */
  public boolean offer(int iWeight, T entity) {
    try {
      // A weight above m_iMaxWeight gives a negative index. Any exception from these steps reaches
      // the caller wrapped in a RuntimeException.
      int iWeightDesc = m_iMaxWeight - iWeight;
      // The list is grown to cover this index before get and setQuick use it.
      m_lEntities.grow(iWeightDesc+1);
      List<T> lEntities4Weight = m_lEntities.get(iWeightDesc);
      if (lEntities4Weight == null) {
        lEntities4Weight = new LinkedList<T>();
        m_lEntities.setQuick(iWeightDesc, lEntities4Weight);
      }
      lEntities4Weight.add(entity);
      m_vanEmdeBoasHeap.insert(iWeightDesc);
      m_iSize++;
      return true;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.AbstractQueue#offer(java.lang.Object)
   */
  @Override
  public boolean offer(VEBWeightedEntity<T> weightedEntity) {
    // Only weight and entity are stored; the wrapper object itself is not kept.
    return offer(weightedEntity.weight, weightedEntity.entity);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.AbstractQueue#peek()
   */
  @Override
  public VEBWeightedEntity<T> peek() {
    try {
      // Any exception here, including one from findMax, makes peek return null.
      int iEntityIndex = m_vanEmdeBoasHeap.findMax();
      List<T> lEntities4Weight = m_lEntities.get(iEntityIndex);
      // Index 0 is the earliest offered entity of that weight.
      T firstEntity4Weight = lEntities4Weight.get(0);
      return new VEBWeightedEntity<T>(m_iMaxWeight - iEntityIndex, firstEntity4Weight);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * returns the top entity 
   * @return the top entity
   */
  public T peekRaw() {
    try {
      int iEntityIndex = m_vanEmdeBoasHeap.findMax();
      List<T> lEntities4Weight = m_lEntities.get(iEntityIndex);
      return lEntities4Weight.get(0);
    } catch (Exception e) {
      return null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.AbstractQueue#poll()
   */
  @Override
  public VEBWeightedEntity<T> poll() {
    try {
      // Any exception after extractMax also returns null here, unlike pollRaw.
      int iEntityIndex = m_vanEmdeBoasHeap.extractMax();
      List<T> lEntities4Weight = m_lEntities.get(iEntityIndex);
      T firstEntity4Weight = lEntities4Weight.get(0);
      lEntities4Weight.remove(0);
      // The size counts entities, not weights; the emptied slot list stays allocated.
      m_iSize--;
      return new VEBWeightedEntity<T>(m_iMaxWeight - iEntityIndex, firstEntity4Weight);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * gets the top object from the priority queue and deletes it
   * @return the top object
   */
  public T pollRaw() {
    int iEntityIndex;
    // Only a failing extractMax maps to null. Exceptions from the lookups below are outside the
    // try and reach the caller.
    try {
      iEntityIndex = m_vanEmdeBoasHeap.extractMax();
    } catch (Exception e) {
      return null;
    }
    List<T> lEntities4Weight = m_lEntities.get(iEntityIndex);
    T firstEntity4Weight = lEntities4Weight.get(0);
    lEntities4Weight.remove(0);
    m_iSize--;
    return firstEntity4Weight;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.AbstractCollection#size()
   */
  @Override
  public int size() {
    return m_iSize;
  }
}
