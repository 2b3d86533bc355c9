package com.lanronia.sqlfocus.datastorage.repository;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implementation of IDataResult.
 *
 */
public final class DataResult implements IDataResult, Cloneable
{
	private Map<StatisticEnum, Object> values;
	private IDataResult parent;
	private Collection<IDataResult> children;
	
	/**
	 * Creates a new DataResult object without a parent.
	 * 
	 */
	public DataResult()
	{
		this(null);
	}

	/**
	 * Creates a new DataResult object with the specified parameter(s).
	 * 
	 * @param parent the parent
	 */
	public DataResult(IDataResult parent)
	{
		this.parent = parent;
		
		values = new LinkedHashMap<StatisticEnum, Object>();
		children = new LinkedList<IDataResult>();
	}
	
	@Override
	public IDataResult clone()
	{
		IDataResult result = new DataResult();
		result.getValues().putAll(values);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#getParent()
	 */
	public IDataResult getParent()
	{
		return parent;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#setParent(com.lanronia.sqlfocus.core.datamodeling.IDataResult)
	 */
	public void setParent(IDataResult parent)
	{
		this.parent = parent;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#getChildren()
	 */
	public Collection<IDataResult> getChildren()
	{
		return children;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#setChildren(java.util.Collection)
	 */
	public void setChildren(Collection<IDataResult> children)
	{
		this.children = children;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#addChild(com.lanronia.sqlfocus.core.datamodeling.IDataResult)
	 */
	public void addChild(IDataResult child)
	{
		children.add(child);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#getValue(com.lanronia.sqlfocus.core.statistic.StatisticEnum)
	 */
	public Object getValue(StatisticEnum key)
	{
		return values.get(key);
	}
	
	/**
	 * Returns true if the specified key has a value; otherwise false for the key.
	 *
	 * @param key the key
	 * 
	 * @return boolean - whether the key has a value.
	 */
	public boolean containsKey(StatisticEnum key)
	{
		return values.containsKey(key);
	}
	
	/**
	 * Inserts the specified value for the specified key.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void put(StatisticEnum key, Object value)
	{
		values.put(key, value);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#getValues()
	 */
	@Override
	public Map<StatisticEnum, Object> getValues()
	{
		return values;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#setValues(java.util.Map)
	 */
	public void setValues(Map<StatisticEnum, Object> values)
	{
		this.values = values;
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#hasChildren()
	 */
	public boolean hasChildren()
	{
		return !children.isEmpty();
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datamodeling.IDataResult#hasValues()
	 */
	public boolean hasValues()
	{
		return !values.isEmpty();
	}
}
