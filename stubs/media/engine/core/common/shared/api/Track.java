/* Stand-in for the native player engine's track type (stubs/): one stream of the playing file. */
package media.engine.core.common.shared.api;

public interface Track {
}
