/*
 * Stand-in for the edu.wlu.cs.levy.CG KD-tree library, which no registry serves.
 */
package edu.wlu.cs.levy.CG;

/**
 * Thrown for a key whose length is not the tree's dimension.
 */
public class KeySizeException extends Exception {

	private static final long serialVersionUID = 1L;
}
