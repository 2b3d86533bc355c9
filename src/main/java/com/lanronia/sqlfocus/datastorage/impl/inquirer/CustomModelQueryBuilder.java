package com.lanronia.sqlfocus.datastorage.impl.inquirer;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Inquirer service that formats query based on isolations and session type
 * 
 */
final class CustomModelQueryBuilder implements ModelQueryBuilder {

	private static final CustomModelQueryBuilder INSTANCE = new CustomModelQueryBuilder();
	
	private static final StatisticEnum[] SQL_CHILDREN_STATS_REQUIRING_NO_SESSION = new StatisticEnum[] {
		StatisticEnum.PROFILE_ID,
		StatisticEnum.SQL_ID,
		StatisticEnum.EVENT_TIME,
		StatisticEnum.STAT_TIME,
		StatisticEnum.SNAPSHOT_TIME,
	};
	
	private CustomModelQueryBuilder() {
	}
	
    /**
     * Returns a single instance
     * @return  single instance
     */
	public static CustomModelQueryBuilder getInstance(){
		return INSTANCE;
	}
	
	@Override
	public String buildQuery(DataStorageEngine storageEngine, IStorageConfiguration configuration, IDataRequest request) {
		String query = configuration.getModelQuery(request.getType()).getQuery();
		
		// check if query and isolations indicate that the query can be optimized
		// the optimization will consist in removing the JOIN to the SESSION table and cutting the SESSION tables related isolations
		boolean isOptimizableSQLChildQuery = false;
		List<IIsolation> isoList = new ArrayList<IIsolation>(request.getIsolations());
		
		if (request.getType() == DataRequestEnum.SQL_CHILDREN_DETAILS) {
			Iterator<IIsolation> iter = isoList.iterator();
			while (iter.hasNext()) {
				IIsolation iso = iter.next();
				for (StatisticEnum stat : SQL_CHILDREN_STATS_REQUIRING_NO_SESSION) {
					if (iso.getStatistic() == stat) {
						iter.remove();
						break;
					}
				}
			}
			
			if (isoList.isEmpty()) {
				isOptimizableSQLChildQuery = true;
			}
		}
		
		// work on a new isolations list in order to not alter the existing one
		isoList = new ArrayList<IIsolation>(request.getIsolations());
		
		if (storageEngine.getSessionMetadata().getRepository().getServerType().equals(EnumServerType.JDBC)) {
			Iterator<IIsolation> iter = isoList.iterator();
			while (iter.hasNext()) {
				IIsolation iso = iter.next();
				if (iso.getStatistic() == StatisticEnum.PROFILE_ID) {
					 //remove it
					iter.remove();
				}
			}
		}
		
		query = SQLBuilder.substituteIsolations(configuration, isoList, query, isOptimizableSQLChildQuery);
		query = SQLBuilder.addClausesFromRequest(storageEngine, request, query);
		
		return query;
	}
}
