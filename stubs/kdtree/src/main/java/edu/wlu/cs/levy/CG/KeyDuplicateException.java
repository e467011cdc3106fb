/*
 * Stand-in for the edu.wlu.cs.levy.CG KD-tree library, which no registry serves.
 */
package edu.wlu.cs.levy.CG;

/**
 * Thrown when a key is inserted that the tree holds already.
 */
public class KeyDuplicateException extends Exception {

	private static final long serialVersionUID = 1L;
}
