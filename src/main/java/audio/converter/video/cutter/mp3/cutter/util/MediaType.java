/*
 * Kinds of gallery item; ProcessGalleryFile handles PHOTO apart from the rest.
 */
package audio.converter.video.cutter.mp3.cutter.util;

/**
 * Media types
 */
public enum MediaType {

	VIDEO, PHOTO, AUDIO

}
