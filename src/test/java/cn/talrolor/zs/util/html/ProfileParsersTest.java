/*
 * Tests UserParser and AuthorParser on profile pages built as strings in this file. Each page
 * starts with a long HTML comment the parsers must get past, followed by the blocks they read. The
 * user helper builds one profile with the link address and the edit block varied, and checks when
 * parsing gives a user and when it gives null. The author helper turns a list of class and content
 * pairs into one block per pair. This lets a test change a single block and parse again.
 */
package cn.talrolor.zs.util.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.talrolor.zs.bean.Author;
import cn.talrolor.zs.bean.User;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Profile pages made here in the markup the parsers read: a head they skip, then the blocks. */
@RunWith(RobolectricTestRunner.class)
public class ProfileParsersTest {
    /**
     * A head holding a comment of 12000 dashes, made by turning each null char of a 12000-char
     * array into '-'. The blocks therefore start only after this long head.
     */
    private static final String HEAD = "<html><head><!--"
            + new String(new char[12000]).replace('\0', '-') + "--></head>\n<body>\n";

    /**
     * Every block apart from the link address and the edit block is fixed. The counts are 3
     * follows, 0 fans, 12 likes and 0 originals, so each count-based address can be checked
     * against zero and non-zero.
     */
    private static User user(String href, String edit) throws Exception {
        String page = HEAD
                + "<div class=\"views-field-picture\"><a href=\"" + href + "\">"
                + "<img src=\"//file.juzimi.com/u/7.jpg\"></a></div>\n"
                + "<div class=\"views-field-name\"><a href=\"" + href + "\">林间</a></div>\n"
                + "<div class=\"views-field-phpcode\">" + edit + "</div>\n"
                + "<div class=\"views-field-signature\">读书破万卷</div>\n"
                + "<div class=\"views-field-phpcode-1\">关注3</div>\n"
                + "<div class=\"views-field-phpcode-4\">粉丝0</div>\n"
                + "<div class=\"views-field-phpcode-5\">句子12</div>\n"
                + "<div class=\"views-field-phpcode-6\">原创0</div>\n"
                + "<div class=\"views-field-phpcode-7\"></div>\n</body></html>\n";
        return UserParser.parse(new StringReader(page)).getUser();
    }

    @Test
    public void userParserReadsAProfileWithANumericUidAndAnEditLink() throws Exception {
        User user = user("/user/7", "<a href=\"/user/7/edit\">编辑资料</a>");
        assertEquals("7", user.getUid());
        assertEquals("林间", user.getName());
        // UserParser makes the profile link absolute, and turns the scheme-relative image into an
        // https one.
        assertEquals("https://m.juzimi.com/user/7", user.getUrl());
        assertEquals("https://file.juzimi.com/u/7.jpg", user.getImage());
        assertEquals("/user/7/edit", user.getEdit());
        assertEquals("读书破万卷", user.getSign());
        assertEquals("3", user.getFollow());
        assertEquals("12", user.getLike());
        // a count of 0 gives no list
        assertEquals("https://m.juzimi.com/user/7/follow", user.getFollowUrl());
        assertNull(user.getFansUrl());
        assertEquals("https://m.juzimi.com/user/7/fav", user.getLikeUrl());
        assertNull(user.getOriginUrl());

        // Parsing gives null when the uid is not numeric, when the edit block links to something
        // other than edit, and when the edit block has no link at all.
        assertNull(user("/user/linjian", "<a href=\"/user/linjian/edit\">编辑资料</a>"));
        assertNull(user("/user/7", "<a href=\"/user/7/addfollow\">关注</a>"));
        assertNull(user("/user/7", "林间的主页"));
    }

    @Test
    public void authorParserReadsTheNineBlocksAndStopsAfterThem() throws Exception {
        // Nine profile blocks in the order the parser reads them, then a tenth picture block for
        // another user. The asserts show that the tenth never overwrites the first.
        String[][] blocks = {
                {"views-field-picture", "<a href=\"/user/7\"><img src=\"//file.juzimi.com/u/7.jpg\"></a>"},
                {"views-field-name", "林间"},
                {"views-field-phpcode", "<a href=\"/user/7/edit\">编辑资料</a>"},
                {"views-field-nothing", "<a href=\"/city/hangzhou\">杭州</a>"},
                {"views-field-signature", "读书破万卷"},
                {"user-follow", "<a href=\"/user/7/follow\">关注 3</a>"},
                {"views-field-phpcode-4", "粉丝 0"},
                {"views-field-phpcode-5", "<a href=\"/user/7/fav\">喜欢 12</a>"},
                {"views-field-phpcode-6", "原创 0"},
                {"views-field-picture", "<a href=\"/user/8\"><img src=\"//file.juzimi.com/u/8.jpg\"></a>"}};
        Author author = author(blocks);
        // Unlike UserParser, AuthorParser keeps the addresses and the image as written, and keeps
        // whole label texts such as "关注 3".
        assertEquals("/user/7", author.getUrl());
        assertEquals("//file.juzimi.com/u/7.jpg", author.getImage());
        assertEquals("林间", author.getName());
        assertEquals("/user/7/edit", author.getEdit());
        assertEquals("杭州", author.getCity());
        assertEquals("/city/hangzhou", author.getCityUrl());
        assertEquals("读书破万卷", author.getSign());
        assertEquals("关注 3", author.getFollow());
        assertEquals("/user/7/follow", author.getFollowUrl());
        // a block without a link keeps its text and no address
        assertEquals("粉丝 0", author.getFans());
        assertNull(author.getFansUrl());
        assertEquals("/user/7/fav", author.getLikeUrl());
        assertEquals("原创 0", author.getOrigin());
        assertNull(author.getOriginUrl());

        // a location without a link keeps its text, and the blocks after it are still read
        blocks[3][1] = "杭州";
        author = author(blocks);
        assertEquals("杭州", author.getCity());
        assertNull(author.getCityUrl());
        assertEquals("原创 0", author.getOrigin());
    }

    /**
     * Builds each block as a div with the given class and puts its content on a line of its own
     * between the opening and closing tags, after the long head.
     */
    private static Author author(String[][] blocks) throws Exception {
        StringBuilder page = new StringBuilder(HEAD);
        for (String[] block : blocks) {
            page.append("<div class=\"").append(block[0]).append("\">\n")
                    .append(block[1]).append("\n</div>\n");
        }
        return AuthorParser.parse(new StringReader(page.toString())).getAuthor();
    }
}
