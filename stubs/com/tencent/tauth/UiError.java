/* Stand-in for the QQ SDK, which is not to be had here: the members findjob calls. */
package com.tencent.tauth;

public class UiError {
}
