package de.dfki.inquisition.collections;

import java.util.AbstractList;
import java.util.Arrays;

/**
 * Array backed list whose reads go directly to the array.
 */
public class FastReadArrayList<E> extends AbstractList<E> {

	protected Object[] m_elements = new Object[10];

	protected int m_iSize = 0;

	@SuppressWarnings("unchecked")
	@Override
	public E get(int iIndex) {
		return (E) m_elements[iIndex];
	}

	@Override
	public int size() {
		return m_iSize;
	}

	/**
	 * Makes the size at least iSize; new slots are null.
	 */
	public void grow(int iSize) {
		if (iSize > m_elements.length)
			m_elements = Arrays.copyOf(m_elements, Math.max(iSize, 2 * m_elements.length));
		m_iSize = Math.max(m_iSize, iSize);
	}

	/**
	 * Writes a slot without range check.
	 */
	public void setQuick(int iIndex, E element) {
		m_elements[iIndex] = element;
	}
}
