// Stand-in for the m3u.iptv.parser library's M3UFile: the items of a parsed playlist, in file order.
package m3u.iptv.parser;

import java.util.ArrayList;
import java.util.List;

public class M3UFile {

    final List<M3UItem> items = new ArrayList<>();

    public List<M3UItem> getItems() {
        return items;
    }
}
