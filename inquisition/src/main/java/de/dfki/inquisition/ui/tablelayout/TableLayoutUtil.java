package de.dfki.inquisition.ui.tablelayout;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * Builds TableLayouts row by row or column by column. Sizes: "f" fill, "p" preferred, "m" minimum or a number
 * (pixels). Alignments "h,v": f (full), c (center), l/t (left/top), r/b (right/bottom).
 */
public class TableLayoutUtil {

	/**
	 * The layout of a panel from appendSubPanelRow: addCompo appends columns to it instead of rows.
	 */
	protected static class ColumnAppendingTableLayout extends TableLayout {
		private static final long serialVersionUID = 1L;

		ColumnAppendingTableLayout(double[] rows) {
			super(new double[0], rows);
		}
	}

	/**
	 * Gives the container a TableLayout with the given columns and no rows yet.
	 */
	public static void addTableLayout(Container container, String strColumns) {
		container.setLayout(new TableLayout(parseSizes(strColumns), new double[0]));
	}

	/**
	 * Appends a row of the given height (a column of the given width in a panel from appendSubPanelRow) and places
	 * the component in it across all columns (rows).
	 */
	public static void addCompo(Container container, Component component, String strAlignment, String strSize) {
		TableLayout layout = (TableLayout) container.getLayout();
		String[] straAlignment = strAlignment.split(",");
		int iHAlign = parseAlignment(straAlignment[0]);
		int iVAlign = parseAlignment(straAlignment[1]);
		TableLayoutConstraints constraints;
		if (layout instanceof ColumnAppendingTableLayout) {
			int iColumn = layout.getNumColumn();
			layout.insertColumn(iColumn, parseSize(strSize));
			constraints = new TableLayoutConstraints(iColumn, 0, iColumn, Math.max(layout.getNumRow() - 1, 0), iHAlign,
					iVAlign);
		} else {
			int iRow = layout.getNumRow();
			layout.insertRow(iRow, parseSize(strSize));
			constraints = new TableLayoutConstraints(0, iRow, Math.max(layout.getNumColumn() - 1, 0), iRow, iHAlign,
					iVAlign);
		}
		container.add(component, constraints);
	}

	/**
	 * Appends rows of the given heights.
	 */
	public static void appendRows(Container container, String strRows) {
		TableLayout layout = (TableLayout) container.getLayout();
		for (double dRow : parseSizes(strRows))
			layout.insertRow(layout.getNumRow(), dRow);
	}

	/**
	 * Appends a row of the given height holding a new panel across all columns. The panel gets a TableLayout with the
	 * given rows and no columns yet.
	 * 
	 * @return the new panel
	 */
	public static JPanel appendSubPanelRow(Container container, String strRowHeight, String strSubPanelRows) {
		JPanel subPanel = new JPanel(new ColumnAppendingTableLayout(parseSizes(strSubPanelRows)));
		addCompo(container, subPanel, "f,f", strRowHeight);
		return subPanel;
	}

	protected static double[] parseSizes(String strSizes) {
		String[] straSizes = strSizes.split(",");
		double[] daSizes = new double[straSizes.length];
		for (int i = 0; i < straSizes.length; i++)
			daSizes[i] = parseSize(straSizes[i]);
		return daSizes;
	}

	protected static double parseSize(String strSize) {
		switch (strSize.trim()) {
		case "f":
			return TableLayoutConstants.FILL;
		case "p":
			return TableLayoutConstants.PREFERRED;
		case "m":
			return TableLayoutConstants.MINIMUM;
		default:
			return Double.parseDouble(strSize.trim());
		}
	}

	protected static int parseAlignment(String strAlignment) {
		switch (strAlignment.trim()) {
		case "f":
			return TableLayoutConstants.FULL;
		case "c":
			return TableLayoutConstants.CENTER;
		case "l":
		case "t":
			return TableLayoutConstants.LEFT;
		default:
			return TableLayoutConstants.RIGHT;
		}
	}
}
