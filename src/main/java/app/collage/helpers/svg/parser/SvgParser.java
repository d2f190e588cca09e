/*
 * Turns an SVG frame stream into an SVGItem by walking start tags with a pull parser. The svg tag
 * creates the item from its size, then each polygon or rect appends one flat array of x,y corner
 * coordinates to the item's cells. Other tags are skipped. A cell before the svg tag, or a
 * document without one, ends in XmlPullParserException.
 */
package app.collage.helpers.svg.parser;

import android.util.Xml;

import com.lib.collageview.helpers.svg.SVGItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a frame's XML, an SVG whose root gives the frame's width and height and whose polygon
 * and rect elements are its photo cells, in document order.
 */
public class SvgParser {
    public static SVGItem parse(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream itself.
        parser.setInput(inputStream, null);
        SVGItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            switch (parser.getName()) {
                case "svg":
                    item = new SVGItem(number(parser, "width"), number(parser, "height"));
                    break;
                case "polygon":
                    // Trimming first stops leading spaces from producing an empty first token;
                    // "0,0 100,0 100,50" splits into six numbers, three x,y pairs.
                    String[] values = parser.getAttributeValue(null, "points").trim().split("[\\s,]+");
                    float[] points = new float[values.length];
                    for (int i = 0; i < values.length; i++) points[i] = Float.parseFloat(values[i]);
                    cells(item, parser).add(points);
                    break;
                case "rect":
                    float x = number(parser, "x"), y = number(parser, "y");
                    float right = x + number(parser, "width"), bottom = y + number(parser, "height");
                    // A rect becomes the same shape as a polygon, its four corners starting
                    // top-left and going round: x=10 y=20 width=30 height=40 gives 10,20 40,20
                    // 40,60 10,60.
                    cells(item, parser).add(new float[]{x, y, right, y, right, bottom, x, bottom});
                    break;
            }
        }
        // Reached when the stream ended without an svg start tag.
        if (item == null) throw new XmlPullParserException("no svg element");
        return item;
    }

    private static java.util.List<float[]> cells(SVGItem item, XmlPullParser parser) throws XmlPullParserException {
        if (item == null) throw new XmlPullParserException("cell outside the svg element", parser, null);
        return item.cells;
    }

    // A missing attribute counts as 0; a unit suffix such as "px" is dropped.
    private static float number(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // Only trailing lowercase letters or percent signs are removed, so "300px" reads as 300
        // and "50%" as 50, not as a fraction.
        return value == null ? 0f : Float.parseFloat(value.replaceAll("[a-z%]+$", ""));
    }
}
