/*
 * Stand-in for the analytics SDK's UMSocialService. The app only declares a field of this type and
 * never uses it.
 */
package com.umeng.analytics.social;

public interface UMSocialService {
}
