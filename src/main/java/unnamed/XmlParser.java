/*
 * Wraps one platform pull parser per instance and rethrows its XmlPullParserException as
 * XmlParseException, with this object as the position source, so callers handle a single exception
 * type. setInput must come first. The reading calls then move one shared cursor, and the getters
 * report on the event the last move landed on. next drops whitespace-only text, while skipSubTree
 * counts start and end tags to pass a whole element.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pull parser for the server replies, on top of the platform XmlPullParser. Event numbers are
 * those of XmlPullParser (2 = start tag, 3 = end tag, 4 = text, 1 = end of document).
 * <p>
 * next() does not report text that is only whitespace, such as the line breaks and indentation
 * between tags, so loops of the form {@code while (parser.next() == 2)} walk the child elements
 * of a reply whether or not it is indented.
 */
public final class XmlParser implements ParserPosition {

    private XmlPullParser parser;

    public XmlParser() {
        parser = Xml.newPullParser();
    }

    /**
     * encoding may be null; the parser then takes it from the XML declaration or defaults to
     * UTF-8.
     */
    public final void setInput(InputStream in, String encoding) throws XmlParseException {
        try {
            parser.setInput(in, encoding);
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Moves to the next start tag, end tag, non-blank text or the end of the document and
     * returns its event.
     */
    public final int next() throws XmlParseException, IOException {
        try {
            int event = parser.next();
            // A run of whitespace-only text events is passed in one call; text with any non-blank
            // character is returned whole.
            while (event == XmlPullParser.TEXT && parser.isWhitespace()) {
                event = parser.next();
            }
            return event;
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Moves to the next start or end tag, passing blank text; any other text is an error.
     */
    public final int nextTag() throws XmlParseException, IOException {
        try {
            return parser.nextTag();
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Must stand on a start tag. Returns the element's text ("" when it is empty) and leaves
     * the parser on its end tag.
     */
    public final String nextText() throws XmlParseException, IOException {
        try {
            return parser.nextText();
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Must stand on a start tag. Passes over the whole element and leaves the parser on its end
     * tag.
     */
    public final void skipSubTree() throws XmlParseException, IOException {
        try {
            // Fails at once, as XmlParseException, when the cursor is not on a start tag, so the
            // depth count starts from the right element.
            parser.require(XmlPullParser.START_TAG, null, null);
            // Depth below the starting element: for <a><b/></a> it goes 1, then 2 on <b>, 1 on
            // </b> and 0 on </a>, where the loop stops.
            int level = 1;
            while (level > 0) {
                int event = parser.next();
                if (event == XmlPullParser.END_TAG) {
                    level--;
                } else if (event == XmlPullParser.START_TAG) {
                    level++;
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    // A document that ends inside the element is reported as an error rather than
                    // returned as a normal end.
                    throw new XmlParseException("unexpected end of document", this, null);
                }
            }
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Same as skipSubTree.
     */
    public final void skip() throws XmlParseException, IOException {
        skipSubTree();
    }

    public final String getName() {
        return parser.getName();
    }

    public final String getText() {
        return parser.getText();
    }

    /**
     * Unlike the other getters, this one declares the wrapped exception because the platform
     * getEventType declares XmlPullParserException.
     */
    public final int getEventType() throws XmlParseException {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Depth as XmlPullParser counts it: 0 before the root start tag, 1 on the root's own tags.
     */
    public final int getDepth() {
        return parser.getDepth();
    }

    public final String getPositionDescription() {
        return parser.getPositionDescription();
    }

    public final int getLineNumber() {
        return parser.getLineNumber();
    }

    public final int getColumnNumber() {
        return parser.getColumnNumber();
    }
}
