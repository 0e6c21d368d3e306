/*
 * Derives pie-chart inputs from a list of row maps: the rows pass through unchanged as series
 * data, and each row's "name" value, in list order, forms the legend and selected lists.
 */
package com.dradavik.unit.biunit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BiMapToValueList
{
    public static List<Map<String, Object>> getPieSeriesData(List<Map<String, Object>> dataListMap)
    {
	// Returns the same list instance, not a copy.
	return dataListMap;
    }

    public static List<Object> getPieLegendData(List<Map<String, Object>> dataListMap)
    {
	List<Object> returnList = new ArrayList<Object>();
	for (int i = 0; i < dataListMap.size(); i++)
	{
	    // A row without a "name" key adds null at its position, so the result always has one entry
	    // per row.
	    returnList.add(dataListMap.get(i).get("name"));
	}
	return returnList;
    }

    /**
     * Builds the same name list as getPieLegendData.
     */
    public static List<Object> getPieSelectedData(List<Map<String, Object>> dataListMap)
    {
	List<Object> returnList = new ArrayList<Object>();
	for (int i = 0; i < dataListMap.size(); i++)
	{
	    returnList.add(dataListMap.get(i).get("name"));
	}
	return returnList;
    }

}
