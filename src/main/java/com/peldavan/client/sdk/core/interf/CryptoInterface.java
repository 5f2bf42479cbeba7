package com.peldavan.client.sdk.core.interf;

import org.json.JSONObject;

/**
 * 加密解密接口
 *
 */
public interface CryptoInterface {

	/**
	 * 加密请求数据
	 * @param opcode    服务码
	 * @param obj       请求数据
	 * @return
	 */
	JSONObject encryptRequest(String opcode, JSONObject obj) ;

	/**
	 * 解析响应请求
	 * @param opcode	服务码
	 * @param msg		响应数据
	 * @return
	 */
	String decryptResponse(String opcode, String msg);
}
