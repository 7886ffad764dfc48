/*
 * Checked exception carrying a message, rethrown unchanged by OrgXmlDocumentParse.parseOrgXml.
 */
package cn.calnotra.util.xml.parse;

public class OrgXmlParseException extends Exception {

    public OrgXmlParseException(String msg) {
        super(msg);
    }
}
