package com.talrator.billing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Outcome of one billing attempt. Result codes used by the billing code: 1 success, 2 failure,
 * 3 cancelled or login no longer valid.
 */
public class BillingResult
{
	private int resultCode;
	private String billingIndex;
	private String code;
	private String desc;
	private Object returningObject;
	
	public int getResultCode()
	{
		return resultCode;
	}
	
	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}
	
	public String getBillingIndex()
	{
		return billingIndex;
	}
	
	public void setBillingIndex(String billingIndex)
	{
		this.billingIndex = billingIndex;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
	
	public String getDesc()
	{
		return desc;
	}
	
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	
	public Object getReturningObject()
	{
		return returningObject;
	}
	
	public void setReturningObject(Object returningObject)
	{
		this.returningObject = returningObject;
	}
	
	/**
	 * The result as sent to Unity: result_code, billing_index, code and desc. The returning object
	 * is left out, and null strings are omitted.
	 */
	public String toJSON()
	{
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("result_code", resultCode);
		json.put("billing_index", billingIndex);
		json.put("code", code);
		json.put("desc", desc);
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(json);
	}
}
