/*
 * Downloads an XML reply over the connection set up by FeedParser and fills a CloudLiveFeedData
 * through a SAX handler. startParser checks the HTTP status and only then hands the stream to
 * parseByXML, which configures a reader and runs SaxHandler over it. The handler keeps the current
 * element name and two section flags. Text of listed header elements goes into the feed data's own
 * map. Text inside the entity section goes into the map of the current row item, which is added to
 * the feed data when its row element ends.
 */
package com.almero.multimedia.parser.vendor;

import android.content.Context;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.vendor.CloudLiveFeedData;
import com.almero.multimedia.parser.FeedParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.WeakHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CloudLiveFeedParser extends FeedParser {
    private final String LOGTAG = "CLOUDLIVEPARSER";
    private final static boolean XML_DEBUG = false;

    public CloudLiveFeedParser(Context context) {
        super(context);
    }

    /**
     * When fd is given it must be a CloudLiveFeedData or the cast throws, and the parsed values
     * are written into it. A status other than 200 is only logged, so the call returns normally
     * with nothing parsed.
     */
    @Override
    public void startParser(FeedData fd) throws IOException, JSONException, MMClientConnException, UnknownHostException, ParserConfigurationException, SAXException {
        CloudLiveFeedData feedData;
        InputStream in = null;

        if(fd == null)
            feedData = new CloudLiveFeedData();
        else
            feedData = (CloudLiveFeedData)fd;

        HttpURLConnection conn = setConnection();
        int statusCode = conn.getResponseCode();
        if (statusCode != HttpURLConnection.HTTP_OK)
        {
            Util.e(LOGTAG, "BongBong statusCode : " + statusCode);
            conn.disconnect();
        }
        else {
            Util.e(LOGTAG, "BongBong HttpStatus.SC_OK");
            in = conn.getInputStream();
            parseByXML(in, feedData);
        }

        // in is only set on the 200 path, so this close is skipped after a failed status.
        if(in != null){
            in.close();
        }
        conn.disconnect();
    }

    /**
     * Parses synchronously on the calling thread. reader.parse returns only after the stream is
     * consumed, and a SAXException from malformed XML reaches startParser's caller.
     */
    private void parseByXML(InputStream in, CloudLiveFeedData feedData) throws ParserConfigurationException, SAXException, IOException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // Do not resolve external entities from the downloaded document
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        SaxHandler handler = new SaxHandler(feedData);
        reader.setContentHandler(handler);
        reader.parse( new InputSource(in) );
    }

    class SaxHandler extends DefaultHandler {
        CloudLiveFeedData mFd;
        /**
         * addBodyMap is set inside entity and addHeaderMap inside responseHeader or size. isItem
         * decides whether characters keeps any text at all.
         */
        boolean addBodyMap = false;
        boolean addHeaderMap = false;
        boolean isItem = false;
        String mlocalName = null;
        /**
         * Reset on each start tag and set after the first text chunk, so only later chunks of the
         * same element are appended.
         */
        boolean headerAppend = false;
        WeakHashMap<String, Object> mParserMap = null;
        /**
         * The row currently being filled. It is created at each row start tag and reused until the
         * next one.
         */
        CloudLiveFeedData.CloudLiveFileList mFileData;

        public SaxHandler(CloudLiveFeedData fd) {
            mFd = fd;
            // Header values are written into the map returned by the feed data, not into a map
            // owned by the handler.
            mParserMap = mFd.getParserMap();
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            mlocalName = null;
            // Inside the header any end tag turns isItem off, so only text between a listed
            // element's start tag and the next end tag is stored. For example,
            // <resultCode>0</resultCode> stores "0", and the whitespace before the next start tag
            // is dropped.
            if(addHeaderMap) {
                isItem = false;
            }

            // size opens and closes a header section on its own, so its text is kept even outside
            // responseHeader.
            if(localName.equals("responseHeader") || localName.equals("size")) {
                addHeaderMap = false;
                isItem = false;
            }

            if(localName.equals("entity")) {
                addBodyMap = false;
                isItem = false;
            }

            // The row is added only at its end tag, after all its children's text is in the item's
            // map. A row still open when the document ends is never added.
            if(localName.equals("row")) {

                mFd.setItem(mFileData);
            }
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            // characters() stores text under this name. It is cleared on end tags, so text between
            // elements is not stored.
            mlocalName = localName;
            headerAppend = false;

            if(localName.equals("responseHeader")) {
                addHeaderMap = true;
            }

            // These names only turn capture on; the header branch in characters also needs
            // addHeaderMap before it stores anything.
            if(localName.equals("serviceId") ||
                    localName.equals("responseTime") ||
                    localName.equals("actionUrl") ||
                    localName.equals("resultCode") ||
                    localName.equals("resultMessage") ||
                    localName.equals("lastSyncDts") ) {
                isItem = true;
            }

            if(localName.equals("size")) {
                addHeaderMap = true;
                isItem = true;
            }

            if(localName.equals("entity")) {
                addBodyMap = true;
                isItem = true;
            }

            // The item comes from createItem and is handed back to the feed data only at the
            // matching end tag.
            if(localName.equals("row")) {
                mFileData = mFd.createItem();

            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            String tempData = null;
            // isItem is cleared when a header element ends; its text may arrive in several
            // chunks.
            if(addHeaderMap && isItem) {
                StringBuilder data = new StringBuilder();
                data.append(ch, start, length);
                // A false headerAppend means this is the first chunk of the element, so an older
                // value under the same name is overwritten. For example, "ab" delivered as "a"
                // then "b" stores "a" and then "ab".
                String prev = headerAppend ? (String)mParserMap.get(mlocalName) : null;
                mParserMap.put(mlocalName, prev != null ? prev + data.toString() : data.toString());
                headerAppend = true;
            }

            // isItem stays set until the entity closes. Text inside a child element is appended
            // under that element's name.
            if(addBodyMap && isItem && mlocalName != null) {
                StringBuilder data = new StringBuilder();
                data.append(ch, start, length);

                // Nothing resets this per start tag. If a row holds two children with the same
                // name and texts "x" and "y", the item ends up with "xy".
                tempData = (String)mFileData.getParserMap().get(mlocalName);

                // text of one element may arrive in several chunks
                if(tempData != null) {
                    mFileData.getParserMap().put(mlocalName, tempData+data.toString());
                }
                else {
                    mFileData.getParserMap().put(mlocalName, data.toString());
                }
            }
        }
    }
}
