/*
 * Builds the client-id upload URL from the inherited mZwscRootUrl with cid as a query parameter,
 * then passes it through CommonParams.buildQueryString.
 */
package com.cysanor.push;

import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;

public class PushUrlManager extends CommUrlManager {

	public static String getPushTokenUrl(String cId) {
		return CommonParams.buildQueryString(mZwscRootUrl + "/pushServer/uploadClientId?cid=" + cId);
	}

}
