/*
 * Exposes one public static constant for the slide count, five.
 */
package ist.palcom.simulated.slideshow.slides;

public class Slides {

	public static final int NUMBER_OF_SLIDES = 5;

}
