package com.lanronia.sqlfocus.datastorage.configuration.elements;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Lets the digester set the <code>tables</code> attribute, read as text and given as a list.
 */
public class CDModelQueryBeanInfo extends SimpleBeanInfo {

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			return new PropertyDescriptor[] { new PropertyDescriptor("type", CDModelQuery.class), //$NON-NLS-1$
					new PropertyDescriptor("query", CDModelQuery.class), //$NON-NLS-1$
					new PropertyDescriptor("tables", null, CDModelQuery.class.getMethod("setTables", String.class)) }; //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IntrospectionException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}
}
