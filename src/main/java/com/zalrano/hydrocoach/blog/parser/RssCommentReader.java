package com.zalrano.hydrocoach.blog.parser;

import com.zalrano.hydrocoach.blog.model.RssComment;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Downloads and parses the comment feed found at rssUrl.
 */
public class RssCommentReader {

    private String rssUrl;

    public RssCommentReader(String rssUrl) {
        this.rssUrl = rssUrl;
    }

    public ArrayList<RssComment> getItems(int maxResults) throws IOException, ParserConfigurationException, SAXException {
        ArrayList<RssComment> items = null;
        // Get a SAXParser from the SAXParserFactory
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Do not resolve external entities of the downloaded feed
        try {
            // If either feature is unsupported the error is swallowed and parsing goes on without
            // it.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException e) {
            // the parser does not support these features
        }
        SAXParser sp = spf.newSAXParser();

        // Create a new handler and parse the xml-data from our URL
        RssCommentParseHandler rssHandler = new RssCommentParseHandler(maxResults);
        // The parser opens the URI itself, so network and XML errors reach the caller as
        // IOException or SAXException.
        sp.parse(this.rssUrl, rssHandler);

        // The handler now provides the parsed data to us.
        items = rssHandler.getComments();
        // Holds at most maxResults comments in feed order, and is empty when the feed has no
        // items.
        return items;
    }

}
