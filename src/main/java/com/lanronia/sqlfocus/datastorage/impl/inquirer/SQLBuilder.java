package com.lanronia.sqlfocus.datastorage.impl.inquirer;

import com.lanronia.sqlfocus.core.configuration.IStatisticConfiguration;
import com.lanronia.sqlfocus.core.configuration.ITableConfiguration;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IUpdateRequest;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.ITable;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Composes a query object consisting of like SELECT, FROM, WHERE, and WHERE parameter string, limits the query to a
 * specified number for the return values and orders the query by a specified column.
 * 
 */
public final class SQLBuilder {

	private final static String ISOLATION_PER_TABLE_PLACEHOLDER_START = "[isolations:";
	private final static String ISOLATION_PER_TABLE_PLACEHOLDER_END = "]";
	
	/**
	 * Only table names of upper-case letters, digits and underscores match, e.g.
	 * "[isolations:SESSION_2]" yields "SESSION_2"; other placeholders are only removed by the
	 * final strip loop.
	 */
	private final static Pattern ISOLATION_PATTERN = Pattern.compile("\\[isolations:([A-Z0-9\\_]*)\\]");
	
	private final static String ORDERBY_CLAUSE = " ORDER BY {0}";
	private final static String HSQL_LIMIT = " LIMIT {0}";
	/**
	 * The whole query is wrapped so that ROWNUM is applied after the ORDER BY inside it.
	 */
	private final static String ORACLE_LIMIT = "SELECT * FROM ( {0} ) WHERE ROWNUM <= {1}";
	
	static final String SQ = "'";
	static final String COMMA_SEPARATOR = ",";
	static final String AND_SEPARATOR = " AND ";
	static final String PERIOD_SEPARATOR = ".";
	static final String SPACE = " ";
	static final String NEW_LINE = "\n";
	
	/**
	 * Enforces static class signature.
	 */
	private SQLBuilder(){
		
	}

	/**
	 * Builds a query from the inquirer request, storage configuration and server type.
	 * @param - storageEngine  Key component of the data storage implementation
	 * @param - configuration Encapsulates storage configurations
	 * @param - request Entity describing different types of request for session statistics
	 * @return Query matching the request.
	 */
	public static String buildQuery(DataStorageEngine storageEngine, IStorageConfiguration configuration, IDataRequest request){

		// FILTERS requests select one distinct column; every other type goes to the custom model
		// builder.
		if (request.getType() == DataRequestEnum.FILTERS) {	
			return FilterModelQueryBuilder.getInstance().buildQuery(storageEngine, configuration, request);
		}
		
		return CustomModelQueryBuilder.getInstance().buildQuery(storageEngine, configuration, request);
		
	}
	
	/**
	 * Builds UPDATE sql query from request.
	 * @param profileId
	 * @param configuration
	 * @param request
	 * @return Query, otherwise <code>null</code>
	 */
	public static String buildUpdateQuery(String profileId, IStorageConfiguration configuration, IUpdateRequest request) {
		// The first table configuration holding the statistic wins, in the map's iteration order;
		// null is returned when no table holds it.
		for (ITableConfiguration tableConfig : configuration.getTableConfigurations().values()) {
			if(tableConfig.getTable().getStatistics().contains(request.getStatistic())){
				String query = new StringBuilder().append("UPDATE ")
						.append(tableConfig.getDefinition()).append(" SET ")
						.append(request.getStatistic().getEnum().name()).append("=").append(buildValue(request.getValue()))
						.append(" WHERE 1=1 ").append(ISOLATION_PER_TABLE_PLACEHOLDER_START).append("EMBT_DBO_PROFILE_PARAMETER").append(ISOLATION_PER_TABLE_PLACEHOLDER_END).toString();
				return substituteIsolations(configuration, request.getIsolations(), query);
			}
		}
		return null;
	}
	
