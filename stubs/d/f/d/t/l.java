/* Stand-in for the remote-config settings (stubs/): b_2 is its builder; this stand-in has no settings to set. */
package d.f.d.t;

public class l {
    public l(b_2 builder, Object unused) {
    }

    public static class b_2 {
    }
}
