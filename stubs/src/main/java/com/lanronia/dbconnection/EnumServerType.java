/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dbconnection;

import com.lanronia.dbconnection.utils.ETRuntimeException;

/**
 * The DBMS types the host knows.
 */
public enum EnumServerType {
	ORACLE("Oracle", "Oracle"), //$NON-NLS-1$ //$NON-NLS-2$
	SYBASE("Sybase", "Sybase ASE"), //$NON-NLS-1$ //$NON-NLS-2$
	SQLSERVER("SQLServer", "Microsoft SQL Server"), //$NON-NLS-1$ //$NON-NLS-2$
	DB2("DB2", "IBM DB2"), //$NON-NLS-1$ //$NON-NLS-2$
	JDBC("JDBC", "JDBC"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String className;
	private final String name;

	private EnumServerType(String className, String name) {
		this.className = className;
		this.name = name;
	}

	/**
	 * @return the class name, which names the DBMS in tables and files
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the display name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param className a class name
	 * @return the server type of that class name
	 * @throws ETRuntimeException if no server type has that class name
	 */
	public static EnumServerType get(String className) {
		for (EnumServerType type : values()) {
			if (type.className.equalsIgnoreCase(className)) {
				return type;
			}
		}
		throw new ETRuntimeException("Unknown server type: " + className); //$NON-NLS-1$
	}
}
