/*
 * Holds one hotel's id for each of four channels, one string field per channel.
 */
package com.belrador.weekendhotel.entity;

public class OTAIDEntity {
	public String Ctrip;
	public String Elong;
	public String TongCheng;
	public String ZhuNa;
}
