/*
 * Ponder action carrying video adaptation settings; they are built into a VideoEvent once, in the
 * constructor, and read back through getEvent.
 */
package ist.palcom.services.communication.rascal.ponder.common.action;

import ist.palcom.services.communication.rascal.VideoEvent;

import jade.util.leap.Serializable;

public class AdaptContentAction implements PonderAction, Serializable{

	private VideoEvent event;
	
	public AdaptContentAction(int framerate, float compressionQuality, int frameHeight, int frameWidth) {
		// Arguments pass to VideoEvent in the order they arrive.
		this.event = new VideoEvent(framerate, compressionQuality, frameHeight, frameWidth);
	}

	public VideoEvent getEvent() {
		return this.event;
	}
}
