/*
 * Holds a query's data results, a partial flag and statistics; the results start as an empty list.
 */
package com.lanronia.sqlfocus.datastorage.repository;

import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.ArrayList;
import java.util.Collection;

public class DataModel implements IDataModel
{
	/**
	 * getResults hands out this live collection, not a copy.
	 */
	private Collection<IDataResult> dataResults=new ArrayList<IDataResult>();
	private boolean partial;
	private Collection<IStatistic> statistics;
	
	
	public DataModel(boolean partial, Collection<IStatistic> statistics)
	{
		super();
		this.partial = partial;
		// Stored as passed in, with no null check.
		this.statistics = statistics; 
	}


	public Collection<IDataResult> getResults()
	{
		return dataResults;
	}


	/**
	 * Swaps the reference; later addDataResult calls append to the new collection, so passing null
	 * makes them throw NullPointerException.
	 */
	public void setResults(Collection<IDataResult> results)
	{
		this.dataResults = results;
	}
	
	public void addDataResult(IDataResult dataResult){
		this.dataResults.add(dataResult);
	}


	public boolean isPartial()
	{
		return partial;
	}
	
	public Collection<IStatistic> getStatistics()
	{
		return statistics;
	}

}
