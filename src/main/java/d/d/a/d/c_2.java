package d.d.a.d;

/** Licences named in the open-source libraries list; n is the name shown. */
public enum c_2 {
    APACHE("Apache License 2.0"),
    MIT("MIT License"),
    LGPL_2_1("GNU Lesser General Public License 2.1");

    /**
     * The text shown on each licence line and kept in that line's tag.
     */
    public final String n;

    c_2(String name) {
        this.n = name;
    }
}
