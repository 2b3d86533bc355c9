package com.lanronia.sqlfocus.datastorage.impl.util;

/**
 * This class contains various functions used in Historical Data component.
 *
 */
public final class DataStorageFunctions
{
	private DataStorageFunctions()
	{
		// prevent instantiation.
	}

	// Rounds the time up to the nearest multiple of the period; a time already on a boundary is returned unchanged.
	public static long quantizeDate(long currentPoleEndtime, int historicalSchedulingPeriod)
	{
		return currentPoleEndtime + historicalSchedulingPeriod - (currentPoleEndtime % historicalSchedulingPeriod == 0 ? historicalSchedulingPeriod : (currentPoleEndtime % historicalSchedulingPeriod));
	}
}
