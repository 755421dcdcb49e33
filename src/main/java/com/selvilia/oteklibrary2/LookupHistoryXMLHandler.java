/*
 * Builds one Bookmark from a SAX stream of BOOKMARK, ITEM and leaf elements. startElement records
 * in currentElement which leaf is open, characters appends that leaf's text to currentValue, and
 * endElement passes the text to the matching Bookmark setter and then clears both fields. The
 * three callbacks share that state, so they must run in SAX order on one parse at a time. The
 * result is read through getBookmark after parsing.
 */
package com.selvilia.oteklibrary2;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LookupHistoryXMLHandler extends DefaultHandler {
    // ~ Instance fields ........................................................
    
    private Bookmark bookmark;
    /**
     * Element codes start at 1 because 0 in currentElement means that no leaf element is open.
     */
    final int WORD_ELEMENT = 1;
    final int KANZI_ELEMENT = 2;
    final int TRANSLATION_ELEMENT = 3;
    final int PRODICTINDEX_ELEMENT = 4;
    final int ITEMNUMBER_ELEMENT = 5;
    final int RECORDINDEX_ELEMENT = 6;

    int currentElement = 0;
    String currentValue = "";

    // ~ Methods ..................................................................
    public LookupHistoryXMLHandler()
    {
        bookmark = new Bookmark();
    }


    // Getter for the bookmark
    public Bookmark getBookmark()
    {
        return ( bookmark );
    }


    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     * java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(
        String uri,
        String localName,
        String qName,
        Attributes attributes)
            throws SAXException
    {
        // The root carries no data, so it neither adds an item nor opens a leaf; unknown element
        // names also leave currentElement unchanged.
        if (localName.equals("BOOKMARK") == true)
        {
            return;
        }

        if (localName.equals("ITEM") == true)
        {
            // Each ITEM adds an empty BookmarkItem to the list. The leaf values below go through
            // the Bookmark's setters, which fill the last item in the list: this one.
            BookmarkItem newItem = new BookmarkItem();
            
            bookmark.arrayItem.add(newItem);
        }
        else if (localName.equals("WORD") == true)
        {
            currentElement = WORD_ELEMENT;
        }
        else if (localName.equals("KANZI") == true)
        {
            currentElement = KANZI_ELEMENT;
        }
        else if (localName.equals("TRANSLATION") == true)
        {
            currentElement = TRANSLATION_ELEMENT;
        }
        else if (localName.equals("PRODICTINDEX") == true)
        {
            currentElement = PRODICTINDEX_ELEMENT;
        }
        else if (localName.equals("ITEMNUMBER") == true)
        {
            currentElement = ITEMNUMBER_ELEMENT;
        }
        else if (localName.equals("RECORDINDEX") == true)
        {
            currentElement = RECORDINDEX_ELEMENT;
        }
    }


    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        // Runs at the end of every element, including ITEM and BOOKMARK; for those, currentElement
        // is 0 and only the reset below happens.
        switch (currentElement)
        {
        case WORD_ELEMENT:
        {
            bookmark.setWord(currentValue);
            break;
        }
            
        case KANZI_ELEMENT:
        {
            bookmark.setKanzi(currentValue);
            break;
        }
            
        case TRANSLATION_ELEMENT:
        {
            bookmark.setTranslation(currentValue);
            break;
        }
            
        case PRODICTINDEX_ELEMENT:
        {
            // The three numeric leaves go through Integer.parseInt, so text that is not a whole
            // number, such as "3a", throws NumberFormatException out of endElement and stops the
            // parse.
            bookmark.setProDictIndex(Integer.parseInt(currentValue));
            break;
        }
            
        case ITEMNUMBER_ELEMENT:
        {
            bookmark.setItemNumber(Integer.parseInt(currentValue));
            break;
        }
            
        case RECORDINDEX_ELEMENT:
        {
            bookmark.setRecordIndex(Integer.parseInt(currentValue));
            break;
        }
            
        default:
            break;
        }
        // Resetting here keeps whitespace between elements out of the next value and stops a
        // leaf's text from being applied a second time.
        currentElement = 0;
        currentValue = "";
    }


    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int begin, int
     * length)
     */
    @Override
    public void characters(char[] ch, int begin, int length)
        throws SAXException
    {
        // SAX may split one element's text across several calls, so the pieces are appended: "app"
        // then "le" give "apple". Text outside a leaf is dropped.
        if (currentElement != 0)
        {
            currentValue += new String(ch, begin, length);
        }
    }

}
