/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * The comparisons of an isolation, with their SQL operators.
 */
public enum IsolationType {
	EQ("="), NE("<>"), GT(">"), GTE(">="), LT("<"), LTE("<="), LIKE(" LIKE "), IN(" IN "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private final String symbol;

	private IsolationType(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @return the SQL operator
	 */
	public String getSymbol() {
		return symbol;
	}
}
