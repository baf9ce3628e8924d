/*
 * Decodes an HTTP reply body as UTF-8 and checks it as XML whose root must be mdmserver, holding a
 * response element with status, servertime and currentupdate attributes. processResponse parses
 * the stored body, then checkResponse runs the checks in order, logging and returning false at the
 * first failure. The status code and body are kept for callers; the headers passed in are not
 * stored.
 */
package unnamed;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServerResponseParser
{
	public ServerResponseParser(int statusCode, Header[] headers, byte[] data) throws UnsupportedEncodingException
	{
		_statusCode = statusCode;
		// A null body becomes an empty string, which the XML parser then rejects, so
		// processResponse returns false rather than failing on null.
		if (data != null)
			_responseBody = new String(data, "UTF-8");
		else
			_responseBody = "";
	}

	public int getStatusCode()
	{
		return _statusCode;
	}

	public String getResponseBody()
	{
		return _responseBody;
	}

	public boolean processResponse(EntityStore entityStore)
	{
		Document dom = parseXml(_responseBody);
		return (dom == null ? false : checkResponse(entityStore, dom));
	}

	private DateFormat getDateFormat()
	{
		// Built once per parser object and reused for both time attributes; it reads
		// year-month-day hour:minute:second.fraction text in English locale as UTC.
		if (_dateFormat == null)
		{
			_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
			_dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		return _dateFormat;
	}

	// Parsers that do not know a feature reject it; parsing then goes on without it.
	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value)
	{
		try
		{
			dbf.setFeature(feature, value);
		}
		catch (ParserConfigurationException e)
		{
			// feature not supported by this parser
		}
	}

	private Document parseXml(String data)
	{
		Document dom = null;

		try
		{
			// A new factory per call, so feature settings never carry over between parses.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// keep external entities out of the server response
			dbf.setExpandEntityReferences(false);
			setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			CharArrayReader reader = new CharArrayReader(data.toCharArray());
			dom = db.parse(new InputSource(reader));
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			// Any parse or reader failure prints the stack trace and yields null, which
			// processResponse turns into false.
			e.printStackTrace();
			dom = null;
		}

		return dom;
	}

	private boolean checkResponse(EntityStore entityStore, Document dom)
	{
		Element docEle = dom.getDocumentElement();

		if (!docEle.getNodeName().contentEquals("mdmserver"))
		{
			TbirdLogger.logError("ServerResponseParser", "Root is invalid: " + docEle.getNodeName());
			return false;
		}

		NodeList nl = docEle.getElementsByTagName("response");

		if (nl.getLength() == 0)
		{
			TbirdLogger.logError("ServerResponseParser", "Response node is missing from reply");
			return false;
		}

		// Only the first match is checked; getElementsByTagName searches all descendants, so a
		// nested response element can be the one found.
		Element responseEle = (Element)nl.item(0);

		if (responseEle == null)
		{
			TbirdLogger.logError("ServerResponseParser", "Response node is null");
			return false;
		}

		String statusCode = responseEle.getAttribute("status");
		if (statusCode == null || statusCode.isEmpty())
		{
			TbirdLogger.logError("ServerResponseParser", "Response is missing status code");
			return false;
		}

		String serverTimeStr = responseEle.getAttribute("servertime");
		if (serverTimeStr == null)
		{
			TbirdLogger.logError("ServerResponseParser", "Response is missing server time");
			return false;
		}

		Date serverTime;
		try
		{
			serverTime = getDateFormat().parse(serverTimeStr);
		}
		catch (ParseException e)
		{
			TbirdLogger.logError("ServerResponseParser", "Could not parse serverTimeStr: " + e.getMessage());
			return false;
		}

		long serverTimeMillis = serverTime.getTime();
		// A parsed time at or before the epoch gives zero or fewer milliseconds and is refused.
		if (serverTimeMillis <= 0)
		{
			TbirdLogger.logError("ServerResponseParser", "serverTimeMillis is invalid: " + serverTimeMillis);
			return false;
		}

		// Stored before currentupdate and status are checked, so the setting changes even when the
		// method later returns false for a bad status.
		entityStore.setSetting("last_command_response_time", TimeUtils.format(serverTime));

		String currentUpdateStr = responseEle.getAttribute("currentupdate");

		try
		{
			// only validated, the value itself is not used
			getDateFormat().parse(currentUpdateStr);
		}
		catch (Exception e)
		{
			TbirdLogger.logError("ServerResponseParser", "Could not parse currentUpdateStr: " + e.getMessage());
			return false;
		}

		// Only the exact, case-sensitive text OK counts as success, and only after every format
		// check has passed.
		if (!statusCode.equals("OK"))
		{
			TbirdLogger.logError("ServerResponseParser", "Response status code is: " + statusCode);
			return false;
		}

		return true;
	}

	private int _statusCode;

	private String _responseBody;

	private DateFormat _dateFormat;
}
