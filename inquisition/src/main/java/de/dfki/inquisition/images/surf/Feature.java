package de.dfki.inquisition.images.surf;

/**
 * An image feature: its descriptor vector.
 */
public class Feature {

  protected double[] m_daData;

  public Feature(double[] daData) {
    m_daData = daData;
  }

  public double[] getData() {
    return m_daData;
  }
}
