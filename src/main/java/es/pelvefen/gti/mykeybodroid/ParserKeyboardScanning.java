/*
 * SAX handler that reads rw elements into a list of rows, each holding three non-negative integers
 * taken from comma-separated text. count numbers the rw elements from 1, so each SAXException
 * names the failing row and, for a bad value, its 1-based position in the row. endDocument resets
 * count. getParsedData returns the rows collected, and startDocument starts a fresh list.
 */
package es.pelvefen.gti.mykeybodroid;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserKeyboardScanning extends DefaultHandler{
    private ArrayList<ArrayList<Integer>> keyboardScanningData;
    private ArrayList<Integer> keyboardScanningRowData;
    private StringBuilder sbText;
    private int count = 0;

    public ArrayList<ArrayList<Integer>> getParsedData(){
        return this.keyboardScanningData;
    }
    @Override
    public void startDocument() {
        sbText = new StringBuilder();
        keyboardScanningData = new ArrayList<>();
    }

    @Override
    public void endDocument() {
        sbText = null;
        count = 0;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
        sbText.setLength(0);

        if (localName.equals("rw")){
            keyboardScanningRowData = new ArrayList<>();
            // count is raised at the start tag, so it equals this row's 1-based index when the end
            // tag is checked.
            count += 1;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        if (localName.equals("rw")) {
            if (sbText.toString().equalsIgnoreCase("")){
                throw new SAXException("<<rw>> " + count);
            }
            String[] tempString;
            try {
                // split drops trailing empty strings, so "1,2," gives two parts and fails the
                // length check. "1, 2,3" passes the length check, but " 2" then fails parseInt.
                tempString = sbText.toString().split(",");

                // Each row holds exactly three comma-separated non-negative integers
                if (tempString.length != 3) {
                    throw new SAXException("<<rw>> " + count);
                } else {
                    for (int i = 0; i < tempString.length; i++) {
                        try {

                            // For row n with text "4,-1,7", the second value throws "<<rw>> n 2".
                            // The row list is added to the result only after all three values
                            // pass.
                            if (Integer.parseInt(tempString[i]) < 0) {
                                throw new SAXException("<<rw>> " + count + " " + (i+1));
                            } else {
                                keyboardScanningRowData.add(Integer.valueOf(tempString[i]));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            throw new SAXException("<<rw>> " + count + " " + (i+1) + " number");
                        }

                    }

                    keyboardScanningData.add(keyboardScanningRowData);
                }
            } catch (NumberFormatException e){
                e.printStackTrace();
                throw new SAXException("<<rw>> " + count + " 1 number");
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text chunks for one element are appended, since SAX may split them across calls.
        sbText.append(ch, start, length);
    }
}
