/*
 * Part of the stand-in for the app's REST backend, which cannot be had: a plain reader of
 * multipart/form-data request bodies, enough for the app's file uploads (attachFiles).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    static class Part {
        String name;          // the form field, e.g. "photos[]"
        String filename;      // null for a plain field
        String contentType;   // null when the part has none
        byte[] data;
    }

    /**
     * Only quoted parameter values are read here, although the multipart/form-data standard also
     * allows unquoted ones. A part sent as name=photos without quotes therefore gets a null name.
     * A file named only through the extended filename* form gets a null filename.
     */
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    /** The parts of the body; throws IllegalArgumentException when the content type has no boundary. */
    static List<Part> parse(byte[] body, String contentType) {
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new IllegalArgumentException("multipart/form-data with a boundary expected");
        byte[] first = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, first, 0);
        if (pos < 0) return parts;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            if (body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int headersEnd = indexOf(body, blankLine, pos);
            if (headersEnd < 0) break;
            int dataEnd = indexOf(body, next, headersEnd + blankLine.length);
            if (dataEnd < 0) break;
            Part part = new Part();
            for (String line : new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(line);
                    if (m.find()) part.name = m.group(1);
                    m = FILENAME.matcher(line);
                    if (m.find()) part.filename = m.group(1);
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + blankLine.length, dataEnd);
            parts.add(part);
            pos = dataEnd + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
