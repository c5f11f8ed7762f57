// Stand-in for the m3u.iptv.parser library's M3UToolSet: load(path) reads an M3U playlist file.
// Each #EXTINF line gives the attributes tvg-id, tvg-logo and group-title and, after the first comma
// outside quotes, the display name; the next line that is not a # line is the stream URL. A URL
// without an #EXTINF line before it becomes an item with only the URL. A file that cannot be read
// gives an empty playlist.
package m3u.iptv.parser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3UToolSet {

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public static M3UFile load(String path) {
        M3UFile file = new M3UFile();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            M3UItem item = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                if (line.startsWith("#EXTINF")) {
                    item = parseInfo(line);
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    if (item == null) {
                        item = new M3UItem();
                    }
                    item.streamURL = line;
                    file.items.add(item);
                    item = null;
                }
            }
        } catch (IOException e) {
            file.items.clear();
        }
        return file;
    }

    private static M3UItem parseInfo(String line) {
        boolean quoted = false;
        int comma = -1;
        for (int i = 0; i < line.length() && comma < 0; i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                comma = i;
            }
        }
        String attributes = comma < 0 ? line : line.substring(0, comma);
        M3UItem item = new M3UItem();
        item.channelName = comma < 0 ? "" : line.substring(comma + 1).trim();
        Matcher m = ATTRIBUTE.matcher(attributes);
        while (m.find()) {
            switch (m.group(1)) {
                case "tvg-id":
                    item.channelId = m.group(2);
                    break;
                case "tvg-logo":
                    item.logoURL = m.group(2);
                    break;
                case "group-title":
                    item.groupTitle = m.group(2);
                    break;
            }
        }
        return item;
    }
}
