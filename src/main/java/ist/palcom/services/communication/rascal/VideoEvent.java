/*
 * Holds the video settings a content policy chose for the applications; the constructor sets all
 * four values, and the getters only read them back.
 */
package ist.palcom.services.communication.rascal;

/**
 * Content event asking the application to adapt its video stream to the given settings.
 */
public class VideoEvent extends RascalContentEvent {

	private int framerate;
	private float compressionQuality;
	private int frameHeight;
	private int frameWidth;

	/**
	 * Height comes before width, so a caller passing width first silently swaps the frame size.
	 */
	public VideoEvent(int framerate, float compressionQuality, int frameHeight, int frameWidth) {
		this.framerate = framerate;
		this.compressionQuality = compressionQuality;
		this.frameHeight = frameHeight;
		this.frameWidth = frameWidth;
	}

	public int getFramerate() {
		return framerate;
	}

	public float getCompressionQuality() {
		return compressionQuality;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFrameWidth() {
		return frameWidth;
	}
}
