package es.pelvefen.gti.mykeybodroid;

import java.util.ArrayList;

/**
 * One keyboard read by ParserKeyboard. Rows and columns keep the strings the XML gives, and the
 * next and previous keyboards are file names of the same folder, empty when there is none.
 */
public class Keyboard {

	private ArrayList<KeyboardCell> cellsKeyboard;
	private String numberRows;
	private String numberColumns;
	private boolean upperCase;
	private String language;
	private String country;
	private String nextKeyboard;
	private String previousKeyboard;

	public ArrayList<KeyboardCell> getCellsKeyboard() {
		return cellsKeyboard;
	}

	public void setCellsKeyboard(ArrayList<KeyboardCell> cellsKeyboard) {
		this.cellsKeyboard = cellsKeyboard;
	}

	public String getNumberRows() {
		return numberRows;
	}

	public void setNumberRows(String numberRows) {
		this.numberRows = numberRows;
	}

	public String getNumberColumns() {
		return numberColumns;
	}

	public void setNumberColumns(String numberColumns) {
		this.numberColumns = numberColumns;
	}

	public boolean getUpperCase() {
		return upperCase;
	}

	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getNextKeyboard() {
		return nextKeyboard;
	}

	public void setNextKeyboard(String nextKeyboard) {
		this.nextKeyboard = nextKeyboard;
	}

	public String getPreviousKeyboard() {
		return previousKeyboard;
	}

	public void setPreviousKeyboard(String previousKeyboard) {
		this.previousKeyboard = previousKeyboard;
	}
}
