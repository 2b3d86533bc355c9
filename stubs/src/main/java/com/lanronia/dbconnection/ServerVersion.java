/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dbconnection;

/**
 * A DBMS version such as 11.2.0.1, compared part by part.
 */
public class ServerVersion implements Comparable<ServerVersion> {

	public static final ServerVersion UNKNOWN = new ServerVersion("UNKNOWN"); //$NON-NLS-1$
	public static final ServerVersion V9_0 = new ServerVersion("9.0"); //$NON-NLS-1$
	public static final ServerVersion V15_02 = new ServerVersion("15.0.2"); //$NON-NLS-1$

	private final String version;
	private final int[] parts;

	/**
	 * @param version the dotted version; parts that are no number count as 0
	 */
	public ServerVersion(String version) {
		this.version = version;
		String[] pieces = version.split("\\."); //$NON-NLS-1$
		parts = new int[pieces.length];
		for (int i = 0; i < pieces.length; i++) {
			parts[i] = pieces[i].matches("\\d+") ? Integer.parseInt(pieces[i]) : 0; //$NON-NLS-1$
		}
	}

	public int compareTo(ServerVersion other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int difference = (i < parts.length ? parts[i] : 0) - (i < other.parts.length ? other.parts[i] : 0);
			if (difference != 0) {
				return difference;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return version;
	}
}
