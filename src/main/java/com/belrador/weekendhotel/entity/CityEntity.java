/*
 * Holds one city's id, name and coordinates; getSortKey gives pinyin as the LetterData sort key,
 * and Serializable lets the whole object be passed along.
 */
package com.belrador.weekendhotel.entity;

import com.belrador.weekendhotel.view.letterview.LetterData;

import java.io.Serializable;

/**
 * 城市列表的实体类
 *
 */
public class CityEntity implements LetterData, Serializable
{

	public String ID;
	public String Name;
	public double lat;
	public double lon;
	
	public String pinyin ;
	public int type ;
	@Override
	public String getSortKey()
	{
		return pinyin ;
	}
     
	private static final long serialVersionUID = 1L;
}
