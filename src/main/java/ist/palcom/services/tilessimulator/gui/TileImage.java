package ist.palcom.services.tilessimulator.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * This class makes the images for a tile.
 */
public class TileImage {

	BufferedImage img;
	BufferedImage pressed;
	BufferedImage hori, vert;
	double w = 100, h = w;
	double b = 5;

	Shape outline;

	/**
	 * Loads pictures from a file
	 * @param width Area will be width x height
	 * @param height Area will be width x height
	 * @param border Border of the tile
	 * @param filename Name of the picture file
	 */
	public TileImage(double width, double height, double border, String filename) {
		this.h = height;
		this.w = width;
		this.b = border;
		try {
			// The picture is scaled 7 pixels smaller than the area, which leaves room for the
			// shadow on the right and bottom.
			Image pic = ImageIO.read(this.getClass().getResource(filename))
					.getScaledInstance((int) (w - 7), (int) (h - 7),
							Image.SCALE_SMOOTH);
			Graphics2D g2 = makeImage((int) w, (int) h);

			drawFrame(g2);

			// Drawn while the clip from drawFrame is still set, so the picture is cut to the
			// rounded outline.
			g2.drawImage(pic, 0, 0, null);
			drawGloss(g2);
			makePressedImage(g2);
			makeLEDs();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a textual letter
	 * @param width Area will be width x height
	 * @param height Area will be width x height
	 * @param border Border of the tile
	 * @param letter The letter that will be drawn on the tile.
	 */
	public TileImage(double width, double height, double border, char letter) {
		this.h = height;
		this.w = width;
		this.b = border;

		Graphics2D g2 = makeImage((int) w, (int) h);

		drawFrame(g2);

		// tile background
		g2.setColor(Color.DARK_GRAY);
		g2.fill(outline);

		FontRenderContext frc = g2.getFontRenderContext();
		Font f = new Font("Helvetica", Font.BOLD, 150);
		String s = new Character(letter).toString();
		TextLayout tl = new TextLayout(s, f, frc);
		Rectangle2D fb = tl.getBounds();
		// Centres the letter inside the area less its border; the height is added because text is
		// drawn from its baseline.
		float xpos = (float) ((w - b - fb.getWidth()) / 2);
		float ypos = (float) ((h - b + fb.getHeight()) / 2);
		g2.setColor(new Color(236, 0, 140));
		tl.draw(g2, xpos, ypos);
		// The clip is cleared here because drawGloss expects clipping to happen after the gloss is
		// drawn.
		g2.setClip(null);

		drawGloss(g2);
		makePressedImage(g2);
		makeLEDs();
	}

	private Graphics2D makeImage(int w, int h) {
		// Create off screen image
		img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Create outline
		outline = new RoundRectangle2D.Double(0, 0, w - 7, h - 7, b, b);

		return g2;
	}

	private void drawFrame(Graphics2D g2) {
		// Draw shadow
		try {
			Image shadow = ImageIO.read(this.getClass().getResource("imgs/shadow.png"));
			g2.drawImage(shadow, 0, 0, null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Clip further drawing to the tile
		g2.setColor(Color.DARK_GRAY);
		// Everything drawn after this, until the clip is cleared, is kept inside the outline; the
		// shadow drawn before it is not.
		g2.setClip(outline);
	}

	private void makeLEDs() {
		try {
			Image img = ImageIO
					.read(this.getClass().getResource("imgs/hori.png"));
			hori = new BufferedImage(img.getWidth(null), img.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			hori.getGraphics().drawImage(img, 0, 0, null);
			img = ImageIO.read(this.getClass().getResource("imgs/vert.png"));
			vert = new BufferedImage(img.getWidth(null), img.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			vert.getGraphics().drawImage(img, 0, 0, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Image getHori() {
		return hori;
	}

	public Image getVert() {
		return vert;
	}

	private void drawGloss(Graphics2D g2) {
		try {
			Image gloss = ImageIO.read(this.getClass().getResource(
					"imgs/gloss.png"));
			g2.drawImage(gloss, 0, 0, null);
			// The clip is cleared so the black outline stroke is not cut in half at the edge.
			g2.setClip(null);
			g2.setColor(Color.BLACK);
			g2.draw(outline);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter is replaced at once; the pressed image copies the finished normal image and
	 * darkens it by half inside the outline.
	 */
	private void makePressedImage(Graphics2D g2) {
		pressed = new BufferedImage((int) w, (int) h,
				BufferedImage.TYPE_INT_ARGB);
		g2 = pressed.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.drawImage(img, 0, 0, null);

		g2.setClip(new RoundRectangle2D.Double(0, 0, w - 7, h - 7, b, b));
		g2.setColor(new Color(0f, 0f, 0f, .5f));
		g2.fill(new Rectangle2D.Double(0, 0, w, h));
	}

	public double getHeight() {
		return h;
	}

	public BufferedImage getImg() {
		return img;
	}

	public BufferedImage getPressedImg() {
		return pressed;
	}


}
