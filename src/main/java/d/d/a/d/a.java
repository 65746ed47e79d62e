package d.d.a.d;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One entry of the open-source libraries list: the library's name, its copyright notices, the
 * names of its licences and its website. Entries sort by name, so a TreeSet keeps one per library.
 */
public class a implements Comparable<a> {
    public final String name;
    public final List<String> copyrights;
    public final List<String> licenseNames;
    public final String website;
    /** Extra line shown under the copyrights; null for none. */
    public final String note;

    public a(String name, Collection<String> copyrights, Collection<String> licenseNames, String website, String note) {
        this.name = name;
        // These are copies, so later changes to the passed collections do not reach this entry.
        this.copyrights = new ArrayList<>(copyrights);
        this.licenseNames = new ArrayList<>(licenseNames);
        this.website = website;
        this.note = note;
    }

    @Override
    public int compareTo(a other) {
        // Case is ignored. In a TreeSet, two entries whose names differ only in case count as one,
        // and adding the second is refused.
        return name.compareToIgnoreCase(other.name);
    }
}
