/*
 * Base for line-oriented HTML scrapers that only hand chosen blocks of a page to jsoup. HtmlReader
 * supplies lines from a Reader through a 1024-character buffer. parse appends each line to the
 * shared builder, getLineType classifies it against LineMatcher's ordered start/end marker pairs,
 * and handleLine acts on it; subclasses extend handleLine to parse recorded blocks. Outside a
 * block each line is cut back off the builder, while from a start-marker line to its end-marker
 * line lines accumulate. Subclasses call put, then skip and readLine, then parse, and may end
 * early by setting stopLoop.
 */
package cn.talrolor.zs.util.html;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public abstract class HtmlParser {
    /**
     * NORMAL lines are outside any block, START_TAG opens recording, CONTENT lines are inside a
     * block, END_TAG closes it, and STOP_ALL marks the end of input.
     */
    static final int TYPE_NORMAL = 0x0, TYPE_START_TAG = 0x1, TYPE_CONTENT = 0x2,
            TYPE_END_TAG = 0x3, TYPE_STOP_ALL = -0x1;
    /**
     * Shared buffer: the reader appends lines to it, and parse and the subclasses read and
     * truncate it.
     */
    final StringBuilder builder;
    LineMatcher matcher;
    HtmlReader reader;

    /**
     * isRecording is true from a start-marker line until its end-marker line. The parse loop runs
     * until stopLoop is set.
     */
    boolean isRecording, stopLoop;


    HtmlParser(Reader reader) {
        this.builder = new StringBuilder(5120);
        this.reader = new HtmlReader(reader);
        this.matcher = new LineMatcher();
    }

    HtmlParser skip(int n) throws IOException {
        reader.skip(n);
        return this;
    }

    HtmlParser put(String start, String end) {
        matcher.put(start, end);
        return this;
    }

    HtmlParser readLine() throws IOException {
        reader.readLine(builder);
        // Discards the remainder of the line where skip landed.
        builder.setLength(0);
        return this;
    }

    int getLineType(int start) {
        // Treated as end of input when readLine appended nothing and the reader is at its end; a
        // blank line also appends nothing.
        if (start == builder.length() && reader.buffLen == -1) {
            // 文件结尾
            return TYPE_STOP_ALL;
        }
        // While recording, only the end marker for the current position is checked, so a start
        // marker inside a block is treated as content.
        if (isRecording) {
            return matcher.matchEndTag(builder, start) ? TYPE_END_TAG : TYPE_CONTENT;
        }
        return matcher.matchStartTag(builder, start) ?
                TYPE_START_TAG : TYPE_NORMAL;
    }

    void handleLine(int start, int type) {
        switch (type) {
            case TYPE_NORMAL:
                // Cutting each normal line off again leaves the builder holding only the text of
                // the current block.
                builder.setLength(start);
                break;
            case TYPE_START_TAG:
                isRecording = true;
                break;
            case TYPE_END_TAG:
                isRecording = false;
                break;
            case TYPE_STOP_ALL:
                stopLoop = true;
                break;
        }
    }

    HtmlParser parse() throws IOException {
        int pos, ret;
        while (!stopLoop) {
            pos = builder.length();
            reader.readLine(builder);
            ret = getLineType(pos);
            handleLine(pos, ret);
        }

        builder.setLength(0);
        System.gc();
        return this;
    }

    static class LineMatcher {

        private List<char[]> keyArrs, valueArrs;
        /**
         * pos is the index of the last matched marker pair. matchStartTag searches from it
         * inclusive, and matchEndTag uses its end marker.
         */
        private int pos;

        LineMatcher() {
            keyArrs = new ArrayList<>();
            valueArrs = new ArrayList<>();
        }

        void setPosition(int pos) {
            this.pos = pos;
        }

        int getPosition() {
            return pos;
        }

        int getSize() {
            return keyArrs.size();
        }

        void put(String start, String end) {
            keyArrs.add(start.toCharArray());
            valueArrs.add(end.toCharArray());
        }

        boolean match(StringBuilder builder, int start, char[] arr) {
            // 去掉头部空格
            int len = builder.length();
            // Only space characters are skipped, not tabs. A line "  <li class=…" therefore
            // matches the key "<li class" at offset 2.
            for (; start < len && builder.charAt(start) == ' '; ++start);
            // 起始位置往后剩余字符不够，直接返回false
            if (builder.length() - start < arr.length) {
                return false;
            }
            // This is a prefix comparison. An empty marker matches any line, because zero
            // characters need comparing.
            for (int i = 0; i < arr.length; ++i) {
                if (builder.charAt(start + i) != arr[i]) {
                    return false;
                }
            }
            return true;
        }

        boolean matchStartTag(StringBuilder builder, int start) {
            // 从当前下标处往后开始匹配开始标签，如果匹配不到任何标签，默认不是开始标签。
            int p = pos;
            int size = keyArrs.size();
            for (; p < size; ++p) {
                if (match(builder, start, keyArrs.get(p))) {
                    pos = p;
                    return true;
                }
            }
            return false;
        }

        boolean matchEndTag(StringBuilder builder, int start) {
            // 看看是不是当前开始标签对应的结束标签
            return match(builder, start, valueArrs.get(pos));
        }
    }

    static class HtmlReader {
        private Reader reader;
        /**
         * buffLen is the count of valid characters in the buffer, or -1 after end of input.
         * buffPos is left on the '\n' that ended the previous line.
         */
        private int buffLen, buffPos;
        private char[] buffer;

        HtmlReader(Reader reader) {
            this.reader = reader;
            this.buffer = new char[1024];
        }

        /**
         * Reads and discards in chunks of up to 1024. For n = 11264, ten full reads leave n =
         * 1024, and the last read takes that. buffLen stays 0, so the next readLine refills the
         * buffer.
         */
        void skip(int n) throws IOException {
            while (n > buffer.length) {
                int read = reader.read(buffer);
                if (read == -1) {
                    return;
                }
                n -= read;
            }
            reader.read(buffer, 0, n);
        }

        void readLine(StringBuilder builder) throws IOException {
            // Steps past the previous line's newline. On the first call buffPos becomes 1 against
            // a buffLen of 0, which forces a fill.
            ++buffPos;
            if (buffPos >= buffLen) {
                buffPos = 0;
                buffLen = reader.read(buffer);
                if (buffLen == -1) {
                    return;
                }
            }

            int start = buffPos;
            // The '\n' itself is not appended, but a '\r' before it is kept.
            while (buffer[buffPos] != '\n') {
                ++buffPos;
                if (buffPos == buffLen) {
                    // The line continues past the buffer's end, so the chunk read so far is
                    // appended, the buffer is refilled and scanning resumes at 0.
                    builder.append(buffer, start, buffPos - start);
                    buffPos = 0;
                    buffLen = reader.read(buffer);
                    // End of input in mid-line leaves the partial text appended. The next call
                    // then appends nothing, and getLineType reports STOP_ALL.
                    if (buffLen == -1) {
                        return;
                    }
                    start = 0;
                }
            }

            builder.append(buffer, start, buffPos - start);
        }
    }
}
