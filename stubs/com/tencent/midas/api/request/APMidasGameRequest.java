// Stand-in for Tencent Midas's APMidasGameRequest (the real SDK is not available here): the
// request passed to APMidasPayAPI.init.
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest
{
}
