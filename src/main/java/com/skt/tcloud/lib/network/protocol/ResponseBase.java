/*
 * Wraps one HTTP response and turns its XML body into an InfoBase result that carries a code and a
 * message. The constructor tries a subclass's parseResponseContent first, falls back to reflection
 * parsing with ResponseXmlParser, and finally creates an empty info object stamped with an error
 * code, so mInfoObject is always set once construction ends. The status getters then combine the
 * HTTP status kept in mHttpResponseInfo with the parsed code to report one final result.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.ResponseStatus;
import com.skt.tcloud.lib.network.request.ResponseXmlParser;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;
import com.skt.tcloud.lib.util.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.CharBuffer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class ResponseBase implements ResponseStatus
{
	private static final String	LOG_TAG	= ResponseBase.class.getSimpleName();

	private HttpResponseWrapper			mHttpResponseInfo;

	protected InfoBase					mInfoObject;

	/**
	 * clazz must be instantiable through a no-arg constructor for the fallbacks to yield that
	 * type; otherwise a plain InfoBase is used.
	 */
	protected ResponseBase(final HttpResponseWrapper response, final Class<? extends InfoBase> clazz)
	{
		mHttpResponseInfo = response;

		// Starts as unknown error so that every failure path that does not set its own code still
		// reports one.
		int code = ResultHeaderCode.CLIENT_CODE_UNKNOWN_ERROR.getCode();
		String desc = ResultHeaderCode.CLIENT_CODE_UNKNOWN_ERROR.getDescription();

		// Parsing is attempted only on a successful HTTP response; otherwise the HTTP status code
		// and reason phrase become the result.
		if (response.isSuccess() == true)
		{
			boolean isParserErrorOccur = false;
			try
			{
				// 전용 파싱을 먼저 타도록
				mInfoObject = prepareParsing(response, clazz);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				LogUtil.e(LOG_TAG, e.getMessage());
				code = ResultHeaderCode.CLIENT_CODE_XML_PARSING_ERROR.getCode();
				desc = e.getMessage();
				// Set so the reflection parser below is skipped after a dedicated-parser exception
				// and the parsing error code is kept.
				isParserErrorOccur = true;
			}

			// 리플렉션 파싱
			// 전용 파싱 결과가 없고, 전용 파싱 중 예외가 나지 않은 경우에만 실행
			if (mInfoObject == null && isParserErrorOccur == false)
			{
				try
				{
					ResponseXmlParser parser = new ResponseXmlParser();
					mInfoObject = parser.fromStream(clazz, response.getContent());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (e instanceof IllegalAccessException || e instanceof IndexOutOfBoundsException || e instanceof InstantiationException)
					{
						// xml 파싱중 리플렉션 문제 발생
						code = ResultHeaderCode.CLIENT_CODE_UNKNOWN_ERROR.getCode();
						desc = "Reflection Failed";
					}
					else
					{
						// 기타 xml 파싱 에러
						code = ResultHeaderCode.CLIENT_CODE_XML_PARSING_ERROR.getCode();
						desc = e.getMessage();
					}
				}
			}
		}
		else
		{
			code = response.getStatusCode();
			desc = response.getReasonPhrase();
		}

		// code and desc are stamped only on a freshly created object; an object returned by either
		// parser keeps the code and message it already holds.
		if (mInfoObject == null)
		{
			try
			{
				mInfoObject = clazz.newInstance();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				LogUtil.e(LOG_TAG, e.getMessage());
				code = ResultHeaderCode.CLIENT_CODE_UNKNOWN_ERROR.getCode();
				desc = e.getMessage();
			}
			finally
			{
				// Falls back to plain InfoBase when clazz cannot be instantiated, so getStatusCode
				// and similar getters never dereference null.
				if (mInfoObject == null)
					mInfoObject = new InfoBase();
			}
			mInfoObject.code = code;
			mInfoObject.message = desc;
		}
	}

	public InfoBase getInfoObject()
	{
		return mInfoObject;
	}

	protected InfoBase getSuperInfoObject()
	{
		return mInfoObject;
	}

	/**
	 * Returns an error-stamped instance when the body has no parsable root, otherwise whatever
	 * parseResponseContent returns, which may be null.
	 */
	private InfoBase prepareParsing(HttpResponseWrapper response, final Class<? extends InfoBase> clazz) throws Exception
	{
		Element root = null;
		InfoBase info = null;

		root = getRootElement(new ByteArrayInputStream(response.getContent()));
		if (root == null)
		{
			LogUtil.e(LOG_TAG, "getRootElement is NULL");
			try
			{
				info = clazz.newInstance();
				if (info == null)
					info = new InfoBase();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
				info = new InfoBase();
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
				info = new InfoBase();
			}
			finally
			{
				if (info == null)
					info = new InfoBase();
			}

			info.code = ResultHeaderCode.CLIENT_CODE_XML_PARSING_ERROR.getCode();
			info.message = "root element empty";
		}
		else
		{
			info = parseResponseContent(root);
		}
		return info;
	}

	/**
	 * Hook for subclasses that parse the JDOM tree themselves; returning null hands the body to
	 * the reflection parser.
	 */
	protected InfoBase parseResponseContent(Element root) throws Exception
	{
		return null;
	}

	/**
	 * Returns null instead of throwing when the stream is empty or not well-formed XML.
	 */
	protected Element getRootElement(InputStream inputStream)
	{
		Element rootElement = null;

		try
		{
			SAXBuilder builder = new SAXBuilder();
			// 외부 엔티티는 읽지 않음
			builder.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					// Every external entity or DTD reference resolves to empty input, so nothing
					// outside the response body is read during parsing.
					return new InputSource(new StringReader(""));
				}
			});
			Document _doc = builder.build(inputStream);
			rootElement = _doc.getRootElement();
		}
		catch (Exception e)
		{
			LogUtil.e(LOG_TAG, "Exception: getRootElement, " + e.getMessage());
			e.printStackTrace();
		}
		return rootElement;
	}

	/**
	 * Escapes the five XML special characters and returns "" if reading fails. For example, input
	 * a<b becomes a&lt;b followed by a newline.
	 */
	private String toXMLString(InputStream _in) {
        String retString = "";

        CharBuffer cb;
        try {
            cb = CharBuffer.wrap(inputStreamAsString(_in));
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "Exception: toXMLString, " + e.getMessage());
            return "";
        }

        while (cb.hasRemaining()) {
            char tempChar = cb.get();

            if (tempChar == '\"') {
                retString += "&quot;";
            } else if (tempChar == '&') {
                retString += "&amp;";
            } else if (tempChar == '\'') {
                retString += "&apos;";
            } else if (tempChar == '<') {
                retString += "&lt;";
            } else if (tempChar == '>') {
                retString += "&gt;";
            } else {
                retString += tempChar;
            }
        }

        return retString;
    }

    /**
     * Lines are rejoined with "\n", so "\r\n" endings become "\n" and a last line without a
     * terminator gains one; decoding uses the platform default charset.
     */
    private String inputStreamAsString(InputStream _stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(_stream));
        StringBuilder sb = new StringBuilder();
        String line;
        while( (line=br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        br.close();
        return sb.toString();
    }

	/**
	 * http status code
	 */
	public int getHttpStatusCode()
	{
		return mHttpResponseInfo.getStatusCode();
	}

	/**
	 * http status message
	 */
	public String getHttpStatusMessage()
	{
		return mHttpResponseInfo.getReasonPhrase();
	}

	public String getHttpContent()
	{
		return mHttpResponseInfo.getContentToString();
	}

	public static class InfoBase
	{
		public int code;
		public String message;

		public InfoBase()
		{
			super();
		}

		public int getCode()
		{
			return code;
		}

		public String getMessage()
		{
			return message;
		}
	}

	/**
	 * responseCode 기반으로 정의된 error code:message 를 사용함
	 */
	public int getStatusCode()
	{
		return mInfoObject.getCode();
	}

	/**
	 * responseCode 기반으로 정의된 error code:message 를 사용함
	 */
	public String getStatusMessage()
	{
		return mInfoObject.getMessage();
	}

	/**
	 * 실패에 대한 실제 메시지 및 생성정보
	 */
	public String getFailMessage()
	{
		// Puts the raw HTTP response description and the mapped result code side by side,
		// separated by a blank line.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(mHttpResponseInfo.toString());
		stringBuilder.append("\n\n");
		stringBuilder.append(getResultHeaderCode().toString());
		return stringBuilder.toString();
	}

	@Override
	public int getResponseCode()
	{
		// A non-OK HTTP status, except user-canceled, becomes the HTTP communication error no
		// matter what the body held. Otherwise a non-OK parsed code is returned as is, so an
		// unknown-error info object reports the unknown-error code.
		int responseCode = ResultHeaderCode.RESPONSE_CODE_OK.getCode();
		if (getHttpStatusCode() != ResultHeaderCode.RESPONSE_CODE_OK.getCode() && getHttpStatusCode() != ResultHeaderCode.CLIENT_CODE_USER_CANCELED.getCode())
		{
			responseCode = ResultHeaderCode.CLIENT_CODE_HTTP_COMM_ERROR.getCode();
		}
		else
		{
			if (getStatusCode() != ResultHeaderCode.RESPONSE_CODE_OK.getCode())
			{
				responseCode = getStatusCode();
			}
		}

		return responseCode;
	}

	@Override
	public String getResponseMessage()
	{
		String responseMessage = "";
		// Here a user-canceled HTTP status is not exempt, unlike in getResponseCode, and is
		// formatted as "reason(status)".
		if (getHttpStatusCode() != ResultHeaderCode.RESPONSE_CODE_OK.getCode())
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(getHttpStatusMessage());
			stringBuilder.append("(");
			stringBuilder.append(getHttpStatusCode());
			stringBuilder.append(")");

			responseMessage = stringBuilder.toString();
		}
		else
		{
			if (getStatusCode() != ResultHeaderCode.RESPONSE_CODE_OK.getCode())
			{
				responseMessage = getStatusMessage();
			}
		}

		return responseMessage;
	}

	@Override
	public String getResponseDesc()
	{
		StringBuilder sbDescription = new StringBuilder();
		sbDescription.append(getResponseCode());
		sbDescription.append(" : ");
		sbDescription.append(getResponseMessage());

		return sbDescription.toString();
	}

	public boolean isSuccess()
	{
		// True only when the parsed code and message map to RESPONSE_CODE_OK; the HTTP status is
		// not checked directly.
		return getResultHeaderCode() == ResultHeaderCode.RESPONSE_CODE_OK;
	}

	/**
	 * 응답에 대한 최종 code
	 */
	public ResultHeaderCode getResultHeaderCode()
	{
		return ResultHeaderCode.getResultHeaderCode(mInfoObject.getCode(), mInfoObject.getMessage());
	}

	public boolean responseCodeIs(ResultHeaderCode resultCode)
	{
		if (getResponseCode() == resultCode.getCode())
			return true;
		return false;
	}
}
