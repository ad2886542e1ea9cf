/*
 * Single-method request handler contract: takes input bytes, caller host address, parsed headers
 * and a repository, and returns the response bytes as a stream.
 */
package com.nortevia.xk.common;

import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.common.exception.XKJNIException;
import com.nortevia.xk.db.interfaces.XKRepositoryInterface;

import java.io.ByteArrayOutputStream;

public interface IXKHandler {

	public ByteArrayOutputStream doService(XKRepositoryInterface aRepositoryInterface, byte[] aInput, String aHostIp, XKHeaderSet aHeader) throws XKException, XKJNIException;
	
}
