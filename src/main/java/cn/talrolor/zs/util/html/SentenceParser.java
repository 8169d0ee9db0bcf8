/*
 * Turns a page listing sentences, read from a Reader, into Sentence objects plus the URL of the
 * next page. The static parse registers two marker pairs with the base HtmlParser, skips the first
 * 11 KB and runs its loop. For each completed block the base calls handleLine, which hands the
 * block in builder to parseBody and clears it; reaching the pager marker makes it extract the
 * next-page link and stop the loop. Four Jsoup helpers fill one Sentence per block. Callers read
 * the results afterwards through getSentences and getNextUrl.
 */
package cn.talrolor.zs.util.html;

import cn.talrolor.zs.bean.Sentence;
import cn.talrolor.zs.ui.log.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SentenceParser extends HtmlParser {

    private static final String TAG = "SentenceParser";

    /**
     * Filled in page order by parseBody; 15 is only the starting capacity and the list grows past
     * it.
     */
    private List<Sentence> sentences = new ArrayList<>(15);
    /**
     * Null until parseTail runs, and set back to null there when the pager link has no "page" in
     * it.
     */
    private String nextUrl;

    /**
     * Builds and runs the parser in one call, so the returned instance already holds its results;
     * an IOException from the chain reaches the caller.
     */
    public static SentenceParser parse(Reader reader) throws IOException {
        SentenceParser parser = new SentenceParser(reader);
        // The first pair brackets each sentence block and the second, with an empty end, marks the
        // pager; handleLine tells them apart by matcher position.
        parser.put("<span class=\"field-content\">", "<div id")
                .put("<li class=\"pager-next\">", "")
                .skip(11 * 1024)
                .readLine()
                .parse();
        return parser;
    }

    private SentenceParser(Reader reader) {
        super(reader);
    }

    @Override
    void handleLine(int start, int lineType) {
        super.handleLine(start, lineType);

        int position = matcher.getPosition();
        // An end tag closes one sentence block, which is parsed before builder is cleared so the
        // next block starts empty.
        if (lineType == HtmlParser.TYPE_END_TAG) {
            parseBody(builder.toString());
            builder.setLength(0);
        } else if (lineType == HtmlParser.TYPE_START_TAG && position == 1) {
            parseTail(builder.toString());
            stopLoop = true;
        }
    }

    private void parseBody(String html) {
        Document document = Jsoup.parse(html);

        // The sentence is added only after all four helpers succeed, so a half-filled sentence is
        // never kept; any exception drops just this block.
        Sentence sentence = new Sentence();
        try {
            parseContent(document, sentence);
            parseLike(document, sentence);
            parseWriter(document, sentence);
            parseArticle(document, sentence);
            sentences.add(sentence);
        } catch (Exception e) {
            LogUtils.e(TAG, "parseBody: ", e);
        }
    }

    private void parseContent(Document document, Sentence sentence) throws Exception {
        // first() gives null when no element has the class, and the NullPointerException that
        // follows is caught in parseBody. The element's href is stored as the uid.
        Element element = document.getElementsByClass("xlistju").first();
        sentence.setContext(element.text());
        sentence.setUid(element.attr("href"));
    }

    private void parseLike(Document document, Sentence sentence) throws Exception {
        Element element = document.getElementsByClass("views-field-ops").first();
        sentence.setLikeUrl(element.selectFirst("a").attr("href"));
        String likeNum = element.text();
        // Text starting with 已 keeps the characters from index 4 up to but not including the last;
        // other text keeps them from index 3. Text too short for these bounds throws, and the
        // sentence is dropped.
        if (likeNum.startsWith("已")) {
            sentence.setLike(true);
            sentence.setLikeNum(likeNum.substring(4, likeNum.length() - 1));
        } else {
            sentence.setLike(false);
            sentence.setLikeNum(likeNum.substring(3, likeNum.length() - 1));
        }
    }

    private void parseWriter(Document document, Sentence sentence) throws Exception {
        Element element = document.getElementsByClass("views-field-field-oriwriter-value").first();
        // Writer and article are optional, so a missing element leaves those fields unset instead
        // of failing the sentence.
        if (element != null) {
            sentence.setWriter(element.text());
            sentence.setWriterUrl(element.attr("href"));
        }
    }

    private void parseArticle(Document document, Sentence sentence) throws Exception {
        Element element = document.getElementsByClass("active").first();
        if (element != null) {
            sentence.setArticle("《" + element.text() + "》");
            sentence.setArticleUrl(element.attr("href"));
        }
    }

    private void parseTail(String tailHtml) {
        nextUrl = Jsoup.parse(tailHtml).select("a").attr("href");
        // Jsoup's attr gives an empty string when no anchor has an href, so with no further page
        // the contains check yields null; a relative link is prefixed with the site root.
        nextUrl = (nextUrl != null && nextUrl.contains("page")) ? "https://m.juzimi.com" + nextUrl : null;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<Sentence> getSentences() {
        return sentences;
    }
}
