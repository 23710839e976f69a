/*
 * Reads a province/city/county XML hierarchy into ModelProvince objects with a SAX handler.
 * parseProvinces creates a parser, registers a fresh handler and returns the list that handler
 * fills. startElement builds a model for each opening tag from its id and name attributes, and
 * counties also keep weatherCode. endElement attaches the finished county to the current city, the
 * city to the current province, and the province to the list.
 */
package cn.rentetix.lawyer.common;

import cn.rentetix.lawyer.database.model.ModelCity;
import cn.rentetix.lawyer.database.model.ModelCounty;
import cn.rentetix.lawyer.database.model.ModelProvince;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ProvinceXmlParser extends DefaultHandler {
    /**
     * Created in startDocument and returned by parseProvinces once the whole stream has been read.
     */
    private ArrayList<ModelProvince> provinces;
    private ModelProvince currentProvince;
    private ModelCity currentCity;
    private ModelCounty currentCounty;

    public ProvinceXmlParser() {
    }

    /**
     * A new handler per call keeps the current-node fields from carrying over between documents.
     * Malformed XML or a parser setup failure is thrown to the caller.
     */
    public static ArrayList<ModelProvince> parseProvinces(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        InputSource is = new InputSource(inputStream);
        ProvinceXmlParser handler = new ProvinceXmlParser();
        xr.setContentHandler(handler);
        xr.parse(is);
        return handler.provinces;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
    }

    public void startDocument() throws SAXException {
        super.startDocument();
        this.provinces = new ArrayList();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (qName.equalsIgnoreCase("province")) {
            this.currentProvince = new ModelProvince(attributes.getValue("id"), attributes.getValue("name"));
        } else if (qName.equalsIgnoreCase("city")) {
            this.currentCity = new ModelCity(attributes.getValue("id"), attributes.getValue("name"));
        } else if (qName.equalsIgnoreCase("county")) {
            this.currentCounty = new ModelCounty(null, attributes.getValue("id"), attributes.getValue("name"), attributes.getValue("weatherCode"));
        }

    }

    /**
     * Attaching at the closing tag depends on nesting: a county has to sit inside a city and a
     * city inside a province. Otherwise the current object is null here and a NullPointerException
     * follows.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName.equals("province")) {
            this.provinces.add(this.currentProvince);
            this.currentProvince = null;
        } else if (qName.equals("city")) {
            this.currentProvince.addCity(this.currentCity);
            this.currentCity = null;
        } else if (qName.equals("county")) {
            this.currentCity.addCounty(this.currentCounty);
            this.currentCounty = null;
        }

    }

    public void endDocument() throws SAXException {
        super.endDocument();
    }
}
