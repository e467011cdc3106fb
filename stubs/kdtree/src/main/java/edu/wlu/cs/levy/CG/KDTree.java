/*
 * Stand-in for the edu.wlu.cs.levy.CG KD-tree library, which no registry serves. It holds only the
 * members that inquisition calls: insert and nearest over a plain k-d tree.
 */
package edu.wlu.cs.levy.CG;

import java.util.Arrays;

/**
 * A k-d tree that maps k-dimensional keys to values and finds the value of the key nearest to a
 * given one by Euclidean distance.
 */
public class KDTree<T> {

	private static class Node<T> {
		final double[] key;
		final T value;
		Node<T> left, right;

		Node(double[] key, T value) {
			this.key = key;
			this.value = value;
		}
	}

	private final int m_iK;

	private Node<T> m_root;

	public KDTree(int k) {
		m_iK = k;
	}

	public void insert(double[] key, T value) throws KeySizeException, KeyDuplicateException {
		checkSize(key);
		Node<T> newNode = new Node<T>(key.clone(), value);
		if (m_root == null) {
			m_root = newNode;
			return;
		}
		Node<T> node = m_root;
		for (int iDepth = 0;; iDepth++) {
			if (Arrays.equals(node.key, key))
				throw new KeyDuplicateException();
			int iAxis = iDepth % m_iK;
			if (key[iAxis] < node.key[iAxis]) {
				if (node.left == null) {
					node.left = newNode;
					return;
				}
				node = node.left;
			} else {
				if (node.right == null) {
					node.right = newNode;
					return;
				}
				node = node.right;
			}
		}
	}

	/**
	 * @return the value of the key nearest to the given one, null for an empty tree
	 */
	public T nearest(double[] key) throws KeySizeException {
		checkSize(key);
		Node<T> best = nearest(m_root, key, 0, null);
		return best == null ? null : best.value;
	}

	private Node<T> nearest(Node<T> node, double[] key, int iDepth, Node<T> best) {
		if (node == null)
			return best;
		if (best == null || squaredDistance(node.key, key) < squaredDistance(best.key, key))
			best = node;
		int iAxis = iDepth % m_iK;
		double dDiff = key[iAxis] - node.key[iAxis];
		best = nearest(dDiff < 0 ? node.left : node.right, key, iDepth + 1, best);
		// the other side can only hold a nearer key if the splitting plane is nearer than the best
		if (dDiff * dDiff < squaredDistance(best.key, key))
			best = nearest(dDiff < 0 ? node.right : node.left, key, iDepth + 1, best);
		return best;
	}

	private static double squaredDistance(double[] a, double[] b) {
		double dSum = 0;
		for (int i = 0; i < a.length; i++)
			dSum += (a[i] - b[i]) * (a[i] - b[i]);
		return dSum;
	}

	private void checkSize(double[] key) throws KeySizeException {
		if (key.length != m_iK)
			throw new KeySizeException();
	}
}
