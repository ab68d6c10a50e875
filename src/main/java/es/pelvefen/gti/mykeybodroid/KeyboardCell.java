/*
 * Holds one keyboard cell as four plain strings: its content, the rgbText and rgbBackground values
 * and an associated keyboard name. ParserKeyboard fills one per text element, and the setters do
 * no checking.
 */
package es.pelvefen.gti.mykeybodroid;

public class KeyboardCell {

	private String content;
	private String rgbText;
	private String rgbBackground;
	private String asociatedKeyboard;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRgbText() {
		return rgbText;
	}

	public void setRgbText(String rgbText) {
		this.rgbText = rgbText;
	}

	public String getRgbBackground() {
		return rgbBackground;
	}

	public void setRgbBackground(String rgbBackground) {
		this.rgbBackground = rgbBackground;
	}

	public String getAsociatedKeyboard() {
		return asociatedKeyboard;
	}

	public void setAsociatedKeyboard(String asociatedKeyboard) {
		this.asociatedKeyboard = asociatedKeyboard;
	}
}