	/**
	 * Renders a value for use as an SQL literal.
	 * @param value value to render
	 * @return numbers, booleans and null as they are, anything else as a quoted string
	 */
	private static String buildValue(Object value) {
		// null renders as the unquoted word null, which SQL reads as NULL.
		if (value == null || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		return buildString(value.toString());
	}
	
	/**
	 * Appends the value to the builder if not already found in the buffer.
	 * @param buffer StringBuffer to which the value is appended
	 * @param value Value to append
	 * @param separator Separator
	 */
	static void appendIfNotFound(StringBuffer buffer, String value, String separator) {
		if(StringUtils.isEmpty(value)) {
			return;
		}
		// indexOf is a substring test, so a value already contained in a longer entry, e.g. "ID"
		// after "SESSION_ID,", is not appended.
		if(buffer.indexOf(value) == -1) {
			buffer.append(value).append(separator);
		}
	}
	
	/**
	 * Removes separator from the end of the buffer.
	 * @param buffer StringBuffer from which separator is removed
	 * @param separator separator
	 */
	static void removeSeparator(StringBuffer buffer, String separator){
		// The last separator-length characters are removed without checking them; a buffer no
		// longer than the separator, e.g. "(", is left as it is.
		if (buffer.length() > separator.length()){ // no harm when removing invalid end
			buffer.delete(buffer.length() - separator.length(), buffer.length());
		}
	}
	
	/**
	 * Encapsulates string with single quote. 
	 * @param value String value to quote
	 * @return string quoted by "'" character
	 */
	static String buildString(String value){
		// embedded single quotes are doubled so the literal cannot be terminated early
		return new StringBuilder(SQ).append(StringUtils.replace(value, SQ, SQ + SQ)).append(SQ).toString();
	}
	
	/**
	 * Adds SQL "LIKE" syntax and encapsulates string for using in SQL clauses. 
	 * @param value String value to be quoted by "'" character and have '%' added as prefix and suffix
	 * @return string quoted by "'" character and have % added as prefix and suffix
	 */
	static String buildLIKEString(String value){
		return new StringBuilder(SQ).append("%").append(StringUtils.replace(value, SQ, SQ + SQ)).append("%").append(SQ).toString();
	}
	
	/**
	 * Converts collection to form suitable for using in SQL clause.
	 * @param col collection with values to be contained in SQL clause
	 * @return string of values in collection converted to form "(value1,value2,value3)"
	 */
	static String buildList(Collection<?> col){
		StringBuffer builder = new StringBuffer("(");
		if(col.size() > 0){
			// The first element decides the rendering, so elements must be all Numbers or all
			// Strings, else the String cast throws. An empty collection gives "()".
			if(col.iterator().next() instanceof Number){
				for(Object val : col){
					builder.append(val).append(COMMA_SEPARATOR);
				}
			}else{
				for(Object val : col){
					builder.append(buildString((String)val)).append(COMMA_SEPARATOR);
				}
			}
			removeSeparator(builder, COMMA_SEPARATOR);
		}
		builder.append(")");
		return builder.toString();
	}
	
	static String substituteIsolations(IStorageConfiguration configuration, List<IIsolation> isolations, String query) {
		return substituteIsolations(configuration, isolations, query, false);
	}
	
	/**
	 * Substitute placeholders in query with the definition of isolation.
	 * @param configuration
	 * @param isolations
	 * @param query query containing placeholders for isolations
	 * @param isOptimizableSQLChildQuery whether lines referring to the SESSION table are to be removed from the query
	 * @return query with all placeholders substituted for specified isolations
	 */
	static String substituteIsolations(IStorageConfiguration configuration, List<IIsolation> isolations, String query, boolean isOptimizableSQLChildQuery) {
		// Supports isolations in WHERE condition in outer SELECT as well as in sub-queries.
		// In the sub-query we also need to add isolations for statistics from its side which are not the same
		// as ones from the main query and place them under the sub-query.
		
		Map<ITable, List<IIsolation>> tables = new HashMap<ITable, List<IIsolation>>();
		
		// search for placeholders in query
		Matcher matcher = ISOLATION_PATTERN.matcher(query);
		while (matcher.find()) {
			for (ITableConfiguration tableConfiguration : configuration.getTableConfigurations().values()) {
				// Only names matching a configured table are kept; a placeholder repeated in the
				// query maps to one table entry.
				if(tableConfiguration.getTable().getName().equals(matcher.group(1))) {
					tables.put(tableConfiguration.getTable(), new ArrayList<IIsolation>());
				}
			}
		}
		
		// remove the SESSION table from the query
		if (isOptimizableSQLChildQuery) {
			
			// retrieve the SESSION table
			String sessionTable = "";
			// Only the first SESSION table found is removed from the map, so no isolations are
			// generated for it.
			Iterator<Map.Entry<ITable, List<IIsolation>>> iter = tables.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<ITable, List<IIsolation>> tableEntry = iter.next();
				if (tableEntry.getKey().getType() == TableType.SESSION) {
					sessionTable = tableEntry.getKey().getName();
					// delete this entry from the tables map in order to not generate isolations on it 
					iter.remove();
					break;
				}
			}
			
			// remove SESSION table join
			String[] pieces = query.split(NEW_LINE);
			StringBuilder tmpQuery = new StringBuilder();
			for(String piece: pieces) {
				// Every line containing the SESSION table name, its placeholder included, is
				// dropped; with no SESSION placeholder the name stays empty and all lines are
				// kept. Each kept line gets a trailing newline.
				if (sessionTable.length() == 0 || piece.indexOf(sessionTable) == -1) {
					tmpQuery.append(piece + NEW_LINE);
				}
			}
			query = tmpQuery.toString();
		}
		
		// associate isolations with existing tables
		for (IIsolation isolation : isolations) {
			for (ITable table : tables.keySet()) {
				// An isolation is attached to every collected table whose statistics include it;
				// duplicates are skipped.
				if (table.getStatisticEnums().contains(isolation.getStatistic()) && !tables.get(table).contains(isolation)) {
					tables.get(table).add(isolation);
				}
			}
		}

		// extract tables from definition of statistics (if any)
		List<ITable> tablesFromStatConfigs = new ArrayList<ITable>();
		for (Map.Entry<ITable, List<IIsolation>> entry : tables.entrySet()) {
			for (IIsolation isolation : entry.getValue()) {
				// A statistic-valued isolation inserts that statistic's definition, whose own
				// placeholders may name further tables; these are collected so their isolations
				// are generated in this same pass.
				if (isolation.getValue() instanceof StatisticEnum) {
					IStatisticConfiguration conf = configuration.getStatisticConfiguration(isolation.getStatistic());
					if (conf != null) {
						Matcher definitionMatcher = ISOLATION_PATTERN.matcher(conf.getDefinition());
						while(definitionMatcher.find()) {
							for(ITableConfiguration tableConfiguration : configuration.getTableConfigurations().values()) {
								if(tableConfiguration.getTable().getName().equals(definitionMatcher.group(1)) && !tables.containsKey(tableConfiguration.getTable())) {
									tablesFromStatConfigs.add(tableConfiguration.getTable());
								}
							}
						}
					}
				}
			}
		}
		
		// put new-found tables in the tables group
		for(ITable table : tablesFromStatConfigs) {
			tables.put(table, new ArrayList<IIsolation>());
		}
		
		// RE-associate isolations with newly added tables
		for (IIsolation isolation : isolations) {
			for (ITable table : tablesFromStatConfigs) {
				if (table.getStatisticEnums().contains(isolation.getStatistic()) && !tables.get(table).contains(isolation)) {
					tables.get(table).add(isolation);
				}
			}
		}
		
		// generate isolations
		Map<String, StringBuffer> isolationsPerTable = new HashMap<String, StringBuffer>();
		for (Map.Entry<ITable, List<IIsolation>> entry : tables.entrySet()) {
			for (IIsolation isolation : entry.getValue()) {
				String isoPerTable = ISOLATION_PER_TABLE_PLACEHOLDER_START
						+ entry.getKey().getName()
						+ ISOLATION_PER_TABLE_PLACEHOLDER_END;
				StringBuffer wherePerTable = new StringBuffer();
				// Each placeholder owns one buffer that collects " AND TABLE.STAT op value" for
				// every isolation on that table.
				if (isolationsPerTable.containsKey(isoPerTable)) {
					wherePerTable = isolationsPerTable.get(isoPerTable);
				}
				
				wherePerTable.append(AND_SEPARATOR);

				// add isolation operand
				wherePerTable.append(entry.getKey().getName() + PERIOD_SEPARATOR + isolation.getStatistic().name());
				// add isolation operator
				wherePerTable.append(isolation.getType().getSymbol());
				Object value = isolation.getValue();
				// With a null value only the operand and the operator symbol are written.
				if(value != null) {
					// add isolation value
					if(value instanceof String){
						if(IsolationType.LIKE.equals(isolation.getType())) {
							wherePerTable.append(buildLIKEString(value.toString()));
						}else{
							wherePerTable.append(buildString(value.toString()));
						}
					}else if (value instanceof Number) {
						// widen time bounds by the quantize interval
						if(isolation.getStatistic() == StatisticEnum.STAT_TIME || isolation.getStatistic() == StatisticEnum.EVENT_TIME) {
							if(isolation.getType().equals(IsolationType.GT) || isolation.getType().equals(IsolationType.GTE)) {
								// Time bounds are widened by QUANTIZE_INTERVAL, e.g. >= 100000
								// becomes >= 95000 and <= 100000 becomes <= 105000; the value must
								// be a Long or the cast throws ClassCastException.
								value = (Long) value - Inquirer.QUANTIZE_INTERVAL;
							}else if (isolation.getType().equals(IsolationType.LT) || isolation.getType().equals(IsolationType.LTE)) {
								value = (Long) value + Inquirer.QUANTIZE_INTERVAL;
							}
						}
						wherePerTable.append(value.toString());
					}else if(value instanceof Collection<?>) {
						wherePerTable.append(buildList((Collection<?>)value));
					}else if (value instanceof StatisticEnum) {
						IStatisticConfiguration conf = configuration.getStatisticConfiguration(isolation.getStatistic());
						if (conf != null) {
							wherePerTable.append(conf.getDefinition());	// definition of the statistic depends on the associated table itself
						}
					}
				}
				
				isolationsPerTable.put(isoPerTable, wherePerTable);
			}
		}

		// replace isolation placeholders with new-built isolations
		for (Map.Entry<String, StringBuffer> entry : isolationsPerTable.entrySet()) {
			// StringUtils.replace substitutes every occurrence, so a table named twice gets the
			// same conditions at each place.
			query = StringUtils.replace(query, entry.getKey(), entry.getValue().toString());
		}

		// using table definitions may introduce new tables which can themselves
		// have isolations therefore the query needs to be re-parsed, with the isolations
		// whose values are not statistics (those definitions are already in)
		List<IIsolation> valueIsolations = new ArrayList<IIsolation>();
		for (IIsolation isolation : isolations) {
			if (!(isolation.getValue() instanceof StatisticEnum)) {
				valueIsolations.add(isolation);
			}
		}
		// Inserted statistic definitions may bring placeholders of their own, and the replace pass
		// follows HashMap order, so some can be left. The recursion keeps only value isolations,
		// so definitions are not inserted twice, it recurses at most once, and it runs without the
		// SESSION line removal.
		if (valueIsolations.size() < isolations.size() && query.indexOf(ISOLATION_PER_TABLE_PLACEHOLDER_START) > -1) {
			return substituteIsolations(configuration, valueIsolations, query);
		}
		
		// remove all remaining isolation placeholders
		while (query.contains(ISOLATION_PER_TABLE_PLACEHOLDER_START)) {
			String tmp = query.substring(0, query.indexOf(ISOLATION_PER_TABLE_PLACEHOLDER_START));
			query = query.substring(tmp.length() - 1);
			query = query.substring(query.indexOf(ISOLATION_PER_TABLE_PLACEHOLDER_END) + ISOLATION_PER_TABLE_PLACEHOLDER_END.length());
			query = tmp + query;
		}
		
		return query;
	}
	
