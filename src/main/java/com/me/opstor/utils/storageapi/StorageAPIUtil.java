/*
 * Sends HTTP GET, POST and DELETE requests to storage-device APIs, gathers device credentials and
 * topology data into Properties, parses XML and size strings, and stores polled statistics. Each
 * request path builds a new client through buildClient, applies headers and an optional context
 * key, and records the status code through handleResponseCode. Transport failures go to
 * handleCommunicationError instead of propagating, and the client is always closed afterwards.
 * Failures are reported into the StorageException given to the constructor, which callers read
 * later. The POST retry counters and the DELETE body are instance fields, so one instance carries
 * that state from one call to the next.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.integration.helper.CommonServiceHelperImpl;
import com.me.opstor.performance.testconnection.MonitorInstanceCacheHandler;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.statistics.StatisticsModel;
import com.me.opstor.utils.statistics.StatisticsPollUtil;

import itom.framework.http.ITOMHttpClient;
import itom.framework.http.ITOMHttpClientBuilder;
import itom.framework.http.ITOMHttpRequest;
import itom.framework.http.ITOMHttpResponse;

import java.io.ByteArrayInputStream;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds per-instance state (builder, exception sink, logging flag, retry counters), so callers
 * share one instance per device poll and read results from exception and builder after each call.
 */
public class StorageAPIUtil
{
	
	/**
	 * The logger is keyed by StorageAdapter's class name, so messages from this helper appear
	 * under the adapter's logger.
	 */
	private SANLogger out=new SANLogger(StorageAdapter.class.getName());
	
	protected APIUtil apiUtil=APIUtil.getInstance();
	
	/**
	 * When set, sendGET reads authUsername/authPassword from it, and stores the latest status code
	 * and requested response headers in it; POST and DELETE use the builder passed to them
	 * instead.
	 */
	public StorageInstanceBuilder builder=null;
	
	/**
	 * Upper bound in seconds; buildClient refuses any larger value, so request methods return null
	 * without contacting the device.
	 */
	private static final int MAX_REQUEST_TIMEOUT = 300;

	/**
	 * Collects communication, parser, DB and monitor errors from every method; most methods record
	 * failures here instead of throwing.
	 */
	public StorageException exception = null;
	
	public StorageAPIUtil(StorageException exception)
	{
		this.exception = exception;
	}
	
	/**
	 * Besides logging URLs and response bodies, this flag decides whether error text includes the
	 * URL and whether errors are filed as communication or critical exceptions.
	 */
	public boolean printDeviceResponse = true;
	/**
	 * Only sendGET reads this; when true the request keeps the URL's query encoding as given.
	 */
	public boolean preserveQueryEncoding = false;
	/**
	 * Delay in milliseconds before the next POST retry on a throttled reply; it grows by 3000 per
	 * retry and goes back to 3000 after each POST.
	 */
	public int threadTimer=3000;
	/**
	 * Starts at 3, so the first throttled POST on a new instance gets one retry; after any POST it
	 * is reset to 0, so later POSTs can retry until it reaches 4.
	 */
	public int noOfTries=3;
	/**
	 * Set only for the length of the nine-argument sendDelete call, so the eight-argument
	 * sendDelete can attach it as a JSON body.
	 */
	private String deleteRequestBody = null;
	
	public void toggleResponsePrint() {
		// Flipping this also changes how later failures are recorded, since handleResponseCode and
		// handleCommunicationError both read it.
		this.printDeviceResponse = !this.printDeviceResponse;
	}
	
	// ----- Common HTTP client builder for all request methods -----

	private ITOMHttpClient buildClient(int timeoutinSeconds, boolean ignoreHostNameVerifier, boolean handleRedirects) {
		// A null client is the signal every request method checks for; they return null (or return
		// early for DELETE) without sending anything.
		if (timeoutinSeconds > MAX_REQUEST_TIMEOUT) {
			out.info("Provided timeout value " + timeoutinSeconds + " seconds exceeds the maximum allowed timeout of "
					+ MAX_REQUEST_TIMEOUT + " seconds. Hence returning null");
			return null;
		}
		// The timeout is given in seconds and converted to milliseconds for the builder, e.g. 60
		// becomes 60000.
		ITOMHttpClientBuilder clientBuilder = ITOMHttpClientBuilder.create().setTimeout(timeoutinSeconds * 1000)
				.disableContentCompression();

		// Despite the parameter name, this makes the client accept every server certificate, not
		// just skip hostname checks.
		if (ignoreHostNameVerifier) {
			clientBuilder.trustAllCertificates();
		}
		// Redirects are followed only when asked; POST and DELETE always pass false.
		if (!handleRedirects) {
			clientBuilder.disableRedirection();
		}
		return clientBuilder.build();
	}

	// ----- GET Request Methods -----

	public String sendGET(String url,Properties requestHeader,int timeoutinSeconds) throws Exception
	{
		// The GET overloads only fill in defaults: no context key, no certificate bypass, no
		// header capture and no redirect following unless the chosen overload takes that argument.
		return sendGET(url,requestHeader,timeoutinSeconds,null,false,null,false);
	}
	
	public String sendGET(String url,Properties requestHeader,int timeoutinSeconds, boolean ignoreHostNameVerifier) throws Exception
	{
		return sendGET(url,requestHeader,timeoutinSeconds,null, ignoreHostNameVerifier, null, false);
	}
	
	public String sendGET(String url,Properties requestHeader,int timeoutinSeconds,String contextKey) throws Exception
	{
		return sendGET(url,requestHeader,timeoutinSeconds,contextKey, false, null, false);
	}
	
	public String sendGET(String url,Properties requestHeader,int timeoutinSeconds,String contextKey, boolean ignoreHostNameVerifier) throws Exception
	{
		return sendGET(url,requestHeader,timeoutinSeconds,contextKey, ignoreHostNameVerifier, null, false);
	}
	
	// adding 3 get methods with extra paramater headerkeys to return response headers also
	public String sendGET(String url,Properties requestHeader,int timeoutinSeconds,String contextKey, List<String> headerKeys) throws Exception
	{
		return sendGET(url,requestHeader,timeoutinSeconds,contextKey, false, headerKeys, false);
	}
	public String sendGET(String url,Properties requestHeader,int timeoutinSeconds,String contextKey, List<String> headerKeys, boolean handleRedirects) throws Exception
	{
		return sendGET(url,requestHeader,timeoutinSeconds,contextKey, false, headerKeys, handleRedirects);
	}
	
	public String sendGET(String url,Properties requestHeader,int timeoutinSeconds,String contextKey, boolean ignoreHostNameVerifier, List<String> headerKeys) throws Exception
	{
		return sendGET(url,requestHeader,timeoutinSeconds,contextKey, ignoreHostNameVerifier, headerKeys, false);
	}
	
