/*
 * Adds nothing of its own; all behaviour comes from WBShareCallBackActivity.
 */
package com.solbenix.cshcar;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {


}
