package com.lanronia.sqlfocus.datastorage.configuration.elements;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

// The digester sets the tables attribute as text, but CDModelQuery gives it as a list: the JDK
// introspector drops such a setter, so this names it.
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
