package de.dfki.inquisition.collections;

/**
 * Holds two values, e.g. to return them from one method.
 */
public class TwoValuesBox<A, B> {

  protected A m_first;

  protected B m_second;

  public TwoValuesBox(A first, B second) {
    m_first = first;
    m_second = second;
  }

  public B getSecond() {
    return m_second;
  }
}
