/*
 * SAX handler that builds a Keyboard from an XML description. Each text element creates a
 * KeyboardCell whose child elements fill its fields, and the cell is added to the list opened by
 * texts. Closing texts hands that list to the Keyboard. Element text gathers in sbText, which is
 * cleared at every start tag, so each end tag reads only the text since the last start tag. Scalar
 * values are checked as they close, and a bad one aborts the parse with a SAXException naming the
 * element.
 */
package es.pelvefen.gti.mykeybodroid;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserKeyboard extends DefaultHandler {

	private ArrayList<KeyboardCell> keyboardCell;
	private KeyboardCell itemXML;
	private Keyboard parsedData; 
	private StringBuilder sbText;
	
	public Keyboard getParsedData() {
		return parsedData;
	}

	@Override
	public void startDocument() {
		this.parsedData = new Keyboard();
		this.sbText = new StringBuilder();
	}

	@Override
	public void endDocument() {
		this.sbText = null;
	}
	

	@Override
	public void startElement(String namespaceURI, 
			String localName, 
			String qName,
			Attributes attributes) {
		
		// Because the buffer is cleared here, only a leaf element's own text reaches its end tag.
		sbText.setLength(0);

		if (localName.equals("texts")) {
			this.keyboardCell = new ArrayList<>();
		} else if (localName.equals("text")) {
			this.itemXML = new KeyboardCell();
		}		
		
	}

	@Override
	public void endElement(String namespaceURI, String localName,String qName) throws SAXException {


		switch (localName) {
			case "text":
				// The null check skips text elements found outside a texts list. itemXML is
				// cleared after adding, so field elements between cells are ignored.
				if (this.keyboardCell != null) {
					this.keyboardCell.add(this.itemXML);
					itemXML = null;
				}
				break;
			case "texts":
				if (this.keyboardCell != null) {
					this.parsedData.setCellsKeyboard(keyboardCell);
					keyboardCell = null;
				}

				// An empty texts element throws here, so a parsed keyboard has at least one cell.
				if (this.parsedData.getCellsKeyboard().size() == 0) {
					throw new SAXException("<<text>>");
				}
				break;
			case "content":
				if (this.itemXML != null) {
					this.itemXML.setContent(sbText.toString());
				}
				break;
			case "asociatedKeyboard":
				if (this.itemXML != null) {
					this.itemXML.setAsociatedKeyboard(sbText.toString());
				}
				break;
			case "rgbText":
				if (this.itemXML != null) {
					this.itemXML.setRgbText(sbText.toString());
				}
				break;
			case "rgbBackground":
				if (this.itemXML != null) {
					this.itemXML.setRgbBackground(sbText.toString());
				}
				break;
			case "nextKeyboard":
				parsedData.setNextKeyboard(sbText.toString());
				break;
			case "previousKeyboard":
				parsedData.setPreviousKeyboard(sbText.toString());
				break;
			case "language":
				// Comparing with an empty string just tests for emptiness, so an empty language
				// element aborts the parse.
				if(sbText.toString().equalsIgnoreCase("")){
					throw new SAXException("<<language>>");
				}
				parsedData.setLanguage(sbText.toString());
				break;
			case "country":
				if (sbText.toString().equalsIgnoreCase("")){
					//error
					throw new SAXException("<<country>>");
				}
				parsedData.setCountry(sbText.toString());
				break;
			case "numberColumns":
				if (sbText.toString().equalsIgnoreCase("")) {
					//error
					throw new SAXException("<<numberColumns>>");
				}

				// The value must parse as a positive integer. "0" or "-3" throws, and "abc" or "
				// 5" raises NumberFormatException, which is rethrown as the same SAXException. The
				// original string is stored.
				try {
					if(Integer.parseInt(sbText.toString()) <= 0 ){
						//error
						throw new SAXException("<<numberColumns>>");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					//error
					throw new SAXException("<<numberColumns>>");
				}


				parsedData.setNumberColumns(sbText.toString());
				break;
			case "numberRows":
				if (sbText.toString().equalsIgnoreCase("")) {
					//error
					throw new SAXException("<<numberRows>>");
				}

				try {
					if (Integer.parseInt(sbText.toString()) <= 0) {
						//error
						throw new SAXException("<<numberRows>>");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					//error
					throw new SAXException("<<numberRows>>");
				}

				parsedData.setNumberRows(sbText.toString());
				break;
			case "upperCase":
				// Only true or false, in any letter case, is accepted: "TRUE" sets upper case,
				// while "yes" aborts the parse.
				if (!sbText.toString().equalsIgnoreCase("true") &&
						!sbText.toString().equalsIgnoreCase("false")) {
					throw new SAXException("<<upperCase>>");
				}

				parsedData.setUpperCase(sbText.toString().equalsIgnoreCase("true"));
				break;
		}
	}

	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended, not
	 * assigned.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		sbText.append(ch, start, length);
	}
	

	
}
