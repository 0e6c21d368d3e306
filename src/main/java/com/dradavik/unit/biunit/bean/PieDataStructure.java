/*
 * Holds the three parts of a pie chart's data in one serializable bean: legend labels as a string
 * array, selection state as a JSON object and series data as a JSON array, each stored and
 * returned as given.
 */
package com.dradavik.unit.biunit.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class PieDataStructure implements Serializable
{
    /**
     * Fixed serialization version; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String[] legendData;
    private JSONObject selected;
    private JSONArray seriesData;

    public String[] getLegendData()
    {
	return legendData;
    }

    public void setLegendData(String[] legendData)
    {
	this.legendData = legendData;
    }

    public JSONObject getSelected()
    {
	return selected;
    }

    public void setSelected(JSONObject selected)
    {
	this.selected = selected;
    }

    public JSONArray getSeriesData()
    {
	return seriesData;
    }

    public void setSeriesData(JSONArray seriesData)
    {
	this.seriesData = seriesData;
    }

}
