package de.dfki.inquisition.collections;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Map that keeps every value added for a key.
 */
public class MultiValueHashMap<K, V> {

  protected LinkedHashMap<K, List<V>> m_hsKey2Values = new LinkedHashMap<K, List<V>>();

  public void add(K key, V value) {
    List<V> lValues = m_hsKey2Values.get(key);
    if (lValues == null) {
      lValues = new LinkedList<V>();
      m_hsKey2Values.put(key, lValues);
    }
    lValues.add(value);
  }

  /**
   * @return one entry per key and value, the keys in the order they were first added, each key's values in the
   *         order added
   */
  public List<Map.Entry<K, V>> entryList() {
    List<Map.Entry<K, V>> lEntries = new LinkedList<Map.Entry<K, V>>();
    for (Map.Entry<K, List<V>> key2Values : m_hsKey2Values.entrySet())
      for (V value : key2Values.getValue())
        lEntries.add(new AbstractMap.SimpleEntry<K, V>(key2Values.getKey(), value));
    return lEntries;
  }
}
