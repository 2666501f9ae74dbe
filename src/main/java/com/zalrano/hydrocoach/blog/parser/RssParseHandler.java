/*
 * Builds a list of RssItem blog posts from the SAX events of an RSS feed. startElement opens an
 * item on each item element, copies the thumbnail URL and size from attributes, and raises a flag
 * for the text element it enters. characters appends text to the matching buffer only while an
 * item is open. endElement trims or converts each buffer into the item. At the item's end it
 * strips the feed's footer sentence from the content and adds the item to the list. There is no
 * result limit, so every item in the feed is kept.
 */
package com.zalrano.hydrocoach.blog.parser;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.zalrano.hydrocoach.blog.model.RssItem;
import com.zalrano.hydrocoach.blog.util.BlogGtmConsts;
import com.zalrano.hydrocoach.util.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RssParseHandler extends DefaultHandler {

    protected final static String TAG = LogUtils.makeLogTag(RssParseHandler.class);

    /**
     * Parses pubDate text made of a day name, day, English month abbreviation, year, 24-hour time
     * and numeric zone offset. The English locale keeps the names parseable whatever the device
     * language.
     */
    private final DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.ENGLISH);

    private ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    private RssItem currentItem;

    /**
     * SAX may deliver one element's text in several chunks, so these buffers collect them and are
     * trimmed and reset at each element's end.
     */
    private String content;
    private String link;
    private String title;
    private String category;
    private String postedAt;
    private String author;
    private String commentUrl;

    /**
     * startElement raises these and endElement lowers them; characters picks the buffer of the
     * first raised flag, checked in this field order.
     */
    private boolean parsingTitle;
    private boolean parsingContent;
    private boolean parsingLink;
    private boolean parsingCategory;
    private boolean parsingPostedAt;
    private boolean parsingAuthor;
    private boolean parsingCommentUrl;

    private static final String TAG_RSS_ITEM = "item";

    private static final String TAG_TITLE = "title";
    /**
     * This element's data comes from its url, width and height attributes, not from its text.
     */
    private static final String TAG_IMG_URL = "media:thumbnail";
    private static final String TAG_CONTENT = "content:encoded";
    private static final String TAG_LINK = "link";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_POSTED_AT = "pubDate";
    /**
     * Names are compared with their prefixes as written, so the feed must use these exact
     * prefixes.
     */
    private static final String TAG_AUTHOR = "dc:author";
    private static final String TAG_COMMENT_URL = "wfw:commentRss";
    private static final String ATTRIBUTE_IMG_URL = "url";
    private static final String ATTRIBUTE_IMG_WIDHT = "width";
    private static final String ATTRIBUTE_IMG_HEIGHT = "height";
    /**
     * Returns the live list, which is complete only after the parse returns.
     */
    public List<RssItem> getItems() {
        return rssItems;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (TAG_RSS_ITEM.equals(qName)) {
            // A new item resets every buffer so no text leaks from the previous item.
            currentItem = new RssItem();
            content = "";
            link = "";
            title = "";
            category = "";
            commentUrl = "";
            author = "";
            postedAt = "";
        } else if (TAG_TITLE.equals(qName))
            parsingTitle = true;
        else if (TAG_IMG_URL.equals(qName)) {
            // A thumbnail outside any item, such as a channel image, is ignored.
            if (currentItem != null) {
                currentItem.imageLink = attributes.getValue(ATTRIBUTE_IMG_URL);
                // Width and height fall back to -1 when the attribute is missing or not an
                // integer, because Integer.parseInt throws NumberFormatException for null as well
                // as for text like "auto"; "120" gives 120.
                int w = -1;
                try {
                    w = Integer.parseInt(attributes.getValue(ATTRIBUTE_IMG_WIDHT));
                } catch (NumberFormatException e) {
                    //do nothing
                }
                currentItem.imageWidth = w;

                int h = -1;
                try {
                    h = Integer.parseInt(attributes.getValue(ATTRIBUTE_IMG_HEIGHT));
                } catch (NumberFormatException e) {
                    //do nothing
                }
                currentItem.imageHeight = h;
            }
        }
        else if(TAG_CONTENT.equals(qName))
            parsingContent = true;
        else if(TAG_LINK.equals(qName))
            parsingLink = true;
        else if(TAG_CATEGORY.equals(qName))
            parsingCategory = true;
        else if (TAG_POSTED_AT.equals(qName))
            parsingPostedAt = true;
        else if (TAG_AUTHOR.equals(qName))
            parsingAuthor = true;
        else if (TAG_COMMENT_URL.equals(qName))
            parsingCommentUrl = true;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // An empty qualified name can match no tag, so the event is skipped.
        if (TextUtils.isEmpty(qName))
            return;

        if (TAG_RSS_ITEM.equals(qName)) {
            if (currentItem != null) {
                // The footer is removed here rather than when the content ends, because only now
                // are both the content and the title known, whatever their order inside the item.
                // For a title "Stay hydrated", the sentence "The post Stay hydrated appeared first
                // on" followed by the blog name and a period is deleted wherever it appears, and
                // the rest is trimmed.
                if (!TextUtils.isEmpty(currentItem.content)
                        && !TextUtils.isEmpty(currentItem.title)) {
                    currentItem.content = currentItem.content
                            .replace(String.format("The post %1$s appeared first on %2$s.", currentItem.title, "Hydro Coach Blog"), "");
                    if (!TextUtils.isEmpty(currentItem.content)) {
                        currentItem.content = currentItem.content.trim();
                    }
                }
                // Items are added in document order, and only when an item is open.
                rssItems.add(currentItem);
            }
            currentItem = null;
        } else if (TAG_TITLE.equals(qName)) {
            parsingTitle = false;

            // Titles outside an item, such as the channel title, are discarded because no item is
            // open.
            if (!TextUtils.isEmpty(title) && currentItem != null) {
                currentItem.title = title.trim();
            }
            title = "";
        } else if (TAG_CONTENT.equals(qName)) {
            parsingContent = false;
            if (!TextUtils.isEmpty(content) && currentItem != null) {
                // Content HTML is reduced to plain text without images.
                currentItem.content = removeHtml(content);
            }
            content = "";
        } else if(TAG_LINK.equals(qName)) {
            parsingLink = false;
            if (!TextUtils.isEmpty(link) && currentItem != null) {
                currentItem.link = link.trim();
            }
            link = "";
        } else if (TAG_CATEGORY.equals(qName)) {
            parsingCategory = false;
            if (!TextUtils.isEmpty(category) && currentItem != null) {
                // Repeated category elements are joined: "Tips" and then "Sport" become "Tips",
                // the separator from BlogGtmConsts, then "Sport".
                if (TextUtils.isEmpty(currentItem.categories)) {
                    currentItem.categories = category.trim();
                } else {
                    currentItem.categories += BlogGtmConsts.getRssCategorySeparator() + category.trim();
                }
            }
            category = "";
        } else if (TAG_POSTED_AT.equals(qName)) {
            parsingPostedAt = false;
            if (!TextUtils.isEmpty(postedAt) && currentItem != null) {
                try {
                    // If the date cannot be parsed, the item's postedAt is left untouched.
                    Date date = df.parse(postedAt.trim());
                    currentItem.postedAt = date.getTime();
                } catch (ParseException e) {
                    //do nothing
                }
            }
            postedAt = "";
        }
        else if (parsingAuthor) {
            parsingAuthor = false;
            if (!TextUtils.isEmpty(author) && currentItem != null) {
                currentItem.author = author.trim();
            }
            author = "";
        } else if (TAG_COMMENT_URL.equals(qName)) {
            parsingCommentUrl = false;
            if (!TextUtils.isEmpty(commentUrl) && currentItem != null) {
                currentItem.commentsUrl = commentUrl.trim();
            }
            commentUrl = "";
        }
    }



    @Override
    public void characters(char[] ch, int start, int length) {
        // Text outside items, such as channel metadata, is never buffered.
        if (currentItem == null)
            return;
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
        } else if (parsingCategory) {
            String value = new String(ch, start, length);
            if (!TextUtils.isEmpty(value)) {
                category += value;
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
        } else if (parsingCommentUrl) {
            String value = new String(ch, start, length);
            if (!TextUtils.isEmpty(value)) {
                commentUrl += value;
            }
        }
    }

    /**
     * Renders the HTML with Html.fromHtml, relying on the result being a SpannableStringBuilder,
     * and deletes the range of each ImageSpan. It then removes the first literal "null" and up to
     * two newline characters, trimming after each step. For example, "Intro\nnull" loses "null"
     * and is trimmed to "Intro", and the newline passes then find nothing.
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
