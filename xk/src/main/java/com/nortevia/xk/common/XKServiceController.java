/*
 * Base servlet that sends both GET and POST to one abstract doProcess after setting the request
 * encoding to UTF-8. Subclasses supply doProcess and write their response there.
 */
package com.nortevia.xk.common;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class XKServiceController extends HttpServlet {

	private static final long serialVersionUID = 1759219477850936691L;

	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);		
	}

	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException
	{
		// This must run before any parameter or body is read; set later, the servlet container
		// ignores it.
		aRequest.setCharacterEncoding( "UTF-8" );		
		doProcess(aRequest, aResponse);		
	}
	
	public abstract void doProcess(HttpServletRequest aRequest, HttpServletResponse aResponse);
	
}
