package com.lanronia.sqlfocus.datastorage.impl.hsql.persistence;

/**
 * Holds the constants used by the XML elements which are utilized while writing the
 * session metadata to a file.
 */
final class SessionMetadataTags {

	static final String SESSION = "session";

	static final String SESSION_VERSION = "serverVersion"; // attribute

	static final String SESSION_MODE = "serverMode"; // attribute

	static final String SESSION_NAME = "name";

	static final String ID = "id";

	static final String DBO_VERSION = "dboVersion";

	static final String DATASOURCE = "datasource";

	static final String DATASOURCE_OPTION = "option";
	
	static final String DATASOURCE_OPTION_NAME = "name";

	static final String DATASOURCE_OPTION_TYPE = "type";

	static final String TICKS = "ticks";

	static final String TICKS_MS = "ms"; // attribute

	static final String TICKS_START = "startTime";

	static final String TICKS_END = "endTime";

	static final String TICKS_PROFILE_INTERVAL = "profileInterval";

	static final String TICKS_ACTUAL_LENGTH = "actualLength";

	private SessionMetadataTags() {
	}
}
