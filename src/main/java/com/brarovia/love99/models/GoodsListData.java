/*
 * BaseData payload for one product, with price kept as a String.
 */
package com.brarovia.love99.models;

public class GoodsListData extends BaseData{
	
	public String pro_introduce;

	public String pro_price;

	public String id;

	public String createdate;

	public String pro_cover;
	

}