	/**
	 * Append ORDERBY and LIMIT clauses to query.
	 * @param storageEngine  Key component of the data storage implementation
	 * @param request  Entity describing different types of request for session statistics
	 * @param query base SQL query as a string
	 * @return query with appended ORDERBY and LIMIT clauses as a string
	 */
	static String addClausesFromRequest(DataStorageEngine storageEngine, IDataRequest request, String query) {
		Map<StatisticEnum, IDataRequest.OrderingEnum> ordering = request.getOrdering();
		StringBuffer orderByClause = new StringBuffer();
		
		for(StatisticEnum statistic : ordering.keySet()) {
			orderByClause.append(statistic.name());
			orderByClause.append(SPACE);
			orderByClause.append(ordering.get(statistic));
			orderByClause.append(COMMA_SEPARATOR);
		}
		
		if(ordering.size() > 0){
			// Column order follows the ordering map's iteration order; the trailing comma is
			// dropped here.
			orderByClause.deleteCharAt(orderByClause.lastIndexOf(COMMA_SEPARATOR));
			query += MessageFormat.format(ORDERBY_CLAUSE, orderByClause);
		}
		
		if(request.getRowsCountLimit() > 0){
			// the limit is passed as text so that no digit grouping is applied
			if (storageEngine.getSessionMetadata().getRepository() instanceof IDatasourceRepository) {
				// The query goes in as an argument, not as the pattern, so its quotes and braces
				// are not read by MessageFormat; a limit of 100 yields "SELECT * FROM ( query )
				// WHERE ROWNUM <= 100".
				query = MessageFormat.format(ORACLE_LIMIT, query, String.valueOf(request.getRowsCountLimit()));
			} else {
				query += MessageFormat.format(HSQL_LIMIT, String.valueOf(request.getRowsCountLimit()));
			}
		}
		
		return query;
	}
}
