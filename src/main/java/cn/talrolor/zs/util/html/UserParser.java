/*
 * Turns a user profile page into a single User. parse registers one start/end marker pair and
 * skips 10854 characters before reading. The first end tag stops the loop and parses the wrapped
 * block once. parseBody runs eight field helpers; parseName must come before the four count
 * helpers, because they build list URLs from the uid it sets. getUser returns the user only when
 * isValid finds a numeric uid and an edit link ending in "edit", and returns null otherwise.
 */
package cn.talrolor.zs.util.html;

import android.util.Log;

import cn.talrolor.zs.bean.User;

import java.io.IOException;
import java.io.Reader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UserParser extends HtmlParser {

    private static final String TAG = "UserParser";

    /**
     * Filled in place by the helpers; nothing here catches a helper's exception, so a failure
     * leaves the fields that come after it unset.
     */
    private User user = new User();
    /**
     * Set by parseName. It stays null if parseName never runs, and then Integer.parseInt throws
     * NumberFormatException, so isValid returns false.
     */
    private String uid;

    public static UserParser parse(Reader reader) throws IOException {
        UserParser parser = new UserParser(reader);
        parser.put("<div class=\"views-field-picture\">", "<div class=\"views-field-phpcode-7\">")
                .skip(10854)
                .readLine()
                .parse();
        return parser;
    }

    private UserParser(Reader reader) {
        super(reader);
    }

    @Override
    void handleLine(int start, int lineType) {
        super.handleLine(start, lineType);
        // Only one block is expected, so the first end tag both stops the loop and triggers
        // parsing.
        if (lineType == HtmlParser.TYPE_END_TAG) {
            stopLoop = true;
            builder.insert(0, "<html>").append("</html>");
            parseBody(builder.toString());
        }
    }

    private void parseBody(String html) {
        Document document = Jsoup.parse(html);
        parseImage(document);
        parseName(document);
        parseEdit(document);
        parseSign(document);
        parseFollow(document);
        parseFans(document);
        parseLike(document);
        parseOrigin(document);
    }

    private void parseImage(Document document) {
        Element element = document.getElementsByClass("views-field-picture").first();
        // "https:" is put before the src, so a src starting with // becomes an absolute URL.
        user.setImage("https:" + element.selectFirst("img").attr("src"));
    }

    private void parseName(Document document) {
        Elements elements = document.getElementsByClass("views-field-name");
        user.setName(elements.text());
        String url = elements.select("a").attr("href");
        user.setUrl("https://m.juzimi.com" + url);
        // uid is the last path segment of the profile link: a link ending in /user/123 gives
        // "123". With no slash, lastIndexOf returns -1 and the whole link is taken.
        uid = url.substring(url.lastIndexOf('/') + 1);
        user.setUid(uid);
    }

    private void parseEdit(Document document) {
        Element element = document.getElementsByClass("views-field-phpcode").first();
        // The validity check in isValid depends on this href.
        user.setEdit(element.select("a").attr("href"));
    }

    private void parseSign(Document document) {
        Element element = document.getElementsByClass("views-field-signature").first();
        user.setSign(element.text());
    }

    private void parseFollow(Document document) {
        String follow = document.getElementsByClass("views-field-phpcode-1").first().text();
        // The count after the two-character label is stored, and text shorter than two throws. The
        // list URL is null when the text is exactly "关注0". The three parsers below follow the same
        // rule.
        user.setFollow(follow.substring(2));    // "关注0"
        user.setFollowUrl("关注0".equals(follow) ? null : "https://m.juzimi.com/user/" + uid + "/follow");
    }

    private void parseFans(Document document) {
        String fans = document.getElementsByClass("views-field-phpcode-4").first().text();
        user.setFans(fans.substring(2));        // "粉丝0"
        user.setFansUrl("粉丝0".equals(fans) ? null : "https://m.juzimi.com/user/" + uid + "/fans");
    }

    private void parseLike(Document document) {
        String like = document.getElementsByClass("views-field-phpcode-5").first().text();
        user.setLike(like.substring(2));        // "句子0"
        user.setLikeUrl("句子0".equals(like) ? null : "https://m.juzimi.com/user/" + uid + "/fav");
    }

    private void parseOrigin(Document document) {
        String origin = document.getElementsByClass("views-field-phpcode-6").first().text();
        user.setOrigin(origin.substring(2));        // "原创0"
        user.setOriginUrl("原创0".equals(origin) ? null : "https://m.juzimi.com/user/" + uid + "/original");
    }

    public User getUser() {
        Log.d(TAG, "getUser: " + user);
        // The user is logged before validation, so a rejected user still shows up in the log.
        return isValid() ? user : null;
    }

    private boolean isValid() {
        try {
            // The parsed value is discarded; this only checks that uid is an int. A uid too large
            // for int also throws and counts as invalid.
            Integer.parseInt(uid);
            return user.getEdit() != null && user.getEdit().endsWith("edit");
        } catch (NumberFormatException e) {
            Log.e(TAG, "isValid: ", e);
            return false;
        }
    }
}
