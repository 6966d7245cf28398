// Stand-in for Tencent Midas's APMidasGoodsRequest (the real SDK is not available here): a request
// to buy goods; prodcutId (spelled as the caller spells it) holds the signed goods parameters.
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest
{
	public String prodcutId = "";
	public int tokenType;
}