	public String sendGET(String url,Properties requestHeader,int timeoutinSeconds,String contextKey, boolean ignoreHostNameVerifier, List<String> headerKeys, boolean handleRedirects) throws Exception
	{

		// The request URL is logged before the client is built, so it is logged even when
		// buildClient returns null.
		if(printDeviceResponse) {
			out.info("url : "+url);
		}
		String content=null;
		// A timeout above MAX_REQUEST_TIMEOUT makes this null, and the method returns null without
		// any error being recorded.
		ITOMHttpClient client = buildClient(timeoutinSeconds, ignoreHostNameVerifier, handleRedirects);
		if(client == null) {
			return null;
		}
		try
		{
			ITOMHttpRequest request = preserveQueryEncoding ? ITOMHttpRequest.create().Get(url).preserveQueryEncoding() : ITOMHttpRequest.create().Get(url);

			if(requestHeader!=null)
			{
				// Every property name, including defaults inherited by the Properties object,
				// becomes a request header.
				Enumeration en = requestHeader.propertyNames();
				while(en!=null && en.hasMoreElements())
				{
					String key=(String)en.nextElement();
					request.setHeader(key, requestHeader.getProperty(key));
				}
			}
			
			if(contextKey!=null)
			{
				request.setContext(contextKey);
			}

			// Credentials come from the builder field, not from requestHeader; a caller that also
			// passes an Authorization header sends both.
			if (builder != null && builder.authUsername != null) {
				request.setAuthCredentials(builder.authUsername, builder.authPassword);
			}
			
			try (ITOMHttpResponse response = client.execute(request)) {
				if (response != null) {
					// The status code is recorded before the body is read, so a 404 or 500 still
					// returns its body while a communication error is also logged.
					handleResponseCode(response.getStatusCode(), exception, url, builder);
					content = response.getResponseAsString();
					// adding response headers to map from response
					if (headerKeys != null && !headerKeys.isEmpty() && builder != null && builder.headersMap != null) {
						// Only headers present in the reply are copied; missing ones leave any
						// earlier value in headersMap unchanged.
						for (String headerKey : headerKeys) {
							String headerValue = response.getHeader(headerKey);
							if (headerValue != null) {
								builder.headersMap.put(headerKey, headerValue);
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			out.throwing(e);
			// The error is recorded, not rethrown, so callers see a null content and must check
			// exception for the cause.
			handleCommunicationError(url,e);
		}
		finally
		{
			if(client != null) {
				client.close();
			}
		}
		
		if(printDeviceResponse) {
			out.info("Response : "+content);
		}
		
		// Null when the client could not be built, the response was null or the request failed.
		return content;
	}
	
	// ----- POST Request Method -----

	public String sendPOST(String url,Properties requestHeader,int timeoutinSeconds, String requestBody) throws Exception
	{
		// The public POST overloads pass either a JSON body or a parameter map; only one overload
		// passes a builder, so the others record no status code and capture no headers.
		return sendPOST(url,requestHeader,requestBody,null,timeoutinSeconds,null,false,null,null);
	}
	
	public String sendPOST(String url,Properties requestHeader,Map<String,String> parametersMap,int timeoutinSeconds) throws Exception
	{
		return sendPOST(url,requestHeader,null,parametersMap,timeoutinSeconds,null,false,null,null);
	}
	
	public String sendPOST(String url,Properties requestHeader, Map<String, String> parametersMap, int timeoutinSeconds, String contextKey, boolean ignoreHostNameVerifier) throws Exception {
		return sendPOST(url, requestHeader, null, parametersMap, timeoutinSeconds, contextKey, ignoreHostNameVerifier, null, null);
	}
	
	public String sendPOST(String url,Properties requestHeader,int timeoutinSeconds, String requestBody, String contextKey) throws Exception
	{
		return sendPOST(url,requestHeader,requestBody,null,timeoutinSeconds,contextKey,false,null,null);
	}
	
	public String sendPOST(String url,Properties requestHeader,int timeoutinSeconds, String requestBody, String contextKey, boolean ignoreHostNameVerifier) throws Exception
	{
		return sendPOST(url,requestHeader,requestBody,null,timeoutinSeconds,contextKey,ignoreHostNameVerifier,null,null);
	}
	
	// post method with extra parameter headerKeys to return response headers also
	public String sendPOST(String url,Properties requestHeader,int timeoutinSeconds, String requestBody, String contextKey, boolean ignoreHostNameVerifier
			,StorageInstanceBuilder builder,List<String> headerKeys) throws Exception
	{
		return sendPOST(url,requestHeader,requestBody,null,timeoutinSeconds,contextKey,ignoreHostNameVerifier,builder,headerKeys);
	}
	
	public String sendPOST(String url,Properties requestHeader,Map<String,String> parametersMap,int timeoutinSeconds, String contextKey) throws Exception
	{
		return sendPOST(url,requestHeader,null,parametersMap,timeoutinSeconds,contextKey,false,null,null);
	}
	
	/**
	 * The builder parameter shadows the field of the same name, so here the status code and
	 * headers go to the builder the caller passed, which may be null.
	 */
	private String sendPOST(String url,Properties requestHeader, String requestBody, Map<String, String> parametersMap, int timeoutinSeconds, String contextKey,boolean ignoreHostNameVerifier, StorageInstanceBuilder builder,List<String> headerKeys) throws Exception {

		if(printDeviceResponse) {
			out.info("url : "+url);
		}
		
		String content=null;
		
		ITOMHttpClient client = buildClient(timeoutinSeconds, ignoreHostNameVerifier, false);
		if(client == null) {
			return null;
		}
		
		try
		{	
			ITOMHttpRequest request = ITOMHttpRequest.create().Post(url);
			
			// A parameter map takes priority; when it is given, requestBody is ignored even if
			// non-null, and the parameters are sent as query parameters.
			if(parametersMap!=null)
			{
				request.addQueryParams(parametersMap);
			}
			else if (requestBody != null) {
				// The body is sent with a JSON content body; a null body and null map send an
				// empty POST.
				request.setJsonBody(requestBody);
			}
			
			if(requestHeader!=null)
			{
				Enumeration en = requestHeader.propertyNames();
				while(en!=null && en.hasMoreElements())
				{
					String key=(String)en.nextElement();
					request.setHeader(key, requestHeader.getProperty(key));
				}
			}
			
			if(contextKey!=null)
			{
				request.setContext(contextKey);
			}
			
			try (ITOMHttpResponse response = client.execute(request)) {
				if (response != null) {
					handleResponseCode(response.getStatusCode(), exception, url, builder);
					content = response.getResponseAsString();
					// retry after a growing delay when the device throttles the request
					if (content != null && content.toLowerCase().contains("too many requests") && noOfTries < 4) {
						out.fine("too many requests received, waiting for " + threadTimer + "milliseconds");
						Thread.sleep(threadTimer);
						threadTimer += 3000;
						noOfTries++;
						// The retry is a recursive call, so its return value replaces the
						// throttled content; each nested call builds and closes its own client.
						content = sendPOST(url, requestHeader, requestBody, parametersMap, timeoutinSeconds, contextKey,
								ignoreHostNameVerifier, builder, headerKeys);
					}
					// The reset runs after every reply, including after a retry chain, so the next
					// POST on this instance starts with a 3000 ms delay and a fresh count.
					threadTimer = 3000;
					noOfTries = 0;
					//adding response header to map from response
					if (headerKeys != null && !headerKeys.isEmpty() && builder != null && builder.headersMap != null) {
						for (String headerKey : headerKeys) {
							String headerValue = response.getHeader(headerKey);
							if (headerValue != null) {
								builder.headersMap.put(headerKey, headerValue);
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			out.throwing(e);
			// As with GET, failures are recorded into exception and null is returned instead of
			// throwing.
			handleCommunicationError(url,e);
		}
		finally
		{
			if(client != null) {
				client.close();
			}
		}
		
		if(printDeviceResponse) {
			out.info("Response : "+content);
		}
		
		return content;
	}

	/**
	 * The body travels through the deleteRequestBody field because the eight-argument overload has
	 * no body parameter; the finally block clears it, so a later DELETE never resends it.
	 */
	public void sendDelete(String url, Properties requestHeader, Map<String, String> parametersMap, int timeoutinSeconds,
			String contextKey, boolean ignoreHostNameVerifier, StorageInstanceBuilder instbuilder, List<String> headerKeys,
			String requestBody) throws Exception {
		out.info("sendDelete(9-param) invoked - requestBody : " + requestBody);
		deleteRequestBody = requestBody;
		try {
			sendDelete(url, requestHeader, parametersMap, timeoutinSeconds, contextKey, ignoreHostNameVerifier,
					instbuilder, headerKeys);
		} finally {
			deleteRequestBody = null;
		}
	}

	/**
	 * No response content is returned; callers learn the result from exception and from
	 * instbuilder's latestApiResponseCode and headersMap.
	 */
	public void sendDelete(String url, Properties requestHeader, Map<String, String> parametersMap, int timeoutinSeconds,
			String contextKey, boolean ignoreHostNameVerifier, StorageInstanceBuilder instbuilder, List<String> headerKeys)
			throws Exception {
		out.info("sendDelete invoked");
		out.info("sendDelete - url : " + url);
		out.info("sendDelete - timeoutinSeconds : " + timeoutinSeconds + " | ignoreHostNameVerifier : "
				+ ignoreHostNameVerifier + " | contextKey : " + contextKey);
		out.info("sendDelete - parametersMap : " + parametersMap);
		out.info("sendDelete - requestHeader keys : " + (requestHeader != null ? requestHeader.stringPropertyNames() : null));
		out.info("sendDelete - headerKeys : " + headerKeys + " | instbuilder : " + instbuilder);
		if (printDeviceResponse) {
			out.info("url : " + url);
		}

		// An over-limit timeout makes this return silently after only the log line, with nothing
		// recorded in exception.
		ITOMHttpClient client = buildClient(timeoutinSeconds, ignoreHostNameVerifier, false);
		if (client == null) {
			out.info("sendDelete - client is null, returning without executing request");
			return;
		}
		out.info("sendDelete - client built successfully");

		try {
			ITOMHttpRequest request = ITOMHttpRequest.create().Delete(url);

			if (parametersMap != null) {
				out.info("sendDelete - adding query params : " + parametersMap);
				request.addQueryParams(parametersMap);
			}

			// Non-null only when this call came through the nine-argument overload.
			if (deleteRequestBody != null) {
				request.setJsonBody(deleteRequestBody);
			}

			if (requestHeader != null) {
				out.info("sendDelete - setting request headers");
				Enumeration en = requestHeader.propertyNames();
				while (en != null && en.hasMoreElements()) {
					String key = (String) en.nextElement();
					out.info("sendDelete - header key : " + key);
					request.setHeader(key, requestHeader.getProperty(key));
				}
			} else {
				out.info("sendDelete - requestHeader is null, skipping headers");
			}

			if (contextKey != null) {
				out.info("sendDelete - setting contextKey : " + contextKey);
				request.setContext(contextKey);
			}

			out.info("sendDelete - executing request");
			try (ITOMHttpResponse response = client.execute(request)) {
				out.info("sendDelete - response received : " + response);
				if (response != null) {
					int statusCode = response.getStatusCode();
					out.info("sendDelete - response status code : " + statusCode);
					// The body is read here only for logging; it is not handed back to the caller.
					out.info("sendDelete - response body : " + response.getResponseAsString());
					// Runs after the body is logged, so the log shows the body even for error
					// codes above 300.
					handleResponseCode(statusCode, exception, url, instbuilder);
					if (headerKeys != null && !headerKeys.isEmpty() && instbuilder != null && instbuilder.headersMap != null) {
						out.info("sendDelete - extracting response header values for keys : " + headerKeys);
						for (String headerKey : headerKeys) {
							String headerValue = response.getHeader(headerKey);
							out.info("sendDelete - response header [ " + headerKey + " ] = " + headerValue);
							if (headerValue != null) {
								instbuilder.headersMap.put(headerKey, headerValue);
							}
						}
					}
				} else {
					out.info("sendDelete - response is null");
				}
			}
		} catch (Exception e) {
			out.info("sendDelete - exception occurred : " + e.getMessage());
			out.throwing(e);
			// Same recording as GET and POST: URL prefix and communication exception when
			// printDeviceResponse is on, critical exception otherwise.
			handleCommunicationError(url, e);
		} finally {
			if (client != null) {
				client.close();
			}
		}
		out.info("sendDelete completed");

	}
	
	public void addCertificateFromURLWithProxy(String url) throws Exception{
		// No proxy handling happens here; this only delegates to addCertificateFromURL.
		addCertificateFromURL(url);
	}
	
	public void addCertificateFromURL(String url) throws Exception{

		try
		{

			OPMCertificateManager cert = OPMCertificateManager.getInstance();
			// The second argument is passed as true to the certificate manager's trust call.
			cert.trustCertificateFromURL(url,true);
			
			out.info("SSL Certificate added for URL "+ url);

		}
		catch (Exception e)
		{
			out.info("Certificate not added to this URL " + url + " Manually import the certificate");
			out.throwing(e);
			//Handling Communication Error
			handleCommunicationError(url,e);
		}
	}
	
	/**
	 * A key present but mapped to null returns the text "null", since String.valueOf turns null
	 * into that word before trimming.
	 */
	public String getStringFromMap(Map map,String key) {
		if(map!=null && map.containsKey(key)) {
			return String.valueOf(map.get(key)).trim();
		}
		return null;
	}
	
	/**
	 * The value is cast without a check; a non-List value throws ClassCastException.
	 */
	public List getListFromMap(Map map,String key) {
		if(map!=null && map.containsKey(key)) {
			return (List)map.get(key);
		}
		return null;
	}
	
	public Map getMapFromMap(Map map,String key) {
		if(map!=null && map.containsKey(key)) {
			return (Map)map.get(key);
		}
		return null;
	}
	
	/**
	 * A negative index passes the size check and then throws from list.get; an index at or past
	 * the end returns null.
	 */
	public Map getMapFromList(List list,int index) {
	    if(list!=null && list.size()>index) {
	        return (Map)list.get(index);
	    }
        return null;
	}
    
	public List getListFromList(List list,int index) {
	    if(list!=null && list.size()>index) {
	        return (List)list.get(index);
	    }
        return null;
	}

	/**
	 * Like getStringFromMap, a null element becomes the text "null" and any other element is
	 * stringified and trimmed.
	 */
	public String getStringFromList(List list,int index) {
		if(list!=null && list.size()>index) {
			return String.valueOf(list.get(index)).trim();
		}
		return null;
	}
	
	/**
	 * Only the first PolledData is used, and its agent name is looked up in the topology. Returns
	 * null when the topology API, the object or its credentials are missing. Otherwise returns
	 * data-collection properties, which may be partly filled if an error cut them short.
	 */
	public Properties getMODetails(Vector pdatas)
	{
		Properties toReturn=new Properties();
		TopoAPI topoApi=(TopoAPI) NmsUtil.getAPI("TopoAPI");
		
		if(topoApi==null)
			return null;
		
		// Called outside the try block, so an empty vector throws to the caller instead of being
		// recorded.
		PolledData pdata=(PolledData) pdatas.elementAt(0);
	
		String agent=pdata.getAgent();
		ManagedObject mo=null;
		
		try
		{
			mo=topoApi.getByName(agent);
			
			if(mo==null)
				return null;
			
			String moName=mo.getName();
			String modelID=new CommonServiceHelperImpl().getModelIdFromMoName(moName);
			Properties credential = CredentialsUtil.getInstance().getOpStorStorageAPIDeviceCredentials(mo.getMoID());
			if(credential == null || credential.isEmpty()) {
				return null;
			}

			// Extra properties go in first, so any that share a name with the standard keys below
			// are overwritten by them.
			setAdditionalProps(toReturn, mo);
			
			toReturn.put("moName", moName);
			toReturn.setProperty("moid",String.valueOf(mo.getMoID()));
			toReturn.put("name", mo.getDisplayName());
			toReturn.put("agent", moName);
			toReturn.put("modelId",modelID);
			toReturn.put("ipAddress",OpManagerDBUtil.getInstance().getIPAddress(moName));
			toReturn.put("PollerName",StorageAPIConstants.API_POLLERLIST.getOrDefault(modelID, ""));
			// Properties rejects null values, so a credential missing one of these keys throws
			// here; the catch records it and the method returns the keys set so far.
			toReturn.put("username",credential.get("username"));
			toReturn.put("ssl",credential.get("ssl"));
			toReturn.put("password",credential.get("password"));
			toReturn.put("timeout",credential.get("timeout"));
			toReturn.put("port",credential.get("port"));
			toReturn.put("credType",credential.get("credType"));
			// Marks these properties for data collection; the ManagedObject overload marks them as
			// a status poll instead.
			toReturn.put("pollingType",StorageException.PollingType.DataCollection);
				
		}
		catch(Exception e)
		{
			out.throwing(e);
			exception.addParserException(e.getMessage());
		}

		return toReturn;
	}
	
	/**
	 * Same as the PolledData overload but takes the object directly and tags the result as a
	 * status poll with isStatusPoll "true".
	 */
	public Properties getMODetails(ManagedObject mo)
	{
		Properties toReturn=new Properties();
		try
		{
			String moName=mo.getName();
			String modelID=new CommonServiceHelperImpl().getModelIdFromMoName(moName);
			Properties credential = CredentialsUtil.getInstance().getOpStorStorageAPIDeviceCredentials(mo.getMoID());
			if(credential == null || credential.isEmpty()) {
				return null;
			}
			
			setAdditionalProps(toReturn, mo);
			
			toReturn.put("moName", moName);
			toReturn.setProperty("moid",String.valueOf(mo.getMoID()));
			toReturn.put("name", mo.getDisplayName());
			toReturn.put("agent", moName);
			toReturn.put("modelId",modelID);
			toReturn.put("ipAddress",OpManagerDBUtil.getInstance().getIPAddress(moName));
			toReturn.put("PollerName",StorageAPIConstants.API_POLLERLIST.getOrDefault(modelID, ""));
			toReturn.put("username",credential.get("username"));
			toReturn.put("ssl",credential.get("ssl"));
			toReturn.put("password",credential.get("password"));
			toReturn.put("timeout",credential.get("timeout"));
			toReturn.put("port",credential.get("port"));
			toReturn.put("credType",credential.get("credType"));
			toReturn.put("pollingType",StorageException.PollingType.StatusPoll);
			toReturn.put("isStatusPoll",String.valueOf(true));

		}
		catch(Exception e)
		{
			out.throwing(e);
			exception.addParserException(e.getMessage());
		}

	
		return toReturn;
	}

/**
 * SMI variant of the PolledData lookup: it reads SMI credentials and adds the SMI server,
 * namespace and SMI login, but no additional props or secondary credential.
 */
public Properties getMODetailsForSMI(Vector pdatas) {
		
		Properties toReturn=new Properties();
		TopoAPI topoApi=(TopoAPI) NmsUtil.getAPI("TopoAPI");
		
		if(topoApi==null)
			return null;
		
		// As in getMODetails, an empty vector throws here, outside the try block.
		PolledData pdata=(PolledData) pdatas.elementAt(0);
		String agent=pdata.getAgent();
		ManagedObject mo=null;
			
		try
		{
			mo=topoApi.getByName(agent);
			if(mo==null)
				return null;
			
			String moName=mo.getName();
			String modelID=new CommonServiceHelperImpl().getModelIdFromMoName(moName);
			Properties credential = CredentialsUtil.getInstance().getOpStorSMIDeviceCredentials(mo.getMoID());
			if(credential == null || credential.isEmpty()) {
				return null;
			}
			
			toReturn.put("moName", moName);
			toReturn.setProperty("moid",String.valueOf(mo.getMoID()));
			toReturn.put("name", mo.getDisplayName());
			toReturn.put("agent", moName);
			toReturn.put("modelId",modelID);
			toReturn.put("ipAddress",OpManagerDBUtil.getInstance().getIPAddress(moName));
			toReturn.put("PollerName",StorageAPIConstants.API_POLLERLIST.getOrDefault(modelID, ""));
			toReturn.put("smiusername",credential.get("smiusername"));
			toReturn.put("ssl",credential.get("ssl"));
			toReturn.put("smipassword",credential.get("smipassword"));
			toReturn.put("timeout",credential.get("timeout"));
			toReturn.put("port",credential.get("port"));
			toReturn.put("namespace",credential.get("namespace"));
			toReturn.put("smiServerIP",credential.get("smiServerIP"));
			toReturn.put("pollingType",StorageException.PollingType.DataCollection);
		}
		catch(Exception e)
		{
			out.warning("Exception while fetching mo from pdats for smi, message : "+e.getMessage());
			out.throwing(e);
			exception.addParserException(e.getMessage());
		}

		return toReturn;
	}

	/**
	 * Status-poll SMI properties, extended with any SNMP credentials of the same object through
	 * getSNMPCredDetails.
	 */
	public Properties getMODetailsForSMI(ManagedObject mo) {
	
		Properties toReturn=new Properties();
		try
		{
			String moName=mo.getName();
			String modelID=new CommonServiceHelperImpl().getModelIdFromMoName(moName);
			Properties credential = CredentialsUtil.getInstance().getOpStorSMIDeviceCredentials(mo.getMoID());
			if(credential == null || credential.isEmpty()) {
				return null;
			}
			
			toReturn.put("moName", moName);
			toReturn.setProperty("moid",String.valueOf(mo.getMoID()));
			toReturn.put("name", mo.getDisplayName());
			toReturn.put("agent", moName);
			toReturn.put("modelId",modelID);
			toReturn.put("ipAddress",OpManagerDBUtil.getInstance().getIPAddress(moName));
			toReturn.put("PollerName",StorageAPIConstants.API_POLLERLIST.getOrDefault(modelID, ""));
			toReturn.put("smiusername",credential.get("smiusername"));
			toReturn.put("ssl",credential.get("ssl"));
			toReturn.put("smipassword",credential.get("smipassword"));
			toReturn.put("timeout",credential.get("timeout"));
			toReturn.put("port",credential.get("port"));
			toReturn.put("namespace",credential.get("namespace"));
			toReturn.put("smiServerIP",credential.get("smiServerIP"));
			toReturn.put("pollingType", StorageException.PollingType.StatusPoll);
			toReturn.put("isStatusPoll",String.valueOf(true));

			// Runs last and catches its own errors, so an SNMP failure leaves the SMI keys already
			// set in place.
			getSNMPCredDetails(mo, toReturn);
		}
		catch(Exception e)
		{
			out.throwing(e);
			exception.addParserException(e.getMessage());
		}

		return toReturn;
	}
	/**
	 * Sets isSNMP to "false" and adds nothing else when the object has no SNMP credentials;
	 * otherwise copies the version-specific fields into toReturn.
	 */
	private void getSNMPCredDetails(ManagedObject mo, Properties toReturn) {
		try {
			Properties snmpcred = CredentialsUtil.getInstance().getOpStorSNMPDeviceCredentials(mo.getMoID());

			if (snmpcred == null || snmpcred.isEmpty()) {
				toReturn.setProperty("isSNMP", "false");
				return;
			}

			toReturn.setProperty("isSNMP", "true");

			String snmpVersion = (String) snmpcred.get("snmpversion");

			toReturn.put("snmpversion", snmpVersion);
			// A null snmpversion throws here and is caught below, leaving only isSNMP "true" and
			// no SNMP fields.
			if (snmpVersion.equals("SNMP V3")) {
				// setProperty rejects null, so a missing USERNAME, CONTEXTNAME or AUTH field stops
				// the copy at that key.
				toReturn.setProperty("USERNAME", (String) snmpcred.get("USERNAME"));
				toReturn.setProperty("CONTEXTNAME", (String) snmpcred.get("CONTEXTNAME"));
				toReturn.setProperty("AUTHPROTOCOL", (String) snmpcred.get("AUTHPROTOCOL"));
				toReturn.setProperty("AUTHPASSWORD", (String) snmpcred.get("AUTHPASSWORD"));
				
				// Privacy settings are copied only as a pair; if either key is absent neither is
				// set.
				if(snmpcred.containsKey("PRIVPROTOCOL") && snmpcred.containsKey("PRIVPASSWORD")) {
					toReturn.setProperty("PRIVPROTOCOL", (String) snmpcred.get("PRIVPROTOCOL"));
					toReturn.setProperty("PRIVPASSWORD", (String) snmpcred.get("PRIVPASSWORD"));
				}
				
				// String.valueOf turns a missing PORT into the text "null" instead of throwing,
				// unlike the setProperty calls above.
				toReturn.setProperty("PORT", String.valueOf(snmpcred.get("PORT")));
				
				if(snmpcred.containsKey("SECURITYLEVEL")) {
					toReturn.setProperty("SECURITYLEVEL", String.valueOf(snmpcred.get("SECURITYLEVEL")));
				}
				
				toReturn.setProperty("TIMEOUT", String.valueOf(snmpcred.get("TIMEOUT")));
				toReturn.setProperty("RETRIES", String.valueOf(snmpcred.get("RETRIES")));
				
			} else {
				toReturn.setProperty("PORT", String.valueOf(snmpcred.get("PORT")));
				toReturn.setProperty("COMMUNITY", String.valueOf(snmpcred.get("COMMUNITY")));
				toReturn.setProperty("TIMEOUT", String.valueOf(snmpcred.get("TIMEOUT")));
				toReturn.setProperty("RETRIES", String.valueOf(snmpcred.get("RETRIES")));
				// Write community is optional and copied only when present, while a missing
				// COMMUNITY still yields "null".
				if(snmpcred.get("WRITECOMMUNITY") != null) {
					toReturn.setProperty("WRITECOMMUNITY", String.valueOf(snmpcred.get("WRITECOMMUNITY")));
				}
			}
		} catch(Exception ex) {
			out.throwing(ex);
			exception.addParserException(ex.getMessage());
		}
	}


	/**
	 * SNMP-only status-poll properties. Returns null when the object has no SNMP credentials, and
	 * on an error returns the keys set so far.
	 */
	public Properties getMODetailsForSNMP(ManagedObject mo) {

		Properties toRet = new Properties();
		try {
			String moName = mo.getName();
			String modelId = new CommonServiceHelperImpl().getModelIdFromMoName(moName);
			Properties credential = CredentialsUtil.getInstance().getOpStorSNMPDeviceCredentials(mo.getMoID());
			if (credential == null || credential.isEmpty()) {
				return null;
			}

			toRet.put("moName", moName);
			toRet.put("modelId", modelId);

			toRet.put("moid", String.valueOf(mo.getMoID()));
			toRet.put("name", mo.getDisplayName());
			toRet.put("ipAddress", OpManagerDBUtil.getInstance().getIPAddress(moName));
			toRet.put("PollerName", StorageAPIConstants.API_POLLERLIST.getOrDefault(modelId, ""));

			String snmpVersion = (String) credential.get("snmpversion");
			toRet.put("snmpversion", snmpVersion);
			// Same version split as getSNMPCredDetails: "SNMP V3" copies user, auth and optional
			// privacy fields, and any other version copies community fields.
			if (snmpVersion.equals("SNMP V3")) {
				toRet.setProperty("USERNAME", (String) credential.get("USERNAME"));
				toRet.setProperty("CONTEXTNAME", (String) credential.get("CONTEXTNAME"));
				toRet.setProperty("AUTHPROTOCOL", (String) credential.get("AUTHPROTOCOL"));
				toRet.setProperty("AUTHPASSWORD", (String) credential.get("AUTHPASSWORD"));
				
				if(credential.containsKey("PRIVPROTOCOL") && credential.containsKey("PRIVPASSWORD")) {
					toRet.setProperty("PRIVPROTOCOL", (String) credential.get("PRIVPROTOCOL"));
					toRet.setProperty("PRIVPASSWORD", (String) credential.get("PRIVPASSWORD"));
				}
				
				toRet.setProperty("PORT", String.valueOf(credential.get("PORT")));
				
				if(credential.containsKey("SECURITYLEVEL")) {
					toRet.setProperty("SECURITYLEVEL", String.valueOf(credential.get("SECURITYLEVEL")));
				}
				
				toRet.setProperty("TIMEOUT", String.valueOf(credential.get("TIMEOUT")));
				toRet.setProperty("RETRIES", String.valueOf(credential.get("RETRIES")));
				
			} else {
				toRet.setProperty("PORT", String.valueOf(credential.get("PORT")));
				toRet.setProperty("COMMUNITY", String.valueOf(credential.get("COMMUNITY")));				
				toRet.setProperty("TIMEOUT", String.valueOf(credential.get("TIMEOUT")));
				toRet.setProperty("RETRIES", String.valueOf(credential.get("RETRIES")));
				if(credential.get("WRITECOMMUNITY") != null) {
					toRet.setProperty("WRITECOMMUNITY", String.valueOf(credential.get("WRITECOMMUNITY")));				
				}
			}

			//set pollingType as status poll
			toRet.put("pollingType", StorageException.PollingType.StatusPoll);
			// isStatusPoll is stored as the string "true" so it can be read with getProperty.
			toRet.put("isStatusPoll", String.valueOf(true));
		} catch (Exception e) {
			out.throwing(e);
			exception.addParserException(e.getMessage());
		}
		
		return toRet;
	}

	/**
	 * Copies StorageAdditionalProps rows as PROPNAME to PROPVAL, then the secondary credential's
	 * name and type. Failures are recorded as DB exceptions and not rethrown.
	 */
	private void setAdditionalProps(Properties toReturn, ManagedObject mo) {
		try 
		{
			DataObject dataObj = SANUtil.getStorageAdditionalProps(mo.getMoID());
			if(dataObj != null) 
			{
				Iterator<Row> iter = dataObj.getRows("StorageAdditionalProps");
	            while (iter.hasNext()){
	            	Row row = iter.next();
	            	// Properties rejects a null PROPNAME or PROPVAL, so such a row throws and the
	            	// remaining rows and the secondary credential are skipped.
	            	toReturn.put(row.get("PROPNAME"), row.get("PROPVAL"));
	            }
			}

			DataObject data = CredentialsUtil.getInstance().getStorageSecondaryCredentialDO(mo.getMoID());
			if (data != null) {
				Iterator<Row> iter1 = data.getRows("CredentialManager");
				// Each row overwrites the same two keys, so with several rows the last one wins.
				while (iter1.hasNext()) {
					Row row = iter1.next();
					// Concatenating with "" stores a missing column as the text "null" instead of
					// throwing.
					toReturn.put("secondaryCredential", ""+row.get("CREDENTIALNAME"));
					toReturn.put("secondaryProvider", ""+row.get("TYPE"));
				}
			}
		} catch(Exception ex) {
			out.throwing(ex);
			exception.addDBException(ex.getMessage());
		}
	}

	public static String bytesToReadable(String bytes, int digits)
	{
		// Placeholder texts, empty and null all map to "0 bytes"; any other non-numeric text
		// throws NumberFormatException to the caller.
		if (bytes != null && !"Not Available".equals(bytes) && !"".equals(bytes)
				&& !"Not-Available".equals(bytes))
		{
			return bytesToReadable(Double.parseDouble(bytes), digits);
		}
		return "0 bytes";
	}

	public static String bytesToReadable(double bytes, int digits)
	{
		String[] dictionary = {"bytes","KB","MB","GB","TB","PB","EB","ZB","YB"};
		int index=0;
		// Divides by 1000 when NON_SI_UNITS_NEEDED is set, otherwise by 1024, until the value
		// drops below the base. Example with 1024, bytes 1536 and digits 2: 1536 becomes 1.5 at
		// index 1 and gives "1.50 KB"; with 1000 it is 1.536 and gives "1.54 KB".
		for(index=0; index<dictionary.length; index++)
		{
			if(StorageAPIConstants.NON_SI_UNITS_NEEDED)
			{
				if(bytes<1000)
				{
					break;
				}
				bytes/=1000;
			}
			else
			{
				if(bytes<1024)
				{
					break;
				}
				bytes/=1024;
			}
		}
		// Plain byte counts get no decimals, so 512.0 with digits 2 prints as "512 bytes".
		if(index==0) {
			digits=0;
		}
		return String.format("%."+digits+"f", bytes)+" "+dictionary[index];
	}
	public static double readableToBytes (String input){
		// Digits and dots form the number and letters form the unit, so "1.5 GiB" gives 1.5 and
		// "GIB". A minus sign is dropped by this filter.
		String part = input.trim().toUpperCase();
		double result = Double.parseDouble(part.replaceAll("[^0-9.]", ""));
		String unit = part.replaceAll("[^A-Z]+","");
		// sizes with a unit are truncated to whole bytes
		return switch (unit) {
			// Binary multiples are used for both spellings, e.g. "1.5 GB" gives 1.5 × 1024³ =
			// 1610612736, cut to a whole number by the long cast.
			case "PB", "PIB" -> (long) (result *1024*1024*1024*1024*1024);
			case "TB", "TIB" -> (long) (result *1024*1024*1024*1024);
			case"GB", "GIB" -> (long) (result *1024*1024*1024);
			case"MB", "MIB" -> (long) (result *1024*1024);
			case "KB", "KIB" -> (long) (result * 1024);
			// No unit, "B", or any unlisted unit returns the parsed number unchanged and not
			// truncated, e.g. "512.7" gives 512.7.
			default -> result;
		};
	}


	/**
	 * Turns each StorageDataCollectionObject into a StatisticsModel stamped with the given time
	 * and stores it. Ignored instances are skipped, numbers are rounded and strings kept as is.
	 * Each object has its own try block, so one failing graph is recorded as a monitor exception
	 * and the others still store.
	 */
	public void processCollectedData(List<StorageDataCollectionObject> sdcoList, long time, String moName) throws Exception {

		if(sdcoList == null || sdcoList.isEmpty()){
			return;
		}

		// One StatisticsPollUtil is shared by every graph in the list.
		StatisticsPollUtil statisticsUtil = new StatisticsPollUtil(null, null);

		// Rounds half-up to at most three decimals; format then parse turns 12.34567 into 12.346
		// and 5.0 into 5, because parse returns a Long for whole values.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setRoundingMode(RoundingMode.HALF_UP);
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(3);


        MonitorInstanceCacheHandler mich = MonitorInstanceCacheHandler.getInstance();

		for(StorageDataCollectionObject sdco : sdcoList){

			try {
				List<Map> dataList = sdco.getDataList();
				if (dataList != null && !dataList.isEmpty()) {
					StatisticsModel statsModel = new StatisticsModel(sdco.graphName, new HashMap(), new HashMap(), null);
					statsModel.setTime(time);

					if (sdco.isSaveAbsolutes != null) {
						statsModel.setIsSaveAbsolutes(sdco.isSaveAbsolutes);
					}

					// With no PolledData for this graph the ignore check is skipped and every
					// instance is kept.
					PolledData pd = SANUtil.getPD(moName, sdco.graphName);
					
					for (Map dataMap : dataList) {
						Object instanceValue = dataMap.get("InstanceValue");
						String instanceName = String.valueOf(dataMap.get("InstanceName"));

						if(pd != null && mich.isInstanceIgnored(pd.getId(), instanceName)){
							out.fine(sdco.graphName + "Rejected Instance : "  + instanceName + " - " + instanceValue);
							continue;
						}
							String value = null;
							if (sdco.isNumeric) {
								if (instanceValue instanceof String) {
									// String values are parsed first; text that is not a number
									// throws and drops the whole graph through the outer catch.
									instanceValue = Double.parseDouble((String) instanceValue);
								}
								value = nf.parse(nf.format(instanceValue)).toString();

								statsModel.getInstanceValueMap().put(instanceName, value);
							} else {
								// A null InstanceValue throws here and aborts this graph, while
								// the numeric path formats it through NumberFormat.
								value = instanceValue.toString();
								statsModel.getStringValueMap().put(instanceName, value);
							}
							out.fine(sdco.graphName + "Instance : " + instanceName + " - " + value);
					}

					// Stored even if every instance was ignored, in which case the model holds
					// empty maps.
					statisticsUtil.storeStatisticsInfo(moName, statsModel);
				}
			}catch(Exception e){
				out.throwing(e);
				exception.addMonitorException(sdco.graphName + " : " + e.getMessage());
			}
		}
	}

	public Document parseXMLString(String response) throws Exception {
		// CR, LF and tab characters are removed from the whole text before parsing, including
		// inside element text, so values spread over several lines are joined with no separator.
		return XmlUtil.parseXML(new ByteArrayInputStream(response.replaceAll("\\r\\n|\\r|\\n|\\t", "").getBytes(StandardCharsets.UTF_8)));
	}
	
	/**
	 * Each element node is parsed with the same objectName; non-element nodes and elements that
	 * yield an empty map, such as those whose basetype does not match, are left out.
	 */
	public List<Map<String,Object>> parseXMLtoListOfMaps(NodeList list, String objectName)
	{
		List<Map<String,Object>> arrayList = new ArrayList<>();
		if(list != null)
		{

			for(int i=0; i < list.getLength(); i++)
			{
				Node node = list.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Map<String, Object> map = parserXML((Element)node, objectName);
					if(map != null && ! map.isEmpty()) {
					arrayList.add(map);
					}
				}
			}
		}
		return arrayList;
	}
	
	/**
	 * Reads an element only when its basetype attribute matches objectName, ignoring case;
	 * otherwise the result is empty. PROPERTY children become name-to-trimmed-text entries, and
	 * OBJECT children are parsed recursively and grouped into lists keyed by their own basetype.
	 */
	public Map<String, Object> parserXML(Element element, String objectName) 
	{
		Map<String, Object> result = new LinkedHashMap<>();
		Map<String, List<Map<String,Object>>> childObjects = new LinkedHashMap<>();

		if (objectName.equalsIgnoreCase(element.getAttribute("basetype"))) 
		{
			NodeList children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) 
				{
					Element childElem = (Element) node;
					if ("PROPERTY".equals(childElem.getTagName())) 
					{
						String propName =childElem.getAttribute("name");
						if ("blocks".equalsIgnoreCase(propName))
						{
							// DOM getAttribute returns an empty string for a missing attribute, so
							// a "blocks" property without blocksize defaults to "512". For
							// example, blocksize="4096" with text 100 gives blocksize=4096 and
							// blocks=100.
							if(!childElem.getAttribute("blocksize").isEmpty()) {
								result.put("blocksize", childElem.getAttribute("blocksize"));
							}
							else {
								result.put("blocksize", "512");
							}

						}
						// A repeated property name keeps only its last value.
						result.put(propName, childElem.getTextContent().trim());
					} 
					else if ("OBJECT".equals(childElem.getTagName()))
					{
						String childObjectName = childElem.getAttribute("basetype");
						// Passing the child's own basetype means the recursive call always
						// matches, so every OBJECT child is parsed.
						Map<String, Object> childMap = parserXML(childElem, childObjectName);
						if (!childObjects.containsKey(childObjectName)) 
						{
							childObjects.put(childObjectName, new ArrayList<Map<String,Object>>());
						}
						childObjects.get(childObjectName).add(childMap);
					} 
				}
			}
		}
		
		// Child groups are added after all properties, so a group whose basetype equals a property
		// name replaces that property's value.
		for (Map.Entry<String, List<Map<String,Object>>> entry : childObjects.entrySet()) 
		{
				result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
	

	/**
	 * Compares dot-separated parts as integers from left to right. "1.10" against "1.9" returns
	 * "1.10" because 10 > 9. When one is a prefix of the other the longer wins, so "2.1" against
	 * "2.1.0" returns "2.1.0". A full tie returns version_1, and a non-numeric part throws
	 * NumberFormatException.
	 */
	public String getLatestVersion(String version_1, String version_2) throws Exception {

		if(version_1 == null || version_2 == null){
			// If either is null the other is returned, and both null gives null.
			return version_1 != null ? version_1 : version_2;
		}

		String[] versionArray_1 = version_1.split("\\.");
		String[] versionArray_2 = version_2.split("\\.");

		for (int i = 0; i < versionArray_1.length && i < versionArray_2.length; i++) {
			int v1 = Integer.parseInt(versionArray_1[i]);
			int v2 = Integer.parseInt(versionArray_2[i]);
			
			if (v1 == v2) {
				continue;
			} 
			else if (v1 < v2) {
				return version_2;
			}	
			else {
				return version_1;
			}
		}

		if(versionArray_1.length < versionArray_2.length){
			return version_2;
		}

		return version_1;
	}


	public Properties processHTTPBasicAuthentication(String userName, String password,Properties requestHeader) throws Exception{
		// The header set is cloned, so the caller's Properties is left unchanged and the
		// Authorization header lands only on the copy.
		requestHeader = requestHeader == null ? new Properties() : (Properties) requestHeader.clone();
		String key = userName + ":" + password;

		// Encodes "user:password" with the platform's default charset, so non-ASCII credentials
		// depend on that setting.
		requestHeader.setProperty("Authorization", "Basic "+ Base64.getEncoder().encodeToString(key.getBytes()));
		return requestHeader;
	}
	/**
	 * Null passes through unchanged; other text is encoded from the platform default charset.
	 */
	public String base64Encoder(String key)
	{
		if (key != null)
		{
			key = Base64.getEncoder().encodeToString(key.getBytes());
		}
		return key;
	}
	/**
	 * Returns 64 lowercase hex characters from the UTF-8 bytes, and null if key is null or hashing
	 * fails.
	 */
	public String getSHA256Key(String key) {

		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] hash = md.digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder hexString = new StringBuilder();
			for (byte b : hash) {
				String hex = Integer.toHexString(0xff & b);
				// toHexString drops a leading zero, so bytes below 0x10 get one added to keep two
				// characters per byte.
				if (hex.length() == 1) {
					hexString.append('0');
				}
				hexString.append(hex);
			}
			return hexString.toString();
		}
		catch(Exception e)
		{
			out.throwing(e);
		}
		return null;
	}
	public String getMD5Hash(String key) {

		// In FIPS mode no digest is computed and null is returned, so callers must handle null.
		if (OpmCommonUtil.isFIPSModeEnabled()) {
			this.out.info("MD5 is not supported in FIPS mode setups");
			return null;
		}

		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Uses the default charset, unlike getSHA256Key, and %02x yields 32 lowercase hex
			// characters.
			byte[] digestBytes = md.digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digestBytes) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
		catch(Exception e)
		{
			out.throwing(e);
		}
		return null;
	}
	
	/**
	 * Looks only at the first child; any CharacterData counts, including text and comments, and
	 * the data is returned untrimmed. Returns null for no child, another node type or
	 * whitespace-only data.
	 */
	public String getCDATAFromNode(Node element)
	{
		Node node = element.getFirstChild();
		if(node instanceof CharacterData)
		{
		    CharacterData child = (CharacterData) node;
		    String data=child.getData();
		    if(data!=null && data.trim().length()>0)
			return child.getData();
		}
		return null;
	}

	/**
	 * Returns a byte count as a string, or "0" for null, empty or unparsable input, which is also
	 * recorded as a parser exception.
	 */
	public String convertReadableSizeToBytes(String size)
	{
		try
		{
			if(size==null || size.isEmpty())
				return "0";
			
			size=size.toLowerCase();
			
			// Units are found anywhere in the lowercased text, checked from pb down to kb. "1.5
			// gb" gives String.valueOf(1.5 × 1024³), which is "1.610612736E9", so callers must
			// parse the result as a double.
			if(size.contains("pb"))
			{
				size=size.replace("pb","").trim();
				size=String.valueOf(Double.parseDouble(size) * 1024 * 1024 * 1024 * 1024 * 1024);
			}
			else if(size.contains("tb"))
			{
				size=size.replace("tb","").trim();
				size=String.valueOf(Double.parseDouble(size) * 1024 * 1024 * 1024 * 1024);
			}
			else if(size.contains("gb"))
			{
				size=size.replace("gb","").trim();
				size=String.valueOf(Double.parseDouble(size) * 1024 * 1024 * 1024);
			}
			else if(size.contains("mb"))
			{
				size=size.replace("mb","").trim();
				size=String.valueOf(Double.parseDouble(size) * 1024 * 1024);
			}
			else if(size.contains("kb"))
			{
				size=size.replace("kb","").trim();
				size=String.valueOf(Double.parseDouble(size) * 1024);
			}
			else {
				// With no known unit, every character other than digits and dots is removed, e.g.
				// "512 bytes" becomes "512".
				Pattern pt = Pattern.compile("[^0-9.]");
				Matcher match = pt.matcher(size); 
				while (match.find()){
				    String s = match.group();
				    size = size.replaceAll(Pattern.quote(s), "");
				}
				if(size.isEmpty()){
					size = "0";
				}
			}
			return size;
		}
		catch(Exception ex)
		{
			out.throwing(ex);
			exception.addParserException(ex.getMessage());
		}
		return "0";
	}
	
	/**
	 * Combines storage-API credentials, stored as apitimeout and apiport, with SNMP credentials,
	 * which use upper-case PORT and TIMEOUT. No API credentials returns empty Properties, while no
	 * SNMP credentials returns null.
	 */
	public Properties getMODetailsForStorageAPISNMP(ManagedObject mo) {
		Properties toReturn=new Properties();
		try
		{
			String moName=mo.getName();
			String modelID=new CommonServiceHelperImpl().getModelIdFromMoName(moName);
			Properties credential = CredentialsUtil.getInstance().getOpStorStorageAPIDeviceCredentials(mo.getMoID());
			// Unlike getMODetails, an empty credential set is not rejected here and goes on to the
			// SNMP step.
			if(credential == null) {
				return toReturn;
			}
			
			toReturn.put("moName", moName);
			toReturn.setProperty("moid",""+mo.getMoID());
			toReturn.put("name", mo.getDisplayName());
			toReturn.put("agent", moName);
			toReturn.put("modelId",modelID);
			toReturn.put("ipAddress",OpManagerDBUtil.getInstance().getIPAddress(moName));
			toReturn.put("PollerName",StorageAPIConstants.API_POLLERLIST.getOrDefault(modelID, ""));
			toReturn.put("username",credential.get("username"));
			toReturn.put("ssl",credential.get("ssl"));
			toReturn.put("password",credential.get("password"));
			toReturn.put("apitimeout",credential.get("timeout"));
			toReturn.put("apiport",credential.get("port"));
			toReturn.put("credType",credential.get("credType"));
			toReturn.put("pollingType",StorageException.PollingType.StatusPoll);
			
			Properties snmpcredential = CredentialsUtil.getInstance().getOpStorSNMPDeviceCredentials(mo.getMoID());

			if (snmpcredential == null || snmpcredential.isEmpty()) {
				// Returning null here discards the API keys already filled in above.
				return null;
			}
			String snmpVersion = (String) snmpcredential.get("snmpversion");
			
			out.fine("Fetching SNMP Version MONAME: "+moName+" : Version: "+snmpVersion);	
			toReturn.put("snmpversion", snmpVersion);
			if (snmpVersion.equals("SNMP V3")) {
				toReturn.setProperty("USERNAME", (String) snmpcredential.get("USERNAME"));
				toReturn.setProperty("CONTEXTNAME", (String) snmpcredential.get("CONTEXTNAME"));
				toReturn.setProperty("AUTHPROTOCOL", (String) snmpcredential.get("AUTHPROTOCOL"));
				toReturn.setProperty("AUTHPASSWORD", (String) snmpcredential.get("AUTHPASSWORD"));
				
				if(snmpcredential.containsKey("PRIVPROTOCOL") && snmpcredential.containsKey("PRIVPASSWORD")) {
					toReturn.setProperty("PRIVPROTOCOL", (String) snmpcredential.get("PRIVPROTOCOL"));
					toReturn.setProperty("PRIVPASSWORD", (String) snmpcredential.get("PRIVPASSWORD"));
				}
				
				toReturn.setProperty("PORT", String.valueOf(snmpcredential.get("PORT")));
				
				if(snmpcredential.containsKey("SECURITYLEVEL")) {
					toReturn.setProperty("SECURITYLEVEL", String.valueOf(snmpcredential.get("SECURITYLEVEL")));
				}
				
				toReturn.setProperty("TIMEOUT", String.valueOf(snmpcredential.get("TIMEOUT")));
				toReturn.setProperty("RETRIES", String.valueOf(snmpcredential.get("RETRIES")));
				
			} else {
				toReturn.setProperty("PORT", String.valueOf(snmpcredential.get("PORT")));
				toReturn.setProperty("COMMUNITY", String.valueOf(snmpcredential.get("COMMUNITY")));				
				toReturn.setProperty("TIMEOUT", String.valueOf(snmpcredential.get("TIMEOUT")));
				toReturn.setProperty("RETRIES", String.valueOf(snmpcredential.get("RETRIES")));
				if(snmpcredential.get("WRITECOMMUNITY") != null) {
					toReturn.setProperty("WRITECOMMUNITY", String.valueOf(snmpcredential.get("WRITECOMMUNITY")));				
				}
			}

			toReturn.put("isStatusPoll",String.valueOf(true));
			
		}
		catch(Exception e)
		{
			out.throwing(e);
			exception.addParserException(e.getMessage());
		}
		
		return toReturn;
	}
	
	/**
	 * Does nothing when no exception sink is given, not even storing the code in the builder.
	 * Codes above 300 are recorded as communication errors, so 300 itself is not; e.g. 404 gives
	 * "url : Response Code :404" when printing is on.
	 */
	private void handleResponseCode(int statusCode, StorageException exception, String url, StorageInstanceBuilder storageInstanceBuilder) {
		if (exception == null) {
			return;
		}
		if (storageInstanceBuilder != null) {
			storageInstanceBuilder.latestApiResponseCode = statusCode;
		}
		if(statusCode > 300) {
			StringBuilder builder = new StringBuilder("");
			if (printDeviceResponse) {
				builder.append(url + " : ");
			}
			builder.append("Response Code :"+statusCode);
			exception.addCommunicationException(builder.toString());
		}
	}
	
	/**
	 * With printDeviceResponse on, the message is prefixed by the URL and filed as a communication
	 * exception; with it off, it has no URL and is filed as a critical COMMUNICATION exception.
	 */
	private void handleCommunicationError(String url, Exception e) {
		StringBuilder builder = new StringBuilder("");
		if (printDeviceResponse) {
			builder.append(url + " : ");
		}
		builder.append(e.getMessage());
		if (!printDeviceResponse) {
			exception.addCriticalException(StorageAPIConstants.COMMUNICATION, builder.toString());
		} else {
			exception.addCommunicationException(builder.toString());
		}
	}

	/**
	 * A null argument lists all RAID, FCSwitch and TapeLibrary objects; true or false limits them
	 * by the MANAGED flag. On a DB error the rows read so far are returned and the error is
	 * recorded when an exception sink exists.
	 */
	public List<String> getAllStorageDevices(Boolean isManaged) {
		StringBuilder query = new StringBuilder("select OpManagerObject.NAME from OpManagerObject, ManagedObject where OpManagerObject.NAME = ManagedObject.NAME and CATEGORY in ('RAID','FCSwitch','TapeLibrary')");
		if(isManaged != null && isManaged) {
			query.append(" and ManagedObject.MANAGED='true'");
		} else if(isManaged != null) {
			query.append(" and ManagedObject.MANAGED='false'");
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		List<String> list = new ArrayList<>();
		try {
			conn = ConnectionPool.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query.toString());
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			out.throwing(e);
			if (exception != null) {
				exception.addDBException(e.getMessage());
			}
		} finally {
			// Result set, statement and connection are closed in that order, each in its own try,
			// so one failed close does not stop the others.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
