/*
 * Turns the SAX events of an RSS comment feed into a list of RssComment objects, keeping at most
 * maxResults of them. startElement opens a comment on each item and raises a flag for the field
 * element it enters. characters appends text chunks to the matching buffer while a comment is
 * open. endElement trims or converts that buffer into the comment, and at the item's end adds the
 * finished comment to the list. Once the list is full, all three callbacks return at once, so
 * later items leave no trace.
 */
package com.zalrano.hydrocoach.blog.parser;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.zalrano.hydrocoach.blog.model.RssComment;
import com.zalrano.hydrocoach.util.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RssCommentParseHandler extends DefaultHandler {

    protected final static String TAG = LogUtils.makeLogTag(RssParseHandler.class);

    /**
     * Parses pubDate text made of a day name, two-digit day, English month abbreviation, year,
     * 24-hour time and numeric zone offset. The English locale keeps those names parseable
     * whatever the device language. Each handler owns its own instance.
     */
    private final DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.ENGLISH);

    private ArrayList<RssComment> rssComments = new ArrayList<RssComment>();

    private RssComment currentComment;

    /**
     * SAX may split one element's text over several characters calls, so the chunks are
     * concatenated here and trimmed only at the element's end.
     */
    private String title;
    private String content;
    private String link;
    private String postedAt;
    private String author;

    /**
     * startElement sets these and endElement clears them; characters sends text to the buffer of
     * the first raised flag, checked in this field order.
     */
    private boolean parsingTitle;
    private boolean parsingContent;
    private boolean parsingLink;
    private boolean parsingPostedAt;
    private boolean parsingAuthor;

    private static final String TAG_ITEM = "item";

    private static final String TAG_TITLE = "title";
    /**
     * These are matched against the qualified name including its prefix, so a feed that binds the
     * same namespace to another prefix is not recognised.
     */
    private static final String TAG_CONTENT = "content:encoded";
    private static final String TAG_LINK = "link";
    private static final String TAG_POSTED_AT = "pubDate";
    private static final String TAG_AUTHOR = "dc:creator";

    private final int maxResults;

    /**
     * A maxResults of zero or less yields an empty list, because every callback requires the list
     * size to be below it.
     */
    public RssCommentParseHandler(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * Returns the handler's own list, which fills as parsing proceeds, so read it after parse
     * returns.
     */
    public ArrayList<RssComment> getComments() {
        return this.rssComments;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (rssComments.size() < maxResults) {
            if (TAG_ITEM.equals(qName)) {
                // Each item starts a fresh comment and clears every buffer, so text from the
                // previous item cannot carry over.
                currentComment = new RssComment();
                title = "";
                content = "";
                link = "";
                postedAt = "";
                author = "";
            } else if (TAG_TITLE.equals(qName))
                parsingTitle = true;
            else if (TAG_CONTENT.equals(qName))
                parsingContent = true;
            else if (TAG_LINK.equals(qName))
                parsingLink = true;
            else if (TAG_POSTED_AT.equals(qName))
                parsingPostedAt = true;
            else if (TAG_AUTHOR.equals(qName))
                parsingAuthor = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (rssComments.size() < maxResults) {
            if (TAG_ITEM.equals(qName)) {
                rssComments.add(currentComment);
                currentComment = null;
            } else if (TAG_TITLE.equals(qName)) {
                parsingTitle = false;

                // Text is stored only while a comment is open, so a channel-level title before the
                // first item is dropped here.
                if (!TextUtils.isEmpty(title) && currentComment != null) {
                    currentComment.title = title.trim();
                }
                title = "";
            } else if (TAG_CONTENT.equals(qName)) {
                parsingContent = false;
                if (!TextUtils.isEmpty(content) && currentComment != null) {
                    // Content arrives as HTML and is reduced to plain text without images.
                    currentComment.content = removeHtml(content);
                }
                content = "";
            } else if (TAG_LINK.equals(qName)) {
                parsingLink = false;
                if (!TextUtils.isEmpty(link) && currentComment != null) {
                    currentComment.link = link.trim();
                }
                link = "";
            } else if (TAG_POSTED_AT.equals(qName)) {
                parsingPostedAt = false;
                if (!TextUtils.isEmpty(postedAt) && currentComment != null) {
                    try {
                        // If the date cannot be parsed, the comment's postedAt is left untouched.
                        Date date = df.parse(postedAt.trim());
                        currentComment.postedAt = date.getTime();
                    } catch (ParseException e) {
                        //do nothing
                    }
                }
                postedAt = "";
            } else if (parsingAuthor) {
                parsingAuthor = false;
                if (!TextUtils.isEmpty(author) && currentComment != null) {
                    currentComment.author = author.trim();
                }
                author = "";
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The open-comment check keeps text outside items, such as channel metadata, out of the
        // buffers.
        if (rssComments.size() < maxResults && currentComment != null) {
            if (parsingTitle) {
                String value = new String(ch, start, length);
                if (!TextUtils.isEmpty(value)) {
                    title += value;
                }
            } else if (parsingContent) {
                String value = new String(ch, start, length);
                if (!TextUtils.isEmpty(value)) {
                    content += value;
                }
            } else if (parsingLink) {
                String value = new String(ch, start, length);
                if (!TextUtils.isEmpty(value)) {
                    link += value;
                }
            } else if (parsingPostedAt) {
                String value = new String(ch, start, length);
                if (!TextUtils.isEmpty(value)) {
                    postedAt += value;
                }
            } else if (parsingAuthor) {
                String value = new String(ch, start, length);
                if (!TextUtils.isEmpty(value)) {
                    author += value;
                }
            }
        }
    }

    /**
     * Html.fromHtml renders the markup, and the cast relies on the result being a
     * SpannableStringBuilder. The range of each ImageSpan, the placeholder for an img tag, is
     * deleted. Then the first literal "null" and up to two newline characters are removed, with a
     * trim after each step; Pattern.quote makes replaceFirst treat them as literals. For example,
     * "null\nHello" becomes "\nHello" and then "Hello", and the newline passes find nothing. The
     * first match anywhere counts, not only a leading one.
     */
    public static String removeHtml(String content) {
        SpannableStringBuilder spannableBuilder = (SpannableStringBuilder) Html.fromHtml(content.trim());
        Object[] whatToRemove = spannableBuilder.getSpans(0, spannableBuilder.length(), Object.class);
        for (Object obj : whatToRemove) {
            if (obj instanceof ImageSpan) {
                ImageSpan imgSpan = (ImageSpan) obj;
                spannableBuilder.replace(spannableBuilder.getSpanStart(imgSpan), spannableBuilder.getSpanEnd(imgSpan), "");
            }
        }

        return spannableBuilder.toString().trim()
                .replaceFirst(Pattern.quote("null"), "").trim()
                .replaceFirst(Pattern.quote("\n"), "").trim()
                .replaceFirst(Pattern.quote("\n"), "").trim()
                ;
    }
}
