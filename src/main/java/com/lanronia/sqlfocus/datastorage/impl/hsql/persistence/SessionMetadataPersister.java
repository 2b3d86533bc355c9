/*
 * Saves and loads a session's metadata as a pretty-printed XML document named metadata.foc, with
 * element and attribute names taken from SessionMetadataTags. Writing looks up the live session by
 * id, builds the tree from its metadata and writes the file under the given directory. Reading
 * opens the saved session as a JAR archive, parses that entry, rebuilds the server options and
 * time ticks into a SessionMetadataParameter, and hands it to the core plugin. Both directions
 * pass options through the same persistability filter. A type attribute records each option's
 * value class, and the reader uses it to choose how to convert the text back.
 */
package com.lanronia.sqlfocus.datastorage.impl.hsql.persistence;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.ServerOptionImpl;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.repository.IHSQLRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionMetadataParameter;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.eclipse.core.runtime.IPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Only static methods are exposed and the constructor is private, so the class is never
 * instantiated.
 */
public final class SessionMetadataPersister {

	/**
	 * Used both as the entry name looked up inside a saved session archive and as the file name
	 * appended to the store location on write.
	 */
	private final static String METADATA_FILENAME = "metadata.foc";

	private SessionMetadataPersister() {
		super();
	}

	/**
	 * A {@link List} of {@link ServerOption}s that will not be persisted along
	 * with a {@link ISessionMetadata}
	 */
	private final static List<String> NON_PERSISTABLE_SERVER_OPTIONS = Arrays
			.asList(new String[] { "DefaultPassword",
					"DefaultUserId",
					"DefaultAuthenticationMode",
					"ActState",
					"Threshold",
					"ForTest",
					"AutoConnect",
					"TrustedConnection", });

	/**
	 * These fully qualified class names, for example "java.lang.Boolean", are written into each
	 * option's type attribute; on read, an option whose type matches none of the three is silently
	 * skipped.
	 */
	private final static String BOOLEAN_SERVER_OPTION = Boolean.class.getName();

	private final static String INTEGER_SERVER_OPTION = Integer.class.getName();

	private final static String STRING_SERVER_OPTION = String.class.getName();

