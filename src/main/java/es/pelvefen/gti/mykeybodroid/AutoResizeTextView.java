package es.pelvefen.gti.mykeybodroid;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView for a key, whose text size resizeText brings down until the text fits its cell.
 */
public class AutoResizeTextView extends TextView {

	public AutoResizeTextView(Context context) {
		super(context);
	}

	/**
	 * Lowers the text size one pixel at a time while one line of the text is wider than width or
	 * higher than height. The size never goes below one pixel.
	 */
	public void resizeText(int width, int height) {
		TextPaint textPaint = new TextPaint(getPaint());
		float textSize = getTextSize();
		textPaint.setTextSize(textSize);
		while (textSize > 1 && (textPaint.measureText(getText().toString()) > width || textPaint.getFontSpacing() > height)) {
			textSize -= 1;
			textPaint.setTextSize(textSize);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}
