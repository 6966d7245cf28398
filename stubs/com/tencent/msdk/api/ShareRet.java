// Stand-in for Tencent MSDK's ShareRet (the real SDK is not available here): the result of a
// share; the code reads none of its members.
package com.tencent.msdk.api;

public class ShareRet
{
}
