/*
 * Reads a protocol XML stream with JDOM into one ServerInfo and an array of RequestInfo for
 * RequestManager. init must run before the getters, which return null until then, or when the
 * document lacks the matching element. Only direct children of the root named serverInfo and
 * commands are read. Each command becomes a RequestInfo whose params are split into a plain list
 * and a repeat list. Each parameter carries flags, a name, a format, a default value and optional
 * fixed values. Parse errors are logged and leave the fields null, while a missing required child
 * element throws NullPointerException.
 */
package com.skt.tcloud.lib.network.request;

import com.skt.tcloud.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * raw/xml 문서내 xml 파싱
 * {@link RequestManager} -> {@link RequestXmlParser}
 */

public final class RequestXmlParser {

    private static final String LOG_TAG = RequestXmlParser.class.getSimpleName();
    private RequestManager.ServerInfo mServerInfo;
    private RequestInfo[] mRequestInfos;

    public RequestXmlParser() {
        super();
    }

    public RequestManager.ServerInfo getServerInfo() {
        return mServerInfo;
    }

    public RequestInfo[] getRequestInfos() {
        return mRequestInfos;
    }

    /**
     * init 호출시 인자로 들어오는 xml 리소스 파일을 파싱
     *
     * @param is 파싱할 xml 스트림
     */
    public void init(InputStream is) {
        SAXBuilder builder = new SAXBuilder();
        // Every external entity, such as a DTD reference, resolves to empty input, so parsing
        // reads nothing beyond the given stream.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document document = null;

        // On JDOMException or IOException, document stays null and init ends with nothing set.
        try {
            document = builder.build(is);
        } catch (JDOMException e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, e.getMessage());
        }

