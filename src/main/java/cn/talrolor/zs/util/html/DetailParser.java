/*
 * Parses a sentence detail page, which has a header with an image and intro, a repeating sentence
 * block and a next-page link. The header ends at a "</div" line. Each sentence block runs from its
 * field-content span to the next line starting with "<div id", and the pager marker ends the loop.
 * The matcher is never rewound, but matchStartTag searches from the current position inclusive, so
 * once the sentence marker is reached it keeps matching. Each per-field parser catches its own
 * exceptions, so a malformed block still yields a Sentence holding whatever fields were found.
 */
package cn.talrolor.zs.util.html;

import cn.talrolor.zs.bean.Sentence;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DetailParser extends HtmlParser {
    private String image, intro, nextUrl;
    private List<Sentence> sentences = new ArrayList<>(20);

    /**
     * Skips the first 11264 characters (11 × 1024), then discards the partial line reached.
     */
    public static DetailParser parse(Reader reader) throws IOException {
        DetailParser parser = new DetailParser(reader);
        parser.put("<div class=\"xqwriterpic\"", "</div")
                .put("<span class=\"field-content\">", "<div id")
                .put("<li class=\"pager-next\">", "")
                .skip(11 * 1024)
                .readLine()
                .parse();
        return parser;
    }

    private DetailParser(Reader reader) {
        super(reader);
    }

    @Override
    void handleLine(int start, int lineType) {
        super.handleLine(start, lineType);
        int pos = matcher.getPosition();
        if (lineType == HtmlParser.TYPE_END_TAG && pos == 0) {
            parseHead(builder.toString());
            builder.setLength(0);
        } else if (lineType == HtmlParser.TYPE_END_TAG && pos == 1) {
            parseBody(builder.toString());
            builder.setLength(0);
        } else if (lineType == HtmlParser.TYPE_START_TAG && pos == 2 ) {
            parseTail(builder.toString());
            stopLoop = true;
        }
    }

    private void parseHead(String str) {
        Document document = Jsoup.parse(str);
        parseImage(document);
        parseDesc(document);
    }

    private void parseImage(Document document) {
        // The src is stored as found, with no prefix added.
        image = document.selectFirst("img").attr("src");
    }

    private void parseDesc(Document document) {
        intro = document.getElementsByClass("xqwriterpicdesc").first().text();
    }

    private void parseBody(String str) {

        Document document = Jsoup.parse(str);
        Sentence sentence = new Sentence();

        parseContent(document, sentence);
        parseLike(document, sentence);
        parseWriter(document, sentence);
        parseArticle(document, sentence);

        sentences.add(sentence);
    }

    private void parseContent(Document document, Sentence sentence) {
        try {
            // A missing element throws inside the try. The stack trace is printed and the sentence
            // keeps its content unset.
            Element element = document.getElementsByClass("xlistju").first();
            sentence.setContext(element.text());
            sentence.setUid(element.attr("href"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseLike(Document document, Sentence sentence) {
        try {
            Element element = document.getElementsByClass("views-field-ops").first();
            sentence.setLikeUrl(element.selectFirst("a").attr("href"));
            String str = element.text();
            // Text starting with 已 marks the sentence as liked. The count is cut out by dropping
            // the first four characters in that case (three otherwise) and the last character; for
            // a liked text of ten characters, substring(4, 9) keeps characters 4 to 8.
            if (str.startsWith("已")) {
                sentence.setLike(true);
                sentence.setLikeNum(str.substring(4, str.length() - 1));
            } else {
                sentence.setLike(false);
                sentence.setLikeNum(str.substring(3, str.length() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseWriter(Document document, Sentence sentence) {
        try {
            Element element = document.getElementsByClass("views-field-field-oriwriter-value").first();
            // If the block has no such element, the writer is left unset without an error.
            if (element != null) {
                sentence.setWriter(element.text());
                sentence.setWriterUrl(element.attr("href"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void parseArticle(Document document, Sentence sentence) {
        try {
            // The first element with class "active" is taken as the article.
            Element element = document.getElementsByClass("active").first();
            if (element != null) {
                sentence.setArticle(element.text());
                sentence.setArticleUrl(element.attr("href"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void parseTail(String str) {
        try {
            nextUrl = Jsoup.parse(str).select("a").attr("href");
            // jsoup's attr returns an empty string when there is no link. A link without "page"
            // clears nextUrl, and any other relative path gets the site origin prepended.
            if (nextUrl == null || !nextUrl.contains("page")) {
                nextUrl = null;
            } else {
                nextUrl = "https://m.juzimi.com" + nextUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getIntro() {
        return intro;
    }

    public String getImage() {
        return image;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<Sentence> getSentences() {
        return sentences;
    }
}
