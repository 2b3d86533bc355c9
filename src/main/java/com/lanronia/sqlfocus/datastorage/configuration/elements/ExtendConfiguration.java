/*
 * Names a DBMS and version for a configuration to extend; toString joins them into a key in the
 * same form that DSConfiguration.getId builds.
 */
package com.lanronia.sqlfocus.datastorage.configuration.elements;

import org.apache.commons.lang.StringUtils;

public class ExtendConfiguration {
    private String dbms;
    private String version;

    public String getDbms() {
        return dbms;
    }

    public void setDbms(String dbms) {
        this.dbms = dbms;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        String id = dbms;

        if (!StringUtils.isEmpty(getVersion())) {
            id += ("_" + version);
        }

        return id;
    }

}