        if (document != null) {
            Element element = document.getRootElement();
            List<?> children = element.getChildren();

            if (children == null) {
                return;
            }

            // If serverInfo or commands appears twice, the later element replaces the earlier
            // result. Unknown children are ignored.
            for (Object elementObject : children) {
                if ("serverInfo".equals(((Element) elementObject).getName())) {
                    setServerInfo((Element) elementObject);

                } else if ("commands".equals(((Element) elementObject).getName())) {
                    setRequestInfos((Element) elementObject);

                }

            }

        }

    }

    /**
     * 서버 정보 설정
     *
     * @param serverElement serverInfo 엘리먼트
     */
    public void setServerInfo(Element serverElement) {
        mServerInfo = new RequestManager.ServerInfo();
        // All five children must exist, since getChild returns null for a missing one and getText
        // then throws. port must also parse as an int, or NumberFormatException is thrown.
        mServerInfo.setDomainIP(serverElement.getChild("realDomainIp").getText());
        mServerInfo.setDomainIPS(serverElement.getChild("realDomainIpS").getText());
        mServerInfo.setDomain(serverElement.getChild("domain").getText());
        mServerInfo.setIp(serverElement.getChild("realip").getText());
        mServerInfo.setPort(Integer.parseInt(serverElement.getChild("port").getText()));

    }

    /**
     * 화면 별 연결 URL 설정
     */
    private void setRequestInfos(Element commandKindElement) {
        List<?> children = commandKindElement.getChildren();
        // One slot per command child, kept in document order.
        mRequestInfos = new RequestInfo[children.size()];

        for (int i = 0; i < children.size(); i++) {
            mRequestInfos[i] = getRequestInfo((Element) children.get(i));

        }

    }

    /**
     * 화면 별 연결 URL 반환
     *
     * @param commandElement command 엘리먼트
     */
    private RequestInfo getRequestInfo(Element commandElement) {
        Element typeElement = commandElement.getChild("type");
        Element parameterKindElement = commandElement.getChild("params");

        // https counts as true when its value ends with "true". A missing type element, https or
        // descript attribute, or params element throws. The params element is walked twice, once
        // for each list.
        RequestInfo requestInfo = new RequestInfo(typeElement.getText(), typeElement
                .getAttribute("https").getValue().endsWith("true"), typeElement.getAttribute("descript")
                .getValue(), getParametersInfo(parameterKindElement),
                getRepeatParametersInfo(parameterKindElement));

        return requestInfo;

    }

    /**
     * 객체 반환
     *
     * @param parameterKindElement params 엘리먼트
     */
    private ArrayList<RequestInfo.Parameter> getParametersInfo(Element parameterKindElement) {
        ArrayList<RequestInfo.Parameter> parameterInfos = new ArrayList<RequestInfo.Parameter>();
        List<?> children = parameterKindElement.getChildren();

        for (int i = 0; i < children.size(); i++) {
            RequestInfo.Parameter parameterInfo = getParameterInfoChild((Element) children.get(i));

            // Parameters with repeat="true" are left to getRepeatParametersInfo, so the two lists
            // together hold every parameter exactly once.
            if (parameterInfo.isRepeat()) {
                continue;
            }

            parameterInfos.add(parameterInfo);

        }

        return parameterInfos;

    }

    /**
     * 중복객체 반환
     *
     * @param parameterKindElement params 엘리먼트
     */
    private ArrayList<RequestInfo.Parameter> getRepeatParametersInfo(Element parameterKindElement) {
        ArrayList<RequestInfo.Parameter> parameterInfos = new ArrayList<RequestInfo.Parameter>();
        List<?> children = parameterKindElement.getChildren();

        for (int i = 0; i < children.size(); i++) {
            RequestInfo.Parameter parameterInfo = getParameterInfoChild((Element) children.get(i));

            if (parameterInfo.isRepeat() == false) {
                continue;
            }

            parameterInfos.add(parameterInfo);

        }

        return parameterInfos;

    }

    /**
     * parameter 정보를 가져오기위한 내부 작업 method
     *
     * @param parameterElement parameter 엘리먼트
     */
    private RequestInfo.Parameter getParameterInfoChild(Element parameterElement) {
        // The boolean flags come from attributes through checkBool. The name, format and
        // defaultValue children are required, and the length attribute on format is optional.
        RequestInfo.Parameter parameterInfo = new RequestInfo.Parameter(

                checkBool(parameterElement.getAttributeValue("mandatoryField"))
                , checkBool(parameterElement.getAttributeValue("fixedValue"))
                , checkBool(parameterElement.getAttributeValue("optionalField"))
                , checkBool(parameterElement.getAttributeValue("super"))
                , checkBool(parameterElement.getAttributeValue("repeat"))
                , parameterElement.getChild("name").getText()
                , parameterElement.getChild("name").getAttributeValue("descript")
                , parameterElement.getChild("format").getText()
                , getAttributeNullCheck(parameterElement.getChild("format"), "length"));

        parameterInfo.setDefaultValue(parameterElement.getChild("defaultValue").getText());
        parameterInfo.setDefaultValueDescription(parameterElement.getChild("defaultValue").getAttributeValue("descript"));

        // The values element is optional. Each of its children adds one fixed value with its
        // descript text.
        if(parameterElement.getChild("values") == null) {
            return parameterInfo;

        }

        List<?> children = parameterElement.getChild("values").getChildren();

        for(int i = 0; i < children.size(); i++) {
            parameterInfo.addFixedValuePair(((Element)children.get(i)).getText(), ((Element)children.get(i)).getAttributeValue("descript"));

        }

        return parameterInfo;

    }

    private boolean checkBool(String value) {
        // Only the exact string "true" gives true; null, "TRUE" or "1" all give false.
        return "true".equals(value) ? true : false;

    }

    /**
     * length="10" gives 10, while a missing or empty attribute gives 0. A non-numeric value throws
     * NumberFormatException.
     */
    private int getAttributeNullCheck(Element targetElement, String attributeName) {
        String value;

        if(targetElement.getAttributeValue(attributeName) != null) {
            value = targetElement.getAttributeValue(attributeName);

            if(value != null && value.length() > 0) {
                return Integer.parseInt(value);

            }

        }

        return 0;

    }
}
