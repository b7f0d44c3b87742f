/*
 * Integer codes name profile fields and link three steps of editing one. GetProfileTitle turns a
 * code into a localized label from string resources. SetProfileData stores the edited text in the
 * matching ProfileData field. SetRequstParam copies every ProfileData field plus the session token
 * into a FreshRequest and queues it on the application's request queue. A code with no case in a
 * switch is ignored: GetProfileTitle returns an empty title and SetProfileData changes no field.
 */
package com.brarovia.love99.common;

import android.content.Context;

import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.models.ProfileData;

public class ProfileIndex {
	final static public int desc = 0;
	final static public int core_text = 1;
	final static public int sign = 2;
	final static public int basic_profile = 3;
	final static public int nickname = 4;
	final static public int gender = 5;
	final static public int city = 6;
	final static public int height = 7;
	final static public int income = 8;
	final static public int marrige = 9;
	final static public int contact = 10;
	final static public int qq = 11;
	final static public int mobilephone = 12;
	final static public int more_info = 13;
	final static public int school = 14;
	final static public int job = 15;
	final static public int birthday = 16;
	final static public int weight = 17;
	final static public int constellation = 18;
	/**
	 * Far outside 0 to 18, so no switch in this class handles it.
	 */
	final static public int registered = 199;
	
	public static String GetProfileTitle(int iIndex,Context context){
		String sresult = "";
		// desc, sign, basic_profile, contact, more_info and registered have no case, so for them
		// the empty string set above is returned.
		switch(iIndex){
			case gender:{
				sresult = context.getString(R.string.sex);
				break;
			}
			case nickname:{
				sresult = context.getString(R.string.nickname);
				break;
			}
			case city:{
				sresult = context.getString(R.string.city);
				break;
			}
			case income:{
				sresult = context.getString(R.string.profile_income);
				break;
			}
			case height:{
				sresult = context.getString(R.string.height);
				break;
			}
			case mobilephone:{
				sresult = context.getString(R.string.mobile_phone);
				break;
			}
			case qq:{
				sresult = context.getString(R.string.mobile_qq);
				break;
			}
			case marrige:{
				sresult = context.getString(R.string.marrige);
				break;
			}
			case core_text:{
				sresult = context.getString(R.string.core_text);
				break;
			}
			case school:{
				sresult = context.getString(R.string.school);
				break;
			}
			case job:{
				sresult = context.getString(R.string.job);
				break;
			}
			case birthday:{
				sresult = context.getString(R.string.birthday);
				break;
			}
			case weight:{
				sresult = context.getString(R.string.weight);
				break;
			}
			case constellation:{
				sresult = context.getString(R.string.constellation);
				break;
			}
			default:
				break;
		}
		return sresult;
	}

	/**
	 * Handles sign plus every code titled above except core_text; any other code leaves
	 * profileData unchanged.
	 */
	public static void SetProfileData(int index,String data,ProfileData profileData){
		switch(index){
			case sign:{
				profileData.sign = data;
				break;
			}
			case gender:{
				profileData.gender = data;
				break;
			}
			case nickname:{
				profileData.nickname = data;
				break;
			}
			case city:{
				profileData.city = data;
				break;
			}
			case income:{
				profileData.income = data;
				break;
			}
			case height:{
				profileData.height = data;
				break;
			}
			// Phone edits land in the wechat field, which SetRequstParam then sends under the
			// "wechat" key.
			case mobilephone:{
				profileData.wechat = data;
				break;
			}
			case qq:{
				profileData.QQ = data;
				break;
			}
			case marrige:{
				profileData.marrige = data;
				break;
			}
			case school:{
				profileData.school = data;
				break;
			}
			// job, birthday and constellation write to work, birth and purpose, and those same
			// names are the request keys below.
			case job:{
				profileData.work = data;
				break;
			}
			case birthday:{
				profileData.birth = data;
				break;
			}
			case weight:{
				profileData.weight = data;
				break;
			}
			case constellation:{
				profileData.purpose = data;
				break;
			}
			default:
				break;
		}
	}
	
	// 设置提交服务器的资料请求并加入请求队列
	public static void SetRequstParam(int index,FreshRequest request,ProfileData profileData){
		// 无论是更改哪条资料，至少会传过去以下信息
			request.putParam("name", profileData.nickname);
			request.putParam("gender", profileData.gender);
			request.putParam("city", profileData.city);
			request.putParam("sign", profileData.sign);
			request.putParam("height", profileData.height);
			request.putParam("weight", profileData.weight);
			request.putParam("school", profileData.school);
			request.putParam("work", profileData.work);
			request.putParam("purpose", profileData.purpose);
			// age and u_flag have no case in SetProfileData, so they are sent with whatever
			// profileData already held.
			request.putParam("age", profileData.age);
			request.putParam("income", profileData.income);
			request.putParam("marrige", profileData.marrige);
			request.putParam("QQ", profileData.QQ);
			request.putParam("birth", profileData.birth);
			request.putParam("wechat", profileData.wechat);
			request.putParam("u_flag", profileData.u_flag);
			// Values are read from profileData at this moment, so call SetProfileData first or the
			// edit is not sent.
			request.putParam("token",FreshApplication.getsInstance().getToken());
			// Queuing sends the request asynchronously; this method returns before any response
			// arrives.
			FreshApplication.getsInstance().getRequestQueue().add(request);
	}
}