	/**
	 * Reads the corresponding {@link ISessionMetadata} from the specified
	 * session file <code>savedSession</code>
	 * 
	 * @param savedSession
	 * @return {@link ISessionMetadata} instance
	 * @throws DataStorageException
	 */
	static public ISessionMetadata readSessionMetadata(
			final IPath savedSession, final IHSQLRepository repository)
			throws DataStorageException {
		// Remains null unless a document was parsed and interpreted, and is then passed unchanged
		// to getSessionMetadata.
		SessionMetadataParameter parameter = null;
		InputStream input = null;
		JarFile jarFile = null;
		File file = savedSession.toFile();
		// A missing, non-regular or unreadable path raises a DataStorageException instead of
		// returning null.
		if (file.exists() && file.isFile() && file.canRead()) {
			Document document = null;
			try {
				jarFile = new JarFile(file);
				// If the archive has no metadata entry, getEntry returns null and the failure that
				// follows is wrapped by the catch below.
				final ZipEntry jarEntry = jarFile.getEntry(METADATA_FILENAME);
				input = jarFile.getInputStream(jarEntry);
				final SAXReader reader = new SAXReader();
				// External entities and DTDs are never resolved
				reader.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId,
							String systemId) {
						// Returning an empty source for every entity stops the parser from opening
						// any external resource named in the document.
						return new InputSource(new StringReader(""));
					}
				});
				document = reader.read(input);
				input.close();
			} catch (final Exception e) {
				throw new DataStorageException(
						"Error while reading session metadata from: "
								+ savedSession.toString(), e);
			} finally {
				// Runs on success and failure alike; close ignores null and only prints an
				// IOException, so a close problem never masks the read result.
				SessionPersister.close(input);
				SessionPersister.close(jarFile);
			}

			//
			// Interpret the session metadata and create ISessionMetadata
			//
			if (document != null) {
				try {
					final Element root = document.getRootElement();

					// The server version and mode at which this session was
					// captured
					final ServerVersion initialVersion = new ServerVersion(
							root.attributeValue(SessionMetadataTags.SESSION_VERSION));
					// The mode is stored with name() on write, so valueOf restores it; a missing
					// or unknown value throws and is reported as an interpretation error.
					final ServerMode serverMode = ServerMode.valueOf(root
							.attributeValue(SessionMetadataTags.SESSION_MODE));

					final String name = root
							.elementText(SessionMetadataTags.SESSION_NAME);
					final String id = root.elementText(SessionMetadataTags.ID);
					final String dboVersion = root
							.elementText(SessionMetadataTags.DBO_VERSION);

					// The datasource and its options
					final Element dsElem = root
							.element(SessionMetadataTags.DATASOURCE);
					final ServerOptionList serverOptions = ETConfigurationManager
							.getServerManager().createNewServerOptions();
					// Options named in the non-persistable list are dropped even if they appear in
					// the file, so they always keep the defaults from createNewServerOptions.
					for (@SuppressWarnings("unchecked")
					final Iterator<?> i = dsElem
							.elementIterator(SessionMetadataTags.DATASOURCE_OPTION); i
							.hasNext();) {
						Element optionElem = (Element) i.next();
						String optionName = optionElem
								.attributeValue(SessionMetadataTags.DATASOURCE_OPTION_NAME);
						if (isPersistableServerOption(optionName)) {
							String optionType = optionElem
									.attributeValue(SessionMetadataTags.DATASOURCE_OPTION_TYPE);
							// Text is trimmed before conversion; a non-numeric Integer value
							// throws NumberFormatException, while Boolean.valueOf yields false for
							// anything but a case-insensitive "true".
							String optionValue = optionElem.getTextTrim();
							if (STRING_SERVER_OPTION.equals(optionType)) {
								serverOptions.setCustomOption(optionName,
										optionValue);
							} else if (INTEGER_SERVER_OPTION.equals(optionType)) {
								serverOptions.setCustomOption(optionName, Integer
										.valueOf(Integer.parseInt(optionValue)));
							} else if (BOOLEAN_SERVER_OPTION.equals(optionType)) {
								serverOptions.setCustomOption(optionName, Boolean
										.valueOf(optionValue));
							}
						}
					}

					// The session ticks
					Element ticksElem = root.element(SessionMetadataTags.TICKS);

					// Only the ms attribute is parsed; the formatted text beside it is for human
					// readers, and the actualLength element written on save is not read back.
					long start = Long.parseLong(ticksElem.element(
							SessionMetadataTags.TICKS_START).attributeValue(
							SessionMetadataTags.TICKS_MS));
					long end = Long.parseLong(ticksElem.element(
							SessionMetadataTags.TICKS_END).attributeValue(
							SessionMetadataTags.TICKS_MS));
					long timeInterval = Long.parseLong(ticksElem.element(
							SessionMetadataTags.TICKS_PROFILE_INTERVAL)
							.attributeValue(SessionMetadataTags.TICKS_MS));

					// The DBMSType and DatasourceName options are expected among the restored
					// options with String values; any exception from these lookups or casts is
					// wrapped below.
					EnumServerType serverType = EnumServerType.get((String) (serverOptions
							.getServerOption("DBMSType"))
							.getValue());

					// Create ISessionMetadata
					parameter = new SessionMetadataParameter(serverType,
							initialVersion, serverMode, repository);
					parameter.setName(name);
					parameter.setId(id);
					parameter.setVersion(dboVersion);
					parameter.setServerOptions(serverOptions);
					parameter
							.setAlias((String) (serverOptions
									.getServerOption("DatasourceName"))
									.getValue());
					parameter.setTicks(start, end, timeInterval);
				} catch (Exception e) {
					throw new DataStorageException(
							"Error while interpreting session metadata from: "
									+ savedSession.toString(), e);
				}
			}
		} else {
			throw new DataStorageException(
					"Can't read metadata from this location: "
							+ savedSession.toString());
		}

		// The core plugin turns the collected parameter into the ISessionMetadata returned to the
		// caller.
		return SQLFocusCorePlugin.getDefault().getSessionMetadata(parameter);
	}

	/**
	 * Writes the metadata of the session associated with the specified
	 * <code>ISession.id</code> into the specified <code>storeLocation</code>.
	 * <br>
	 * The file name of metadata file will be created using the static
	 * <tt>#METADATA_FILENAME</tt> field of this class. <br>
	 * 
	 * @param storeLocation
	 * @param sessionId
	 * @return {@link IPath} instance which represents location of the persisted
	 *         metadata
	 * @exception DataStorageException
	 */
	static public IPath writeSessionMetadata(final IPath storeLocation,
			final String sessionId) throws DataStorageException {

		// Stays null when no session matches sessionId, so callers get null and no file is
		// written.
		IPath location = null;

		//
		// Find the corresponding ISession, if there is no ISession associated
		// with the specified <code>sessionId</code>, then early return.
		//
		ISession session = null;
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault()
				.getSessionManager(sessionId);
		// An unknown id yields no session manager here, which leads to the early null return.
		if (sessionManager != null) {
			session = sessionManager.getSession();
		}

		if (session != null) {
			// The session metadata
			ISessionMetadata metadata = session.getMetadata();

			Element rootElem = DocumentHelper
					.createElement(SessionMetadataTags.SESSION);
			rootElem.addAttribute(SessionMetadataTags.SESSION_VERSION,
					metadata.getServerVersion().toString());
			rootElem.addAttribute(SessionMetadataTags.SESSION_MODE, metadata
					.getServerMode().name());
			rootElem.addElement(SessionMetadataTags.SESSION_NAME).addText(
					metadata.getName());
			rootElem.addElement(SessionMetadataTags.ID).addText(
					metadata.getProfileId());
			rootElem.addElement(SessionMetadataTags.DBO_VERSION).addText(
					metadata.getVersion());

			// The server options
			final Element datasourceElem = rootElem
					.addElement(SessionMetadataTags.DATASOURCE);
			final ServerOptionList serverOptions = metadata.getServerOptions();

			for (final Iterator<?> i = serverOptions.iterator(); i.hasNext();) {
				ServerOption option = (ServerOption) i.next();
				// Besides excluded names, options whose value is null or an empty string are
				// skipped, so such options are absent after a reload and fall back to defaults.
				if (isPersistableServerOption(option)) {
					String optionName = option.getName();
					String optionType = null;
					String optionValue = null;
					if (option instanceof ServerOptionImpl.BooleanServerOption) {
						optionType = BOOLEAN_SERVER_OPTION;
						optionValue = ((Boolean) option.getValue()).toString();
					} else if (option instanceof ServerOptionImpl.IntegerServerOption) {
						optionType = INTEGER_SERVER_OPTION;
						optionValue = ((Integer) option.getValue()).toString();
					} else if (option instanceof ServerOptionImpl.StringServerOption) {
						optionType = STRING_SERVER_OPTION;
						optionValue = ((String) option.getValue()).toString();
					}

					Element optionElem = datasourceElem
							.addElement(SessionMetadataTags.DATASOURCE_OPTION);
					optionElem.addAttribute(
							SessionMetadataTags.DATASOURCE_OPTION_NAME,
							optionName);
					optionElem.addAttribute(
							SessionMetadataTags.DATASOURCE_OPTION_TYPE,
							optionType);
					optionElem.addText(optionValue);
				}
			}

			// Miscellanea
			Date start = new Date(metadata.getStartTime());
			Date end = new Date(metadata.getEndTime());
			long timeInterval = metadata.getProfileInterval();
			long actualLength = metadata.getLength();

			// A fixed US locale and GMT make the readable timestamps independent of the machine
			// that saved the session.
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG,
					DateFormat.LONG, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));

			Element ticks = rootElem.addElement(SessionMetadataTags.TICKS);
			// Each tick stores readable text plus the raw millisecond value in the ms attribute;
			// durations use HMS format, so an interval of 61000 ms is written as "00:01:01.000".
			ticks.addElement(SessionMetadataTags.TICKS_START).addText(
					format.format(start)).addAttribute(
					SessionMetadataTags.TICKS_MS, Long.toString(start.getTime()));
			ticks.addElement(SessionMetadataTags.TICKS_END).addText(
					format.format(end)).addAttribute(SessionMetadataTags.TICKS_MS,
					Long.toString(end.getTime()));
			ticks.addElement(SessionMetadataTags.TICKS_PROFILE_INTERVAL).addText(
					DurationFormatUtils.formatDurationHMS(timeInterval))
					.addAttribute(SessionMetadataTags.TICKS_MS,
							Long.toString(timeInterval));
			ticks.addElement(SessionMetadataTags.TICKS_ACTUAL_LENGTH).addText(
					DurationFormatUtils.formatDurationHMS(actualLength))
					.addAttribute(SessionMetadataTags.TICKS_MS,
							Long.toString(actualLength));

			// Write out the document
			location = storeLocation.append(METADATA_FILENAME);
			OutputStream out = null;

			try {
				// FileOutputStream replaces any existing metadata file at this location.
				out = new FileOutputStream(location.toFile());
				XMLWriter writer = new XMLWriter(out, OutputFormat
						.createPrettyPrint());
				writer.write(DocumentHelper.createDocument(rootElem));
				// Closing the writer flushes the pretty-printed output; the finally block then
				// closes the underlying stream as well.
				writer.close();
			} catch (IOException ioe) {
				// Only I/O failures are wrapped here; the message does not include the target
				// path.
				throw new DataStorageException(
						"Problem(s) occured while writing the session metadata",
						ioe);
			} finally {
				SessionPersister.close(out);
			}
		}

		return location;
	}

	/**
	 * Checks whether the specified server option will be persisted with the
	 * file or not.
	 * <strong>Note:</strong>NULL and empty server options will not be persisted
	 * with the file! <br>
	 * A persistable server option is an option whose name cannot be found in
	 * the private constant {@link #NON_PERSISTABLE_SERVER_OPTIONS} and whose
	 * value is neither null nor empty.
	 * 
	 * @param option
	 * @return whether the specified {@link ServerOption} can be persisted
	 *         successfully.
	 */
	private static boolean isPersistableServerOption(final ServerOption option) {
		Object optionValue = option.getValue();
		boolean isOptionPersistable = isPersistableServerOption(option.getName());
		// Only a String value can equal "", so non-string values such as Integer 0 or Boolean
		// false still count as persistable.
		if ((isOptionPersistable)
				&& (optionValue == null || "".equals(optionValue))) {
			isOptionPersistable = false;
		}
		return isOptionPersistable;
	}

	/**
	 * @param optionName
	 *            of the {@link ServerOption}
	 * @return whether a server option with the specified
	 *         <code>option name</code> can be persisted successfully.
	 */
	private static boolean isPersistableServerOption(final String optionName) {
		// Null or empty names are never persistable, and the exclusion check is an exact,
		// case-sensitive match against the list.
		return StringUtils.isNotEmpty(optionName)
				&& !NON_PERSISTABLE_SERVER_OPTIONS.contains(optionName);
	}

}
