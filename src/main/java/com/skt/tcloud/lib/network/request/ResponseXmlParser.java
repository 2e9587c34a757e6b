package com.skt.tcloud.lib.network.request;

import com.skt.tcloud.lib.network.protocol.ResponseBase;
import com.skt.tcloud.lib.util.LogUtil;
import com.skt.tcloud.lib.util.TcloudLogWriter;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class ResponseXmlParser {

    private static final String LOG_TAG = ResponseXmlParser.class.getSimpleName();

    /**
     * xml parser -> object
     *
     * @param parsableClass 파싱 결과 class
     * @param xmlStream     xml 바이트 배열
     * @throws Exception
     */
    public ResponseBase.InfoBase fromStream(Class<?> parsableClass, byte[] xmlStream)
            throws Exception {
        return fromStream(parsableClass, new ByteArrayInputStream(xmlStream));
    }

    /**
     * xml parser -> object
     *
     * @param parsableClass 파싱 결과 class
     * @param xmlString     xml 문자열
     * @throws Exception
     */
    public ResponseBase.InfoBase fromString(Class<?> parsableClass, String xmlString)
            throws Exception {
        // getBytes uses the platform default charset.
        return fromStream(parsableClass, xmlString.getBytes());
    }

    public ResponseBase.InfoBase fromFile(Class<?> parsableClass, String filePath) throws Exception {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fromStream(parsableClass, fis);
    }

    /**
     * xml parser -> object
     *
     * @param parsableClass 파싱 결과 class
     * @param xmlStream     xml 스트림
     * @throws Exception
     */
    public ResponseBase.InfoBase fromStream(Class<?> parsableClass, InputStream xmlStream)
            throws Exception {

        // ResponseBase.InfoBase를 상속한 class만 파싱 가능
        parsableClass.asSubclass(ResponseBase.InfoBase.class);

        // xml에서 element 이름으로 Field를 매치시키기 위함.
        Map<String, Field> fieldMap = new HashMap<String, Field>();

        // 파싱할 엘리먼트를 위한 큐 (class안에 다시 클래스가 들어간 것을 처리하기 위함)
        Queue<Element> elementQueue = new LinkedList<Element>();

        // parsableClass 인스턴스 생성 (빈깡통)
        Object parsedObject = parsableClass.newInstance();

        // elementQueue 초기화
        try {
            SAXBuilder builder = new SAXBuilder();
            // Same resolver as the request parser: external entities resolve to empty input.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = builder.build(xmlStream);
            elementQueue.add(document.getRootElement());
        } catch (Exception e) {
            // The failure is logged, including the stream, and then rethrown, so callers never get
            // a half-filled object from a bad document.
            e.printStackTrace();
            LogUtil.e(LOG_TAG, e.getMessage());
            TcloudLogWriter logWriter = new TcloudLogWriter();
            logWriter.clear();
            logWriter.tag("xml parsing error : " + e.getMessage());
            logWriter.log(xmlStream);
            throw e;
        }

        // getFields returns only public fields, inherited ones included. Non-public fields are
        // never filled.
        Field[] fields = parsableClass.getFields();

        for (Field f : fields) {
            fieldMap.put(f.getName(), f);
        }

        // Breadth-first walk from the root. An element without a matching field is transparent,
        // and its children are examined instead.
        while (!elementQueue.isEmpty()) {
            Element curElement = elementQueue.poll();
            List<?> childElements = curElement.getChildren();

            // Hyphens become underscores to match Java field names. For example, file-name maps to
            // field file_name.
            String curElementName = curElement.getName().replaceAll("-", "_");
            Field matchedField = fieldMap.get(curElementName);

            if (matchedField == null) {
                // 현재 엘리먼트와 매치되는 필드가 없을때 하위 childElements만 큐에 넣는다.
                for (Object obj : childElements) {
                    elementQueue.add((Element) obj);
                }

            } else {
                // A leaf sets the field directly. An element with children adds one item to a
                // collection field, so repeated elements build a list in document order.
                try {

                    // childElements 리스트가 비어있으면 일반타입
                    if (childElements.isEmpty()) {
                        // 일반 타입(스트링, 정수 등) 엘리먼트의 태그가 현재 필드 이름과 일치할때
                        matchedField.set(parsedObject, typeConvert(matchedField.getType(), curElement.getText().trim()));
                    }

                    // childElements가 비어있지 않으면 대부분 콜렉션타입
                    // 콜렉션이면 innerClass 사용.  <collection></collection>을 처리하기 위함
                    else {
                        // 리스트에 넣을 아이템 새로 생성. (add)
                        Class<?> innerClass = parsableClass.getClasses()[0];
                        // The item type is always the first public member class, whichever
                        // collection is matched. The collection field must already hold an object
                        // with add(Object).
                        Object newParsedObject = innerClass.newInstance();

                        // 콜렉션타입 아이템들 Set.
                        for (Object obj : childElements) {
                            Element e = (Element) obj;
                            // Every child must have a public field of that name in the item class.
                            // Otherwise NoSuchFieldException aborts the parse.
                            Field innerClassField = innerClass.getField(e.getName().replaceAll("-", "_"));
                            innerClassField.set(newParsedObject, typeConvert(innerClassField.getType(), e.getText().trim()));
                        }

                        // 현재 파싱하는 클래스에 있는 콜렉션 타입에 아이템을 추가한다.
                        matchedField.getType().getMethod("add", Object.class).invoke(matchedField.get(parsedObject), newParsedObject);

                    }

                } catch (Exception e) {
                    // Any reflection or conversion failure aborts the whole parse.
                    e.printStackTrace();
                    LogUtil.e(LOG_TAG, e.getMessage());
                    throw e;
                }

                // matchedField가 있는 처리를 위해 childElements는 큐에 넣지않는다.

            }

        }

        return (ResponseBase.InfoBase) parsedObject;

    }

    /**
     * String타입을 필드 타입에 맞게 변환하여 리턴한다.
     *
     * @param type : 변환하고자 하는 타입
     * @param str  : 변환할 문자열
     */
    private Object typeConvert(Class<?> type, String str) {
        // A null string becomes "". Empty int or long values become 0, and "42" for an int field
        // gives 42. Other field types receive the String itself.
        str = (str == null) ? "" : str;
        Object result = str;

        if (type.isPrimitive()) {
            if (type == int.class)
                result = Integer.parseInt(str.equals("") ? "0" : str);
            if (type == long.class)
                result = Long.parseLong(str.equals("") ? "0" : str);
        }
        return result;
    }

    /**
     * Marker type with no members.
     */
    public interface Parsable {
    }
}
