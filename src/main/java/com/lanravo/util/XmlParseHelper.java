package com.lanravo.util;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParseHelper {
    private XmlPullParser mParser; // our base parsing pointer
    private XmlParsable mXmlParsable; // a pointer to what we're parsing
    private static final String NS = null; // no namespace

    @Inject
    XmlParseHelper() {
    }

    public XmlPullParser getParser() {
        return mParser;
    }

    /**
     * Starts reading of the root node using the {@link XmlParsable#getRootTagName()} to specify what node to look for
     *
     * @param parser  the parser used to read the xml starting from the root node
     * @param newType the reflected type that implements {@link XmlParseHelper.XmlParsable}
     * @param <T>     require that a type extending {@link XmlParseHelper.XmlParsable}
     * @return an instance of an object of type T (the passed in class) with all of its values set from reading the xml file
     * @throws XmlPullParserException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IOException
     */
    public <T extends XmlParsable> T parse(XmlResourceParser parser, Class<T> newType) throws XmlPullParserException, InstantiationException, IllegalAccessException, IOException {
        T newXml = newType.newInstance();

        mParser = parser;
        mXmlParsable = newXml;

        parser.next();
        parser.next();

        readXml();

        return newXml;
    }

    private void readXml() throws IOException, XmlPullParserException {
        mParser.require(XmlPullParser.START_TAG, NS, mXmlParsable.getRootTagName());
        // read until the closing tag of the root node
        while (mParser.next() != XmlPullParser.END_TAG || !mParser.getName().equals(mXmlParsable.getRootTagName())) {
            // stop reading at the end of the document
            if (mParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
            // skip anything that isn't the start of the tag
            if (mParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            mXmlParsable.parseTag(this, mParser.getName());
        }
    }

    // skips the current tag together with all of its nested tags
    public void skip() throws IOException, XmlPullParserException {
        if (mParser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (mParser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Implemented by classes that wish to read xml data
     * Implementation is expected to then read this class' fields setup to handle a tag of the same name in the respective xml file
     */
    public interface XmlParsable {
        public void parseTag(XmlParseHelper helper, String tagName) throws IOException, XmlPullParserException;

        public String getRootTagName();
    }
}
